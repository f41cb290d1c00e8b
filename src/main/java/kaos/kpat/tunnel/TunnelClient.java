/*
 * Passes directory-service messages to and from one HTTP URL as serialized Java objects. The
 * constructor checks the URL, sets this object up as its own message sender, and starts a daemon
 * thread that opens a long-lived GET and reads pushed objects from it. sendMessage PUTs each
 * message and reads the reply stream on the calling thread. Both paths feed receiveMessage, which
 * passes updateObservers requests to the registered observers and hands every other message to the
 * superclass.
 */
package kaos.kpat.tunnel;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.swing.ProgressMonitor;

import jtp.ReasoningException;

import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.NotificationException;
import kaos.core.service.directory.DirectoryServiceProxy;
import kaos.core.service.util.MsgSender;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.Msg;

public class TunnelClient extends DirectoryServiceProxy 
	implements MsgSender
{
	
	public TunnelClient(String url) throws IOException {
		_url = new URL(url);
		// Connecting here makes an unreachable URL fail the constructor with IOException before
		// any other state is set up.
		_url.openConnection().connect();
		_userRegisteredList = new Hashtable();
		super.init(this);
		Thread t = new Thread() {
				public void run() {
					try {
						// A failure here is only logged, which leaves the client with no stream of
						// pushed updates.
						startAutoRefresh();
					}
					catch (Exception xcp) {
						_logger.logMessage("startAutoRefresh", xcp, 3);
					}
				}
			};
		t.setDaemon(true);
		t.start();
		
	}
	
	
	/**
	* Add an observer to the set of observers registered with this
	* observable.
	*/
	public void addObserver(KAoSObserver observer)
	{
		synchronized(_observers) {
			_observers.add(observer);
		}
	}
	
	public void receiveMessage(Msg msg)
	{
		if (msg instanceof MethodCallRequestMsg) {
			MethodCallRequestMsg request = (MethodCallRequestMsg)msg;
			// Only this method name is handled; any other request is logged and dropped, not
			// passed to the superclass.
			if (!request.getMethodName().equals("updateObservers")) {
				_logger.logMessage("receiveMessage: unknown request type: " +
					request.getMethodName(), 2);
				return;
			}
			_logger.logMessage("receiveMessage: got update: " + request, 4);
			Vector args = request.getArgs();
			// Exactly four args are required: two Strings, then two objects of any type, passed in
			// order to update.
			if (args == null || args.size() != 4) {
				_logger.logMessage("receiveMessage: updateObservers request has invalid number of args",
					2);
				return;
			}
			// The lock is held while observers are notified, so addObserver waits until every
			// observer has been notified.
			synchronized (_observers) {
				for (Iterator it = _observers.iterator(); it.hasNext();) {
					KAoSObserver observer = (KAoSObserver)(it.next());
					try {
						observer.update((String)(args.elementAt(0)),
							(String)(args.elementAt(1)),
							args.elementAt(2),
							args.elementAt(3));
					}
					catch (NotificationException ne) {
						_logger.logMessage("receiveMessage: error notifying observer",
							ne, 2);
					}
				}
			}
		}
		else
			super.receiveMessage(msg);
	}
	
	public void loadOntology(String s, boolean b, ProgressMonitor pm) 
	throws IOException, ReasoningException, DirectoryFailure
	{
		loadOntology(s,b);
	}
	
	public void startAutoRefresh() throws IOException {
		HttpURLConnection con = (HttpURLConnection)_url.openConnection();
		con.setUseCaches(false);
		con.setDoOutput(false);
		con.setDoInput(true);
		con.setRequestMethod("GET");
		ObjectInputStream ois = new ObjectInputStream(con.getInputStream());
		// start() runs the reader on its own thread with persist set to true, so even a normal end
		// of stream is logged.
		new ReceiveListener(ois,true).start();
	}
	
	public void sendMessage(Msg msg) throws IOException {
		HttpURLConnection con = (HttpURLConnection)_url.openConnection();
		con.setUseCaches(false);
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestMethod("PUT");
		ObjectOutputStream oos = new ObjectOutputStream(con.getOutputStream());
		oos.writeObject(msg);
		oos.flush();
		oos.close();
		ObjectInputStream ois = new ObjectInputStream(con.getInputStream());
		// run() instead of start() reads the reply on this thread, so sendMessage returns only
		// once the reply stream ends.
		new ReceiveListener(ois,false).run();
	}
	
	public void addLogin(String userid, String password)
		throws NotRegisteredException, DirectoryFailure
	{
		_userRegisteredList.put(userid,password);
	}
	
	private class ReceiveListener extends Thread {
		
		public ReceiveListener(ObjectInputStream ois, boolean persist) {
			_ois = ois;
			this.setDaemon(true);
			_persist = persist;
		}
		
		public void run() {
			Object obj=null;
			do {
				try {
					obj = _ois.readObject();
				}
				catch (Exception xcp) {
					// A reply reader that reaches end of stream stops without logging; any other
					// exception is logged before the loop ends.
					if (_persist || !(xcp instanceof EOFException)) {
						_logger.logMessage("ReceiveListener: got exception", xcp, 2);
					}
					break;
				}
				// Objects that are not Msg instances are read and skipped.
				if (obj instanceof Msg)
					receiveMessage((Msg)obj);
			}
			while (true);
		}
		
		private boolean _persist;
		private ObjectInputStream _ois;
	}
	
	private HashSet _observers = new HashSet();
	private URL _url;
	protected Hashtable _userRegisteredList;
}

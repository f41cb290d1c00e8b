/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.util;

import java.util.Vector;

/** A first-in first-out queue whose readers wait for an element. */
public class MessageQueue {

    private Vector _queue = new Vector();

    public MessageQueue() {
    }

    public synchronized void enqueue(Object o) {
	_queue.addElement(o);
	notifyAll();
    }

    /** Blocks until an element is there and takes it. */
    public synchronized Object dequeue() throws InterruptedException {
	while (_queue.isEmpty())
	    wait();
	return _queue.remove(0);
    }

    /** Waits at most waitMillis for an element; null when none came. */
    public synchronized Object dequeue(long waitMillis) throws InterruptedException {
	long end = System.currentTimeMillis() + waitMillis;
	long left = waitMillis;
	while (_queue.isEmpty() && left > 0) {
	    wait(left);
	    left = end - System.currentTimeMillis();
	}
	if (_queue.isEmpty())
	    return null;
	return _queue.remove(0);
    }

    public synchronized int length() {
	return _queue.size();
    }
}

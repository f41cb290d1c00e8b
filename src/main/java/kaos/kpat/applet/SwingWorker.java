package kaos.kpat.applet;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on its own thread once start() is called, then finished() on the event
 * dispatch thread; finished() reads the result of construct() through getValue().
 */
public abstract class SwingWorker {
    private Object _value;
    private Thread _thread;

    /**
     * Computes the value on the worker thread.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatch thread after construct() has returned. Does nothing unless
     * overridden.
     */
    public void finished() {
    }

    public SwingWorker() {
	final Runnable doFinished = new Runnable() {
		public void run() {
		    finished();
		}
	    };
	Runnable doConstruct = new Runnable() {
		public void run() {
		    // The value is stored before finished() is queued, so finished() can read it through
		    // getValue().
		    setValue(construct());
		    SwingUtilities.invokeLater(doFinished);
		}
	    };
	// Created here but only run by start(); if construct() throws, finished() never runs.
	_thread = new Thread(doConstruct);
    }

    public void start() {
	_thread.start();
    }

    /**
     * The value construct() returned, or null while it is still running.
     */
    protected synchronized Object getValue() {
	return _value;
    }

    /**
     * Both accessors are synchronized so the value written on the worker thread is seen on the
     * event thread.
     */
    private synchronized void setValue(Object value) {
	_value = value;
    }
}

package com.zalrilio.feapp.ui;

import javax.swing.SwingUtilities;

/**
 * An abstract class that you subclass to perform GUI-related
 * work in a dedicated thread.
 *
 * You must invoke start() on the SwingWorker after
 * creating it.
 */
public abstract class SwingWorker
{
    private Object value;  // see getValue(), setValue()

    /**
     * Class to maintain reference to current worker thread
     * under separate synchronization control.
     */
    private static final class ThreadVar
    {
        private Thread thread;
        ThreadVar(Thread t)
        {
        	thread = t;
        }
        synchronized Thread getThread()
        {
            return thread;
        }
        synchronized void clearThread()
        {
        	thread = null;
        }
    }

    private ThreadVar threadHolder;

    /**
     * Get the value produced by the worker thread, or null if it
     * hasn't been constructed yet.
     */
    protected synchronized Object getValue()
    { 
    	return value; 
    }

    /**
     * Set the value produced by worker thread
     */
    private void setValue(Object x)
    { 
    	value = x; 
    }

    /**
     * Compute the value to be returned by the <code>get</code> method.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatching thread (not on the worker thread)
     * after the <code>construct</code> method has returned.
     */
    public void finished()
    {
    }

    /**
     * Interrupts the worker thread.  Call this method
     * to force the worker to stop what it's doing.
     */
    public void interrupt() 
    {
        Thread t = threadHolder.getThread();
        if (t != null)
        {
        	t.interrupt();
        }
        // The thread reference is cleared even if the thread keeps running, so get() returns at
        // once with whatever value exists at that point.
        threadHolder.clearThread();
     }

    /**
     * Return the value created by the <code>construct</code> method.
     * Returns null if either the constructing thread or the current
     * thread was interrupted before a value was produced.
     *
     * @return the value created by the <code>construct</code> method
     */
    public Object get()
    {
        // The loop re-reads the thread after each join and returns only once the worker has
        // cleared its reference.
        while (true) 
        {
            Thread t = threadHolder.getThread();
            if (t == null)
            {
                return getValue();
            }
            try
            {
                t.join();
            }
            catch (InterruptedException e)
            {
                // The interrupt flag is restored so callers can still see that the current thread
                // was interrupted.
                Thread.currentThread().interrupt(); // propagate
                return null;
            }
        }
    }


    /**
     * Create a thread that will call the <code>construct</code> method
     * and then exit.
     */
    public SwingWorker()
    {
        final Runnable notifier = new Runnable()
        {
            public void run()
            { 
            	finished(); 
            }
        };
        
        Runnable doConstruct = new Runnable()
        {
            public void run()
            {
                try 
                {
                	setValue(construct());
                }
                finally 
                {
                	// Clearing in finally releases get() waiters even if construct() throws. In
                	// that case the exception escapes before invokeLater, so finished() is not
                	// called.
                	threadHolder.clearThread();
                }

                SwingUtilities.invokeLater(notifier);
            }
        };
        
        Thread t = new Thread(doConstruct);
        threadHolder = new ThreadVar(t);
    }

    /** Start the worker thread. */
    public void start()
    {
        // After the thread ends or interrupt() clears the reference, start() does nothing, so a
        // worker runs at most once.
        Thread t = threadHolder.getThread();
        if (t != null)
        {
        	t.start();
        }
    }
}

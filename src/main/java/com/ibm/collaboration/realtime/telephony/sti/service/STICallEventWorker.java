/*
 * Delivers call events in order on a background thread. enqueue wraps each event in a dispatcher
 * and queues it from any caller, while run takes them one at a time and executes each on a
 * single-thread executor, waiting up to TIMEOUT seconds before moving on. The loop never ends, so
 * the thread must be started for queued events to be delivered.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.sti.strings.LogMessages;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STICallEventWorker extends Thread
{
    private final static Logger _logger = Logger.getLogger(STICallEventWorker.class.getName());
    /**
     * Seconds run waits for one dispatch before logging a warning and taking the next event.
     */
    private final static long TIMEOUT = 5;
    private final BlockingQueue<STICallEventDispatcher> _internalQueue;
    private final ExecutorService _executorDelegate;

    public STICallEventWorker()
    {
        _internalQueue = new LinkedBlockingQueue<STICallEventDispatcher>();
        _executorDelegate = Executors.newSingleThreadExecutor();
    }

    public void enqueue(final CallEvent callEvent)
    {
        // The queue is unbounded, so add does not block the caller.
        _internalQueue.add(new STICallEventDispatcher(callEvent));
    }

    /**
     * Dispatch events sequentially but asynchronously.
     */
    public void run()
    {
        while (true)
        {
            try
            {
                final STICallEventDispatcher disp = _internalQueue.take();

                // Waiting on get keeps dispatch sequential; after a timeout the loop proceeds
                // while the late dispatch stays queued or running on the executor.
                _executorDelegate.submit(disp).get(TIMEOUT, TimeUnit.SECONDS);
            }
            catch (final TimeoutException te)
            {
                _logger.warning(LogMessages.cannotDispatchEventSequentially);
            }
            catch (final Exception e)
            {
                _logger.log(Level.SEVERE, LogMessages.dispatchEventError, e);
            }
        }
    }
}

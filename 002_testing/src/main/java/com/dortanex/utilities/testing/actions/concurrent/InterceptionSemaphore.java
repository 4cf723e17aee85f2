package com.dortanex.utilities.testing.actions.concurrent;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Lock/condition to use when running a service in another thread. Allows a threaded service to 'wait' for
 * a test case, and for the test case to 'wait' for the intercepted service.
 */
public class InterceptionSemaphore
{
	/**
	 * Wait for the service to be ready to be intercepted. This method can be called from the test
	 * thread.
	 * 
	 * @throws InterruptedException if the test thread is interrupted
	 */
	public void waitToIntercept() throws InterruptedException
	{
		logger.finer("Waiting to obtain lock to await intercept-ready condition");
		// A condition keeps no state, so the count of ready calls tells whether a signal came
		// before this wait began.
		lock.lockInterruptibly();

		try
        {
			logger.finer("Waiting for intercept-ready");
			// await releases the lock while waiting and takes it back before returning, so the
			// unlock below stays balanced.
			while (callsReady == 0)
			{
				interceptReady.await();
			}
        }
        finally
        {
        	lock.unlock();
        }
	}

	/**
	 * Called from the test thread to indicate that the intercept has occurred. If
	 * this method is not called the service thread will keep waiting! Allows the intercepted service
	 * to continue.
	 * 
	 * @throws InterruptedException if the test thread is interrupted
	 */
	public void interceptionComplete() throws InterruptedException
	{
		logger.finer("Waiting to obtain lock to signal intercept-complete");
		// Until this is called, the intercepted call stays blocked in _waitForInterceptComplete.
		lock.lockInterruptibly();

		try
        {
			logger.finer("Signalling intercept-complete");
			// Releases every call that has signalled ready, awaiting or not, so one semaphore
			// releases all calls blocked on it at once.
			callsReleased += callsReady;
			callsReady = 0;
			interceptComplete.signalAll();
        }
        finally
        {
        	lock.unlock();
        }
	}

	/**
	 * Wait for the interception to complete.
	 * 
	 * @throws InterruptedException on interruption (eg shutdown)
	 */
	void _waitForInterceptComplete() throws InterruptedException
	{
		logger.finer("Waiting to obtain lock to await intercept-complete condition");
		// A release given by interceptionComplete before this call awaits is kept in the count.
		lock.lockInterruptibly();

		try
        {
			logger.finer("Waiting for intercept-complete");
			while (callsReleased == 0)
			{
				interceptComplete.await();
			}
			callsReleased--;
        }
        finally
        {
        	lock.unlock();
        }
	}

	/**
	 * Signal that intercept can happen. Typically used by an intercepting action.
	 * 
	 * @throws InterruptedException on interruption (eg shutdown)
	 */
	void _signalInterceptReady() throws InterruptedException
	{
		logger.finer("Waiting to obtain lock to signal intercept-ready");
		// Counted, so a test thread that is not yet awaiting in waitToIntercept still sees it.
		lock.lockInterruptibly();

		try
        {
			logger.finer("Signalling intercept-ready");
			callsReady++;
			interceptReady.signalAll();
        }
        finally
        {
        	lock.unlock();
        }
	}

	@Override
	public String toString()
	{
		// A thread blocked in await does not hold the lock, so this usually shows unlocked even
		// while calls are waiting.
		return "InterceptionSemaphore (currently " + (lock.isLocked() ? "LOCKED" : "unlocked") + ")";
	}

	// Static
	private static final Logger logger = Logger.getLogger(InterceptionSemaphore.class.getName());

	// Instance
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Both conditions share one lock, so each signal and each await is serialised against the
	 * others.
	 */
	private Condition interceptReady = lock.newCondition();
	private Condition interceptComplete = lock.newCondition();
	/** Calls that have signalled ready and are not yet released, and calls released but not yet returned. */
	private int callsReady;
	private int callsReleased;
}

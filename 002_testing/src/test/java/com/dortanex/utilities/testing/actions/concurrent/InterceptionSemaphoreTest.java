package com.dortanex.utilities.testing.actions.concurrent;

import org.junit.Test;

public class InterceptionSemaphoreTest
{
	/** The call's steps in the order the action takes them, with the release before the call awaits. */
	@Test(timeout = 10000)
	public void releaseBeforeTheCallAwaitsIsKept() throws Exception
	{
		InterceptionSemaphore semaphore = new InterceptionSemaphore();
		semaphore._signalInterceptReady();
		semaphore.waitToIntercept();
		semaphore.interceptionComplete();
		semaphore._waitForInterceptComplete();
	}
}

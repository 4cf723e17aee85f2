/*
 * Static factories for jMock actions, one that sleeps the calling thread and one that returns a
 * value only after a test releases the call.
 */
package com.dortanex.utilities.testing.actions;

import com.dortanex.utilities.testing.actions.concurrent.InterceptionSemaphore;
import com.dortanex.utilities.testing.actions.concurrent.ReturnValueAfterInterceptionAction;

import org.jmock.api.Action;

public class Actions
{
	public static Action delay(final long ms)
	{
		return new DelayAction(ms);
	}

	public static Action returnValueAfterInterception(Object returnValue, InterceptionSemaphore semaphore)
	{
		return new ReturnValueAfterInterceptionAction(returnValue, semaphore);
	}
}

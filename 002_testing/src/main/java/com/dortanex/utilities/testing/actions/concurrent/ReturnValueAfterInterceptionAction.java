/*
 * A jMock action that parks the mocked call on its own thread until the test releases it through
 * an InterceptionSemaphore, then returns a fixed value. The call signals ready, which wakes a test
 * in waitToIntercept, then blocks until interceptionComplete runs.
 */
package com.dortanex.utilities.testing.actions.concurrent;

import java.util.logging.Logger;

import org.hamcrest.Description;
import org.jmock.api.Action;
import org.jmock.api.Invocation;

/**
 * An action that returns a value.
 */
public class ReturnValueAfterInterceptionAction implements Action
{
	public ReturnValueAfterInterceptionAction(Object returnValue, InterceptionSemaphore semaphore)
	{
		this.returnValue = returnValue;
		this.semaphore = semaphore;
	}

	public Object invoke(Invocation invocation) throws Throwable
	{
		// With no semaphore nothing blocks, so the value comes back at once.
		if (semaphore != null)
		{
			// Signal that intercept can begin
			semaphore._signalInterceptReady();

			// Wait for intercept to complete
			semaphore._waitForInterceptComplete();
		}
		else
		{
			logger.warning("No InterceptionSemaphore provided, returning value immediately");
		}

		return returnValue;
	}

	public void describeTo(Description description)
    {
	    description.appendText("Returns " + returnValue + " after interception via semaphore " + semaphore);
    }

	// Static
	private static final Logger logger = Logger.getLogger(ReturnValueAfterInterceptionAction.class.getName());

	// Instance
	private InterceptionSemaphore semaphore;
	private Object returnValue;
}

/*
 * Tests the jMock actions in Actions by installing each one as the result of a mocked Supplier.get
 * and calling it. Some calls run on a second thread that an InterceptionSemaphore coordinates.
 */
package com.dortanex.utilities.testing.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.lib.concurrent.Synchroniser;
import org.junit.Test;

import com.dortanex.utilities.testing.actions.concurrent.InterceptionSemaphore;

public class ActionsTest
{
	@Test
	public void delayPausesTheCallAndReturnsNull()
	{
		Supplier<Object> service = mock(Actions.delay(200));

		long start = System.nanoTime();
		assertNull(service.get());
		assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));
	}

	@Test(timeout = 10000)
	public void callIsHeldUntilInterceptionComplete() throws Exception
	{
		InterceptionSemaphore semaphore = new InterceptionSemaphore();
		// The call runs on its own thread because the action blocks it until the test releases the
		// semaphore.
		FutureTask<Object> call = new FutureTask<Object>(mock(Actions.returnValueAfterInterception("value", semaphore))::get);
		new Thread(call).start();

		semaphore.waitToIntercept();
		// Gives the held call time to finish if it were not held, so isDone being false shows the
		// block.
		Thread.sleep(100);
		assertFalse(call.isDone());
		semaphore.interceptionComplete();
		assertEquals("value", call.get());

		// With a null semaphore the value is returned at once.
		assertEquals("value", mock(Actions.returnValueAfterInterception("value", null)).get());
	}

	@Test(timeout = 10000)
	public void callAlreadyBlockedIsIntercepted() throws Exception
	{
		InterceptionSemaphore semaphore = new InterceptionSemaphore();
		FutureTask<Object> call = new FutureTask<Object>(mock(Actions.returnValueAfterInterception("value", semaphore))::get);
		Thread service = new Thread(call);
		service.start();
		// Polls until the call thread is parked inside the action, so the test intercepts a call
		// that is already waiting rather than one still on its way.
		while (service.getState() != Thread.State.WAITING)
		{
			Thread.sleep(10);
		}

		semaphore.waitToIntercept();
		semaphore.interceptionComplete();
		assertEquals("value", call.get());
	}

	@SuppressWarnings("unchecked")
	private Supplier<Object> mock(final org.jmock.api.Action action)
	{
		Mockery context = new Mockery();
		// The Synchroniser lets the mock be invoked from the second thread.
		context.setThreadingPolicy(new Synchroniser());
		final Supplier<Object> service = context.mock(Supplier.class);
		context.checking(new Expectations()
		{
			{
				// oneOf allows a single get per mock, so each use builds a fresh Mockery.
				oneOf(service).get();
				will(action);
			}
		});
		return service;
	}
}

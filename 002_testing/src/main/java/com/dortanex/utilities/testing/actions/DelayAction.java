/*
 * A jMock action that blocks the mocked call by sleeping for a fixed number of milliseconds, then
 * returns null.
 */
package com.dortanex.utilities.testing.actions;

import org.hamcrest.Description;
import org.jmock.api.Action;
import org.jmock.api.Invocation;

public class DelayAction implements Action
{
	private long ms;

	public DelayAction(final long ms)
	{
		this.ms = ms;
	}

	@Override
	public void describeTo(Description description)
    {
	    description.appendText("Delay of " + ms + "ms");
    }

	@Override
    public Object invoke(Invocation invocation) throws Throwable
    {
		// An interrupt ends the sleep early, but the call still returns null normally; a negative
		// ms makes Thread.sleep throw IllegalArgumentException.
		try
        {
			Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // Restore the flag, so the caller still sees the interrupt.
            Thread.currentThread().interrupt();
        }
		return null;
    }
}

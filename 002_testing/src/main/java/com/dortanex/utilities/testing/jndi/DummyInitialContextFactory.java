package com.dortanex.utilities.testing.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Factory to return a DummyInitialContext when requested.
 * To enable, set the system property:
 * 
 * java.naming.factory.initial=com.dortanex.utilities.testing.jndi.DummyInitialContextFactory
 */
public class DummyInitialContextFactory implements InitialContextFactory
{
	/**
	 * The environment is ignored.
	 */
	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException
	{
		// Every InitialContext gets the same shared context object.
		return ctx;
	}

	// Static
	private static final DummyInitialContext ctx = new DummyInitialContext();
}

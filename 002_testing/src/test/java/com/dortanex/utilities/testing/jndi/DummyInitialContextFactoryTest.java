/*
 * Uses only the standard InitialContext API to show that two contexts made from the dummy factory
 * read and write the same bindings. It covers bind, rebind, rename and unbind.
 */
package com.dortanex.utilities.testing.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;

import org.junit.Test;

public class DummyInitialContextFactoryTest
{
	@Test
	public void everyInitialContextSharesOneInMemoryContext() throws Exception
	{
		// Sets the JVM-wide factory property, which stays set for any later test in the same JVM.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, DummyInitialContextFactory.class.getName());
		InitialContext binder = new InitialContext();
		InitialContext reader = new InitialContext();

		binder.bind("jdbc/orders", "first");
		assertEquals("first", reader.lookup("jdbc/orders"));
		assertThrows(NameAlreadyBoundException.class, () -> reader.bind("jdbc/orders", "second"));

		reader.rebind("jdbc/orders", "second");
		// rename carries the value set by rebind, "second", to the new name and leaves the old
		// name unbound.
		binder.rename("jdbc/orders", "jdbc/sales");
		assertEquals("second", reader.lookup("jdbc/sales"));
		assertThrows(NameNotFoundException.class, () -> reader.lookup("jdbc/orders"));

		binder.unbind("jdbc/sales");
		assertThrows(NameNotFoundException.class, () -> reader.lookup("jdbc/sales"));
	}
}

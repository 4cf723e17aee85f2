/*
 * Implements a JNDI Context as one flat map from string names to objects. Bind, lookup, rebind,
 * unbind and rename all hold the instance lock. Each Name overload converts its argument with
 * toString and defers to the String form, so compound names are never split into components.
 * Enumeration, subcontexts, name parsing and composition throw OperationNotSupportedException. The
 * environment is a separate table that only stores properties and plays no part in lookups.
 */
package com.dortanex.utilities.testing.jndi;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * A flat, in-memory context shared by every InitialContext made through DummyInitialContextFactory.
 * A Name is handled through its string form.
 */
public class DummyInitialContext implements Context
{
	@Override
	public synchronized Object lookup(String name) throws NamingException
	{
		// containsKey is used rather than a null check on get, so a name bound to null is still
		// found and returns null, while an absent name throws.
		if (!bindings.containsKey(name))
		{
			throw new NameNotFoundException(name);
		}
		return bindings.get(name);
	}

	@Override
	public Object lookup(Name name) throws NamingException
	{
		// Passing toString to the String form means "a/b" given as a Name and as a String reach
		// the same entry.
		return lookup(name.toString());
	}

	@Override
	public synchronized void bind(String name, Object obj) throws NamingException
	{
		// bind refuses an existing name with NameAlreadyBoundException, whereas rebind below
		// overwrites it.
		if (bindings.containsKey(name))
		{
			throw new NameAlreadyBoundException(name);
		}
		bindings.put(name, obj);
	}

	@Override
	public void bind(Name name, Object obj) throws NamingException
	{
		bind(name.toString(), obj);
	}

	@Override
	public synchronized void rebind(String name, Object obj) throws NamingException
	{
		bindings.put(name, obj);
	}

	@Override
	public void rebind(Name name, Object obj) throws NamingException
	{
		rebind(name.toString(), obj);
	}

	@Override
	public synchronized void unbind(String name) throws NamingException
	{
		// Unbinding a name that is not bound changes nothing and throws nothing.
		bindings.remove(name);
	}

	@Override
	public void unbind(Name name) throws NamingException
	{
		unbind(name.toString());
	}

	@Override
	public synchronized void rename(String oldName, String newName) throws NamingException
	{
		// lookup runs first, so a missing old name throws NameNotFoundException before anything
		// changes; bind then throws if the new name is taken, leaving the old entry in place, so
		// renaming a name to itself fails. The inner calls lock the same object, so reentrancy
		// lets them run while no other thread sees the move half done.
		bind(newName, lookup(oldName));
		bindings.remove(oldName);
	}

	@Override
	public void rename(Name oldName, Name newName) throws NamingException
	{
		rename(oldName.toString(), newName.toString());
	}

	/**
	 * There are no links, so this is a plain lookup.
	 */
	@Override
	public Object lookupLink(String name) throws NamingException
	{
		return lookup(name);
	}

	@Override
	public Object lookupLink(Name name) throws NamingException
	{
		return lookup(name);
	}

	@Override
	public NamingEnumeration<NameClassPair> list(String name) throws NamingException
	{
		// Listing is refused for every name, so callers cannot enumerate the bindings.
		throw new OperationNotSupportedException("list");
	}

	@Override
	public NamingEnumeration<NameClassPair> list(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("list");
	}

	@Override
	public NamingEnumeration<Binding> listBindings(String name) throws NamingException
	{
		throw new OperationNotSupportedException("listBindings");
	}

	@Override
	public NamingEnumeration<Binding> listBindings(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("listBindings");
	}

	@Override
	public void destroySubcontext(String name) throws NamingException
	{
		throw new OperationNotSupportedException("destroySubcontext");
	}

	@Override
	public void destroySubcontext(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("destroySubcontext");
	}

	@Override
	public Context createSubcontext(String name) throws NamingException
	{
		throw new OperationNotSupportedException("createSubcontext");
	}

	@Override
	public Context createSubcontext(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("createSubcontext");
	}

	@Override
	public NameParser getNameParser(String name) throws NamingException
	{
		throw new OperationNotSupportedException("getNameParser");
	}

	@Override
	public NameParser getNameParser(Name name) throws NamingException
	{
		throw new OperationNotSupportedException("getNameParser");
	}

	@Override
	public String composeName(String name, String prefix) throws NamingException
	{
		throw new OperationNotSupportedException("composeName");
	}

	@Override
	public Name composeName(Name name, Name prefix) throws NamingException
	{
		throw new OperationNotSupportedException("composeName");
	}

	@Override
	public Object addToEnvironment(String propName, Object propVal) throws NamingException
	{
		// The environment methods do not take the context's lock; Hashtable's own locking covers
		// each call, and a null name or value throws NullPointerException as Hashtable does.
		return environment.put(propName, propVal);
	}

	@Override
	public Object removeFromEnvironment(String propName) throws NamingException
	{
		return environment.remove(propName);
	}

	@Override
	public Hashtable<?, ?> getEnvironment() throws NamingException
	{
		// Callers get a shallow copy, so changing the returned table leaves this context's
		// environment unchanged.
		return (Hashtable<?, ?>)environment.clone();
	}

	/**
	 * The bindings are kept, since every InitialContext shares them.
	 */
	@Override
	public void close() throws NamingException
	{
	}

	@Override
	public String getNameInNamespace() throws NamingException
	{
		return "";
	}

	// Instance
	private final Map<String, Object> bindings = new HashMap<String, Object>();
	/**
	 * Kept apart from the bindings; properties stored here have no effect on lookup or bind.
	 */
	private final Hashtable<Object, Object> environment = new Hashtable<Object, Object>();
}

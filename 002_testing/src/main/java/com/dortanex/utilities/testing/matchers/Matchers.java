/*
 * Static factories for Hamcrest matchers that test an object against a JEXL expression, optionally
 * with extra named variables. Each call compiles the expression into a new matcher.
 */
package com.dortanex.utilities.testing.matchers;

import java.util.Map;

import org.hamcrest.Matcher;

public class Matchers
{
	public static Matcher<Object> satisfiesConstraint(String elExpression) throws Exception
	{
		return new SatisfiesConstraintMatcher<Object>(elExpression);
	}
	
	/**
	 * objectType only fixes the matcher's type parameter; nothing checks it against the matched
	 * object.
	 */
	public static <T> Matcher<T> satisfiesConstraint(String elExpression, Class<T> objectType) throws Exception
	{
		return new SatisfiesConstraintMatcher<T>(elExpression);
	}

	public static Matcher<Object> satisfiesConstraint(String elExpression, Map<String, Object> context) throws Exception
	{
		return new SatisfiesConstraintMatcher<Object>(elExpression, context);
	}

	public static <T> Matcher<T> satisfiesConstraint(String elExpression, Map<String, Object> context,
	        Class<T> objectType) throws Exception
    {
		return new SatisfiesConstraintMatcher<T>(elExpression, context);
    }

	private Matchers() {} // Prevent instantiation
}

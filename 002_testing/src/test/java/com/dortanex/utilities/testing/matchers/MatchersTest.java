/*
 * Tests Matchers.satisfiesConstraint, which evaluates a string expression against the candidate
 * bound to the name o, taking further names from an optional map.
 */
package com.dortanex.utilities.testing.matchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.hamcrest.Matcher;
import org.hamcrest.StringDescription;
import org.junit.Test;

public class MatchersTest
{
	@Test
	public void matchesWhenTheExpressionIsTrue() throws Exception
	{
		// "long" has four characters and passes; "abc" has three and fails.
		Matcher<String> matcher = Matchers.satisfiesConstraint("o.length() > 3", String.class);
		assertTrue(matcher.matches("long"));
		assertFalse(matcher.matches("abc"));
		assertEquals("Satisfies constraint: o.length() > 3", StringDescription.toString(matcher));

		Matcher<Object> withContext = Matchers.satisfiesConstraint("o == limit",
		        Collections.<String, Object>singletonMap("limit", 5));
		assertTrue(withContext.matches(5));
		assertFalse(withContext.matches(6));
	}

	@Test
	public void failsOnExpressionsThatAreNotBooleanConstraints() throws Exception
	{
		Matcher<Object> notBoolean = Matchers.satisfiesConstraint("o + 1");
		// An expression that yields a non-boolean fails only when matching, with the expression
		// quoted in the message; a syntax error fails as soon as the matcher is created.
		RuntimeException error = assertThrows(RuntimeException.class, () -> notBoolean.matches(1));
		assertTrue(error.getMessage().contains("'o + 1'"));

		assertThrows(Exception.class, () -> Matchers.satisfiesConstraint("o ==="));
	}
}

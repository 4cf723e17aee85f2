/*
 * A Hamcrest matcher that evaluates a compiled JEXL expression against the object under test,
 * bound as the variable o, alongside any variables the caller supplies. The expression must yield
 * a Boolean.
 */
package com.dortanex.utilities.testing.matchers;

import java.util.Map;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.hamcrest.Description;
import org.hamcrest.TypeSafeMatcher;

public class SatisfiesConstraintMatcher<T> extends TypeSafeMatcher<T>
{
	public SatisfiesConstraintMatcher(String elExpression) throws Exception
	{
		this.expression = jexlEngine.createExpression(elExpression);
	}
	
	public SatisfiesConstraintMatcher(String elExpression, Map<String, Object> context) throws Exception
	{
		this(elExpression);
		
		// Entries are copied into this matcher's own context; a key named o is overwritten by
		// every match.
		for (Map.Entry<String, Object> contextEntry : context.entrySet())
		{
			this.context.set(contextEntry.getKey(), contextEntry.getValue());
		}
	}

	@Override
	public boolean matchesSafely(T object)
    {
		try
        {
			context.set("o", object);
			// For example, o.size() > 2 on a three-element list gives true. A non-Boolean result
			// fails the cast and is wrapped below like any evaluation error.
			return (Boolean)expression.evaluate(context);
        }
        catch (Exception e)
        {
	        throw new RuntimeException("Error occurred when evaluating expression '" + expression.getExpression() + "'", e);
        }
    }

	@Override
	public void describeTo(Description description)
	{
		description.appendText("Satisfies constraint: ")
			.appendText(expression.getExpression());
	}

	// Static
	private static final JexlEngine jexlEngine = new JexlEngine();
	
	// Instance
	private Expression expression;
	private JexlContext context = new MapContext();
}

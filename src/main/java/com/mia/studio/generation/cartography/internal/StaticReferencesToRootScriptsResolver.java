package com.mia.studio.generation.cartography.internal;

import com.mia.studio.generation.discovery.metamodel.gendisco.IMacro;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IScript;
import com.mia.studio.generation.discovery.metamodel.gendisco.IService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EClass;

/**
 * Accepts a reference from a macro or service only if its code contains a manager call whose
 * arguments quote the referencee's name, and that call passes the checks below.
 */
public class StaticReferencesToRootScriptsResolver
    extends DefaultReferenceResolver
{
	/**
	 * Group 1 is the manager method name; group 2 is everything after its opening parenthesis.
	 * DOTALL lets the arguments span lines.
	 */
	private static final String MANAGER_CALL_PATTERN =
            "manager\\s*\\.\\s*(action|getString|getList|getInt|getShort|getLong|getFloat|getDouble|getChar|getByte|sort|"
        + "superAction|apply|detect|reject|select|collect)\\s*\\((.*)";

	/**
	 * %s takes the referencee name. Group 1 is the text after new Call("name" and an optional
	 * comma.
	 */
	private static final String CALL_PATTERN = "new\\s*Call\\s*\\(\\s*\"%s\"\\s*,?(.*)";


	@Override
    public boolean validateReference ( IPackageElement firstElement, IPackageElement secondElement )
    {
        // References from any other kind of element are accepted without inspection.
        if ( !(firstElement instanceof IMacro ) && !(firstElement instanceof IService ) )
        {
        	return true;
        }
        // A script that redefines another is never accepted as a target.
        if ( secondElement instanceof IScript && ((IScript)secondElement).getRedefines () != null )
        {
            return false;
        }

		IScript script = (IScript)firstElement;
		if ( script.getCode () == null )
        {
        	return false;
        }

		Pattern pattern = Pattern.compile ( MANAGER_CALL_PATTERN , Pattern.DOTALL );

		String code = script.getCode ();

		Matcher matcher = pattern.matcher ( code );

		int start = 0;
		String params = null;
		String action = null;
		while ( start >= 0 && start < code.length () && matcher.find ( start ) )
		{
			action = matcher.group ( 1 );
			params = null;
	        String next = matcher.group ( 2 );
	       	boolean exceptionOccurs = false;
	        try
			{
				params = resolveCallParam ( next );
			}
			catch ( IllegalArgumentException e )
			{
				// Unbalanced parenthesis
				exceptionOccurs = true;
			}

	        // Unbalanced parentheses in any scanned call reject the reference outright.
	        if ( exceptionOccurs )
	        {
	             return false;
	        }

			// The name must appear with its quotes, so "foo" does not match inside "foobar". Only
			// the first call quoting it decides the result.
			if ( params.contains ( String.format ( "\"%s\"" , secondElement.getName () ) ) )
			{
				return checkReference ( action, params, script, secondElement );
			}

			// Resumes params.length() characters past the method name. For manager.action(x) that
			// is 14 + 1 = 15, the "x". Start always grows, so the loop ends.
			start = matcher.end ( 1 ) + params.length ();
		}

        return false;
    }

	/**
	 * All three checks must pass; the first one that fails rejects the reference.
	 */
	private static boolean checkReference ( String action, String parameters, IScript referencer, IPackageElement referencee )
	{
        if ( !checkMetaObjectWithCurrent ( action, parameters, referencer, referencee ) )
        {
            return false;
        }

		if ( !checkScriptsWithParametersAreIntoCall ( action, parameters, referencer, referencee ) )
		{
			return false;
		}

        if ( !checkCallMatchesScriptParameterCount ( action, parameters, referencer, referencee ) )
        {
            return false;
        }

        return true;
	}

	private static boolean checkScriptsWithParametersAreIntoCall ( String action, String query, IScript referencer, IPackageElement referencee )
	{
		if ( referencee instanceof IScript )
		{
			IScript script = (IScript)referencee;
			if ( script.getParameters ().isEmpty () )
			{
				// No parameters no call integrity breakable condition
				return true;
			}
			// A script with parameters must be reached through new Call("name" ...). Quoting the
			// name anywhere else is not enough.
			Pattern pattern = Pattern.compile ( String.format ( CALL_PATTERN, referencee.getName () ) , Pattern.DOTALL);

			return pattern.matcher ( query ).find ();
		}
		return true;
	}

	/**
	 * If the referencee script is used in a manager's query with current as first argument, checks
	 * that the referencee's meta object is a super type of the referencer's one.
     * @return <code>false</code> if the referencee script cannot be applied on current
	 */
	private static boolean checkMetaObjectWithCurrent ( String action, String query, IScript referencer, IPackageElement referencee )
	{
		if ( !(referencee instanceof IScript) )
		{
			return true;
		}

		// Only arguments beginning with "current," trigger the check, ignoring leading whitespace.
		// A referencee with a null meta object accepts any type.
		if ( query.trim ().startsWith ( "current," ) ) // NOPMD efficiency loss is not applicable
		{
            EClass metaClass = ((IScript)referencee).getMetaObject ();
            if ( metaClass != null && !metaClass.isSuperTypeOf ( referencer.getMetaObject () ) )
            {
                return false;
            }
            return true;
		}

		return true;
	}
	
	private static boolean checkCallMatchesScriptParameterCount ( String action, String query, IScript referencer, IPackageElement referencee )
	{
		// Without a new Call for the name, or when the target is not a script, the count is not
		// checked.
		Pattern pattern = Pattern.compile ( String.format ( CALL_PATTERN, referencee.getName () ) , Pattern.DOTALL);
		Matcher matcher = pattern.matcher ( query );
		if ( matcher.find () )
		{
			if ( referencee instanceof IScript )
			{
				String callParams = StaticReferencesToRootScriptsResolver.resolveCallParam ( matcher.group ( 1 ) );
				String beforeCall = query.substring ( 0, matcher.start () );
				String afterCall = query.substring ( matcher.start ( 1 ) + callParams.length () );
				String referenceeName = String.format ( "\"%s\"", referencee.getName () );
				if ( beforeCall.contains ( referenceeName ) || afterCall.contains ( referenceeName ) )
				{
					// cannot evaluate the referenced script used as parameter
					return true;
				}
				// Compares the arguments after the name with the declared parameters. new
				// Call("foo", a, b) leaves " a, b", which counts as 2, and new Call("foo") counts
				// as 0.
				int paramCount = StaticReferencesToRootScriptsResolver.countParameters ( callParams );
				if ( paramCount == ((IScript)referencee).getParameters ().size () )
				{
					return true;
				}
				return false;
			}
		}
		return true;
	}

	/**
     * Returns the text up to the parenthesis closing the already opened call, ignoring
     * parentheses inside quoted strings.
     *
     * @throws IllegalArgumentException if the call's parenthesis is not closed in the input
     */
	public static String resolveCallParam ( String callParams )
	{
		// Depth starts at 1 because the opening parenthesis is already consumed. The closing one
		// is excluded, so "a(\")\", b) tail" yields "a(\")\", b".
		String result = new String ();
		// We suppose the first aCall is already inserted before method call
		int openGroup = 1;
		int length = callParams.length ();
		boolean escape = false;
		boolean inString = false;
		for ( int i = 0; i < length && openGroup > 0; i++ )
		{
			char aChar = callParams.charAt ( i );
			switch ( aChar )
			{
				case '"':
				{
					if ( !escape )
					{
						inString = inString ? false : true; // NOPMD efficiency loss is not applicable
					}
					result += aChar;
					escape = false;
					break;
				}
				case '(':
				{
					if ( !inString )
					{
						++openGroup;
					}
					result += aChar;
					escape = false;
					break;
				}
				case ')':
				{
					if ( !inString )
					{
						--openGroup;
					}

					if ( openGroup > 0 )
					{
						result += aChar;
					}
					escape = false;
					break;
				}
				case '\\':
				{
					// A backslash escapes the next quote; two backslashes in a row cancel each
					// other.
					escape = escape ? false : true; // NOPMD efficiency loss is not applicable
					result += aChar;
					break;
				}
				default:
				{
					result += aChar;
					escape = false; // NOPMD efficiency loss is not applicable
				}
			}
		}

		if ( openGroup > 0 )
		{
			// Raised when the input ends before depth returns to 0, e.g. for "a(b)".
			throw new IllegalArgumentException ( "The input have unclosed bracket" );
		}

		return result;
	}

	/**
     * The method counts commas outside of quoted strings.
     * @return 0 for a null or blank input
	 */
	public static int countParameters ( String callParams )
    {
        if ( callParams == null || callParams.trim ().length () == 0 )
        {
            return 0;
        }
        // A non-blank input is commas outside quotes plus one. "a, \"x,y\"" gives 2, and a
        // trailing comma still adds one.
        int result = 1;
        boolean escape = false;
        boolean inString = false; // NOPMD efficiency loss is not applicable
        int length = callParams.length ();
        for ( int i = 0; i < length; i++ )
        {
            char aChar = callParams.charAt ( i );
            switch ( aChar )
            {
                case '"':
                {
                    if ( !escape )
                    {
                        inString = inString ? false : true; // NOPMD efficiency loss is not applicable
                    }
                    escape = false;
                    break;
                }
                case ',':
                {
                    if ( !inString )
                    {
                        ++result;
                    }
                    escape = false;
                    break;
                }
                case '\\':
                {
                    escape = escape ? false : true; // NOPMD efficiency loss is not applicable
                    break;
                }
                default:
                {
                    escape = false; // NOPMD efficiency loss is not applicable
                }
            }
        }

        return result;
    }
}

/*
 * Named parameter handler that accepts calls at any index up to 1, and resolves index 0, or index
 * 1 only when the first parameter is the current object.
 */
package scriptor.generic.kernel;

class BaseParametersHandler implements ParametersHandler
{
	private String name;
	
	public BaseParametersHandler( String name )
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	public boolean canHandleCallAt( int indice )
	{
		if( indice > 1 )
			return false;
		else
			return true;
	}
	
	public boolean canResolveCallAt(int indice, boolean firstParameterIsCurrent) 
	{
		if(indice == 0 || (indice == 1 && firstParameterIsCurrent))
			return true;
		else
			return false;
	}
}

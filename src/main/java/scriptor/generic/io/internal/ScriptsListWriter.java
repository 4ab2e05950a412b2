/*
 * Exports a collection of actions as semicolon-separated text with one header row and one row per
 * action. Each row holds package, metaclass and kind. Property actions put their owner's signature
 * before their own, so a row can read "pkg;Class;kind;ownerSig;propSig;". Other actions leave the
 * Property column empty. The String overload delegates to the File overload and reports failures
 * to the error console instead of throwing. The File overload logs success to the evaluation
 * console, and on a write failure it dumps the built text to the error console and rethrows.
 */
package scriptor.generic.io.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.MOFAction;

public class ScriptsListWriter
{

	private Scriptor scriptor;

	public ScriptsListWriter(Scriptor
			aScriptor)
	{
		scriptor = aScriptor;
	}


	/**
	 * Wraps the path in a File and turns every I/O failure into an error-console message, so
	 * callers never see the exception.
	 */
	public void saveScriptsList(String filename, Collection<MOFAction> actionsList)
	{
		try
		{
			File fileToBeSaved = new File(filename);
			saveScriptsList(fileToBeSaved, actionsList);
		}
		catch (FileNotFoundException e)
		{
			scriptor.getLogManager().getErrConsole().submitRequest("Export of used / unused scripts list failed : " + e.toString());
		}
		catch (IOException e)
		{
			scriptor.getLogManager().getErrConsole().submitRequest("Export of used / unused scripts list failed : " + e.toString());
		}
	}


	public void saveScriptsList(File file, Collection<MOFAction> actions) throws IOException
	{
		StringBuffer content = new StringBuffer();
		content.append("Package;Metaclass;Type;Script signature;Property;\n");
		for (MOFAction action : actions)
		{
			content.append(action.getPackage().getName()+";");
			content.append(action.getMetaObjectFacade().getMetaObject().getName()+";");
			content.append(action.getKind()+";");
			if (action.isProperty())
			{
				// For property actions the owner must be a MOFAction, or this cast throws
				// ClassCastException.
				content.append(((MOFAction) action.getOwner()).getTextualSignature()+";");
			}
			content.append(action.getTextualSignature()+";");
			content.append("\n");
		}
		content.append("\n");
		File parentFile = file.getParentFile();
		// Missing parent directories are created so that FileOutputStream can open a file in a new
		// folder; a bare filename has a null parent and skips this.
		if (parentFile != null && !parentFile.exists())
		{
			parentFile.mkdirs();
		}

		try
		{
			OutputStream output = new FileOutputStream(file);
			try
			{
				// getBytes() uses the platform default charset.
				output.write(content.toString().getBytes());
			}
			finally
			{
				output.close();
			}

			scriptor.getLogManager().getEvaluationConsole().submitRequest(
					"Export of used / unused scripts list succeded, results in : " + file.getAbsolutePath());
		}
		catch (IOException exc)
		{
			// Logs the whole export text so the data is not lost when the file cannot be written.
			scriptor.getLogManager().getErrConsole().submitRequest("Result of export : " + content.toString());
			throw exc;
		}
	}
}

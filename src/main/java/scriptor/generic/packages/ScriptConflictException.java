/*
 * An IOException that carries the package read results involved in a script conflict. It stores
 * the list passed to the constructor and returns that same list from getPackageReadResults.
 */
package scriptor.generic.packages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScriptConflictException extends IOException {
	
	private List<PackageReadResult> prr = new ArrayList<PackageReadResult>();
	public ScriptConflictException(String msg, List<PackageReadResult> prr) {
		super(msg);
		// runtime list of PackageReadResult
		this.prr = prr;
	}

	public List<PackageReadResult> getPackageReadResults() {
		return prr;
	}
	
}

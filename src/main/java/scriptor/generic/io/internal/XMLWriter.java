/*
 * Base for the XML writers, holding the Scriptor they serve and helpers that write attributes and
 * a file header as raw text on a Writer. Each attribute helper writes a leading space, the name
 * and a quoted value, and each Ln variant then adds the platform line separator.
 */
package scriptor.generic.io.internal;

import com.mia.common.util.Strings;
import com.mia.core.util.XMLEncoder;

import java.io.IOException;
import java.io.Writer;

import scriptor.AbstractScriptor;
import scriptor.generic.Scriptor;

abstract class XMLWriter {

	/**
	 * Taken from the running platform, so the line endings of the output differ between systems.
	 */
	protected static final String LF = System.getProperty("line.separator");
	
	private Scriptor scriptor=null;

	protected final Scriptor getScriptor() {
		return scriptor;
	}
	
	
	/**
	 * Leaves the scriptor null, so getScriptor returns null for writers built this way.
	 */
	protected XMLWriter() {
		super();
	}

	public XMLWriter(Scriptor aScriptor) {
		super();
		scriptor = aScriptor;
	}

	protected String encode(String aString) {
		return XMLEncoder.encodeMIAAttribute(aString);
	}

	protected String encodeCData(String aString) {
		return XMLEncoder.encodeCData(aString);
	}

	protected void writeAttributeLn(
		String name,
		String value,
		Writer output)
		throws IOException {
		this.writeAttribute(name, value, output);
		output.write(LF);
	}
	/**
	 * String values go through encode, which subclasses may override. When Strings.isEmpty reports
	 * the value empty, the whole attribute is left out, whereas the numeric and boolean overloads
	 * below always write theirs.
	 */
	protected void writeAttribute(String name, String value, Writer output)
		throws IOException {
		if (!Strings.isEmpty(value)) {
			output.write(
				" "
					+ name
					+ "=\""
					+ this.encode(value)
					+ "\"");
		}
	}
	protected void writeAttribute(String name, int value, Writer output)
		throws IOException {
		output.write(" " + name + "=\"" + value + "\"");
	}
	protected void writeAttributeLn(
		String name,
		int value,
		Writer output)
		throws IOException {
		this.writeAttribute(name, value, output);
		output.write(LF);
	}
	protected void writeAttribute(
		String name,
		long value,
		Writer output)
		throws IOException {
		output.write(" " + name + "=\"" + value + "\"");
	}
	protected void writeAttributeLn(
		String name,
		long value,
		Writer output)
		throws IOException {
		this.writeAttribute(name, value, output);
		output.write(LF);
	}
	protected void writeAttribute(String name, boolean value, Writer output)
		throws IOException {
		output.write(" " + name + "=\"" + value + "\"");
	}
	protected void writeAttributeLn(
		String name,
		boolean value,
		Writer output)
		throws IOException {
		this.writeAttribute(name, value, output);
		output.write(LF);
	}
	/**
	 * The version attribute is always present, while toolName and toolVersion are left out when
	 * empty because they use the String overload.
	 */
	protected void writeHeader(int version, Writer out, String prefix)
		throws IOException {
		out.write(prefix + "<fileHeader");
		this.writeAttribute("version", version, out);
		this.writeAttribute("toolName", Scriptor.getToolName(), out);
		this.writeAttribute(
			"toolVersion",
			AbstractScriptor.getRelease(),
			out);
		out.write("/>" + LF);
	}

	protected String getEncodeFormat() {
		return "UTF-8";
	}
}

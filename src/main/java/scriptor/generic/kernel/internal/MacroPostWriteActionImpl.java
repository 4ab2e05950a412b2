/*
 * Macro run as a post-write action that also carries state about one generated file: the file
 * itself, its metrics data and a build-file script result, each kept in a field that callers set
 * and read through plain accessors. The generated text is not stored here but read on demand from
 * the owning template's evaluated body. It reports itself as not registrable, unlike its base
 * macro class.
 */
package scriptor.generic.kernel.internal;

import com.mia.openapi.oem.GenerationMetricsData;

import java.io.File;

import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.kernel.Template;

public class MacroPostWriteActionImpl extends MacroImpl implements MacroPostWriteAction {

    private File templateFile;
    private GenerationMetricsData metricsData;
    private BuildFileScriptResult buildFileScriptResult;
    
	/**
	 * Passes the source to the three-argument base constructor, then builds the code and sets the
	 * signature again from the same declaration, keeping the declaration's own return type.
	 */
	MacroPostWriteActionImpl(PackageImpl pkg, IActionDeclaration declaration, String source) throws DuplicateNameException {
		super(pkg, declaration, source);
        setCode(new ActionCode(pkg.getDefaultImportSet(), this, declaration.getName(), source));
        basicSetSignature(declaration.getName(), declaration.getParameters(), declaration.getReturnType());
	}

	public boolean isPreAction() {
		return false;
	}

	public boolean isPostAction() {
		return false;
	}

	public boolean isPostWriteAction() {
		return true;
	}

	public boolean isPrecondition() {
		return false;
	}

	public String propertyType() {
		return ScriptProperty.POSTWRITEACTION.getValue();
	}

	public boolean isBeginTag() {
		return false;
	}

	public boolean isEndTag() {
		return false;
	}

	public boolean isFilename() {
		return false;
	}

	public void setGeneratedFile(File file) {
		templateFile = file;
	}
	
	public File getGeneratedFile() {
		return templateFile;
	}

	public GenerationMetricsData getGeneratedFileMetricsData() {
		return metricsData;
	}

	public void setGeneratedFileMetricsData(GenerationMetricsData metricsData) {
		this.metricsData = metricsData;
	}

	
	public String getGeneratedText() {
		// Returns null whenever the owner is not a Template; otherwise the owner is cast to
		// TemplateImpl to read its evaluated body.
		if (getOwner() instanceof Template) {
			return ((TemplateImpl)getOwner()).getEvaluatedTemplateBody();
		}
		return null;
	}

	public BuildFileScriptResult getResult() {
		return buildFileScriptResult;
	}
	
	public void setResult(BuildFileScriptResult buildFileScriptResult) {
		this.buildFileScriptResult  = buildFileScriptResult;
	}

	@Override
	public boolean isRegistrable() {
		return false;
	}
	
	@Override
	public String type() {
		return "MacroPostWriteAction";
	}
}

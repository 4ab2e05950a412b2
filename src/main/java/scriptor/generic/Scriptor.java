package scriptor.generic;

import com.mia.core.log.LogManager;
import com.mia.gen.metrics.MetricsReportManager;
import com.mia.gen.modules.Module;
import com.mia.gen.modules.licenses.ModuleConnectionListenerFactory;
import com.mia.gen.modules.licenses.ModuleLicenseInfo;
import com.mia.itmf.lm.core.LmConnection;
import com.mia.itmf.lm.core.LmException;
import com.mia.metamodel.MetamodelRepository;
import com.mia.resource.MiaResourceSet;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.AbstractScriptor;
import scriptor.generic.common.ILaunchable;
import scriptor.generic.io.ResourceReaderFactory;
import scriptor.generic.io.ResourceWriterFactory;
import scriptor.generic.io.internal.DefaultResourceReaderFactory;
import scriptor.generic.io.internal.DefaultResourceWriterFactory;
import scriptor.generic.kernel.GlobalContext;
import scriptor.generic.kernel.ProjectManager;
import scriptor.generic.kernel.internal.ProjectManagerImpl;

/**
 * The generation engine: it holds the edition in force and creates, once each and when first
 * asked, the managers a generation needs.
 */
public class Scriptor extends AbstractScriptor {

  /**
   * The system property that gives the user's data folder, instead of the default one.
   */
  public static final String USER_DIRECTORY_PROPERTY = "mia.user.directory";

  /**
   * The identifier under which the engine reports its statuses: its plug-in's.
   */
  private static final String PLUGIN_ID = "com.mia.studio.generation";

  private final ScriptorEdition edition;

  private final LmConnection connection = new LmConnection();

  /**
   * The modules whose licence is checked out.
   */
  private final Set<Module> openModules = new HashSet<Module>();

  private ScriptorProperties properties;

  private GlobalContext globalContext;

  private ProjectManager projectManager;

  private ResourceReaderFactory resourceReaderFactory;

  private ResourceWriterFactory resourceWriterFactory;

  private MetamodelRepository metamodelRepository;

  private MiaResourceSet miaResourceSet;

  private MetricsReportManager metricsReportManager;

  private LogManager logManager;

  private Directories directories;

  private GenerationFileWriter generationFileWriter;

  /**
   * Builds an engine for the edition. Nothing is created before it is asked for.
   */
  public Scriptor(ScriptorEdition edition) {
    this.edition = edition;
  }

  /**
   * @return the name of the tool, written in the header of the files it saves
   */
  public static String getToolName() {
    return "Generator";
  }

  public ScriptorEdition getEdition() {
    return edition;
  }

  /**
   * @return the settings, read from the user's files when first asked for
   */
  public synchronized ScriptorProperties getProperties() {
    if (properties == null) {
      properties = new ScriptorProperties(this) {
      };
      properties.load();
    }
    return properties;
  }

  public synchronized LogManager getLogManager() {
    if (logManager == null) {
      logManager = new LogManager();
    }
    return logManager;
  }

  /**
   * @return the connection to the licence manager
   */
  public LmConnection getConnection() {
    return connection;
  }

  public synchronized Directories getDirectories() {
    if (directories == null) {
      String home = System.getProperty(USER_DIRECTORY_PROPERTY);
      directories = new Directories(home != null ? new File(home)
          : new File(System.getProperty("user.home"), ".mia-generation"));
    }
    return directories;
  }

  public synchronized GenerationFileWriter getGenerationFileWriter() {
    if (generationFileWriter == null) {
      generationFileWriter = new GenerationFileWriter();
    }
    return generationFileWriter;
  }

  /**
   * @return the metamodels this edition may use
   */
  public synchronized MetamodelRepository getMetaModelRepository() {
    if (metamodelRepository == null) {
      metamodelRepository = new MetamodelRepository(edition);
    }
    return metamodelRepository;
  }

  public synchronized GlobalContext getGlobalContext() {
    if (globalContext == null) {
      globalContext = new GlobalContext(this);
    }
    return globalContext;
  }

  public synchronized MetricsReportManager getMetricsReportManager() {
    if (metricsReportManager == null) {
      metricsReportManager = new MetricsReportManager(this);
    }
    return metricsReportManager;
  }

  /**
   * @return the set of the loaded models
   */
  public synchronized MiaResourceSet getMiaResourceSet() {
    if (miaResourceSet == null) {
      miaResourceSet = new MiaResourceSet();
    }
    return miaResourceSet;
  }

  /**
   * @return the manager of the generation projects; it needs the running workspace
   */
  public synchronized ProjectManager getProjectManager() {
    if (projectManager == null) {
      projectManager = new ProjectManagerImpl(this);
    }
    return projectManager;
  }

  public synchronized ResourceReaderFactory getResourceReaderFactory() {
    if (resourceReaderFactory == null) {
      resourceReaderFactory = new DefaultResourceReaderFactory(this);
    }
    return resourceReaderFactory;
  }

  public synchronized ResourceWriterFactory getResourceWriterFactory() {
    if (resourceWriterFactory == null) {
      resourceWriterFactory = new DefaultResourceWriterFactory(this);
    }
    return resourceWriterFactory;
  }

  /**
   * @return false: the engine resolves calls and compiles scripts, as in the IDE
   */
  public boolean isSilent() {
    return false;
  }

  /**
   * @return true when the edition allows the module
   */
  public boolean canUseModule(Module module) {
    return getEdition().canUseModule(module);
  }

  /**
   * @return true when the module is allowed, switched on in the settings and, if it needs a
   *         licence, its licence is checked out
   */
  public boolean useModule(Module module) {
    if (!canUseModule(module) || !getProperties().getUseModule(module)) {
      return false;
    }
    if (!module.isRequiredALicence()) {
      return true;
    }
    synchronized (openModules) {
      if (openModules.contains(module)) {
        return true;
      }
      LicenseInfo licence = new ModuleLicenseInfo(module);
      try {
        getConnection().checkAccess(licence.getFeatureName());
      } catch (LmException e) {
        if (ModuleConnectionListenerFactory.getInstance() != null) {
          licence.getListener().refused();
        }
        return false;
      }
      openModules.add(module);
      if (ModuleConnectionListenerFactory.getInstance() != null) {
        licence.getListener().opened();
      }
      return true;
    }
  }

  /**
   * Releases the licence of the module, if it was checked out.
   */
  public void closeModuleConnection(Module module) {
    synchronized (openModules) {
      if (openModules.remove(module) && ModuleConnectionListenerFactory.getInstance() != null) {
        new ModuleLicenseInfo(module).getListener().closed();
      }
    }
  }

  /**
   * @return an OK status when the artefact's metamodel may be used, else an error status
   */
  public IStatus canUseArtefact(MSGenerationArtefact artefact) {
    if (getMetaModelRepository().getMetamodel(artefact.getMetamodelName()) != null) {
      return Status.OK_STATUS;
    }
    String message;
    if (getEdition().canUseMetamodelsOtherThanUML()) {
      message = "The metamodel " + artefact.getMetamodelName() + " of " + artefact.getName() + " is unknown.";
    } else {
      message = "This edition uses UML metamodels only: " + artefact.getName() + " needs the metamodel "
          + artefact.getMetamodelName() + ".";
    }
    return new Status(IStatus.ERROR, PLUGIN_ID, message);
  }

  /**
   * Runs the garbage collector when the settings ask for it.
   */
  public void gc() {
    if (getProperties().getUseGarbageCollector()) {
      System.gc();
    }
  }

  /**
   * Closes what the engine created.
   */
  public synchronized void close() {
    if (projectManager != null) {
      projectManager.close();
      projectManager = null;
    }
  }

  /**
   * The engine's well-known folders and files. The folders are created when asked for.
   */
  public static class Directories {

    /**
     * The class-path folder of the static resources of the documentation.
     */
    private static final String DOCUMENTATION_RESOURCES = "doc-resources";

    private final File home;

    /**
     * @param home the user's data folder, under which the engine keeps its files
     */
    public Directories(File home) {
      this.home = home;
    }

    private static File folder(File folder) {
      folder.mkdirs();
      return folder;
    }

    /**
     * @return the default generation folder
     */
    public File getGeneration() {
      return folder(new File(home, "generation"));
    }

    /**
     * @return the private folder where the engine keeps copies of the generated files
     */
    public File getInternal() {
      return folder(new File(home, "internal"));
    }

    /**
     * @return the folder of the user's files, such as the settings and the reports
     */
    public File getMiaGenerationUserData() {
      return folder(new File(home, "userdata"));
    }

    public File getDefaultTagsHistory() {
      return new File(getInternal(), "tagsHistory.xml");
    }

    public File getDefaultTagsReport() {
      return new File(getMiaGenerationUserData(), "tagsReport.xml");
    }

    public File getDefaultMetricsReport() {
      return new File(getMiaGenerationUserData(), "metricsReport.xml");
    }

    /**
     * @return the metrics report file
     */
    public File getMetrics() {
      return getDefaultMetricsReport();
    }

    /**
     * @return the tags history file of a launcher
     */
    public File getTagsHistory(ILaunchable launchable) {
      String name = launchable.getQualifiedName().replaceAll("[^A-Za-z0-9._-]", "_");
      return new File(folder(new File(getInternal(), "history")), name + ".xml");
    }

    /**
     * @return the installation folder of the host, or null when unknown
     */
    public File getScriptorDirectory() {
      String location = System.getProperty("osgi.install.area");
      try {
        return location == null ? null : new File(new URL(location).toURI());
      } catch (IOException | URISyntaxException | IllegalArgumentException e) {
        return null;
      }
    }

    /**
     * @return the folder of the static resources of the documentation, found on the class path;
     *         a folder that does not exist when they are not there as files
     */
    public File getDocumentationResources() {
      URL url = Scriptor.class.getResource("/" + DOCUMENTATION_RESOURCES);
      try {
        if (url != null && url.getProtocol().startsWith("bundle")) {
          return new File(FileLocator.toFileURL(url).getPath());
        }
        if (url != null && "file".equals(url.getProtocol())) {
          return new File(url.toURI());
        }
      } catch (IOException | URISyntaxException e) {
        // not there as files
      }
      return new File(getInternal(), DOCUMENTATION_RESOURCES);
    }
  }

  /**
   * Writes the generated files.
   */
  public static class GenerationFileWriter {

    /**
     * Writes the content to the file in the encoding, creating the missing parent folders.
     */
    public void write(File file, String content, String encoding) throws IOException {
      File parent = file.getAbsoluteFile().getParentFile();
      if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
        throw new IOException("Unable to create the folder " + parent);
      }
      // the encoding is checked before the file is opened, which empties it
      "".getBytes(encoding);
      Writer writer = new OutputStreamWriter(new FileOutputStream(file), encoding);
      try {
        writer.write(content);
      } finally {
        writer.close();
      }
    }
  }
}

package com.mia.studio.generation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.pde.core.target.ITargetDefinition;
import org.eclipse.pde.core.target.ITargetLocation;
import org.eclipse.pde.core.target.ITargetPlatformService;
import org.eclipse.pde.core.target.LoadTargetDefinitionJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The headless Eclipse host: Equinox started in this JVM through Atomos, every bundle of the class
 * path (this plug-in's own included) started, with a workspace in a given folder.
 */
public final class HeadlessRun {

    private static Framework framework;

    /** The bundles in the order they were started, stopped in the reverse order. */
    private static final List<Bundle> started = new ArrayList<>();

    private HeadlessRun() {
    }

    /**
     * The start: what pressing Run in the IDE does. It boots the host with its workspace in the
     * given folder, imports the generator folder into it and launches the launch configuration
     * file; the generation reports on the consoles where the files went, or why it was refused.
     *
     * @param args the workspace folder, the generator's folder (a plug-in project) and the
     *            {@code .launch} file, which must be inside the generator's folder
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: HeadlessRun <workspace folder> <generator folder> <.launch file in the generator folder>");
            System.exit(2);
        }
        boot(new File(args[0]));
        File folder = new File(args[1]).getAbsoluteFile();
        File launchFile = new File(args[2]).getAbsoluteFile();
        IProject generator = importProject(folder);
        IFile file = generator.getFile(IPath.fromOSString(folder.toPath().relativize(launchFile.toPath()).toString()));
        DebugPlugin.getDefault().getLaunchManager().getLaunchConfiguration(file).launch(ILaunchManager.RUN_MODE,
                new NullProgressMonitor());
        System.exit(0);
    }

    /**
     * Imports a project folder into the workspace, as a copy in the workspace folder (the IDE's
     * import of an existing project with its files copied): its {@code .project} gives the name
     * and the natures. A project of that name already in the workspace is replaced.
     *
     * @return the imported project, open
     */
    public static IProject importProject(File folder) throws CoreException, IOException {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProjectDescription description = workspace
                .loadProjectDescription(IPath.fromOSString(new File(folder, ".project").getAbsolutePath()));
        description.setLocation(null);
        IProject project = workspace.getRoot().getProject(description.getName());
        if (project.exists()) {
            project.delete(true, true, null);
        }
        Path source = folder.toPath();
        Path target = workspace.getRoot().getLocation().append(description.getName()).toFile().toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path copy = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        project.create(description, null);
        project.open(null);
        return project;
    }

    /**
     * Starts the host once per JVM with its workspace in {@code workspaceDir} and returns the
     * framework's context; later calls return the same context, whatever folder they name. The
     * framework's storage and the target platform go to a {@code .host} folder beside the
     * workspace, cleaned at the first start.
     *
     * @throws IllegalStateException if the host cannot start, naming every bundle that failed to
     *             resolve or start
     */
    public static synchronized BundleContext boot(File workspaceDir) {
        File dir = workspaceDir.getAbsoluteFile();
        if (framework != null) {
            return framework.getBundleContext();
        }
        try {
            Path host = dir.toPath().resolveSibling(".host");
            com.mia.common.io.Files.deleteDirectory(host.toFile());
            Files.createDirectories(dir.toPath());
            Map<String, String> config = new HashMap<>();
            config.put(Constants.FRAMEWORK_STORAGE, host.resolve("osgi").toString());
            config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
            config.put("osgi.instance.area", dir.toURI().toString());
            // lazy activation never fires on a flat class path: the bundles are started below
            config.put(Atomos.ATOMOS_CONTENT_START, "false");
            Framework created = Atomos.newAtomos(config).newFramework(config);
            created.start();
            BundleContext context = created.getBundleContext();
            NestedJarBundles.context = context;
            created.adapt(FrameworkWiring.class).resolveBundles(null);
            for (Bundle bundle : context.getBundles()) {
                // compatibility.state is a framework extension: its activator registers PlatformAdmin
                String activator = bundle.getHeaders("").get("ExtensionBundle-Activator");
                if (activator != null && bundle.getState() == Bundle.RESOLVED) {
                    ((BundleActivator) Class.forName(activator.trim()).getConstructor().newInstance()).start(context);
                }
            }
            Set<Bundle> done = new HashSet<>();
            for (Bundle bundle : context.getBundles()) {
                // Declarative Services first: content types and the workspace need its components
                if ("org.apache.felix.scr".equals(bundle.getSymbolicName())) {
                    bundle.start();
                    started.add(bundle);
                    done.add(bundle);
                }
            }
            List<String> failures = new ArrayList<>();
            for (Bundle bundle : context.getBundles()) {
                startAfterDependencies(bundle, done, failures);
            }
            if (!failures.isEmpty()) {
                created.stop();
                throw new IllegalStateException("Bundles failed to start: " + String.join("; ", failures));
            }
            framework = created;
            Runtime.getRuntime().addShutdownHook(new Thread(HeadlessRun::stop));
            loadTargetPlatform(context, host.resolve("target-platform"));
            return context;
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("The Eclipse host did not start: " + e, e);
        }
    }

    /**
     * Starts a bundle after the bundles it is wired to; an unresolved bundle, or one whose start
     * fails, is added to the failures with the reason.
     */
    private static void startAfterDependencies(Bundle bundle, Set<Bundle> done, List<String> failures) {
        if (!done.add(bundle) || bundle.getBundleId() == 0) {
            return;
        }
        BundleWiring wiring = bundle.adapt(BundleWiring.class);
        if (wiring != null) {
            if ((bundle.adapt(BundleRevision.class).getTypes() & BundleRevision.TYPE_FRAGMENT) != 0) {
                return;
            }
            for (BundleWire wire : wiring.getRequiredWires(null)) {
                startAfterDependencies(wire.getProvider().getBundle(), done, failures);
            }
        }
        try {
            // on an unresolved bundle start() throws, naming the missing requirement
            bundle.start();
            started.add(bundle);
        } catch (BundleException e) {
            failures.add(bundle.getSymbolicName() + ": " + e.getMessage());
        }
    }

    /**
     * Makes the running bundles PDE's target platform, so that PluginRegistry finds them: their
     * jars and folders are linked into one folder, loaded as a directory target.
     */
    private static void loadTargetPlatform(BundleContext context, Path folder) throws Exception {
        Files.createDirectories(folder);
        for (Bundle bundle : context.getBundles()) {
            String location = bundle.getLocation();
            if (location.startsWith("atomos:boot:") && bundle.getSymbolicName() != null) {
                // a jar, or a folder of classes such as this plug-in's own
                Path content = Path.of(location.substring("atomos:boot:".length()));
                Path link = folder.resolve(bundle.getSymbolicName() + "_" + bundle.getVersion()
                        + (Files.isDirectory(content) ? "" : ".jar"));
                if (Files.exists(content) && !Files.exists(link)) {
                    Files.createSymbolicLink(link, content);
                }
            }
        }
        ITargetPlatformService service = context.getService(context.getServiceReference(ITargetPlatformService.class));
        ITargetDefinition target = service.newTarget();
        target.setTargetLocations(new ITargetLocation[] { service.newDirectoryLocation(folder.toString()) });
        CountDownLatch loaded = new CountDownLatch(1);
        IStatus[] result = new IStatus[1];
        LoadTargetDefinitionJob.load(target, new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                result[0] = event.getResult();
                loaded.countDown();
            }
        });
        if (!loaded.await(60, TimeUnit.SECONDS) || !result[0].isOK()) {
            throw new IllegalStateException("The target platform did not load: " + result[0]);
        }
    }

    /**
     * Stops the bundles in the reverse order of their start, so that each stops before what it
     * needs, then the framework. The workspace is saved first, as the IDE does when it exits.
     */
    private static synchronized void stop() {
        try {
            ResourcesPlugin.getWorkspace().save(true, null);
        } catch (Exception e) {
            System.err.println("The workspace was not saved: " + e);
        }
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).stop();
            } catch (Exception e) {
                System.err.println("Bundle " + started.get(i).getSymbolicName() + " did not stop: " + e);
            }
        }
        try {
            framework.stop();
            framework.waitForStop(10000);
        } catch (Exception e) {
            System.err.println("The Eclipse host did not stop: " + e);
        }
    }
}

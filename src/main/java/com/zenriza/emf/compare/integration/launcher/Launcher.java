package com.zenriza.emf.compare.integration.launcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts the host: Equinox with every bundle of the class path, with the Felix shell console on
 * standard input. Settings: "workspace", the workspace folder (default ./workspace), and
 * "egit.repositories", EGit's configured git directories separated by the path separator.
 */
public final class Launcher {

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		start(new File(System.getProperty("workspace", "workspace"))).waitForStop(0);
		System.exit(0);
	}

	public static Framework start(File workspace) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString()); //$NON-NLS-1$
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString()); //$NON-NLS-1$
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		List<Bundle> bundles = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) { //$NON-NLS-1$
			if (isBundle(entry) && !new File(entry).getName().startsWith("org.eclipse.osgi-")) { //$NON-NLS-1$
				bundles.add(context.installBundle(new File(entry).toURI().toString()));
			}
		}
		for (Bundle bundle : bundles) {
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				bundle.start(Bundle.START_ACTIVATION_POLICY);
			}
		}
		for (Bundle bundle : bundles) {
			// The workspace opens once a class of this bundle is loaded.
			if ("org.eclipse.core.resources".equals(bundle.getSymbolicName())) { //$NON-NLS-1$
				bundle.loadClass("org.eclipse.core.resources.ResourcesPlugin"); //$NON-NLS-1$
			}
		}
		return framework;
	}

	private static boolean isBundle(String entry) {
		try (JarFile jar = new JarFile(entry)) {
			return jar.getManifest() != null
					&& jar.getManifest().getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME) != null;
		} catch (IOException notAJar) {
			return false;
		}
	}
}

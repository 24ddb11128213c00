package edu.garvevex.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The host of the core plug-in: boots Equinox 3.3 headless with every bundle on the class path
 * (the Eclipse 3.3 bundles, ambienttalk.debug.core and this module's bundle), then hands the
 * command line to {@link Jobs}, loaded from this module's bundle, and prints what it reports.
 * <p>
 * Usage: Host run FILE | repl FILE SNIPPET | debug FILE | breakpoint FILE LINE | edit FILE | trace FILE | ui FILE
 * (the stand-in distribution is the folder named by the system property at.dist; ui saves its
 * screenshots in the folder named by the system property shots).
 */
public class Host {

	private static Object jobs_;

	public static void main(String[] args) throws Exception {
		try {
			System.out.print(run(args));
		} catch (Throwable t) {
			// the platform's threads would keep the VM alive
			t.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

	/** Boots the platform on the first call and runs one job; returns its report. */
	public static synchronized String run(String... args) throws Exception {
		if (jobs_ == null) {
			java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING);
			BundleContext context = boot(args[0].equals("ui"));
			for (Bundle b : context.getBundles()) {
				if (b.getSymbolicName().equals("edu.garvevex.example")) {
					jobs_ = b.loadClass("edu.garvevex.example.Jobs").getConstructor().newInstance();
				}
			}
		}
		try {
			return (String) jobs_.getClass().getMethod("run", String.class, String[].class)
					.invoke(jobs_, System.getProperty("at.dist"), args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw (Exception) e.getCause();
		}
	}

	/** Installs the UI bundles (SWT, JFace, the workbench, the UI plug-ins) only for the ui job. */
	private static BundleContext boot(boolean ui) throws Exception {
		File area = Files.createTempDirectory("at-host").toFile();
		StringBuilder bundles = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			String name = symbolicName(new File(entry));
			if (name == null || name.equals("org.eclipse.osgi")) continue;
			if (!ui && name.matches("org\\.eclipse\\.(swt|jface)(\\..*)?|.*\\.ui(\\..*)?")) continue;
			if (bundles.length() > 0) bundles.append(',');
			bundles.append("reference:").append(new File(entry).toURI());
			if (name.equals("org.eclipse.equinox.common")) bundles.append("@2:start");
			if (name.equals("org.eclipse.core.runtime")) bundles.append("@start");
		}
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.bundles", bundles.toString());
		props.put("osgi.install.area", area.toURI().toString());
		props.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		props.put("osgi.instance.area", new File(area, "workspace").toURI().toString());
		props.put("osgi.noShutdown", "true");
		props.put("eclipse.ignoreApp", "true");
		props.put("osgi.ws", "gtk");
		props.put("org.osgi.framework.executionenvironment", "OSGi/Minimum-1.0,OSGi/Minimum-1.1,JRE-1.1,J2SE-1.2,J2SE-1.3,J2SE-1.4,J2SE-1.5,JavaSE-1.6,CDC-1.0/Foundation-1.0");
		props.put("org.osgi.framework.system.packages", "javax.xml.parsers,javax.xml.transform,javax.xml.transform.dom,"
				+ "javax.xml.transform.stream,org.w3c.dom,org.xml.sax,org.xml.sax.ext,org.xml.sax.helpers,com.ibm.icu.text,com.ibm.icu.util");
		EclipseStarter.setInitialProperties(props);
		return EclipseStarter.startup(new String[0], null);
	}

	/** The Bundle-SymbolicName of a jar or a folder on the class path, or null. */
	private static String symbolicName(File entry) throws Exception {
		Manifest m = null;
		if (entry.isDirectory()) {
			File mf = new File(entry, "META-INF/MANIFEST.MF");
			if (mf.exists()) {
				InputStream in = new FileInputStream(mf);
				m = new Manifest(in);
				in.close();
			}
		} else if (entry.isFile()) {
			JarFile jar = new JarFile(entry);
			m = jar.getManifest();
			jar.close();
		}
		String name = m == null ? null : m.getMainAttributes().getValue("Bundle-SymbolicName");
		return name == null ? null : name.split(";")[0].trim();
	}
}

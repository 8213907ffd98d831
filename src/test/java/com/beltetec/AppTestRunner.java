package com.beltetec;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the server stand-in (stubs/java/portal) once per test JVM, as its own process on loopback, and
 * points ServerUrl.SERVER at it before any app class loads. Its console lines (verification codes) are kept
 * in the system property "beltetec.server.lines", a List that the tests' sandboxed classes can read. WeChat's
 * sign-in stand-in (stubs/java/weixin) runs in this JVM, where the tests set its identity.
 */
public class AppTestRunner extends RobolectricTestRunner {

	private static Process server;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		startServer();
	}

	private static synchronized void startServer() throws InitializationError {
		if (server != null) {
			return;
		}
		try {
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "portal.PortalServer", "0",
					"stubs/portal/seed.json").redirectErrorStream(true).start();
			final List<String> lines = new CopyOnWriteArrayList<String>();
			System.getProperties().put("beltetec.server.lines", lines);
			final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
			String first = out.readLine();
			System.setProperty("beltetec.server", first.substring(first.indexOf(' ') + 1));
			System.setProperty("beltetec.weixin.api", weixin.WeixinServer.start(0));
			Thread reader = new Thread() {
				public void run() {
					try {
						for (String line; (line = out.readLine()) != null;) {
							lines.add(line);
						}
					} catch (Exception e) {
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					server.destroy();
				}
			});
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}
}

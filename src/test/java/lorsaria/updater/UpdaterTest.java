/*
 * Tests Updater against a local HTTP server set up as the JVM's HTTP proxy, so requests for the
 * update URLs reach a handler that answers from the served map, keyed by URL path. Each test fills
 * the map through serve or serveJar, and the map is emptied before every test. The jar tests read
 * and write files in the working directory.
 */
package lorsaria.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import util.StringUtils;

public class UpdaterTest {
	private static final Map<String, byte []> served = new HashMap<String, byte []>();
	private static HttpServer server;
	
	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back below for the proxy
		// setting.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange ->
		{
			byte [] body = served.get(exchange.getRequestURI().getPath());
			if(body == null)
			{
				exchange.sendResponseHeaders(404, -1);
			}
			else
			{
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		});
		server.start();
		// Sending plain HTTP through this server as a proxy lets the real update URLs be used
		// unchanged; the handler ignores the host and matches only the path.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}
	
	@AfterClass
	public static void stopServer()
	{
		server.stop(0);
	}
	
	@Before
	public void clear()
	{
		served.clear();
	}
	
	private static void serve(String url, String text)
	{
		served.put(URI.create(url).getPath(), text.getBytes());
	}
	
	private static void serveJar(String url, String text) throws Exception
	{
		serve(url, text);
		// Publishes the body's MD5 as lowercase hex plus a newline at url + ".md5", the checksum
		// file the update verifies against.
		serve(url + ".md5", StringUtils.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes())) + "\n");
	}
	
	@Test
	public void firstDifferingPartDecides() throws Exception
	{
		String [] newer = {"1.0.2", "1.0.1.1"};
		String [] notNewer = {"1.0.1", "0.9.9"};
		for(String version : newer)
		{
			serve(Updater.updateURL, version + "\n");
			assertTrue(version, Updater.checkForUpdate());
		}
		for(String version : notNewer)
		{
			serve(Updater.updateURL, version + "\n");
			assertFalse(version, Updater.checkForUpdate());
		}
	}
	
	@Test
	public void missingVersionFileThrows()
	{
		try
		{
			// Nothing is served, so the request for the version file gets a 404.
			Updater.checkForUpdate();
			fail();
		}
		catch(Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("Couldn't Find Updater File"));
		}
	}
	
	@Test
	public void updateReplacesTheThreeJars() throws Exception
	{
		serveJar(Updater.lorsaRiaXJarURL, "new lorsaRiaX");
		serveJar(Updater.groovyJarURL, "new groovy-all");
		serveJar(Updater.resourcesJarURL, "new resources");
		Updater.update();
		for(String name : new String[] {"lorsaRiaX", "groovy-all", "resources"})
		{
			assertEquals("new " + name, Files.readString(Path.of(name + ".jar")));
			assertFalse(Files.exists(Path.of(name + ".jar.tmp")));
		}
	}
	
	@Test
	public void mismatchedMD5KeepsTheOldJar() throws Exception
	{
		Files.writeString(Path.of("lorsaRiaX.jar"), "old lorsaRiaX");
		serveJar(Updater.lorsaRiaXJarURL, "new lorsaRiaX");
		// Overwrites lorsaRiaX's correct checksum with one that does not match its body.
		serve(Updater.lorsaRiaXJarMD5URL, "00112233445566778899aabbccddeeff\n");
		serveJar(Updater.groovyJarURL, "new groovy-all");
		serveJar(Updater.resourcesJarURL, "new resources");
		try
		{
			Updater.update();
			fail();
		}
		catch(Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("File Verification Mismatch for: "));
		}
		// The failed check must leave the existing jar untouched.
		assertEquals("old lorsaRiaX", Files.readString(Path.of("lorsaRiaX.jar")));
	}
}

/*
 * Runs the web app in an embedded Jetty server and checks the /entries endpoint over real HTTP,
 * where form posts add entries and a GET returns the listing. Before each test the entries.file
 * property is pointed into that test's fresh temporary folder, and the server is stopped after
 * each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import entry.Entry;
import entry.EntryManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EntriesServletTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;
	private String url;

	@Before
	public void start() throws Exception {
		System.setProperty("entries.file", tmp.getRoot() + "/entries.dat");
		// Port 0 lets the system pick a free port, which is read back from the first connector to
		// build the URL.
		server = new Server(0);
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		url = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/entries";
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private int post(String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
		// Enabling output makes this a POST with the form as body, and reading the response code
		// sends it.
		c.setDoOutput(true);
		try(OutputStream out = c.getOutputStream()){
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return c.getResponseCode();
	}

	private String get() throws IOException {
		try(InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")){
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void listsRegisteredUsersNewestFirstAndEscaped() throws IOException {
		assertEquals(200, post("name=Anna+%3Cb%3E&email=anna@example.org&plz=10115&ort=Berlin"));
		assertEquals(200, post("name=Ben&email=ben@example.org&plz=01067&ort=Dresden"));
		String page = get();
		// Ben was posted second but must be listed first, 01067 must come back as 1067, and Anna's
		// angle brackets must be escaped.
		int ben = page.indexOf("<li class='entry'><b>Ben</b>, ben@example.org, 1067 Dresden</li>");
		int anna = page.indexOf("<li class='entry'><b>Anna &lt;b&gt;</b>, anna@example.org, 10115 Berlin</li>");
		assertTrue(page, ben >= 0 && anna > ben);
	}

	@Test
	public void listingWhileUsersRegisterAnswersEveryTime() throws Exception {
		EntryManager saved = new EntryManager();
		for(int i = 0; i < 300; i++) saved.addEntry("N" + i, "n@example.org", i, "Town");
		Thread adder = new Thread(() -> {
			// Post failures are ignored, so only the listing requests on the main thread can fail
			// the test.
			for(int i = 0; i < 100; i++) try { post("name=P&email=p@example.org&plz=1&ort=T"); } catch(IOException e) {}
		});
		adder.start();
		while(adder.isAlive()) get();
	}

	@Test
	public void missingOrNonNumericPlzAddsNothing() throws IOException {
		assertEquals(500, post("name=Anna&email=anna@example.org&ort=Berlin"));
		assertEquals(500, post("name=Anna&email=anna@example.org&plz=abc&ort=Berlin"));
		assertFalse(get().contains("<li"));
	}

	@Test
	public void postedEntryIsKeptOverRestart() throws IOException {
		assertEquals(200, post("name=Anna&email=anna@example.org&plz=10115&ort=Berlin"));
		String file = new File(System.getProperty("entries.file")).getCanonicalPath();
		File[] fds = new File("/proc/self/fd").listFiles(); // open files, where the system lists them
		// Without /proc the check is skipped; otherwise no open descriptor may resolve to the
		// entries file.
		for(File fd : fds == null ? new File[0] : fds) assertFalse(file.equals(fd.getCanonicalPath()));
		// A new EntryManager, with the property still set, must read back the posted entry.
		Entry e = new EntryManager().getEntries().get(0);
		assertEquals("Anna", e.getName());
		assertEquals(10115, e.getPlz());
	}
}

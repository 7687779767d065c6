/*
 * Builds a small data directory in a temporary folder and points the lotus.domino.data property at
 * it. Each database is a folder that holds a database.properties file, and each note is a
 * notes/<id>.properties file. setUp writes a sales application and a directory database with a
 * single Person, and tearDown puts the property back. The tests open a NotesContext for a
 * signed-in user and resolve that user through the application's directory. They also check that a
 * missing database is reported as page-not-found, that Basic credentials are split at the first
 * colon, and that a file note's bytes can be read back.
 */
package com.ibm.domino.xsp.module.nsf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.Principal;
import java.util.Arrays;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.designer.domino.napi.NotesSession;
import com.ibm.designer.domino.napi.design.FileAccess;
import com.ibm.designer.runtime.directory.DirectoryUser;
import com.ibm.designer.runtime.domino.adapter.util.PageNotFoundException;
import com.ibm.designer.runtime.domino.bootstrap.adapter.DominoAuthContext;

/**
 * A page application kept in a database of the back-end store, run for a signed-in user:
 * its request context opens the user's session and database, and the application's directory
 * resolves the user (name, groups, roles, mail address).
 */
public class NotesApplicationTest {

	/**
	 * Used as the request principal, as the key of the ACL roles entry and as the Person's
	 * FullName, so these three must stay equal.
	 */
	private static final String USER = "Jo Smith/Acme"; //$NON-NLS-1$
	/**
	 * The previous value of the property, or null if it was not set, restored in tearDown.
	 */
	private String oldData;
	private File data;

	@Before
	public void setUp() throws Exception {
		// A new directory for each test, so notes written by one test are not seen by another.
		data = Files.createTempDirectory("nsfdata").toFile(); //$NON-NLS-1$
		// setProperty returns the previous value, which is kept for tearDown.
		oldData = System.setProperty("lotus.domino.data", data.getPath()); //$NON-NLS-1$
		// The roles entry is keyed by the user's full name; its value lists two roles separated by
		// a comma.
		write("apps/sales.nsf/database.properties", "title", "Sales", "aclroles." + USER, "[Admin],[Reader]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// A file note named WEB-INF/server.properties whose data turns on the profiler, which the
		// first test checks through isProfilerEnabled.
		write("apps/sales.nsf/notes/1F0A.properties", "$NoteClass", "file", "$TITLE", "WEB-INF/server.properties", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"$UpdatedBy", "Dev/Acme", "$FileData", "xsp.profiler=true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The directory database holds a Person whose FullName matches the signed-in user, so the
		// user's mail address can be found.
		write("names.nsf/database.properties", "title", "Directory"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		write("names.nsf/notes/2A.properties", "Form", "Person", "FullName", USER, "InternetAddress", "jo@acme.example"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	@After
	public void tearDown() {
		// Restores the property if it was set before, otherwise clears it, so later tests see it
		// as they would have.
		if (oldData != null) {
			System.setProperty("lotus.domino.data", oldData); //$NON-NLS-1$
		} else {
			System.clearProperty("lotus.domino.data"); //$NON-NLS-1$
		}
	}

	@Test
	public void directoryResolvesTheSignedInUserOfADatabaseApplication() throws Exception {
		NSFComponentModule module = new NSFComponentModule("apps/sales.nsf", null); //$NON-NLS-1$
		NotesContext ctx = new NotesContext(module);
		// The context is bound to the thread before initRequest, and the finally block unbinds it
		// even when an assertion fails.
		NotesContext.initThread(ctx);
		try {
			// The names list holds the user first and then the user's groups.
			ctx.initRequest(request(new DominoAuthContext(USER, new String[] { USER, "Sales", "Staff" }))); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(USER, ctx.getCurrentSession().getEffectiveUserName());
			assertEquals("apps/sales.nsf", ctx.getCurrentDatabase().getFilePath()); //$NON-NLS-1$

			DirectoryUser user = module.getNotesApplication().getDirectoryServer().getAuthenticatedUser(USER);
			// Only the part of the name before the slash is expected as the full name.
			assertEquals("Jo Smith", user.getFullName()); //$NON-NLS-1$
			// The groups are the names list without the user's own entry.
			assertEquals(Arrays.asList("Sales", "Staff"), user.getGroups()); //$NON-NLS-1$ //$NON-NLS-2$
			// The roles are the aclroles value split at its comma, with the brackets kept.
			assertEquals(Arrays.asList("[Admin]", "[Reader]"), user.getRoles()); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("jo@acme.example", user.getMail()); //$NON-NLS-1$
			// the application's settings come from its design (WEB-INF/server.properties)
			assertTrue(module.getNotesApplication().isProfilerEnabled());
		} finally {
			NotesContext.termThread();
		}
		// After termThread, no context may remain on the thread.
		assertNull(NotesContext.getCurrentUnchecked());
	}

	@Test
	public void aMissingDatabaseIsPageNotFound() throws Exception {
		// No folder was written for this path.
		NotesContext ctx = new NotesContext(new NSFComponentModule("apps/none.nsf", null)); //$NON-NLS-1$
		NotesContext.initThread(ctx);
		try {
			ctx.initRequest(request(new DominoAuthContext(USER, new String[] { USER })));
			// Reached only if initRequest returns without throwing.
			fail();
		} catch (PageNotFoundException e) {
			// The message must name the path of the missing database.
			assertTrue(e.getMessage().contains("apps/none.nsf")); //$NON-NLS-1$
		} finally {
			NotesContext.termThread();
		}
	}

	@Test
	public void basicCredentialsSplitAtTheFirstColonOnly() throws Exception {
		NotesContext ctx = new NotesContext(new NSFComponentModule("apps/sales.nsf", null)); //$NON-NLS-1$
		// No principal is given, so only the Authorization header carries the credentials, encoded
		// in base64 from "jo:pa:ss".
		HttpServletRequest req = request(null, "Basic " + java.util.Base64.getEncoder().encodeToString("jo:pa:ss".getBytes("UTF-8"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Part 0 is the text before the first colon and part 1 is all the rest, so "pa:ss" keeps
		// its own colon; there is no part 2.
		assertEquals("jo", ctx.getRequestValue(req, "Authorization", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("pa:ss", ctx.getRequestValue(req, "Authorization", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(ctx.getRequestValue(req, "Authorization", 2)); //$NON-NLS-1$
		// A header with a scheme other than Basic gives null.
		assertNull(ctx.getRequestValue(request(null, "Bearer abc"), "Authorization", 0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void fileDesignElementIsReadAsItsBytes() throws Exception {
		// ISO-8859-1 turns each char of the literal into exactly one byte of the same value, so
		// the array holds the literal's values unchanged.
		byte[] gif = "GIF89a\1\0\1\0\200\377".getBytes("ISO-8859-1"); //$NON-NLS-1$ //$NON-NLS-2$
		write("apps/sales.nsf/notes/2004.properties", "$NoteClass", "file", "$TITLE", "logo.gif", "$FileData", java.util.Base64.getEncoder().encodeToString(gif)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		// Opens the note written just above, whose file name is the id 0x2004; the last argument
		// is 0.
		NotesDatabase db = new NotesSession().getDatabase("apps/sales.nsf"); //$NON-NLS-1$
		db.open();
		// The content read from the note must match the stored bytes one for one.
		assertArrayEquals(gif, FileAccess.readFileContentAsInputStream(db.openNote(0x2004, 0)).readAllBytes());
	}

	private static HttpServletRequest request(final Principal user) {
		return request(user, null);
	}

	/**
	 * A proxy that answers getUserPrincipal and getHeader and returns null for every other method.
	 */
	private static HttpServletRequest request(final Principal user, final String authorization) {
		return (HttpServletRequest) Proxy.newProxyInstance(NotesApplicationTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getUserPrincipal")) { //$NON-NLS-1$
						return user;
					}
					if (method.getName().equals("getHeader")) { //$NON-NLS-1$
						// Header names are matched without regard to case, as HTTP requires.
						return "authorization".equalsIgnoreCase((String) args[0]) ? authorization : null; //$NON-NLS-1$
					}
					return null;
				});
	}

	/**
	 * items holds alternating keys and values; an odd count throws on the missing value.
	 */
	private void write(String path, String... items) throws Exception {
		Properties p = new Properties();
		for (int i = 0; i < items.length; i += 2) {
			p.setProperty(items[i], items[i + 1]);
		}
		File f = new File(data, path);
		// Creates the folders in the path, such as apps/sales.nsf/notes, before the file is
		// written.
		f.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(f);
		try {
			p.store(os, null);
		} finally {
			// Closed in finally so the file is not left open when store fails.
			os.close();
		}
	}
}

/*
 * Points osgi.instance.area at a temporary workspace and runs InstallHandler.configureCompleted.
 * It then reads back the PDE preferences file and the target file the handler writes there, and
 * checks that an existing handle is kept. Each test gets a fresh folder, and the earlier property
 * value is restored afterwards.
 */
package com.ibm.designer.domino.target.platform.install.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Installing the feature points the workspace at the running platform as its target.
 * The handler builds its paths with Windows separators, so on other systems the files land beside
 * the instance area under names holding backslashes.
 */
public class InstallHandlerTest {

	private File dir;
	/**
	 * The property value from before the test, null when it was unset; tearDown restores it.
	 */
	private String oldArea;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("tp").toFile();
		oldArea = System.getProperty("osgi.instance.area");
		// Set as a URL string of dir/ws.
		System.setProperty("osgi.instance.area", new File(dir, "ws").toURI().toURL().toString());
	}

	@After
	public void tearDown() {
		// Cleared rather than set when it was unset, because System.setProperty throws on a null
		// value.
		if (oldArea == null) {
			System.clearProperty("osgi.instance.area");
		} else {
			System.setProperty("osgi.instance.area", oldArea);
		}
		FileUtils.deleteDirectory(dir);
	}

	private File prefs() {
		// A single name holding backslashes, resolved under dir, where the handler's preferences
		// land in these tests.
		return new File(dir, "ws\\.metadata\\.plugins\\org.eclipse.core.runtime\\.settings\\org.eclipse.pde.core.prefs");
	}

	private Properties read(File f) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void writesTheTargetAndThePrefsThatPointToIt() throws Exception {
		new InstallHandler().configureCompleted(true);

		// The handle names the local target file that is read just below.
		assertEquals("local:1509526800000.target", read(prefs()).getProperty("workspace_target_handle"));
		File target = new File(dir, "ws\\.metadata\\.plugins\\org.eclipse.pde.core\\.local_targets\\1509526800000.target");
		// Only the target's name attribute is checked, not the rest of the XML.
		assertTrue(new String(Files.readAllBytes(target.toPath()), "UTF-8").contains("<target name=\"Running Platform\""));
	}

	@Test
	public void oldFormatPrefsAreReplacedAndCurrentOnesKept() throws Exception {
		File old = prefs();
		try (FileOutputStream out = new FileOutputStream(old)) {
			// A preferences file without workspace_target_handle, which the handler is expected to
			// replace.
			out.write("target_mode=1\n".getBytes("UTF-8"));
		}
		new InstallHandler().configureCompleted(true);
		assertEquals("local:1509526800000.target", read(old).getProperty("workspace_target_handle"));

		try (FileOutputStream out = new FileOutputStream(old)) {
			// An existing handle, here mine, must be left as it is.
			out.write("workspace_target_handle=mine\n".getBytes("UTF-8"));
		}
		new InstallHandler().configureCompleted(true);
		assertEquals("mine", read(old).getProperty("workspace_target_handle"));
	}

	@Test
	public void aFailedConfigurationWritesNothing() throws Exception {
		new InstallHandler().configureCompleted(false);
		// With false, not even the preferences file is created.
		assertFalse(prefs().exists());
	}
}

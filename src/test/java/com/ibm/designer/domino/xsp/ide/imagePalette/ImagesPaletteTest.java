/*
 * Checks that an image palette page lists the PNG images of a workspace project's Resources/Images
 * folder by name, leaves out a file that is not an image, and picks up an image added later. The
 * test starts an OSGi platform that shares this JVM's SWT, then builds a project with its folders
 * and files through the workspace API. It wires an editor, its edit domain, a palette view and the
 * palette page, all reflectively from classes loaded through the editor bundle. It reads the
 * palette entries, adds a file, then pumps the display until the page has rebuilt. The platform is
 * shut down on every path.
 */
package com.ibm.designer.domino.xsp.ide.imagePalette;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

/**
 * The image palette of a page editor lists the images of the page-designer project (its
 * Resources/Images folder), by name, leaving out a file that is no image, and lists an image added
 * to the project afterwards. Runs in the packed platform (workspace), sharing this JVM's SWT.
 */
public class ImagesPaletteTest {

	/**
	 * Encodes a width-by-height 24-bit direct-colour image as PNG bytes in memory, using red,
	 * green and blue masks of 0xFF0000, 0xFF00 and 0xFF. Every pixel is left at zero, so only the
	 * size differs between the files; png(120, 40) and png(20, 10) give two valid images.
	 */
	private static byte[] png(int width, int height) {
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_PNG);
		return out.toByteArray();
	}

	/**
	 * Walks page, viewer, palette root and its children by reflective calls, and takes the first
	 * child of the root as the image group. It collects each entry's description in palette order.
	 * A root with no children makes get(0) throw rather than return an empty list.
	 */
	private static List<String> listed(Object page) throws Exception {
		List<String> names = new ArrayList<String>();
		Object group = ((List<?>) call(call(call(page, "getViewer"), "getPaletteRoot"), "getChildren")).get(0);
		for (Object entry : (List<?>) call(group, "getChildren")) {
			names.add((String) call(entry, "getDescription"));
		}
		return names;
	}

	@Test
	public void projectImagesAreListed() throws Exception {
		// With "app" as the parent class loader and org.eclipse.swt boot-delegated, the bundles
		// load SWT from the application class path. Without this, the Shell made below and the
		// page's widgets would come from different SWT classes.
		Map<String, String> swt = new HashMap<String, String>();
		swt.put("osgi.parentClassloader", "app");
		swt.put("org.osgi.framework.bootdelegation", "org.eclipse.swt,org.eclipse.swt.*");
		BundleContext context = PlatformStartTest.start(Files.createTempDirectory("imagepalette").toFile(), swt);
		// The shell is created only after the platform has started, on the same default Display
		// that the polling loop below pumps.
		Shell shell = new Shell(Display.getDefault());
		try {
			// Platform classes are loaded through the editor bundle rather than the test class
			// path, so every object handed to the page comes from the bundle's own class loaders.
			Bundle editor = PlatformStartTest.startBundle(context, "com.ibm.designer.domino.xsp.editor");
			Object workspace = call(editor.loadClass("org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace");
			Object project = call(call(workspace, "getRoot"), "getProject", "site");
			// A null progress monitor is passed to both create and open; the project must exist
			// before it is opened.
			call(project, "create", (Object) null);
			call(project, "open", (Object) null);
			Class<?> monitor = editor.loadClass("org.eclipse.core.runtime.IProgressMonitor");
			// Order matters: Resources has to exist before Resources/Images can be created inside
			// it.
			for (String folder : new String[] { "XPages", "Resources", "Resources/Images" }) {
				Object f = call(project, "getFolder", folder);
				// create(force, local, monitor) is looked up by its exact parameter types, with
				// IProgressMonitor loaded from the bundle, and is invoked with true, true and a
				// null monitor.
				f.getClass().getMethod("create", boolean.class, boolean.class, monitor).invoke(f, true, true, null);
			}
			Object images = call(project, "getFolder", "Resources/Images");
			call(call(images, "getFile", "logo.png"), "create", png(120, 40), true, false, null);
			call(call(images, "getFile", "Banner.png"), "create", png(20, 10), true, false, null);
			// A .png file whose bytes are plain text, so it has an image name but is no image; the
			// first assertion expects it to be missing from the list.
			call(call(images, "getFile", "broken.png"), "create", "no image".getBytes(StandardCharsets.UTF_8), true, false, null);

			Object designerProject = call(editor.loadClass("com.ibm.designer.domino.ide.resources.DominoResourcesPlugin"), "getDominoDesignerProject", project);
			// The editor is built with its first public constructor, given a single null argument.
			Object pageEditor = editor.loadClass("com.ibm.designer.domino.xsp.editor.XFacesEditor").getConstructors()[0].newInstance((Object) null);
			// the edit domain that the editor's design page sets up when it opens (it keeps each palette's own entries)
			java.lang.reflect.Method setDomain = editor.loadClass("org.eclipse.gef.ui.parts.GraphicalEditor").getDeclaredMethod("setEditDomain",
					editor.loadClass("org.eclipse.gef.DefaultEditDomain"));
			// setEditDomain is declared on GraphicalEditor and is not public, hence setAccessible
			// before the invoke.
			setDomain.setAccessible(true);
			// The domain class is looked up by name through the editor bundle so that it is the
			// bundle's copy; it is constructed around the editor as its IEditorPart.
			setDomain.invoke(pageEditor, editor.loadClass(DesignerDefaultEditDomain.class.getName()).getConstructor(editor.loadClass("org.eclipse.ui.IEditorPart")).newInstance(pageEditor));
			Object view = editor.loadClass(ImagesPaletteView.class.getName()).getConstructor().newInstance();
			Object page = editor.loadClass(ImagesPaletteViewerPage.class.getName()).getConstructors()[0].newInstance(designerProject, pageEditor, view);
			call(page, "createControl", shell);
			try {
				// Only the two real images appear, Banner.png before logo.png; broken.png is left
				// out.
				assertEquals(Arrays.asList("Banner.png", "logo.png"), listed(page));

				// the workspace change reaches the page, which rebuilds its entries on the display thread
				call(call(images, "getFile", "icon.png"), "create", png(16, 16), true, false, null);
				// Polls for at most 5 seconds until a third entry shows, dispatching queued
				// display events. It sleeps 10 ms only when nothing was dispatched, so the loop
				// does not spin.
				long end = System.currentTimeMillis() + 5000;
				while (listed(page).size() < 3 && System.currentTimeMillis() < end) {
					if (!shell.getDisplay().readAndDispatch()) {
						Thread.sleep(10);
					}
				}
				assertEquals(Arrays.asList("Banner.png", "icon.png", "logo.png"), listed(page));
			} finally {
				// Empties the display queue before dispose, so no rebuild queued by the workspace
				// change runs against a disposed page.
				while (shell.getDisplay().readAndDispatch()) {
					// runs out the page's queued rebuilds before it goes
				}
				call(page, "dispose");
			}
		} finally {
			// The shell is disposed before the platform is shut down, even when an assertion above
			// failed.
			shell.dispose();
			EclipseStarter.shutdown();
		}
	}
}

/*
 * Exercises the page validator and the page parser against a small in-memory library, plus
 * node-location helpers used to place markers in page text. registry() registers a one-file config
 * from a page file system that serves a constant string. validate() parses a page into a component
 * tree, runs the validation handler's tree validator over it and collects only the error messages.
 * Other tests build the core library's registry instead, to check bindings written by the Events
 * view and the simple-action dialog. registry() is public so that other test classes reuse the
 * same library.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.xsp.library.CoreLibrary;
import com.ibm.xsp.library.LibraryWrapper;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.file.PageFile;
import com.ibm.xsp.page.file.PageFileSystem;
import com.ibm.xsp.page.parse.ComponentElement;
import com.ibm.xsp.page.parse.FacesDeserializer;
import com.ibm.xsp.page.parse.FacesReader;
import com.ibm.xsp.registry.FacesClassLoaderImpl;
import com.ibm.xsp.registry.FacesProjectImpl;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.SharableRegistryImpl;
import com.ibm.xsp.registry.config.ConfigRegisterer;
import com.ibm.xsp.registry.config.SimpleRegistryProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The page builder's validation of a built page marks a property whose binding does not
 * parse (value-binding syntax or JavaScript syntax) and leaves good bindings unmarked.
 */
public class PageValidationTest {

	/**
	 * A minimal config: namespace urn:test:lib with default prefix t, a label tag (UIOutput with
	 * string properties text and title) and a view tag (UIViewRoot). Because label declares only
	 * text and title, any other attribute on it, such as size, is unknown.
	 */
	private static final String CONFIG = "<faces-config>"
			+ "<faces-config-extension><namespace-uri>urn:test:lib</namespace-uri><default-prefix>t</default-prefix></faces-config-extension>"
			+ "<component><component-type>test.Label</component-type><component-class>javax.faces.component.UIOutput</component-class>"
			+ "<property><property-name>text</property-name><property-class>java.lang.String</property-class></property>"
			+ "<property><property-name>title</property-name><property-class>java.lang.String</property-class></property>"
			+ "<component-extension><tag-name>label</tag-name><component-family>javax.faces.Output</component-family></component-extension>"
			+ "</component><component><component-type>test.View</component-type><component-class>javax.faces.component.UIViewRoot</component-class>"
			+ "<component-extension><tag-name>view</tag-name><component-family>javax.faces.ViewRoot</component-family></component-extension>"
			+ "</component></faces-config>";

	/**
	 * Encodes the string as UTF-8 bytes so the parser and the config registerer read it as a
	 * stream.
	 */
	private static InputStream in(String s) throws IOException {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	/** A registry of a small test library (view, label with text and title). */
	public static SharableRegistryImpl registry() throws Exception {
		// The registry holds one project, testProject, whose config comes from the anonymous page
		// file system below.
		SharableRegistryImpl registry = new SharableRegistryImpl("test");
		FacesProjectImpl project = registry.createProject("testProject");
		// Component classes are resolved through this test's class loader; the file system answers
		// every URI with a file that always exists, has a fixed modification time of 1 and always
		// holds CONFIG.
		ConfigRegisterer.getInstance().registerProjectConfig(project, new FacesClassLoaderImpl(PageValidationTest.class.getClassLoader()), null,
				"/test.xsp-config", new PageFileSystem() {
					public PageFile getFile(String uri) {
						return new PageFile() {
							public boolean exists() {
								return true;
							}

							public long getLastModified() {
								return 1;
							}

							public InputStream getInputStream() throws IOException {
								return in(CONFIG);
							}
						};
					}

					public String getIdentifier() {
						return "mem";
					}

					public String[] getConfigFilePaths() {
						return new String[] { "/test.xsp-config" };
					}
				});
		// References are refreshed only after the project's config has been registered, and the
		// registry is returned only after that step.
		registry.refreshReferences();
		return registry;
	}

	/**
	 * Deserializes the page with the given registry, then visits the whole tree with the
	 * validation handler's tree validator. Both handleError overloads record the message, while
	 * warnings are dropped. createNodeLocation returns null, so errors carry no text position and
	 * only their count and text are checked.
	 */
	private static List<String> validate(final FacesSharableRegistry registry, String page) throws Exception {
		final List<String> errors = new ArrayList<String>();
		ComponentElement root = new FacesDeserializer(registry).readRoot(new FacesReader(in(page)));
		new XSPDeserialValidationHandler().getTreeValidator().visitAll(root, new MessageHandler() {
			public void handleError(String refId, String message) {
				errors.add(message);
			}

			public void handleWarning(String refId, String message) {
			}

			public NodeLocation createNodeLocation(String id) {
				return null;
			}

			public FacesSharableRegistry getRegistry() {
				return registry;
			}

			public void handleError(String refId, NodeLocation location, String message) {
				errors.add(message);
			}

			public void handleWarning(String refId, NodeLocation location, String message) {
			}
		});
		return errors;
	}

	@Test
	public void badBindingsAreMarked() throws Exception {
		SharableRegistryImpl registry = registry();
		// A JavaScript binding that parses and a plain title produce no error at all.
		assertEquals(0, validate(registry, "<t:view xmlns:t=\"urn:test:lib\"><t:label text=\"#{javascript:1 + 2}\" title=\"plain\"/></t:view>").size());

		List<String> errors = validate(registry, "<t:view xmlns:t=\"urn:test:lib\"><t:label text=\"#{javascript:var x = ;}\"/></t:view>");
		// The JavaScript "var x = ;" has a syntax error and yields exactly one message; the list
		// is printed if the count differs.
		assertEquals(errors.toString(), 1, errors.size());

		errors = validate(registry, "<t:view xmlns:t=\"urn:test:lib\"><t:label title=\"#{}\"/></t:view>");
		// An empty value binding "#{}" on title is the other kind of syntax error and is also
		// marked once.
		assertEquals(errors.toString(), 1, errors.size());
	}

	/** An attribute named only inside a longer name ends the search for it (no hang). */
	@Test(timeout = 10000)
	public void anAttributeNotInTheTagLeavesTheLocation() {
		// "subtext" contains "text" only inside a longer attribute name. The location spans the
		// whole 22-character tag, and the search for @text must end with the end offset left at
		// 22. The 10-second timeout turns a search that never ends into a failure.
		String text = "<t:label subtext=\"1\"/>";
		NodeLocation location = new NodeLocation();
		location.setStart(1, text.length());
		location.setEnd(text.length());
		location.initAsEditable(text, "/t:label[1]/@text", null);
		assertEquals(text.length(), location.getEndCharOffset());
	}

	/** A binding's token at the start of a line is found, on that line. */
	@Test
	public void aTokenAtTheStartOfALineIsFound() {
		String text = "<t:label text=\"#{javascript:1 +\nfoo}\"/>";
		NodeLocation location = new NodeLocation();
		location.setStart(2, text.length());
		location.setEnd(text.length());
		location.initAsEditable(text, null, null);
		// Shrinks the location to the token "foo"; both its text and its start line are then
		// checked.
		location.shrinkToToken(1, 0, "foo");
		assertEquals("foo", location.toString());
		assertEquals(2, location.getStartLine());
	}

	/** An unknown attribute is refused with a message naming the attribute and its tag. */
	@Test
	public void unknownAttributeIsNamed() throws Exception {
		try {
			// size is not a property of label, so reading the page must throw before a tree is
			// returned.
			new FacesDeserializer(registry()).readRoot(new FacesReader(in("<t:view xmlns:t=\"urn:test:lib\"><t:label size=\"1\"/></t:view>")));
			// Reached only if no exception was thrown.
			fail();
		} catch (FacesPageException e) {
			// The message names both the attribute and the tag with its prefix.
			assertEquals("Unknown attribute size on the tag t:label", e.getMessage());
		}
	}

	/** The Events view's client script, an event handler's script written as text, is no error. */
	@Test
	public void eventHandlerClientScriptIsNoError() throws Exception {
		SimpleRegistryProvider core = new SimpleRegistryProvider();
		// Builds a registry of the core library alone, with no project files.
		core.init(new LibraryWrapper(CoreLibrary.LIBRARY_ID, new CoreLibrary()));
		// The onclick handler keeps its client script as CDATA text in this.script, with submit
		// false.
		List<String> errors = validate(core.getRegistry(), "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:button id=\"b\"><xp:eventHandler event=\"onclick\" submit=\"false\">"
				+ "<xp:this.script><![CDATA[alert('x')]]></xp:this.script></xp:eventHandler></xp:button></xp:view>");
		assertEquals(errors.toString(), 0, errors.size());
	}

	/** The Events view's parameter and the simple-action dialog's row index, as they write them, are no error. */
	@Test
	public void eventParameterAndRowIndexAreNoError() throws Exception {
		SimpleRegistryProvider core = new SimpleRegistryProvider();
		core.init(new LibraryWrapper(CoreLibrary.LIBRARY_ID, new CoreLibrary()));
		// rowIndex is a literal number, the delete action's value is a binding, and the parameter
		// value is plain text; none of these may produce an error.
		List<String> errors = validate(core.getRegistry(), "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:button id=\"b\"><xp:eventHandler event=\"onclick\" submit=\"true\">"
				+ "<xp:this.action><xp:actionGroup><xp:delete rowIndex=\"1\" value=\"#{viewScope.rows}\"></xp:delete></xp:actionGroup></xp:this.action>"
				+ "<xp:this.parameters><xp:parameter name=\"who\" value=\"Ann\"></xp:parameter></xp:this.parameters></xp:eventHandler></xp:button></xp:view>");
		assertEquals(errors.toString(), 0, errors.size());
	}
}

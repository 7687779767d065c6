/*
 * Checks that Translator turns a parsed page into Java source for its page class. The translate
 * helper registers a small in-memory component library with a fresh registry, then parses the
 * markup against that registry. It wraps the parsed tree in a LogicalPage named xsp.HelloPage and
 * returns the generated source as one string. The tests search that string for escaped literals,
 * converted numbers, id lookups and time zone lookups, and expect FacesPageException for an
 * invalid time zone id.
 */
package com.ibm.xsp.page.translator;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.file.PageFile;
import com.ibm.xsp.page.file.PageFileSystem;
import com.ibm.xsp.page.parse.ComponentElement;
import com.ibm.xsp.page.parse.FacesDeserializer;
import com.ibm.xsp.page.parse.FacesReader;
import com.ibm.xsp.registry.FacesClassLoaderImpl;
import com.ibm.xsp.registry.FacesProjectImpl;
import com.ibm.xsp.registry.SharableRegistryImpl;
import com.ibm.xsp.registry.config.ConfigRegisterer;

public class TranslatorTest {

    /**
     * Declares the library namespace urn:test:lib with default prefix t and two components. The
     * label tag maps to UIOutput with String text, int size, String id and TimeZone zone
     * properties. The view tag maps to UIViewRoot.
     */
    private static final String CONFIG = "<faces-config>"
            + "<faces-config-extension><namespace-uri>urn:test:lib</namespace-uri><default-prefix>t</default-prefix></faces-config-extension>"
            + "<component><component-type>test.Label</component-type><component-class>javax.faces.component.UIOutput</component-class>"
            + "<property><property-name>text</property-name><property-class>java.lang.String</property-class></property>"
            + "<property><property-name>size</property-name><property-class>int</property-class></property>"
            + "<property><property-name>id</property-name><property-class>java.lang.String</property-class></property>"
            + "<property><property-name>zone</property-name><property-class>java.util.TimeZone</property-class></property>"
            + "<component-extension><tag-name>label</tag-name><component-family>javax.faces.Output</component-family></component-extension>"
            + "</component><component><component-type>test.View</component-type><component-class>javax.faces.component.UIViewRoot</component-class>"
            + "<component-extension><tag-name>view</tag-name><component-family>javax.faces.ViewRoot</component-family></component-extension>"
            + "</component></faces-config>";

    /**
     * The &quot; entities make the attribute value Hello "you", with real quote marks.
     */
    private static final String PAGE = "<t:view xmlns:t=\"urn:test:lib\"><t:label text=\"Hello &quot;you&quot;\" size=\"42\"/></t:view>";

    /**
     * Encodes the string as UTF-8 and returns a fresh stream each time, so config and markup can
     * each be read.
     */
    private static InputStream in(String s) throws Exception {
        return new ByteArrayInputStream(s.getBytes("UTF-8"));
    }

    /** A page is parsed against a registered library and translated to the Java source of its page class. */
    @Test
    public void translatesParsedPageToJavaSource() throws Exception {
        String java = translate(PAGE);

        // The package and class come from the page name "xsp.HelloPage" given in translate.
        assertTrue(java, java.contains("package xsp;"));
        assertTrue(java, java.contains("class HelloPage"));
        assertTrue(java, java.contains("UIOutput"));
        // The quotes from the markup must be escaped inside the generated Java string literal.
        assertTrue(java, java.contains("\"Hello \\\"you\\\"\""));
        // size is declared as int, so "42" is written as the number 42 in parentheses, not as a
        // string.
        assertTrue(java, java.contains("(42)"));
    }

    /** A component's id keeps its case in the generated id lookup, so the component is found by the id the page gives it. */
    @Test
    public void idLookupKeepsTheIdsCase() throws Exception {
        String java = translate("<t:view xmlns:t=\"urn:test:lib\"><t:label id=\"myLabel\" text=\"a\"/></t:view>");

        assertTrue(java, java.contains("\"myLabel\".equals(id)"));
    }

    /** A time zone id is checked with its case, as the page's class looks it up: a wrongly cased id is refused, not taken as GMT. */
    @Test
    public void timeZoneIdIsCheckedWithItsCase() throws Exception {
        String java = translate("<t:view xmlns:t=\"urn:test:lib\"><t:label zone=\"Europe/Oslo\"/></t:view>");
        // The id is passed to getTimeZone exactly as written in the markup.
        assertTrue(java, java.contains("getTimeZone(\"Europe/Oslo\")"));
        try {
            translate("<t:view xmlns:t=\"urn:test:lib\"><t:label zone=\"europe/oslo\"/></t:view>");
            // fail throws AssertionError, which is not a FacesPageException, so the catch below
            // does not hide it.
            fail("a wrongly cased time zone id was taken");
        } catch (FacesPageException e) {
        }
    }

    /**
     * Each call builds a new registry and project, so no state is shared between tests.
     */
    private String translate(String markup) throws Exception {
        SharableRegistryImpl registry = new SharableRegistryImpl("test");
        FacesProjectImpl project = registry.createProject("testProject");
        ConfigRegisterer.getInstance().registerProjectConfig(project, new FacesClassLoaderImpl(getClass().getClassLoader()), null,
                "/test.xsp-config", new PageFileSystem() {
                    // Every uri gets a file that exists, has modification time 1 and contains
                    // CONFIG, whatever path is asked for.
                    public PageFile getFile(String uri) {
                        return new PageFile() {
                            public boolean exists() {
                                return true;
                            }

                            public long getLastModified() {
                                return 1;
                            }

                            public InputStream getInputStream() throws java.io.IOException {
                                try {
                                    return in(CONFIG);
                                } catch (Exception e) {
                                    // in declares Exception, but getInputStream may only throw
                                    // IOException, so the cause is wrapped.
                                    throw new java.io.IOException(e);
                                }
                            }
                        };
                    }

                    public String getIdentifier() {
                        return "mem";
                    }

                    // The registerer looks for its config under this one path, which matches the
                    // path passed to registerProjectConfig above.
                    public String[] getConfigFilePaths() {
                        return new String[] { "/test.xsp-config" };
                    }
                });
        // Runs after registration and before the deserializer, which is given this same registry
        // to resolve the page's tags.
        registry.refreshReferences();

        ComponentElement root = new FacesDeserializer(registry).readRoot(new FacesReader(in(markup)));
        LogicalPage page = new LogicalPage("xsp.HelloPage", "/hello.xsp");
        page.addMainPage(new PhysicalPage(null, root, null, 0));
        // The LogicalPage holds the parsed tree as its main page, and the Translator's second
        // argument is null.
        return new Translator(registry, null).translate(page);
    }
}

/*
 * Registers one component library from an .xsp-config file written into a temporary folder, then
 * looks its tag up in the registry. The registerer reads the config only through a PageFileSystem
 * built over that folder, by the path the file system reports. The registry refreshes its
 * references after registration and before any lookup.
 */
package com.ibm.xsp.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.faces.component.UIOutput;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.xsp.page.file.PageFile;
import com.ibm.xsp.page.file.PageFileSystem;
import com.ibm.xsp.registry.config.ConfigRegisterer;

public class ConfigRegistererTest {

    /**
     * TemporaryFolder makes a fresh folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One library: namespace urn:test:lib, prefix t, and a component test.Label of class UIOutput
     * with a String property text, used under the tag label.
     */
    private static final String CONFIG = "<faces-config>"
            + "<faces-config-extension><namespace-uri>urn:test:lib</namespace-uri><default-prefix>t</default-prefix></faces-config-extension>"
            + "<component><component-type>test.Label</component-type><component-class>javax.faces.component.UIOutput</component-class>"
            + "<property><property-name>text</property-name><property-class>java.lang.String</property-class></property>"
            + "<component-extension><tag-name>label</tag-name><component-family>javax.faces.Output</component-family></component-extension>"
            + "</component></faces-config>";

    /** The files of a folder, as the page file system of an application. */
    private static PageFileSystem folder(final File root) {
        return new PageFileSystem() {
            public PageFile getFile(final String uri) {
                // The uri is joined onto the root, so "/test.xsp-config" names
                // root/test.xsp-config; java.io.File joins a child path with a leading slash
                // instead of treating it as absolute.
                final File f = new File(root, uri);
                return new PageFile() {
                    // Only regular files count, so a folder of the same name reads as absent.
                    public boolean exists() {
                        return f.isFile();
                    }

                    public long getLastModified() {
                        // File.lastModified gives 0 for a missing file.
                        return f.lastModified();
                    }

                    public InputStream getInputStream() throws java.io.IOException {
                        // Each call opens a new stream, which the caller must close.
                        return new FileInputStream(f);
                    }
                };
            }

            public String getIdentifier() {
                return root.getPath();
            }

            public String[] getConfigFilePaths() {
                // The one config path this file system reports; it matches the file the test
                // writes.
                return new String[] { "/test.xsp-config" };
            }
        };
    }

    private void write(File f, String s) throws Exception {
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        w.write(s);
        w.close();
    }

    /** A library's .xsp-config is registered in a registry and its tag definition is found by namespace and tag. */
    @Test
    public void registersLibraryAndFindsDefinitions() throws Exception {
        write(new File(tmp.getRoot(), "test.xsp-config"), CONFIG);
        SharableRegistryImpl registry = new SharableRegistryImpl("test");
        FacesProjectImpl project = registry.createProject("testProject");
        // The config is named by its path within the folder and read through the folder's file
        // system.
        FacesLibraryFragment file = ConfigRegisterer.getInstance().registerProjectConfig(project,
                new FacesClassLoaderImpl(getClass().getClassLoader()), null, "/test.xsp-config",
                folder(tmp.getRoot()));
        assertNotNull(file);
        // Resolves the registered library's references before findComponent and getLibrary are
        // used.
        registry.refreshReferences();

        FacesComponentDefinition def = registry.findComponent("urn:test:lib", "label");
        assertNotNull(def);
        assertEquals(UIOutput.class, def.getJavaClass());
        assertEquals("test.Label", def.getComponentType());
        assertTrue(def.isProperty("text"));
        assertEquals("t", registry.getLibrary("urn:test:lib").getFirstDefaultPrefix());
        // An unknown tag in a known namespace gives null, not an exception.
        assertNull(registry.findComponent("urn:test:lib", "missing"));
    }
}

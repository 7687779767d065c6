/*
 * Builds the reference tree from the packages in the script engine's registry and walks it through
 * two content providers. The reference provider lists the library roots, and the package contents
 * provider goes from a package to its classes and from a class to its methods. A second test
 * passes a script source in as an imported library and checks which declarations it exposes. Both
 * tests use labels helpers that turn a provider's children or elements into their display texts.
 */
package com.ibm.jscript.editor.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.JavaScriptSourceInfo;
import com.ibm.jscript.editor.internal.model.FBLibraryModel;
import com.ibm.jscript.editor.internal.model.ILibrariesRefModel;
import com.ibm.jscript.editor.internal.model.JSLibImportModel;
import com.ibm.jscript.types.Registry;

/**
 * The script-library reference tree: packages of the engine's registry, their classes and the
 * classes' methods, and the declarations of an imported library.
 */
public class LibraryTreeTest {

    /**
     * Labels come in the order getChildren returns them, so an index in this list picks the
     * matching child from a fresh getChildren call.
     */
    private static List<String> labels(PackageContentsProvider provider, Object parent) {
        List<String> list = new ArrayList<String>();
        for (Object child : provider.getChildren(parent)) {
            list.add(provider.getText(child));
        }
        return list;
    }

    @Test
    public void treeListsPackagesClassesAndMethods() {
        JSContext context = DesignerRuntime.getJSContext();
        final List<Object> roots = new ArrayList<Object>();
        for (Registry.Package p : context.getRegistry().getPackages()) {
            roots.add(new FBLibraryModel(p, false));
        }
        // A minimal reference model that only hands the package roots to the reference provider.
        ILibrariesRefModel refs = new ILibrariesRefModel() {
            public List getJSElements() {
                return roots;
            }
        };
        ReferenceProvider references = new ReferenceProvider();
        // The registry yields only the standard package here, so the reference provider shows
        // exactly one root label.
        assertEquals(Arrays.asList(Registry.STANDARD_PACKAGE), labels(references, refs));

        PackageContentsProvider provider = new PackageContentsProvider(context);
        Object standard = roots.get(0);
        List<String> classes = labels(provider, standard);
        assertTrue(classes.toString(), classes.containsAll(Arrays.asList("Math", "Date", "String", "Array", "Global")));

        Object math = provider.getChildren(standard)[classes.indexOf("Math")];
        assertTrue(provider.hasChildren(math));
        List<String> methods = labels(provider, math);
        assertTrue(methods.toString(), methods.contains("max(arg0, arg1)"));
        // only methods are listed, sorted by name
        assertFalse(methods.toString(), methods.toString().contains("PI"));
        List<String> sorted = new ArrayList<String>(methods);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, methods);
    }

    private static List<String> labels(ReferenceProvider provider, Object input) {
        List<String> list = new ArrayList<String>();
        for (Object o : provider.getElements(input)) {
            list.add(provider.getText(o));
        }
        return list;
    }

    @Test
    public void importedLibraryListsItsTopLevelDeclarations() {
        JSContext context = DesignerRuntime.getJSContext();
        JavaScriptSourceInfo lib = new JavaScriptSourceInfo(context, "util.jss",
                "var rate = 3;\nfunction total(a) { var inner = a * rate; return inner; }\n");
        JSLibImportModel model = new JSLibImportModel(lib);
        PackageContentsProvider provider = new PackageContentsProvider(context);
        assertEquals("util.jss", provider.getText(model));
        // Only the top-level var and function are listed; the inner variable declared inside total
        // is not.
        assertEquals(Arrays.asList("rate", "total"), labels(provider, model));
        // a library node does not offer to expand, and its declarations are leaves
        assertFalse(provider.hasChildren(model));
        // Index 1 is the total function, following the order rate, total shown above.
        assertFalse(provider.hasChildren(provider.getChildren(model)[1]));
    }
}

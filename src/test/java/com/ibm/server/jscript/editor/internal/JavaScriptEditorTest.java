/*
 * Runs the server-side script editor's outline providers on plain documents and runs its
 * reconciling strategy against a proxy editor. The reconciler reaches the annotation model through
 * the editor's document provider, so two dynamic proxies chain the editor to the provider and the
 * provider to a collecting model. That model records the markers handed over when a collection
 * session ends, and the tests read that list for line, offset and message.
 */
package com.ibm.server.jscript.editor.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

import com.ibm.commons.script.editor.DesignMarkersCollectorSession;
import com.ibm.commons.script.editor.IDesignMarkersCollector;
import com.ibm.commons.script.editor.IDesignMarkersCollector.IDesignMarkerModel;
import com.ibm.jscript.ASTTree.ASTFunction;
import com.ibm.jscript.ASTTree.ASTVariableDecl;

/** The server-side JavaScript editor: its outline, and the syntax errors its reconciler marks. */
public class JavaScriptEditorTest {

    /** The editor's annotation model as the host gives it: it collects the reconciler's markers. */
    static class CollectingModel extends AnnotationModel implements IDesignMarkersCollector {
        /**
         * Null until endMarkerCollectorSession runs; after a reconcile it holds the session's
         * markers, which may be an empty list.
         */
        List markers;

        public DesignMarkersCollectorSession startMarkerCollectorSession() {
            return new DesignMarkersCollectorSession();
        }

        public void endMarkerCollectorSession(DesignMarkersCollectorSession session) {
            markers = session.getMarkerModels();
        }
    }

    /**
     * Each proxy answers one method and returns null for every other, so the code under test may
     * call only methods that return references on them; a method with a primitive result would
     * fail when null is unboxed.
     */
    private static ITextEditor editorOn(CollectingModel model) {
        IDocumentProvider provider = (IDocumentProvider) Proxy.newProxyInstance(JavaScriptEditorTest.class.getClassLoader(),
            new Class[] { IDocumentProvider.class }, (p, m, a) -> m.getName().equals("getAnnotationModel") ? model : null);
        return (ITextEditor) Proxy.newProxyInstance(JavaScriptEditorTest.class.getClassLoader(), new Class[] { ITextEditor.class },
            (p, m, a) -> m.getName().equals("getDocumentProvider") ? provider : null);
    }

    @Test
    public void outlineListsFunctionsAndVariablesNestedInTheirFunctions() {
        Document doc = new Document("var a = 1, b;\nfunction f(x) {\n  var inner = x;\n  function g() {}\n}\n");
        JSserverTreeContentProvider tree = new JSserverTreeContentProvider();
        Object[] top = tree.getElements(doc);
        assertEquals(2, top.length);
        ASTVariableDecl decl = (ASTVariableDecl) top[0];
        assertEquals("a", decl.getEntryAt(0).getName());
        assertEquals("b", decl.getEntryAt(1).getName());
        ASTFunction f = (ASTFunction) top[1];
        assertEquals("f", f.getName());
        assertEquals(2, f.getBeginLine());
        // Line and column are 1-based and point at the name: f follows the nine characters
        // "function " and so sits at column 10.
        assertEquals(10, f.getBeginCol());
        Object[] children = tree.getChildren(f);
        assertEquals(2, children.length);
        assertEquals("inner", ((ASTVariableDecl) children[0]).getEntryAt(0).getName());
        assertEquals("g", ((ASTFunction) children[1]).getName());
        // A nested declaration keeps its enclosing function as its parent.
        assertSame(f, tree.getParent(children[1]));
    }

    @Test
    public void outlineKeepsLastListWhileScriptHasErrors() {
        JSserverScriptElementProvider provider = new JSserverScriptElementProvider();
        List partial = provider.getContentElements(new Document("function ok( {"));
        assertEquals("ok", ((ASTFunction) partial.get(0)).getName());
        // The broken script returns the same list object as the earlier partial parse, not a new
        // one.
        assertSame(partial, provider.getContentElements(new Document("}{")));
        assertEquals(1, provider.getContentElements(new Document("function ok() {}")).size());
        // After a clean parse, the same broken script yields null.
        assertNull(provider.getContentElements(new Document("}{")));
    }

    @Test
    public void reconcilerMarksSyntaxErrorAtItsPlace() {
        String script = "var x = 1;\nvar y = ;\n";
        Document doc = new Document(script);
        CollectingModel model = new CollectingModel();
        JavaScriptReconcilingStrategy strategy = new JavaScriptReconcilingStrategy(editorOn(model));
        strategy.setDocument(doc);
        strategy.reconcile(new Region(0, doc.getLength()));
        assertTrue(model.markers.size() >= 1);
        IDesignMarkerModel problem = (IDesignMarkerModel) model.markers.get(0);
        assertEquals(2, problem.getSourceLineNumber());
        Position at = problem.getPosition();
        // Line one is ten characters plus a newline, so line two starts at offset 11, and its
        // semicolon, where the missing value is found, sits at offset 19.
        assertEquals(script.indexOf(';', 11), at.getOffset());
        assertTrue(problem.getText().length() > 0);
    }

    @Test
    public void cleanScriptGetsNoMarker() {
        Document doc = new Document("function ok() { return 1; }");
        CollectingModel model = new CollectingModel();
        JavaScriptReconcilingStrategy strategy = new JavaScriptReconcilingStrategy(editorOn(model));
        strategy.setDocument(doc);
        strategy.reconcile(new Region(0, doc.getLength()));
        // The session still ends on a clean script, so markers is an empty list rather than null.
        assertEquals(0, model.markers.size());
    }
}

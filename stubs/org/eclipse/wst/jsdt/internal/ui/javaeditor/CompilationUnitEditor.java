/*
 * Stand-in for the JavaScript compilation-unit editor of Eclipse WST JSDT UI (not served by any
 * registry): a text editor whose source viewer is made by createJavaSourceViewer and whose document
 * provider, set when it is made, is a file-buffer provider (as the compilation-unit document provider
 * is). Its toggle-breakpoints target (Run > Toggle Breakpoint, a double-click on the ruler) is the one of the
 * structured text editors, asking the breakpoint providers of the file's type. Called members only; the rest comes
 * from the platform's text editor.
 */
package org.eclipse.wst.jsdt.internal.ui.javaeditor;

import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.ToggleBreakpointAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.wst.sse.ui.internal.debug.ToggleBreakpointsTarget;

public class CompilationUnitEditor extends TextEditor {

    public CompilationUnitEditor() {
        setDocumentProvider(new TextFileDocumentProvider());
    }

    @Override
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
        ISourceViewer viewer = createJavaSourceViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles, getPreferenceStore());
        getSourceViewerDecorationSupport(viewer);
        return viewer;
    }

    protected ISourceViewer createJavaSourceViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler,
            boolean isOverviewRulerVisible, int styles, IPreferenceStore store) {
        // The preference store is ignored and a plain SourceViewer is made, where the JSDT editor
        // makes its own script source viewer configured from that store.
        return new SourceViewer(parent, ruler, overviewRuler, isOverviewRulerVisible, styles);
    }

    @Override
    protected void createActions() {
        super.createActions();
        setAction(ITextEditorActionConstants.RULER_DOUBLE_CLICK, new ToggleBreakpointAction(this, null, getVerticalRuler()));
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IToggleBreakpointsTarget.class) {
            return adapter.cast(new ToggleBreakpointsTarget());
        }
        return super.getAdapter(adapter);
    }

    public ISourceViewer getViewer() {
        return getSourceViewer();
    }
}

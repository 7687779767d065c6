/*
 * Stand-in for the JavaScript compilation-unit editor of Eclipse WST JSDT UI (not served by any
 * registry): a text editor whose source viewer is made by createJavaSourceViewer and whose document
 * provider, set when it is made, is a file-buffer provider (as the compilation-unit document provider
 * is). Called members only; the rest comes from the platform's text editor.
 */
package org.eclipse.wst.jsdt.internal.ui.javaeditor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;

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
        return new SourceViewer(parent, ruler, overviewRuler, isOverviewRulerVisible, styles);
    }

    public ISourceViewer getViewer() {
        return getSourceViewer();
    }
}

/*
 * Checks script syntax when reconciling and reports parser errors as markers to the editor's
 * annotation model. reconcile(IRegion) parses the given range and wraps each error in a
 * JSParserProblem placed at its line and column. The editor's decorator then adjusts each problem
 * on the UI thread, and all are reported within one collector session. The incremental reconcile
 * does nothing. setDocument must be called before reconcile because the document starts as null.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.commons.script.editor.DesignMarkersCollectorSession;
import com.ibm.commons.script.editor.IDesignMarkersCollector;
import com.ibm.commons.script.editor.IDesignMarkersCollector.IDesignMarkerModel;
import com.ibm.commons.script.editor.IDesignMarkersCollector.IDesignMarkerModelDecorator;
import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.ParserResult;
import com.ibm.jscript.ScriptError;
import com.ibm.jscript.parser.ParseException;
import com.ibm.jscript.parser.TokenMgrError;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * @see org.eclipse.jface.text.reconciler.MonoReconciler
 */
public class JavaScriptReconcilingStrategy implements IReconcilingStrategy {

	/**
	 * Set by the reconciler through setDocument, then read both when parsing and when building
	 * problems.
	 */
	private IDocument document= null;
	private ITextEditor textEditor = null;

	public JavaScriptReconcilingStrategy(ITextEditor editor) {
		super();
		this.textEditor = editor;
	}

	public void setDocument(IDocument document) {
		this.document= document;
	}

	/*
	 * @see IReconcilingStrategy#reconcile(DirtyRegion, IRegion)
	 */
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
	}
	
	/*
	 * @see IReconcilingStrategy#reconcile(IRegion)
	 */
	public void reconcile(IRegion partition) {
        
  		// Without an editor, a document provider, or an annotation model that collects markers,
  		// there is nowhere to report, so the script isn't parsed.
  		IDesignMarkersCollector collector = getDesignProblemsCollector();
		if (collector == null)
		{
			return;
		}
		
 		DesignMarkersCollectorSession session = null;
        
       	try{
       		// Every marker goes into this one session, and the finally block ends it whenever it
       		// was started.
       		session = collector.startMarkerCollectorSession();
        	JSContext context = DesignerRuntime.getJSContext();
	        
	        ParserResult pr = context.parseScript(document.get(partition.getOffset(), partition.getLength()), true);
	        
	        for (int i = 0; i < pr.getErrorCount(); i++)
	        {
	        	session.reportMarker(decorate(createDesignProblem(pr.getError(i), partition)));
	        }
			// Beyond reporting parse errors, the text is also turned into an expression.
			// Exceptions from this call go to the catch clauses below.
			context.getExpression(document.get(partition.getOffset(), partition.getLength()));

		} catch (BadLocationException e) {
        	session.reportMarker(decorate(createDesignProblem(e, partition)));
		} catch (ParseException e) {
        	session.reportMarker(decorate(createDesignProblem(e, partition)));
		} catch (TokenMgrError e) {
        	session.reportMarker(decorate(createDesignProblem(e, partition)));
		} finally {
			if(session != null) {
				collector.endMarkerCollectorSession(session);
			}
		}
	}
	
	private IDesignMarkerModel createDesignProblem(final ScriptError error, final IRegion partition) {
		// The error supplies the line and column, and getText is overridden to return the error's
		// message.
		return new JSParserProblem(document, partition, error.getErrorLine(), error.getErrorCol()) {
			public String getText() {
				return error.getMessage();
			}
		};
	}
	
	private IDesignMarkerModel decorate(final IDesignMarkerModel problem) {
		if( textEditor != null ) {
			// syncExec runs the editor's adapter lookup and decoration on the UI thread, and waits
			// for it before the problem is returned.
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					final IDesignMarkerModelDecorator decorator = (IDesignMarkerModelDecorator)textEditor.getAdapter(IDesignMarkerModelDecorator.class);
	
					if (decorator != null)
					{
						decorator.decorateMarkerModel(problem);
					}
				}
			});
		}
		// The problem is returned whether or not a decorator was found, so callers can pass it
		// straight to reportMarker.
		return problem;
	}
	
	/**
	 * Only a ParseException with a current token yields a problem, placed at that token's start
	 * line and column. Any other throwable, including a BadLocationException or a TokenMgrError,
	 * gives null.
	 */
	private IDesignMarkerModel createDesignProblem(final Throwable t, final IRegion partition) {
       	if(t instanceof ParseException) {
			final ParseException parseException = (ParseException)t;
			if(parseException.currentToken != null) {
				return new JSParserProblem(document, partition, parseException.currentToken.beginLine, parseException.currentToken.beginColumn) {
					public String getText() {
						return t.getMessage();
					}
				};
			}
        }
		return null;
	}
	
	/**
	 * Returns the annotation model of the editor's current input only if it also collects design
	 * markers; otherwise it returns null.
	 */
	private IDesignMarkersCollector getDesignProblemsCollector()
	{
		if (textEditor == null)
		{
			return null;
		}

		IDocumentProvider provider = this.textEditor.getDocumentProvider();

		if (provider == null)
		{
			return null;
		}

		IAnnotationModel model = provider.getAnnotationModel(this.textEditor.getEditorInput());

		if (model instanceof IDesignMarkersCollector)
		{
			return (IDesignMarkersCollector)model;
		}

		return null;
	}
	
}

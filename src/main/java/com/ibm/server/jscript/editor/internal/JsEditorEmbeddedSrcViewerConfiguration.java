/*
 * Configures a source viewer that shows JavaScript inside an editor, deriving syntax colouring,
 * content assist, reconciling, formatting, auto-edit, hover and hyperlink behaviour from the
 * scanners and collaborators handed to the constructor. The constructor builds one token scanner
 * per kind of text, and getPresentationReconciler maps each partition content type onto one of
 * them. The partitioning name given to the constructor, or the superclass default when it is null,
 * is shared by the presentation reconciler, content assistant, formatter and auto-edit strategies,
 * so all must agree with the document's partitioner. The content assistant and reconciler are
 * built on first request and reused afterwards. handlePropertyChangeEvent pushes preference
 * changes into the scanners, and dispose nulls the scanners and editor, so it has to be the last
 * call made on an instance.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.server.jscript.editor.scripting.model.annotation.ServerXSPAnnotationModel;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.MultiPassContentFormatter;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.internal.ui.JavaScriptPlugin;
import org.eclipse.wst.jsdt.internal.ui.text.AbstractJavaScanner;
import org.eclipse.wst.jsdt.internal.ui.text.ContentAssistPreference;
import org.eclipse.wst.jsdt.internal.ui.text.JavaCommentScanner;
import org.eclipse.wst.jsdt.internal.ui.text.JavaPresentationReconciler;
import org.eclipse.wst.jsdt.internal.ui.text.SingleTokenJavaScanner;
import org.eclipse.wst.jsdt.internal.ui.text.comment.CommentFormattingStrategy;
import org.eclipse.wst.jsdt.internal.ui.text.java.JavaAutoIndentStrategy;
import org.eclipse.wst.jsdt.internal.ui.text.java.JavaFormattingStrategy;
import org.eclipse.wst.jsdt.internal.ui.text.java.JavaStringAutoIndentStrategy;
import org.eclipse.wst.jsdt.internal.ui.text.java.SmartSemicolonAutoEditStrategy;
import org.eclipse.wst.jsdt.internal.ui.text.javadoc.JavaDocAutoIndentStrategy;
import org.eclipse.wst.jsdt.internal.ui.text.javadoc.JavaDocScanner;
import org.eclipse.wst.jsdt.ui.text.IColorManager;

/**
 * This is the configuration that must be used for SourceViewers that have to
 * display JavaScript in Editor
 */
public class JsEditorEmbeddedSrcViewerConfiguration extends  TextSourceViewerConfiguration {
	
	// the editor
	private ITextEditor editor;
	
	// the auto completion assistant
	private ContentAssistant contentAssistant;
	
	// the reconciler
	private JavaScriptReconciler reconciler;
	/**
	 * The constructor replaces this with the JSDT plug-in's "activate.content.assist" preference,
	 * and only setAutoActivation pushes it into an assistant that already exists.
	 */
	private boolean bAutoActivation = true;
	
	// the color manager
	private IColorManager fColorManager;

	

	// the scanners
	private JSServerScanner fCodeScanner;
	/**
	 * Static, so every instance shares it, and dispose on any one instance clears it for all of
	 * them.
	 */
	public static ISourceViewer prsourceViewer;
	 /**
	  * The caller's completion processor, which getContentAssistant registers for the default
	  * content type only, so comments and strings get no proposals.
	  */
	 IContentAssistProcessor cap ;
	private AbstractJavaScanner fMultilineCommentScanner;
	private AbstractJavaScanner fSinglelineCommentScanner;
	private AbstractJavaScanner fStringScanner;
	private AbstractJavaScanner fJavaDocScanner;
	/**
	 * When null, getConfiguredDocumentPartitioning falls back to the superclass default
	 * partitioning.
	 */
	private String fDocumentPartitioning; 
	
	public JsEditorEmbeddedSrcViewerConfiguration(
			IColorManager colorManager,
			IPreferenceStore preferenceStore, 
			final ITextEditor editor,IContentAssistProcessor cProcessor, String documentPartitioning) {
		// This must run first because the scanners below read fPreferenceStore, which the
		// superclass constructor sets from preferenceStore.
		super(preferenceStore);
			this.editor = editor;
			cap = cProcessor;
			fDocumentPartitioning= documentPartitioning ;
			
			// This reads the JSDT plug-in's own store, not the preferenceStore argument.
			bAutoActivation = JavaScriptPlugin.getDefault()
					.getPreferenceStore().getBoolean("activate.content.assist");
			
			// store the color manager
			fColorManager = colorManager;
			
			// create the scanners : the used color manager and preference store, combined with the right color key
			// should permit sufficient configurability
			fCodeScanner = new JSServerScanner(colorManager, fPreferenceStore);

			// The key passed to each scanner selects which colour preference it reads, so the two
			// comment scanners can be coloured separately although both are JavaCommentScanner.
			fMultilineCommentScanner = new JavaCommentScanner(colorManager, fPreferenceStore,
					"java_multi_line_comment");

			fSinglelineCommentScanner = new JavaCommentScanner(colorManager, fPreferenceStore,
					"java_single_line_comment");

			fStringScanner = new SingleTokenJavaScanner(colorManager, fPreferenceStore,
					"java_string");

			fJavaDocScanner = new JavaDocScanner(colorManager, fPreferenceStore);

			
	}
	
	
	/**
	 * A fresh reconciler is built on each call, pairing each partition type with a
	 * damager-repairer over a shared scanner; the type names must match those returned by
	 * getConfiguredContentTypes and produced by the document's partitioner, or text of an
	 * unmatched type is not coloured.
	 */
	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {
		PresentationReconciler  reconciler= new JavaPresentationReconciler();

		reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

		DefaultDamagerRepairer dr =
			new DefaultDamagerRepairer(fCodeScanner);

		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		dr = new DefaultDamagerRepairer(fJavaDocScanner);
		reconciler.setDamager(dr, "__java_javadoc");
		reconciler.setRepairer(dr, "__java_javadoc");
		
				
		dr = new DefaultDamagerRepairer(fMultilineCommentScanner);
		reconciler.setDamager(dr, "__java_multiline_comment");
		reconciler.setRepairer(dr, "__java_multiline_comment");

		dr = new DefaultDamagerRepairer(fSinglelineCommentScanner);
		reconciler.setDamager(dr, "__java_singleline_comment");
		reconciler.setRepairer(dr, "__java_singleline_comment");

		dr = new DefaultDamagerRepairer(fStringScanner);
		reconciler.setDamager(dr, "__java_string");
		reconciler.setRepairer(dr, "__java_string");

		// Character partitions reuse the string scanner, so character literals are coloured
		// exactly like strings.
		dr = new DefaultDamagerRepairer(fStringScanner);
		reconciler.setDamager(dr, "__java_character");
		reconciler.setRepairer(dr, "__java_character");

		
		return reconciler;
	}
	
	
	/**
	 * Content assistant that shows completions the same way as the default one.
	 */
	private class JsContentAssistant extends ContentAssistant {
		@Override
		public String showPossibleCompletions() {
			
			return super.showPossibleCompletions();
		}
		
	}
	
	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		// The assistant is built once, so a later call with another viewer gets the instance
		// configured with the first viewer's partitioning and information control creator.
		if(contentAssistant == null) {
			
			contentAssistant = new ContentAssistant();
			contentAssistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
			contentAssistant.setContentAssistProcessor(cap , IDocument.DEFAULT_CONTENT_TYPE);

			// The fixed 500 ms delay is set before ContentAssistPreference.configure applies the
			// preference store's assist settings on top.
			contentAssistant.setAutoActivationDelay(500);
			ContentAssistPreference.configure(contentAssistant, fPreferenceStore);
			
			// Proposals overlay the text and context information opens above the caret line.
			contentAssistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
			contentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
	
			contentAssistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		}
		return contentAssistant;
	}
	
	private boolean getAutoActivationPreference() {
		return bAutoActivation;
	}
	
	/**
	 * The value is stored in every case but reaches the assistant only if getContentAssistant has
	 * already built it.
	 */
	public void setAutoActivation(boolean bAutoActivation ) {
		this.bAutoActivation = bAutoActivation;
		if (contentAssistant != null) {
			contentAssistant.enableAutoActivation(getAutoActivationPreference());
		}
	}
	
	public IReconciler getReconciler(ISourceViewer sourceViewer) {
		// The strategy is bound to the editor given at construction, and the reconciler is built
		// on first request and reused; setDelay(500) waits half a second after edits before
		// reconciling.
		if(reconciler == null) {
			JavaScriptReconcilingStrategy strategy = new JavaScriptReconcilingStrategy(editor);
			reconciler = new JavaScriptReconciler(strategy, false);
			reconciler.setDelay(500);
		}
		
		return reconciler;
	}
	
	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType, int stateMask) {
		return null;
	}
	
	/**
	 * A new hover object is made on each call; it answers only when the viewer's model is a
	 * ServerXSPAnnotationModel and otherwise yields null.
	 */
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new IAnnotationHover() {

			/*
			 * @see org.eclipse.jface.text.source.IAnnotationHover#getHoverInfo(org.eclipse.jface.text.source.ISourceViewer, int)
			 */
			public String getHoverInfo(ISourceViewer sourceViewer,
					int lineNumber) {

						IDocument doc = sourceViewer.getDocument();

						IAnnotationModel ann =
						sourceViewer.getAnnotationModel();

						Object oType =null;

						// find the annotation to be shown for the current position
						if ((ann instanceof ServerXSPAnnotationModel)){
							List list = ((ServerXSPAnnotationModel)ann).getTemporaryAnnotations();
							// A null temporary list is handled by the loop condition, giving no
							// hover text.
							for (int i =0;(list !=null) && i < list.size() ;i++ ) {
								oType = list.get(i);
								if (oType instanceof Annotation) {
									Position pos = ann.getPosition((Annotation)oType);
									// return the first annotation belonging to the current line
									if ( matchLine(pos, doc, lineNumber )){
										return ((Annotation)oType).getText();
									}
								}
							}
						}

			return null;
			}
			protected boolean matchLine(Position p, IDocument doc, int lno ){
				// A negative offset or length means the position is unset, and an offset past the
				// document end raises BadLocationException; both count as no match.
				if ((p.getOffset() >-1) && (p.getLength()> -1)){
					try {
					if (doc.getLineOfOffset(p.getOffset()) != lno) return false;
					} catch(BadLocationException ble){
						return false;
					}
					return true;
				} else return false;
			}
		};
	}
	
	@Override
	public String[] getIndentPrefixes(ISourceViewer sourceViewer, String contentType) {
		// Shift-right inserts the first entry, a tab; shift-left strips any listed prefix, and the
		// empty string lets lines with no indentation be accepted.
		return new String[]{"\t", "    ",""};
	}
	
	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		if (fDocumentPartitioning != null)
			return fDocumentPartitioning;
		return super.getConfiguredDocumentPartitioning(sourceViewer);
	}
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer){
		    final MultiPassContentFormatter formatter= new MultiPassContentFormatter(getConfiguredDocumentPartitioning(sourceViewer), IDocument.DEFAULT_CONTENT_TYPE );
		    formatter.setMasterStrategy(new JavaFormattingStrategy());
		    String [] part = {  "__java_javadoc", "__java_singleline_comment", "__java_multiline_comment" };
		    for (int i =0; i < part.length ; i++ ) {
		    	formatter.setSlaveStrategy(new CommentFormattingStrategy(), part[i]);
		    }
		    
		    return formatter;
	}
	
	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// This list must stay in step with the partition types named in getPresentationReconciler,
		// getContentFormatter and getAutoEditStrategies.
		String[] list =  new String[] {
			IDocument.DEFAULT_CONTENT_TYPE,
			"__java_javadoc",
			"__java_multiline_comment",
			"__java_singleline_comment",
			"__java_string",
			"__java_character" };
				
		return list;
	}
	
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
		// editor must still be set, since dispose nulls it; the project is found only for
		// file-based inputs and stays null otherwise.
		IEditorInput input = editor.getEditorInput();
		IJavaScriptProject project= null;
		if (input instanceof IFileEditorInput)
			project= JavaScriptCore.create(((IFileEditorInput) input).getFile().getProject());

		String partitioning= getConfiguredDocumentPartitioning(sourceViewer);
		// Javadoc and multi-line comments get comment indenting, strings get semicolon handling
		// plus string indenting, and character and default code get semicolon handling plus code
		// indenting; any other type, such as single-line comments, gets code indenting alone.
		if ("__java_javadoc".equals(contentType) || "__java_multiline_comment".equals(contentType))
			return new IAutoEditStrategy[] { new JavaDocAutoIndentStrategy(partitioning) };
		else if ("__java_string".equals(contentType))
			return new IAutoEditStrategy[] { new SmartSemicolonAutoEditStrategy(partitioning), new JavaStringAutoIndentStrategy(partitioning) };
		else if ("__java_character".equals(contentType) || IDocument.DEFAULT_CONTENT_TYPE.equals(contentType))
			return new IAutoEditStrategy[] { new SmartSemicolonAutoEditStrategy(partitioning), new JavaAutoIndentStrategy(partitioning, project, sourceViewer) };
		else
			return new IAutoEditStrategy[] { new JavaAutoIndentStrategy(partitioning, project, sourceViewer) };
		
	}
	
	private IAutoEditStrategy getJSserverAutoEditStrategy(
		ISourceViewer sourceViewer, String contentType) {
		return new JSserverAutoEditStrategies();
	}
	
	
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
		// A new selector is returned on each call, and it is the same kind for every content type.
		return new DoubleClickSelector();
	}
	
	
	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return new JSTextHover( );
	}
	
	
	/**
	 * Gets and returns Hyper Link detectors
	 * 
	 */
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		IHyperlinkDetector detectors[];		
		// The array's runtime type is JSHyperlinkDetector[], so only that detector type can be
		// stored in it.
		detectors = new JSHyperlinkDetector[1];
		detectors[0] = new JSHyperlinkDetector(editor);
	    return detectors;
	}
	
	/**
	 * Get which modifier keys to hold down to activate Hyper Links
	 * 
	 */
	public int getHyperlinkStateMask(ISourceViewer sourceviewer){
		// MOD1 is Ctrl on Windows and Linux and Command on macOS.
		return SWT.MOD1;		
	}
	
	public  void handlePropertyChangeEvent(PropertyChangeEvent event){
		// Each scanner decides from the event whether the changed property concerns it; since
		// dispose nulls every scanner, this must not be called afterwards.
		if (fCodeScanner.affectsBehavior(event))
			fCodeScanner.adaptToPreferenceChange(event);
		if (fMultilineCommentScanner.affectsBehavior(event))
			fMultilineCommentScanner.adaptToPreferenceChange(event);
		if (fSinglelineCommentScanner.affectsBehavior(event))
			fSinglelineCommentScanner.adaptToPreferenceChange(event);
		if (fStringScanner.affectsBehavior(event))
			fStringScanner.adaptToPreferenceChange(event);
		if (fJavaDocScanner.affectsBehavior(event))
			fJavaDocScanner.adaptToPreferenceChange(event);
		}
	
	// dispose all resources used by the viewer configuration
	public void dispose() {
		// This only drops references; no scanner, assistant or reconciler is disposed here.
		contentAssistant = null;
		editor = null;
		reconciler = null;
		fCodeScanner = null;		
		prsourceViewer = null;
		cap = null;
		fMultilineCommentScanner = null;
		fSinglelineCommentScanner = null;
		fStringScanner = null;
		fJavaDocScanner = null;
		fColorManager = null;
	}
}

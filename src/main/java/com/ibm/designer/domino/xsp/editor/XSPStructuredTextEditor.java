/*
 * Hosts the XPages source (XML) editor page, adding paste post-processing, palette drag-and-drop,
 * delegation of adapters to an owning XFacesEditor, and preference-gated XSP hover and content
 * assist. The owning XFacesEditor must be set through setXFacesEditor for paste handling and
 * adapter delegation to take effect. doSetInput resolves the Domino designer project from the
 * file's project and builds the viewer configuration around it. The viewer created in
 * createStructedTextViewer runs the paste handling against the owning editor's DOM model.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.xsp.editor.outlineview.XFElementTreeEditPart;
import com.ibm.designer.domino.xsp.internal.contentassist.ContentAssistAdapter;
import com.ibm.designer.domino.xsp.internal.contentassist.NoRegionContentAssistProcessor;
import com.ibm.designer.domino.xsp.internal.contentassist.XMLContentAssistProcessor;
import com.ibm.designer.domino.xsp.internal.hyperlink.XSPHoverHelp;
import com.ibm.designer.domino.xsp.utils.FacetUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.IShowInSource;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.ExtendedEditorDropTargetAdapter;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.sse.ui.internal.taginfo.AnnotationHoverProcessor;
import org.eclipse.wst.sse.ui.internal.taginfo.ProblemAnnotationHoverProcessor;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class XSPStructuredTextEditor extends StructuredTextEditor implements IShowInSource {
	/**
	 * Owning multi-page editor; while null, paste tracking is skipped and getAdapter does not
	 * delegate. dispose clears it.
	 */
	private XFacesEditor _xfacesEditor;
    private ExtendedEditorDropTargetAdapter _controlsPaletteSourceDropAdapter;
    private ExtendedEditorDropTargetAdapter _dataPaletteDropAdapter;
    private DropTarget _sourceDropTarget;
    /**
     * Created lazily by setDataPaletteDropActionProxy and returned from getAdapter.
     */
    private DataPaletteDropActionProxy _dataProxy = null;
    /**
     * Created on the first IFindReplaceTarget adapter request, wrapping the source viewer's own
     * target, then reused.
     */
    private FindReplaceTarget _findReplace = null;
    /**
     * Target ID given to the controls palette drop adapter in initializeDrop.
     */
    private static final String EDITOR_ID = "com.ibm.designer.domino.xsp.editor.XSPStructuredTextEditor";

    public void setXFacesEditor(XFacesEditor xpagesEditor){
    	this._xfacesEditor = xpagesEditor;
    }

    protected StructuredTextViewer createStructedTextViewer(Composite parent, IVerticalRuler ruler, int styles) {
    	
    	return new StructuredTextViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles) {
    		
    		@Override
    		public void doOperation(int operation) {
    			
    			// Without an owning editor there is no model to walk, so the operation runs
    			// unchanged in the else branch.
    			if (_xfacesEditor != null) {
    				List<INodeNotifier> nodeNotifiers = null;
    				INodeAdapter nodeAdapter = null;
    				Document xPage = null;
        			List<Node> nodesAdded = new ArrayList<Node>();
        			boolean fullDocSelected = false;

        			if (operation == PASTE) {
        				nodeNotifiers = new ArrayList<INodeNotifier>();
    					Point selectedRange = getTextViewer().getSelectedRange();
    					// getSelectedRange gives offset in x and length in y, so this holds only
    					// for offset 0 spanning the whole text, e.g. offset 0, length 120 in a
    					// 120-character document.
    					fullDocSelected = (selectedRange.y - selectedRange.x) == getTextViewer().getDocument().getLength();
    					
    					// Records every node reported as added while attached; the type check
    					// matters because text and other nodes can also be reported.
    					nodeAdapter = new INodeAdapter() {
							public boolean isAdapterForType(Object type) {
								return false;
							}
	
							public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
								
								if (eventType == INodeNotifier.ADD && newValue instanceof Node) {
									nodesAdded.add((Node)newValue);
								}
							}
    					};
    					
        				// track the nodes added by the paste by attaching our adapter to every element of the model
        				xPage = _xfacesEditor.getModel().getDocument();
        				DocumentTraversal docTraversal = (DocumentTraversal)xPage;
        				
        				// Walks element nodes only, so only elements get the adapter.
        				NodeIterator nodeIter = docTraversal.createNodeIterator(xPage, NodeFilter.SHOW_ELEMENT, null, false);
        				Node node = nodeIter.nextNode();

        				while (node != null) {
        					if (node instanceof INodeNotifier) {
        						INodeNotifier nodeNotifier = (INodeNotifier)node;
        						
        						nodeNotifiers.add(nodeNotifier);
        						nodeNotifier.addAdapter(nodeAdapter);
        					}
        					
        					node = nodeIter.nextNode();
        				}
        			}
        			
        			// Non-paste operations also pass through here and then fall out of the method
        			// without further work.
        			super.doOperation(operation);
        			
        			if (operation == PASTE) {
        				// Adapters are detached before the added nodes are edited, so later
        				// changes are not recorded.
        				for (INodeNotifier nodeNotifier : nodeNotifiers) {
        					nodeNotifier.removeAdapter(nodeAdapter);
        				}
        				
        				for (Node node : nodesAdded) {
        					// An added element carrying a facet key keeps it only when its
        					// parent's local name is "this.facets".
        					if (node.getNodeType() == Node.ELEMENT_NODE && StringUtil.isNotEmpty(FacetUtil.getFacetKey((Element)node))) {
        						// xp:key is removed if the parent isn't xp:this
        						Node parentNode = node.getParentNode();
        						
        						if (parentNode != null && !StringUtil.equals(parentNode.getLocalName(), "this.facets")) {
        							DOMUtil.removeAttributeIgnoreCase((Element)node, "xp:key");
        						}
        					}
        					
        					// Runs for every recorded node, element or not, so that pasted copies
        					// do not reuse IDs already in the page.
        					FormModelUtil.ensureUniqueIds(xPage, node, _xfacesEditor.getDesignerProject().getFacesRegistry(), false);
        				}
        				
        				// After replacing the whole document the viewer is refreshed and the caret
        				// placed at the end of the new text.
        				if (fullDocSelected) {
        					getTextViewer().refresh();
        					getTextViewer().setSelectedRange(getTextViewer().getDocument().getLength(), 0);
        				}
        				
        				return;
        			}
    			}
    			else {
    				super.doOperation(operation);
    			}
    		}
    	};
    }
    
    @Override
    public void doSave(IProgressMonitor monitor) {
    	// Dirty state is read before saving because a failed save can leave the editor in an
    	// unknown state.
    	boolean dirty = isDirty();
    	
    	try {
    		super.doSave(monitor);
    	}
		catch (Exception e) {
			// On any save exception a dirty editor fires PROP_DIRTY so listeners re-read the dirty
			// flag; the exception is not rethrown.
			if (dirty) {
				this.firePropertyChange(PROP_DIRTY);	
			}
		}
    }

    /**
     * The file is null for inputs that are not file-based, leaving the context with only the
     * current selection.
     */
    public ShowInContext getShowInContext() {
    	IFile file = null;
    	
    	if (getEditorInput() instanceof IFileEditorInput) {
    		file = ((IFileEditorInput)getEditorInput()).getFile();
    	}
    	
		return new ShowInContext(file, getSelectionProvider().getSelection());
	}
    
    @SuppressWarnings("unchecked")
	public Object getAdapter(Class c) {
    	// The owning editor is asked first; the local cases below apply only when it returns null
    	// or is unset.
    	if (_xfacesEditor != null) {
    		Object adapter = _xfacesEditor.getAdapter(c);
    		
    		if (adapter != null) {
    			return adapter;
    		}
    	}
    	
        if (c == XFacesEditor.class) {
        	return _xfacesEditor;
        }
        else if (c == DataPaletteDropActionProxy.class) {
        	return _dataProxy;
        }
        else if (c == IFindReplaceTarget.class) {
        	if (_findReplace == null) {
        		_findReplace = new FindReplaceTarget(this, this.getSourceViewer().getFindReplaceTarget());
        	}
        	
        	return _findReplace;
        }
        else if (c == XFElementTreeEditPart.class && _xfacesEditor != null) {
        	return _xfacesEditor.getAdapter(c);
        }

        return super.getAdapter(c);
    }
    
    public String getCursorPosition() {
    	return super.getCursorPosition();
    }
    
    @Override
	protected void initializeDrop(ITextViewer textViewer) {
        // One drop target on the text widget serves both palettes, accepting move and copy.
        _sourceDropTarget = new DropTarget(textViewer.getTextWidget(), DND.DROP_MOVE+DND.DROP_COPY);
        _controlsPaletteSourceDropAdapter = new ExtendedEditorDropTargetAdapter( true);
        _controlsPaletteSourceDropAdapter.setTargetEditor(this);
        _controlsPaletteSourceDropAdapter.setTargetIDs(new String[]{EDITOR_ID});
        _controlsPaletteSourceDropAdapter.setTextViewer( textViewer );
        _dataPaletteDropAdapter = new ExtendedEditorDropTargetAdapter( true);
        _dataPaletteDropAdapter.setTargetEditor(this);
        // The data palette adapter answers to the multi-page editor's ID, unlike the controls
        // adapter, which uses EDITOR_ID.
        _dataPaletteDropAdapter.setTargetIDs(new String[]{"com.ibm.workplace.designer.xfaces.editor.XFacesMultiPageEditor"});
        _dataPaletteDropAdapter.setTextViewer( textViewer );
        // The combined transfer list lets the single drop target accept the types of both
        // adapters; if both are null, no transfer is set.
        Transfer[] types = concatArrays( _controlsPaletteSourceDropAdapter.getTransfers(),
                _dataPaletteDropAdapter.getTransfers());
        if (types != null) {
            _sourceDropTarget.setTransfer(types);
        }
        // Both listeners receive every drop event on the target.
        _sourceDropTarget.addDropListener(_controlsPaletteSourceDropAdapter);
        _sourceDropTarget.addDropListener(_dataPaletteDropAdapter);
    }

    /**
     * Returns the two arrays joined, first then second, or whichever one is non-null, or null when
     * both are null; e.g. lengths 2 and 3 give 5 elements with second starting at index 2.
     */
    private Transfer[] concatArrays( Transfer[] first, Transfer[] second ) {
        if (first==null && second== null)
            return null;
        else if (first==null && second != null)
            return second;
        else if (first!=null && second == null)
            return first;
        else if (first!=null && second != null) {
            int sizeFirst = first.length;
            int sizeSecond = second.length;
            int newSize = -1;
            if (sizeFirst > -1 && sizeSecond > -1)
                newSize = sizeFirst + sizeSecond;
            if (newSize > -1) {
                Transfer[] returnValue = new Transfer[newSize];    
                for (int n = 0 ; n < sizeFirst; n++) {
                    returnValue[n]=first[n];
                }
                for ( int n = 0; n < sizeSecond; n++ ) {
                    returnValue[sizeFirst+n] = second[n];
                }
                if (returnValue != null)
                    return returnValue;
            }
        }
        return null;
    }
    
    /**
     * Creates the proxy on first use, then only updates its dropping-data flag.
     */
    public void setDataPaletteDropActionProxy( boolean b ){
        if (_dataProxy == null){
            _dataProxy = new DataPaletteDropActionProxy();
        }
        _dataProxy.setDroppingData(b);
    }
    
    Composite getControlToSetHelpOn() {
    	return getTextViewer().getTextWidget();
    }
    
    @Override
    protected void initSourceViewer(StructuredTextViewer xmlSourceViewer) {
    	super.initSourceViewer( xmlSourceViewer );
    }
    
	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		// The superclass must set the input first, because the model read later in this method
		// comes from it.
		super.doSetInput(input);
		
		final IDominoDesignerProject designerProject;
		IDominoDesignerProject _designerProject = null;
		
		
		if( input instanceof IFileEditorInput ){
			IProject project = ((IFileEditorInput) input).getFile().getProject();
			try {
				// If lookup fails the error is logged and the project stays null; the hover below
				// is then built with null.
				_designerProject = DominoResourcesPlugin.getDominoDesignerProject( project );
			} catch (NsfException e) {
				if( DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled() ) {
					DesignerLoggerAdapter.XPAGES_LOG.errorp( this, "doSetInput", ResourceHandler.getLoggingString( "err.XSPStructuredTextEditor.Failedtofinddesignerprojectfor0" ), new Object[]{project.getName()} ); //$NON-NLS-1$
				}
			}
		}
		// Copied into a final local so the anonymous configuration below can capture it.
		designerProject=_designerProject;

		this.setSourceViewerConfiguration(new StructuredTextViewerConfigurationXML() {

			@SuppressWarnings("unchecked")
			@Override
			protected Map getHyperlinkDetectorTargets(ISourceViewer sourceViewer) {
				// Registers this editor under the XSP hyperlink target ID, starting a new map if
				// the superclass returns none.
				Map targets = super.getHyperlinkDetectorTargets(sourceViewer);

				if(targets == null) {
					targets = new HashMap();
				}

				// add ourself to the contributed hyperlink targets
				targets.put("com.ibm.designer.domino.xsp.editor.xsphyperlinktarget" , XSPStructuredTextEditor.this);

				return targets;

			}

			public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType, int stateMask) {
				
				// Hovers are off unless the preference is set; it defaults to false.
				if (!DominoPreferenceManager.getInstance().getBooleanValue( "domino.prefs.editor.show.xsp.popups", false )) return null;
				
				// Problem and annotation hovers from the superclass are returned as is; any other
				// hover is replaced by the XSP best-match hover.
				ITextHover promotedHover = super.getTextHover(sourceViewer, contentType, stateMask);
				// problem and annotation hovers take priority over the XSP hover
				if (promotedHover != null) {
					if (promotedHover instanceof ProblemAnnotationHoverProcessor) {
						return promotedHover;
					}
					else if (promotedHover instanceof AnnotationHoverProcessor)	{
						return promotedHover;
					}
				}
				
				return new XSPBestMatchHover(new XSPHoverHelp (designerProject));
			}
			
			protected IContentAssistProcessor[] getContentAssistProcessors(ISourceViewer sourceViewer, String partitionType) {
				IContentAssistProcessor[] processors = null;
				
				// Content assist is disabled, returning null, unless this preference is set; it
				// defaults to false.
				if (!DominoPreferenceManager.getInstance().getBooleanValue( "domino.prefs.editor.show.xsp.content.assist", false )) return null;
				
				// The default, XML default and CDATA partitions use an XMLContentAssistProcessor,
				// the unknown partition uses NoRegionContentAssistProcessor, and any other
				// partition gets null.
				if(partitionType == "org.eclipse.wst.sse.ST_DEFAULT" ||
						partitionType == "org.eclipse.wst.xml.XML_DEFAULT" ||
						partitionType == "org.eclipse.wst.xml.XML_CDATA") {
					XMLContentAssistProcessor xmlCAP = new XMLContentAssistProcessor();
					
					// in CDATA partitions '.' is added as an auto-activation character
					if (partitionType == "org.eclipse.wst.xml.XML_CDATA") {
						char[] autoActivated = xmlCAP.getCompletionProposalAutoActivationCharacters();

						if (autoActivated != null) {
							boolean hasDot = false;

							for (char ch : autoActivated) {
								if (ch == '.') {
									hasDot = true;
									break;
								}
							}
							
							// Appends '.' only when it is not already present, e.g. a
							// two-character array becomes three characters with '.' last.
							if (!hasDot) {
								char[] autoActivated2 = new char[autoActivated.length + 1];
						        System.arraycopy(autoActivated, 0, autoActivated2, 0, autoActivated.length);
						        autoActivated2[autoActivated2.length - 1] = '.';
								
								xmlCAP.setAutoCompleteActivationChars(autoActivated2);
							}
						}
					}
					
					processors = new IContentAssistProcessor[] {xmlCAP};
				}
				else if (partitionType == "org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE") {
					processors = new IContentAssistProcessor[] {new NoRegionContentAssistProcessor()};
				}
				
				return processors;
			}
		});

		// Assumes the model is a DOMModelImpl. The adapter below is only added for file inputs.
		IDOMDocument document = ((DOMModelImpl) getModel()).getDocument();
		// The adapter is attached only for file inputs, since the designer project is resolved
		// from the file's project.
		if (document instanceof INodeNotifier && input instanceof IFileEditorInput) {
			IFile pageFile = ((IFileEditorInput) input).getFile();
			try {
				((INodeNotifier) document).addAdapter(new ContentAssistAdapter(DominoResourcesPlugin.getDominoDesignerProject(pageFile .getProject()), document));
			} catch (NsfException e) {
				if( DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled() ) {
					// A failed project lookup is logged and the document is left without the
					// content assist adapter.
					DesignerLoggerAdapter.XPAGES_LOG.errorp( this, "doSetInput", e, ResourceHandler.getLoggingString( "err.XSPStructuredTextEditor.Failedtosetupcontentassistadapter" ), new Object[]{pageFile .getName()} ); //$NON-NLS-1$
				}
			}
		}
	}
	   /**
	    * Drops references to the owning editor, drop adapters and lazily created helpers before
	    * the superclass disposes the editor.
	    */
	   public void dispose(){
	        _xfacesEditor=null;
	        _controlsPaletteSourceDropAdapter = null;
	        _dataPaletteDropAdapter=null;
	        _sourceDropTarget=null;
	        _dataProxy = null;
	        _findReplace=null;
	        super.dispose();
	    }
}

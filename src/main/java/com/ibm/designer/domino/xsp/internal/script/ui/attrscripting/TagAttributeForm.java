/*
 * Provides a scripting form that edits one attribute of a DOM element as either a JavaScript or an
 * XPath value. setSelectedNode builds a TagAttributeModel for the attribute, tells registered
 * listeners, and loads the model's value and language into one shared script content that is
 * pushed to the scripting pane. Edits in the styled text flow back through the modify listener
 * into that content and then into the model. When the XPath pane becomes active, two selector tabs
 * are added: a tree of the document's nodes and a list of XPath function names, each inserting the
 * double-clicked entry into the editor.
 */
package com.ibm.designer.domino.xsp.internal.script.ui.attrscripting;

import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.internal.ScriptingForm;
import com.ibm.designer.domino.scripting.swt.script.DefaultScriptContent;
import com.ibm.designer.domino.scripting.swt.script.IScriptingSelector;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.script.ui.ScriptingLanguageConstants;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A scripting form for editing the value of a single attribute on a Node.
 */
public class TagAttributeForm extends ScriptingForm {
    
    /**
     * The editor, the XPath editor and the right composite are released in dispose only while
     * still set and not already disposed.
     */
    private TagAttributeScriptEditorComposite _scriptEditor=null;
    
    private Composite _rightComposite=null;
    
    /**
     * The element whose attribute is edited; its owner document also feeds the node tree.
     */
    private Node _selectedNode=null;

    /**
     * The attribute node itself, or null when the element has no such attribute.
     */
    private Node _attr=null;
    /**
     * Set to null in dispose, so adding or removing listeners is only valid before disposal.
     */
    private ListenerList _listeners = new ListenerList();
    
    private StackLayout _stackLayout=null;
    
    private XPathEditorComposite _xpathEditor=null;

    /**
     * Created by the node tab's createGroupArea each time that tab builds its area.
     */
    private TreeViewer _nodeAssistViewer=null;
    private XPathTree _xpathTreeTab = new XPathTree();
    private FunctionTab _functionTab = new FunctionTab();
    
    /**
     * Shared script content, created on the first setSelectedNode and reused afterwards; the
     * modify listener writes into it.
     */
    private IScriptContent _content=null;
    
    private TagAttributeModel _model=null;
    
	/**
	 * Handles only StyledText sources: the full text replaces the content's text part and the
	 * whole content goes to the model, so setSelectedNode must have run first to create both.
	 */
	private ModifyListener _editorModifyListener = new ModifyListener() {

		public void modifyText(ModifyEvent event) {
			if (event.widget instanceof StyledText) {
                StyledText text = (StyledText) event.widget;
                String value = text.getText();
                _content.setPart("text", value); //$NON-NLS-1$
                _model.setAttributeValue(_content);
			}
			
		}};

    public TagAttributeForm(Composite parent, IAdaptable context) {
        super(parent, context);
    }

    /**
     * Add a listener to changes in the tag attribute view
     * @param l 
     */
    public void addNodeListener(ITagAttrListener l) {
        _listeners.add(l);
    }
    
    /**
     * Remove a listener to changes in the tag attribute view
     * @param l 
     */
    public void removeNodeListener(ITagAttrListener l) {
        _listeners.remove(l);
    }

    /**
     * notifies all listeners when the model for this class changes
     * @param model 
     */
    private void notifyListenersModelChanged(TagAttributeModel model) {
        // Walks a snapshot array of the listeners, so a listener may add or remove listeners
        // during its callback.
        Object[] list = _listeners.getListeners();
        for (int x=0; x<list.length; x++) {
            ((ITagAttrListener)list[x]).modelChanged(model);
        }
    }
    
	public void scriptPaneChanged(String scriptId) {
		// Only the XPath label adds the node tree and function tabs, both under the XPath engine
		// id; every switch to XPath adds them again.
		if (scriptId!=null && scriptId.equals(ScriptingLanguageConstants.getXPath())) {
            this.addScriptingSelector("com.ibm.workplace.designer.ide.xpath.editor",_xpathTreeTab); //$NON-NLS-1$
            this.addScriptingSelector("com.ibm.workplace.designer.ide.xpath.editor",_functionTab); //$NON-NLS-1$
        }
	}

    public void scriptEditorChanged(String scriptId) {
        // We have to refresh the scripting pane so that the script editor composite is reloaded
        getScriptingPaneUICompositor().setScriptContentData(_content, null);
    }

    public String[] getScriptEngineIds() {
        // The content accepts only these two engines, and setSelectedNode switches between them by
        // the model type.
        return new String[]{"com.ibm.designer.domino.scripting.javascript", "com.ibm.workplace.designer.ide.xpath.editor"}; //$NON-NLS-1$ //$NON-NLS-2$
    }
	
	public ModifyListener getModifyListener() {
		return _editorModifyListener;
	}

    /**
     * sets the selected node and attribute on this dialog.
     * @param node that contains the the attribute
     * @param attrName
     */
    public void setSelectedNode(Node node, String attrName) {
        // A non-null node is cast to Element, so only element nodes may be passed.
        this._selectedNode = node;
        if (_selectedNode != null) {
            _attr = ((Element)node).getAttributeNode(attrName);
        }
        // The model is rebuilt on every call, and listeners see it before the pane is refreshed.
        _model = new TagAttributeModel(attrName, _selectedNode, _attr);
        notifyListenersModelChanged(_model);

        // New content starts as empty JavaScript; for a model type other than 0 or 1 the content
        // keeps what it last held.
        if(_content==null){
        	_content = new DefaultScriptContent();
        	((DefaultScriptContent)_content).setAcceptedLanguages(getScriptEngineIds());
			_content.setPart("language", "com.ibm.designer.domino.scripting.javascript"); //$NON-NLS-1$ //$NON-NLS-2$
			_content.setPart("text", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        // type 0 is a JavaScript value, type 1 an XPath value
        if (_model.getType() == 0) {
    		_content.setPart("language", "com.ibm.designer.domino.scripting.javascript"); //$NON-NLS-1$ //$NON-NLS-2$
    		_content.setPart("text", _model.getAttributeValue()); //$NON-NLS-1$
        } else if (_model.getType() == 1) {
        	_content.setPart("text", _model.getAttributeValue()); //$NON-NLS-1$
        	_content.setPart("language", "com.ibm.workplace.designer.ide.xpath.editor"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Pushing the content last lets the pane show the language and text just set.
        getScriptingPaneUICompositor().setScriptContentData(_content, null);
    }
	
    
	@Override
	public void dispose() {
        // Listeners get a null model first, so they must accept null; the list is then dropped.
        notifyListenersModelChanged(null);
        _listeners.clear();
        _listeners = null;
        if (_scriptEditor!=null && !_scriptEditor.isDisposed()) {
            _scriptEditor.dispose();
            _scriptEditor = null;
        }
        if (_xpathEditor!=null && !_xpathEditor.isDisposed()) {
            _xpathEditor.dispose();
            _xpathEditor = null;
        }
        if (_rightComposite!=null && !_rightComposite.isDisposed()) {
            _rightComposite.dispose();
            _rightComposite = null;
        }
		// The form's own widgets go first, then the superclass cleans up its part.
		super.dispose();
	}
    
    
    // ===================================================================
    // XPath Node Assist Viewer
    // ===================================================================
	private class XPathTree implements IScriptingSelector.ControlCreator {
		public void refresh() {
		}
    
    	 public String getTitle() {    	        	
    		 return ResourceHandler.getString("TagAttributeForm.str.value.panel.editor.field.tab");         //$NON-NLS-1$
    	 	}
	    
		 public Image getImage() {
			 return null;
		 	}
	    
		 public String getId() {
			 return "com.ibm.workplace.designer.ide.xpath.editor"; //$NON-NLS-1$
	    	}  
	    
    	public void createGroupArea(Composite parent) {
    		_nodeAssistViewer = new TreeViewer(parent, SWT.SINGLE);
        
    		NodeProvider provider = new NodeProvider();
    		_nodeAssistViewer.setContentProvider(provider);
    		_nodeAssistViewer.setLabelProvider(provider);
    		// only pass in the root tag node as input
    		_nodeAssistViewer.setInput(_selectedNode==null?null:_selectedNode.getOwnerDocument().getDocumentElement());
    		_nodeAssistViewer.addDoubleClickListener(new IDoubleClickListener() {
    			 public void doubleClick(DoubleClickEvent event) {
    				 ISelection selection = event.getSelection();            
    				 if (selection!=null && selection instanceof IStructuredSelection) {
    					 Object ll = ((IStructuredSelection)selection).getFirstElement();
    					 boolean isNode = ll instanceof Node;
    					 // Inserts the entry's toString, which for a DOM node comes from the DOM
    					 // implementation rather than from the label shown in the tree.
    					 TagAttributeForm.this.getScriptingPaneUICompositor().getScriptingEditorPart().insertText(ll.toString());
    				 }
    			 }
    		});
    	}

    } 
    /**
     * Supplies both the tree structure and the labels straight from the DOM; children are all
     * child nodes, text nodes included.
     */
    private class NodeProvider extends LabelProvider implements ITreeContentProvider {
        public String getText(Object element) {
            String name = null;
            String id = null;
            // Elements without a displayName show their tag name followed by the id in
            // parentheses; for example, a button element with id b1 shows "button (b1)" and one
            // without an id shows "button".
            if (element instanceof Element) {
                Element nodeElement = ((Element)element);
                name = nodeElement.getAttribute("displayName"); //$NON-NLS-1$
                id = nodeElement.getAttribute("id"); //$NON-NLS-1$
                // a missing attribute comes back as an empty string
                if (name == null || name.length() == 0) {
                    name = nodeElement.getTagName();
                    if (id!=null && id.length()>0) {
                        id=" (" + id+")"; //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            } else if (element instanceof Node) {
                // Other nodes use the node name plus any id attribute; a text node has no
                // attributes and shows "#text".
                Node node = (Node)element;
                name = node.getNodeName();
                NamedNodeMap attrs = node.getAttributes();
                if (attrs!=null && attrs.getLength()>0) {
                    for (int x=0; x<attrs.getLength(); x++) {
                        if (attrs.item(x).getNodeName().equals("id")) { //$NON-NLS-1$
                            id = attrs.item(x).getNodeValue();
                            if (id!=null && id.length()>0) {
                                id=" (" + id+")"; //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }
                    }
                }
            }
            if (name!=null && id!=null) {
                return name + id;
            } if (name!=null) {
                return name;
            } if (id!=null) {
                return id;
            }
            // Reached only when name and id are both null, such as for an element that is not a
            // DOM node.
            return super.getText(element);
        }
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof Node) {
                NodeList list = ((Node)parentElement).getChildNodes();
                int len = list.getLength();
                // Copies the live NodeList into an array for the viewer; a node without children
                // gives an empty array.
                Node[] ret = new Node[len];
                for (int x=0; x<len; x++) {
                    ret[x] = list.item(x);
                }
                return ret;
            }
            return null;
        }

        public Object getParent(Object element) {
            if (element instanceof Document) {
                return element;
            } else if (element instanceof Node) {
                return ((Node)element).getParentNode();
            }
            return null;
        }

        public boolean hasChildren(Object element) {
            if (element instanceof Node) {
                // Matches getChildren: any child node, even whitespace text, makes the node
                // expandable.
                if (((Node)element).getChildNodes().getLength()>0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The root element given as input is not shown itself; its children form the top level.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof Document) {
                return getChildren((Document)inputElement);
            } else if (inputElement instanceof Node) {
                return getChildren((Node)inputElement);
            }
            return new Object[0];
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

	/**
	 * A list tab of XPath function names to insert; its FunctionModel input carries no data, since
	 * the provider returns a fixed list.
	 */
	private class FunctionTab implements IScriptingSelector.ControlCreator {
    			  public void refresh() {
			  		 //no-op
			    }
    			  
			    public String getTitle() {    	        	
			    		return ResourceHandler.getString("TagAttributeForm.str.value.panel.editor.function.tab");       //$NON-NLS-1$
			    	}
			    
			    public Image getImage() {
			    		return null;
			    	}
			    
			    public String getId() {
			    		return "com.ibm.workplace.designer.ide.xpath.editor2"; //$NON-NLS-1$
			    	}    	    
			    
			    public void createGroupArea(Composite parent) {
			    		final ListViewer inputViewer = new ListViewer(parent, SWT.SINGLE);
			        
			    		FunctionProvider provider = new FunctionProvider();
			    		inputViewer.setContentProvider(provider);
			    		inputViewer.setLabelProvider(provider);
			    		inputViewer.setInput(new FunctionModel());
			    		inputViewer.addDoubleClickListener(new IDoubleClickListener() {
			    			 public void doubleClick(DoubleClickEvent event) {
			    				 ISelection selection = event.getSelection();            
			    				 if (selection!=null && selection instanceof IStructuredSelection) {
			    					 Object ll = ((IStructuredSelection)selection).getFirstElement();
			    					 // Inserts the bare function name, for example concat, with no
			    					 // parentheses or arguments.
			    					 TagAttributeForm.this.getScriptingPaneUICompositor().getScriptingEditorPart().insertText(ll.toString());
			    				 }
			    			 }
			    		});
			    	}
			    }

	private class FunctionModel {
    	//no-op
    }
    
    private static class FunctionProvider extends LabelProvider implements IStructuredContentProvider {
    		/**
    		 * Twenty-seven XPath function names in alphabetical order, returned for any input.
    		 */
    		private static final String[] XPATH_FUNCTIONS = {"boolean", "ceiling", "concat", "contains", "count", "false", "floor", "id", "lang", "last", "local-name",
    	        "name", "namespace-uri", "normalize-space", "not", "number", "position", "round", "starts-with", "string", "string-length", "substring",
    	        "substring-after", "substring-before", "sum", "translate", "true"};
    	    
    	    public Object[] getElements(Object inputElement) {
    	        return XPATH_FUNCTIONS;
    	    }
    	    
    	    @Override
    	    public String getText(java.lang.Object element) { 
    	        return element.toString();
    	    }
    	    
    	    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    	        //no-op
    	    }
    	}
	
}

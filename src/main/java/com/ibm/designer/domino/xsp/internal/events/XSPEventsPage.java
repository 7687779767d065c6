/*
 * Shows an events editing form for the DOM element selected in an XPages editor, or a placeholder
 * panel when no element applies. The constructor registers a listener on the part's
 * AVEditorContextProvider, and each selection-caused context change runs updateSelection. That
 * collects the selected nodes, from an XMLSelectionMediator or from the provider's
 * IXVEAVSelection. nodeSelectionChanged then finds the XFacesMultiPageEditor and its CommandStack,
 * updateElement reduces the nodes to one target element, and initElement loads it into the
 * EventsForm. _lastElement and _lastEventsElement remember earlier targets so that repeated
 * selections skip reloading, and createControl must run before any selection update.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.script.IHostWorkbenchPartProvider;
import com.ibm.commons.script.ISaveEditorAction;
import com.ibm.commons.script.SaveEmbeddedJSEditorAction;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.controls.custom.CustomComposite;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditor;
import com.ibm.designer.domino.xsp.editor.XFacesMultiPageEditor;
import com.ibm.designer.domino.xsp.editor.XSPDropToSourceUtils;
import com.ibm.designer.domino.xsp.internal.IEventsPage;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ParagraphUtil;
import com.ibm.designer.domino.xsp.utils.SelectionUtil;
import com.ibm.etools.attrview.AVEditorContextChangeListener;
import com.ibm.etools.attrview.AVEditorContextChangedEvent;
import com.ibm.etools.attrview.AVEditorContextProvider;
import com.ibm.etools.attrview.AbstractEditorContextProvider;
import com.ibm.etools.xve.attrview.IXVEAVSelection;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.Page;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

/**
 * A Page hosting the events form. It answers adapter requests itself or through the current editor
 * part, which can change as the selection moves between editors.
 */
public class XSPEventsPage extends Page implements IEventsPage, IAdaptable {

    /**
     * Created once by createControl and disposed by the container's dispose listener. Most methods
     * assume it is non-null.
     */
    private EventsForm           _form;
    private Composite _container;
    private IWorkbenchPart       _part;
    /**
     * Set only from outside through setHostWorkbenchPart. It is exposed through the
     * IHostWorkbenchPartProvider adapter.
     */
    private IWorkbenchPart		_hostPart;

    /**
     * Shows either _form or _emptyPanel in the container. toggleStack chooses which one.
     */
    private StackLayout          _stackLayout;
    private Composite            _emptyPanel;
    /**
     * The last resolved selection target. It may be an event handler element, which the form never
     * loads.
     */
    private Element              _lastElement;
    /**
     * The element last loaded into the form, or recorded while the form was disposed. It is set to
     * null when an event handler itself is selected, so the next target reloads.
     */
    private Element              _lastEventsElement;
    private AVEditorContextProvider editorContext;
    
    /**
     * Builds the placeholder shown when there is nothing to edit: a panel with 14-pixel margins
     * holding one resource-provided label.
     */
    static public Composite createEmptyContents(Composite parent) {
            Composite c = new Composite(parent, SWT.NONE);

            FillLayout l = new FillLayout();
            l.marginHeight = 14;
            l.marginWidth = 14;
            c.setLayout(l);

            Label title = new Label(c, SWT.NONE);
            title.setText(ResourceHandler.getString("XSPEventsPage.str.events.view.no.content.message"));

            return c;
           
    }

    /**
     * Created on the first ISaveEditorAction adapter request, and the same instance is returned
     * after that.
     */
    private ISaveEditorAction saveAction = null;
    
    /**
     * When part is null, or has no AVEditorContextProvider, no listener is registered and
     * editorContext stays null. In that case updateSelection never does anything.
     */
    public XSPEventsPage(IWorkbenchPart part) {
        super();

        _part = part;
        if (_part != null) {
            editorContext = (AVEditorContextProvider)_part.getAdapter(AVEditorContextProvider.class);
            if (editorContext != null) {
                editorContext.addContextChangeListener(avEditorContextChangedListener);
            }
        }
    }

    /**
     * The form is created before the empty panel, and toggleStack(false) then shows the empty
     * panel. So the page starts empty until a selection resolves to an element.
     */
    public void createControl(Composite parent) {
        _container = new CustomComposite(parent, SWT.NONE,"eventsView.viewParent.id");
        // Disposing the container also disposes the form, which lets initElement notice the
        // disposed form and skip UI work.
        _container.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                _form.dispose();
            }
        });
        _stackLayout = new StackLayout();
        _stackLayout.marginHeight = 5;
        _stackLayout.marginWidth = 5;
        _container.setLayout(_stackLayout);

        createEventsContents(_container);

        _emptyPanel = createEmptyContents(_container);

        toggleStack(false);

        SWTUtils.setBackgroundColor(parent, parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        
        UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.designerScripting");

    }

    /**
     * A new form is built only when none exists or the old one was disposed. Otherwise the
     * existing form is kept.
     */
    private void createEventsContents(Composite c) {
        if (_form == null || _form.isDisposed()) {
            _form = null;
            _form = new EventsForm(c, this);
            _form.createContents();
        }
    }

    /**
     * Removing the listener stops the provider from calling updateSelection on a disposed page.
     * The part references are then cleared.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (editorContext != null) {
            editorContext.removeContextChangeListener(avEditorContextChangedListener);
        }
        editorContext = null;
        _part = null;
        _hostPart = null;
    }

    /**
     * ISaveEditorAction gets the cached action, and IHostWorkbenchPartProvider gets a new wrapper
     * that reads _hostPart at call time. The two events types go to the form. Any other request is
     * passed to the current _part, which nodeSelectionChanged may have replaced.
     */
    @Override
    public Object getAdapter(Class adapter) {
        if (adapter == ISaveEditorAction.class) {
            if (saveAction == null) {
               saveAction = new SaveEmbeddedJSEditorAction();
            }
            return saveAction;
        } else if (adapter == IHostWorkbenchPartProvider.class) {
            return new IHostWorkbenchPartProvider() {
                public IWorkbenchPart getHostWorkbenchPart() {
                    return XSPEventsPage.this.getHostWorkbenchPart();
                }
            };
        } else if (adapter == EventsModelSourceListener.class) {
            return _form.getAdapter(adapter);
        } else if (adapter == EventsForm.class) {
            return _form;
        }
        return _part.getAdapter(adapter);
    }

    public Control getControl() {
        return _container;
    }

    /**
     * Uses whichever editor part is current, so the project follows the latest selection.
     */
    private IDominoDesignerProject getDesignerProject() {
        return (IDominoDesignerProject) _part.getAdapter(IDominoDesignerProject.class);
    }
    
	public IWorkbenchPart getHostWorkbenchPart() {
		return _hostPart;
	}

    /**
     * Returns only the first node of the selection, even when the list holds more. If the list is
     * null it returns null, so updateElement leaves the page unchanged. For an empty list, item(0)
     * gives null, so the list holds null and the page shows the empty panel.
     */
    private List<Node> getNodesFromXVEAVSelection(AbstractEditorContextProvider editorContextProvider) {
        IXVEAVSelection activeSelection = (IXVEAVSelection)editorContextProvider.getSelection();
        NodeList nl = activeSelection.getNodeList();
        if (nl != null) {
            return Collections.singletonList(nl.item(0));
        }
        
        return null;
    }

    /**
     * Walks up from node itself, and returns the element owning the nearest event handler at or
     * above it. For example, a text node inside a handler's script gives that handler's parent
     * element. It returns null when the chain reaches the document or null without such a handler,
     * or when the handler's parent is not an element.
     */
    private Element getParentOfEventHandler(Node node) {
        // while we have a valid node that isn't a document node
        while (node != null && node.getNodeType() != Node.DOCUMENT_NODE) {
            Node parent = node.getParentNode();
            if (EventsUtils.isEventHandler(node)) {
                if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE) {
                    return (Element) parent;
                }
            }
            
            node = parent;
        }
        
        return null;
    }

    /**
     * Loads element into the form unless it was just handled. If the form cannot take the element,
     * it retries with the element owning an enclosing event handler. That element is always a
     * proper ancestor, so the recursion climbs the tree and ends at null. A null element shows the
     * empty panel and clears both remembered fields.
     */
    private void initElement(Element element, CommandStack cs) {
        if (element != null) {
            if (element.equals(_lastElement)) {
                return;
            }
            
            // The element is already in the form, reached again after an event handler was
            // selected. Only the last-selected field needs updating.
            if (element.equals(_lastEventsElement)) {
                _lastElement = element;
                return;
            }
            
            // With a disposed form the targets are still recorded, so a later identical selection
            // is skipped, but no UI is touched.
            if (_form.isDisposed()) {
                _lastElement = element;
                _lastEventsElement = element;
                return;
            }
                
            if (!_form.initNewElement(element, getDesignerProject(), cs)) {
                Element parentOfEventHandler = getParentOfEventHandler(element);
                initElement(parentOfEventHandler, cs);
                return;
            }
                
            toggleStack(true);
            
        } else {
            toggleStack(false);
        }
        
        _lastElement = element;
        _lastEventsElement = element;
    }

    /**
     * Ignores context changes not caused by a selection change.
     */
    private AVEditorContextChangeListener avEditorContextChangedListener = new AVEditorContextChangeListener() {
        public void contextChanged(AVEditorContextChangedEvent event) {
            if (event.getSource() instanceof SelectionChangedEvent) {
                updateSelection();
            }
        }
    };


    /**
     * Lets callers refresh the page from the current selection without waiting for the next
     * context change.
     */
    public void loadCurrentSelection() {
        updateSelection();
    }

    /**
     * Only XFacesMultiPageEditor parts are handled, either directly or as the contributing part of
     * a view that adapts to IContributedContentsView. Any other part leaves the page as it is.
     * Replacing _part also changes getAdapter, getDesignerProject and the selection provider.
     */
    private void nodeSelectionChanged(IWorkbenchPart workbenchPart, List<Node> nodes, boolean hasMediator) {

        if (workbenchPart instanceof XFacesMultiPageEditor ) {
            _part = workbenchPart;
            CommandStack cs = null;
            
            if (workbenchPart instanceof XFacesMultiPageEditor) {
                // The command stack of the inner XFacesEditor is preferred. The part's own adapter
                // is only the fallback.
                XFacesEditor ec = ((XFacesMultiPageEditor)workbenchPart).getXFacesEditor();
                if (ec != null) {
                    cs = (CommandStack) ec.getAdapter(org.eclipse.gef.commands.CommandStack.class);
                }
            }
            if (cs == null) {
                cs = (CommandStack) workbenchPart.getAdapter(org.eclipse.gef.commands.CommandStack.class);
            }
            updateElement(nodes, cs, hasMediator);
        } else {
            IContributedContentsView cmView = (IContributedContentsView) workbenchPart.getAdapter(IContributedContentsView.class);
            if (cmView != null) {

                IWorkbenchPart part = cmView.getContributingPart();
                if (part != null && part instanceof XFacesMultiPageEditor ) {
                    _part = part;
                    updateElement(nodes, (CommandStack) part.getAdapter(org.eclipse.gef.commands.CommandStack.class),
                            hasMediator);
                }
            }
        }
    }

    /**
     * Left empty: focus is not moved into the form.
     */
    public void setFocus() {
    }
    
	public void setHostWorkbenchPart(IWorkbenchPart hostPart) {
		_hostPart = hostPart;
	}

    /**
     * When the chosen control is disposed, the relayout is skipped. Otherwise the form's parent,
     * which is the container, is laid out again so the switch becomes visible. This assumes
     * createControl has already run.
     */
    private void toggleStack(boolean form) {
        if (form) {
            _stackLayout.topControl = _form;
        } else {
            _stackLayout.topControl = _emptyPanel;
        }
        
        if (_stackLayout.topControl.isDisposed()) {
            return;
        }

        if (_form != null && !_form.getParent().isDisposed()) {
            _form.getParent().layout();
        }
    }

    /**
     * For one node: an element is used directly, and text or CDATA resolves to the element owning
     * an enclosing handler. A processing instruction reuses _lastElement, and any other node type
     * gives null, which shows the empty panel. Several nodes give a target only without a mediator
     * and only when all of them agree. Null nodes leave the page unchanged.
     */
    private void updateElement(List<Node> nodes, CommandStack cs, boolean hasMediator) {
        Element realTarget = null;
        if (nodes == null) {
            return;
        }

        if (nodes.size() == 1) {
            Node firstNode = nodes.iterator().next();
            
            if (firstNode != null) {
                switch (firstNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    // A selected event handler shows the empty panel and is remembered as
                    // _lastElement. Clearing _lastEventsElement makes the next selection of its
                    // owner reload the form.
                    if (EventsUtils.isEventHandler(firstNode)) {
                        // Save the header node, because we're getting inside the event.
                        toggleStack(false);
                        _lastElement = (Element) firstNode;
                        _lastEventsElement = null;
                        
                        return;
                    } else {
                        realTarget = (Element) firstNode;
                    }
                    break;
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    Element parentOfEventHandler = getParentOfEventHandler(firstNode);
                    if (parentOfEventHandler != null) {
                        realTarget = parentOfEventHandler;
                        break;
                    }
                    
                    // Without a mediator, text still under the element already in the form keeps
                    // that element. Whitespace elsewhere falls back to its parent element.
                    if (!hasMediator) {
                        if (FormModelUtil.isNodeInParentChain(firstNode, _lastEventsElement)) {
                            realTarget = _lastEventsElement;
                        } else {
                            if (FormModelUtil.isWhitespace(firstNode)) {
                                Node parent = firstNode.getParentNode();
                                if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE) {
                                    realTarget = (Element) parent;
                                }
                            }
                        }
                    }
                    
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    realTarget = _lastElement;
                    break;
                }
            }
        } else {
            // Several nodes: only proceed when they share the same event handler parent
            if (!hasMediator) {
                // Example: two text nodes inside handlers with the same parent P give target P.
                // Nodes inside handlers under different parents stop the loop, and the method
                // returns without changing the page.
                Iterator i = nodes.iterator();
                boolean commonParents = true;
                Node node = null;

                while (i.hasNext() && commonParents) {
                    Node child = (Node) i.next();
                    Node parentOfEventHandler = getParentOfEventHandler(child);
                    
                    if (parentOfEventHandler != null) {
                        if (node == null) {
                            node = parentOfEventHandler;
                        } else {
                            commonParents = parentOfEventHandler.equals(node);
                        }
                    } else {
                        if (FormModelUtil.isWhitespace(child)) {
                            // A whitespace node sets the candidate to its own parent, replacing
                            // any earlier one. Nodes after it are compared against that parent.
                            node = child.getParentNode();
                        } else {
                            commonParents = false;
                        }
                    }
                }

                if (!commonParents) {
                    return;
                }

                if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                    realTarget = (Element) node;
                }
            }
        }

        initElement(realTarget, cs);
    }
    
    /**
     * Runs only when the context is an AbstractEditorContextProvider. With a mediator, and the
     * source editor inactive, a collapsed range focused outside styled text and text uses the
     * provider's selection. Otherwise it uses the nodes inside the mediator's selection.
     * hasMediator is true whenever a mediator exists, even while the source editor is active.
     */
    private void updateSelection() {
        if (editorContext instanceof AbstractEditorContextProvider) {
            AbstractEditorContextProvider editorContextProvider = (AbstractEditorContextProvider) editorContext;
            IWorkbenchPart workbenchPart = editorContextProvider.getWorkbenchPart();
            
            XMLSelectionMediator mediator = (XMLSelectionMediator)workbenchPart.getAdapter(XMLSelectionMediator.class);
            List<Node> nodes = null;
            
            if (mediator != null && !XSPDropToSourceUtils.isSourceEditorActive()){
                Range range = mediator.getRange();
                if (range != null && range.getCollapsed()) {
                    Node focusedNode = mediator.getFocusedNode();
                    
                    if (ParagraphUtil.getStyledTextNode(focusedNode) == null &&
                            !ParagraphUtil.isText(focusedNode)) {
                        nodes = getNodesFromXVEAVSelection(editorContextProvider);
                    }
                }

                if (nodes == null ){
                    nodes = SelectionUtil.getNodesInSelection(mediator);
                }
            } else {
                // No usable mediator: take the selection from the editor context provider
                nodes = getNodesFromXVEAVSelection(editorContextProvider);
            }
            
            // The remembered _part is passed here, not the provider's workbench part.
            // nodeSelectionChanged may then swap _part for the real editor.
            nodeSelectionChanged(_part, nodes, mediator != null);
        }
    }
    
    /**
     * Left empty: selection reaches this page through the editor-context listener.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        if (getSelectionProvider() != null) {
            getSelectionProvider().addSelectionChangedListener(listener);
        }

    }

    public ISelection getSelection() {
        return getSelectionProvider() == null ? null : getSelectionProvider().getSelection();
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        if (getSelectionProvider() != null) {
            getSelectionProvider().removeSelectionChangedListener(listener);
        }
    }

    public void setSelection(ISelection selection) {
        getSelectionProvider().setSelection(selection);
    }

    /**
     * Always delegates to the selection provider of the current _part's site.
     */
    protected ISelectionProvider getSelectionProvider() {
        return _part.getSite().getSelectionProvider();
    }
}

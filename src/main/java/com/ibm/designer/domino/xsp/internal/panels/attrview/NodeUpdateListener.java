/*
 * Listens to source-model changes and turns them into value-change notifications on the DataNode
 * behind the property panels. A changed attribute maps to the member with the same name. A changed
 * node whose local name starts with "this." maps to the member named by the rest, and a CDATA
 * section is first resolved to its parent. Notifications are dropped while the editor is dropping
 * palette data and until setDataNode is called. When an object inspector page is set, raw change
 * events are also forwarded to it, and a flag can suspend adding listeners.
 */
package com.ibm.designer.domino.xsp.internal.panels.attrview;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.DataNodeUpdaterListener;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.designer.domino.xsp.editor.DataPaletteDropActionProxy;
import com.ibm.designer.domino.xsp.internal.panels.provider.XFacesTableTreePage;
import com.ibm.designer.domino.xsp.source.editor.SourceNodeChangeEvent;
import com.ibm.designer.domino.xsp.source.editor.SourceNodeListener;

import java.util.Iterator;
import java.util.List;

import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * This is the listener to make sure that changes to the Text Editor or other changes to the 
 * XML or Java Editor are propagated to the Data Node that backs the PDV Panels
 *
 */
@SuppressWarnings("restriction")
public class NodeUpdateListener extends SourceNodeListener implements DataNodeUpdaterListener {
    
    private IEditorPart _editor;
    private DataNode _dataNode;
    /**
     * While true, both addListeners overloads do nothing, so no new nodes get listeners until it
     * is cleared.
     */
    private boolean suspendListenerUpdates = false ;
	private XFacesTableTreePage _tableTreePage;

    public NodeUpdateListener(IEditorPart editor) {
        super();
        _editor = editor;
    }
	@Override
	protected void handleChangedAttr(Attr attr) {
		String attrName = attr.getName();
        IMember member = _dataNode.getMember(attrName);
        updateDataNode(member);
	}
	@Override
	protected void handleChangedNode(SourceNodeChangeEvent event) {
        // Only the first node in the event is inspected. For example, a this.value element maps to
        // the member named value.
        List list = event.getNodes();
        Iterator it = list.iterator();
        if (!it.hasNext()) {
            return;
        }
        Node targetNode = (Node) it.next();
        if (targetNode!=null && targetNode.getNodeType() == Node.CDATA_SECTION_NODE) {
            targetNode = targetNode.getParentNode();
        }
        if (targetNode != null) {
            String name = targetNode.getLocalName();
            if (name!=null && name.startsWith("this.")) {
                String propertyName = name.substring("this.".length());
                IMember member = _dataNode.getMember(propertyName);
                updateDataNode(member);
            }
        }
	}
    @Override
	protected boolean handleChangeEvent(INodeNotifier notifier, int eventType, Object changedFeature,
                                        Object oldValue, Object newValue, int pos, boolean modelChanged ) {
		if(_tableTreePage != null){
			
			// On the first forwarded change, listeners are removed and true is returned; if the
			// caller passes that value back, later calls in the same event skip the removal.
			if(!modelChanged){
				//call AVListener's remove dependencies, otherwise this listener will get called more 
				//times for key stroke and could slow down AT for large no. of keystrokes 
				removeListeners();
				modelChanged = true;
			}
			
			_tableTreePage.sourceUpdated(notifier, eventType, changedFeature, oldValue, newValue, pos);
		}
		return modelChanged;
	}
	@Override
    public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, 
                              Object oldValue,Object newValue, int pos) {
        // Skipped while a palette data drop is in progress, and until a data node is set.
        if(_editor!=null) {
            DataPaletteDropActionProxy actionProxy = (DataPaletteDropActionProxy)_editor.getAdapter(DataPaletteDropActionProxy.class);
            if (actionProxy!=null && actionProxy.isDroppingData()) {
                return;
            }
        }
        if (_dataNode != null) {
            super.notifyChanged(notifier, eventType, changedFeature, 
                                oldValue, newValue, pos);
        }
    }
    public void setDataNode(DataNode dataNode) {
        _dataNode = dataNode;
    }
    
    public void setObjectInspector(XFacesTableTreePage oi){
    	_tableTreePage = oi;
    }
    
	private  void updateDataNode(IMember member) {
		// Reports the change for the data node's current row, using the listened root node; a
		// member lookup that found nothing is passed on as null.
		_dataNode.notifyValueChanged(_dataNode.getCurrentRow(), getRootNode(), member, null);
	}
	
	protected void addListeners() {
		 if (suspendListenerUpdates)
			    return;
	     super.addListeners();
	}
	
	protected void addListeners(Node node) {
		 if (suspendListenerUpdates)
			    return;
		 super.addListeners(node);
	}

	/**
	 * Guards both addListeners overloads.
	 */
	public void setSuspendListenerUpdates(boolean state) {
		suspendListenerUpdates = state;  
	}

}

/*
 * Tree content provider that shows the simple actions of one event to a viewer as a single root
 * element. The root is rebuilt whenever the viewer input or the events model changes. The old root
 * loses the listener and is disposed, and a new server or client root, chosen by the model's
 * selected tab, gets the listener and an update notification. An input and a model are both
 * required; without either, the provider shows no elements.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.internal.events.EventsModel;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionElementRoot;
import com.ibm.designer.domino.xsp.internal.model.util.ElementModel;
import com.ibm.designer.domino.xsp.internal.model.util.IElementModelListener;
import com.ibm.xsp.registry.FacesProperty;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SimpleActionsContentProvider implements ITreeContentProvider{

	private static Object [] EMPTY_ARRAY = new Object[0];
	private IElementModelListener _listener;
	private SimpleActionElementRoot _root;
	private EventsModel _model;
	private Object _currInput;
	private Object [] _rootArray;
	
	private boolean suspendNotifications = false;
	
	public SimpleActionsContentProvider(IElementModelListener listener){
		this._listener=listener;
	}
	public void dispose() {
		if(_root!=null){
			_root.removeElementModelListener(_listener);
			_root.dispose();
		}
		// Clearing the listener also turns later setSuspendNotifications calls into no-ops.
		_listener=null;
		_root=null;
		_model= null;
		_currInput=null;
		_rootArray=null;
	}


	public Object[] getChildren(Object parent) {
		if(parent instanceof ElementModel){
			ElementModel parentEl = (ElementModel) parent;
			return parentEl.getElements().toArray();
		}else
			return null;
	}

	public Object[] getElements(Object inputElement) {
		// This checks _root rather than _rootArray. After notifications are suspended and the root
		// dropped, the viewer gets an empty array even though _rootArray still holds the old root.
		if(_root != null)
			return _rootArray;
		else
			return EMPTY_ARRAY;
	}

	public Object getParent(Object element) {
		if(element instanceof ElementModel)
			return ((ElementModel)element).getParent();
		else
			return null;
	}

	public SimpleActionElementRoot getSimpleActionRoot() {
		return _root;
	}

	
	
	public boolean hasChildren(Object element) {
		if(element instanceof ElementModel){
			return ((ElementModel)element).hasChildren();
		}else
			return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		_currInput=newInput;
		updateActions();
	}

	public void setEventsModel(EventsModel model){
		_model=model;
		updateActions();
	}

	private void updateActions(){
		if (suspendNotifications){
		   return;
		}
		if(_root!=null){
			_root.removeElementModelListener(_listener);
			_root.dispose();
		}
		if(_currInput!=null && _model!=null){
			
			// onevent support
			if(StringUtil.equals(_model.getElement().getLocalName(), "platformEvent")) {
				if (!_model.isClientTabSelected()) {
					_root = _model.getServerSimpleActionRoot("onevent");
				} else {
					_root = _model.getClientSimpleActionRoot("onevent");
				}
			} else {
				if (!_model.isClientTabSelected()) {
					_root = _model.getServerSimpleActionRoot(((FacesProperty)_currInput).getName());				
				} else {
					_root = _model.getClientSimpleActionRoot(((FacesProperty)_currInput).getName());				
				}
			}
			// end onevent support
			
			 
			_rootArray = new Object[]{_root};
			_root.addElementModelListener(_listener);
			// Listeners hear of the new root right away, with null as the notification argument.
			_root.notifyListenersModelUpdated(null);
		}else{
			_root=null;
			_rootArray=null;
		}
	}
	
	/**
	 * Used to suspend the notifications to the model listeners
	 * @param suspend
	 */
	public void setSuspendNotifications(boolean suspend){
		
		// Suspending disposes the root, and resuming rebuilds it, even when the root is null.
		suspendNotifications = suspend;
		if(_listener!=null){
			if(suspend){
				if(_root!=null){
					_root.removeElementModelListener(_listener);
					_root.dispose();
					_root=null;
				}
			}else{
				updateActions();
			}
		}
	}
}

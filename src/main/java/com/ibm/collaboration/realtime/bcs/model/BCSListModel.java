package com.ibm.collaboration.realtime.bcs.model;

import com.ibm.collaboration.realtime.bcs.util.BCSListModelListener;
import com.ibm.collaboration.realtime.bcs.util.BCSListable;

import java.util.Collection;
import java.util.HashSet;
import java.util.SortedSet;

import org.eclipse.core.runtime.ListenerList;

public class BCSListModel extends HashSet {

	private static final long serialVersionUID = 7650208059132046698L;

	protected ListenerList listenerList = new ListenerList();

	public BCSListModel () {
		super();
	}

	public BCSListModel (SortedSet list) {
		super(list);
	}
	
	public synchronized void addItem(BCSListable item) {
		//replace the current item in the map if it exists
		if(!add(item)){
			// This remove is the overridden one and fires a change event of its own before the
			// final one.
			remove(item);	
			add(item);
		}
		item.setList(this);
		//notify listeners
		fireBCSListChanged(null);
	}
	
	/**
	 * Listeners are told once after the whole batch, not per item, and items added here do not get
	 * setList called.
	 */
	public synchronized void addAllItems(Collection<? extends Community> items, boolean check4Duplicates){
		for(Community item : items){
			if(check4Duplicates){
				// A set already ignores duplicates, so both branches keep one entry per equal
				// item.
				if(!contains(item))
					add(item);
			}else{
				add(item);
			}		
		}
		fireBCSListChanged(null);
	}
	
	public synchronized void clearAllItems(){
		clear();
		fireBCSListChanged(null);
	}
	
	/**
	 * Adds a listener for changes in this list model
	 * @param listener
	 */
	public void addBCSListModelListener(BCSListModelListener listener){
		listenerList.add(listener);
	}
	
	/**
	 * Removes a listener for changes in this list model
	 * @param listener
	 */
	public void removeBCSListModelListener(BCSListModelListener listener){
		try {
			listenerList.remove(listener);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Notify listeners of the event
	 * @param event
	 */
	public void fireBCSListChanged(BCSListModelEvent event){
		
		// Works on a snapshot array, so listeners added or removed during notification do not
		// affect this pass.
		Object[] listeners = listenerList.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			if(listeners[i] instanceof BCSListModelListener){
				((BCSListModelListener)listeners[i]).listChanged(event);
			}
		}
	}
	
	@Override
	public Object clone() {
		BCSListModel copy = new BCSListModel();
		// The copy shares the same listener list, so its changes notify this model's listeners
		// too.
		copy.listenerList = listenerList;
		// addAllItems also takes plain Communities, which are not BCSListable: those are copied
		// by Community's copy constructor.
		for(Object i : this)
			copy.add(i instanceof BCSListable ? ((BCSListable)i).clone() : new Community((Community)i));
		return copy;	
	}
	
	@Override
	public boolean remove(Object obj) {
		// Fires even when nothing was removed.
		boolean removed = super.remove(obj);
		//notify listeners
		fireBCSListChanged(null);
		return removed;
	}
}

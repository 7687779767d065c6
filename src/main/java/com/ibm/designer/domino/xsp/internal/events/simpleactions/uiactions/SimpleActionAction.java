/*
 * Common base for the editor's actions. Each instance keeps the editor whose command stack runs
 * its commands. Static state is shared by every instance: copy and cut write the clipboard through
 * setClipboard, paste reads it back together with the cut flag, and prune trims any selection to
 * its top-level elements before use.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions;

import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionsEditor;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.action.Action;

/**
 * Base for the editor actions. It holds a clipboard, a cut flag and the paste action to enable,
 * shared by all action instances, plus the editor used to run commands.
 */
public class SimpleActionAction extends Action {
	/**
	 * Static, so content placed here through one editor's actions is seen by every other instance.
	 */
	private static List _actions;
    private SimpleActionsEditor _editor;
    private static PasteAction _pasteAction;
    private static boolean _isCut;
	public SimpleActionAction(SimpleActionsEditor editor) {
		_editor = editor;
	}
	
	protected SimpleActionsEditor getEditor(){
		return _editor;
	}
	
	/**
	 * Keeps each element whose direct parent is not itself in the list, preserving order. For
	 * example, [group, child of group, other] gives [group, other]. A null list yields null.
	 */
	protected List prune(List multipleSelection){
		List l = null;
		if (multipleSelection != null){
			l = new ArrayList(multipleSelection.size());		
			for (Iterator iter = multipleSelection.iterator(); iter.hasNext();) {
				SimpleActionElement ele = (SimpleActionElement) iter.next();
				if (!multipleSelection.contains(ele.getParent())){	
					l.add(ele);
				}
			}		
		}
		return l;
	}
	
	protected void setPasteAction(PasteAction paste){
		_pasteAction = paste;
	}
	
	/**
	 * Toggles the registered paste action before storing the list: it is enabled only for a
	 * non-empty list, so null or empty disables it.
	 */
	protected void setClipboard(List actions, boolean isCut){
		if (_pasteAction != null){
			if (actions != null && actions.size() > 0){
				_pasteAction.setEnabled(true);
			}else{
				_pasteAction.setEnabled(false);
			}
		}
		_isCut = isCut;
		_actions = actions;
	}
	
	protected boolean hasClipboard(){
		return (_actions != null && _actions.size() > 0);
	}
	
	protected List getClipboard(){
		return _actions;
	}
	
	protected boolean isCut(){
		return _isCut;
	}
	
	/**
	 * Model changes go through the editor's command stack rather than running the command
	 * directly.
	 */
	protected void execute(Command cmd){
		_editor.getCmdStack().execute(cmd);
	}

}

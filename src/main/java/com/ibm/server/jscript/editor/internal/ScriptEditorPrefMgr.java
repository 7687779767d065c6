/*
 * Holds one shared wrapper around the editor plugin's preference store, created when the class
 * loads, for reading and writing string preferences. getValue returns either the stored value or
 * the store's default for a key, and setValue writes through save, which a subclass can override.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.jscript.editor.JScriptEditorPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceManager;

public class ScriptEditorPrefMgr extends PreferenceManager {

	private IPreferenceStore store;
	private static ScriptEditorPrefMgr instance = new ScriptEditorPrefMgr();
	
	public static ScriptEditorPrefMgr getInstance()
	{
		return instance;
	}
	
	protected ScriptEditorPrefMgr()
	{
		super();
		store = JScriptEditorPlugin.getDefault().getPreferenceStore();
	}

	public IPreferenceStore getPreferenceStore()
	{
		return store;
	}
	
	public String getValue(String key, boolean defaultFlag)
	{
		if(defaultFlag)
			return store.getDefaultString(key);
		else
			return store.getString(key);
	}

	public void setValue(String key, String value)
	{
		save(key, value);
	}

	protected void save(String key, String value)
	{
		store.setValue(key, value);
	}
	
	public static final String KEY_SCRIPT_LIB_LAST_LIB_REF = "domino.prefs.keys.script.dlg.ref";
}

/*
 * Singleton wrapper around the editor plugin's preference store. The static initializer builds the
 * one instance when the class loads, and that constructor reads the store from
 * JScriptEditorPlugin, so the plugin must already exist before this class is first touched. Reads
 * go through getValue and writes go through setValue, which hands off to the overridable save.
 */
package com.ibm.jscript.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceManager;

/**
 * Provides wrapper access to the plugin preference store.
 * 
 */
public class ScriptEditorPrefManager extends PreferenceManager {
  
  private IPreferenceStore store;
  
  private static ScriptEditorPrefManager instance;
  
  public static final String KEY_SERVER_SCRIPT_LIB_LAST_LIB_REF = "domino.prefs.keys.server.script.dlg.ref"; //$NON-NLS-1$
    
  public static final String KEY_CLIENT_SCRIPT_LIB_LAST_LIB_REF = "domino.prefs.keys.client.script.dlg.ref"; //$NON-NLS-1$
    
  
  static {
      instance = new ScriptEditorPrefManager();
  }
    
  /**
   * 
   * @return the instance of the script editor preferences manager
   */
  public static ScriptEditorPrefManager getInstance() {
      return instance;
  }
  
  protected ScriptEditorPrefManager() {
      // JScriptEditorPlugin.getDefault() stays null until the plugin constructor has run, so
      // loading this class earlier fails here with a NullPointerException.
      this.store = JScriptEditorPlugin.getDefault().getPreferenceStore();
  }
  
  /**
   * 
   * @return the preference store used by this plugin
   */
  public IPreferenceStore getPreferenceStore() {
      return this.store;
  }
  
  /**
   * When defaultValue is true, this returns the default registered for the key instead of its
   * current value.
   */
  public String getValue(String key, boolean defaultValue) {
      if (defaultValue) {
          return this.store.getDefaultString(key);
      } else {
          return this.store.getString(key);
      }
  }
 
  /**
   * Writes pass through save so that a subclass can change how a value is stored without changing
   * callers.
   */
  public void setValue(String key, String value) {
      save(key, value);
  }
  
  protected void save(String key, String value) {
      this.store.setValue(key, value);
  }
  
}

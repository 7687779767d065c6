/*
 * Stores TableEntry values in the managed settings node 'com.ibm.xsp.rcp' under keys that share a
 * prefix, so several tables can use one node. load reads every prefixed key, strips the prefix,
 * parses the value with TableEntry.fromString and records whether the store marks the key
 * read-only. save first removes every prefixed key and then writes each map entry's toString()
 * under its prefixed key. Both methods log a warning and return false when settings is null or an
 * exception occurs.
 */
package com.ibm.xsp.rcp.preferences;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.managedsettings.preferences.ManagedSettingsPreferences;
import com.ibm.xsp.rcp.RcpLogger;

import java.util.Map;

/**
 * A marshaller which reads and writes table entries to the managed settings preference store.
 */
public class PreferenceMarshaller implements IMarshaller<String,TableEntry> {
    final String prefix;
    final ManagedSettingsScope scope = new ManagedSettingsScope();
    final ManagedSettingsPreferences settings;
    
    public PreferenceMarshaller(String prefix) {
        // settings may be null, and every method checks it before use.
        this.settings = (ManagedSettingsPreferences) scope.getNode("com.ibm.xsp.rcp");
        // A prefix such as 'app' becomes 'app.', so stored keys look like 'app.name'. A null
        // prefix becomes an empty string, which matches every key in the node.
        if (prefix!=null && !prefix.endsWith(".")) {
            prefix += ".";
        }
        this.prefix = (prefix!=null ? prefix : "");
    }
    
    @Override
    public boolean load(Map<String,TableEntry> entries) {
        if (settings==null) {
            if (RcpLogger.RCP.isWarnEnabled()) {
                RcpLogger.RCP.warn("PreferenceMarshaller.load called when managed settings is null", new Object[0]);
            }
            return false;
        }
        try {
            String[] keys = settings.keys();
            for (String key : keys) {
                if (key.startsWith(prefix)) {
                    String value = settings.get(key, null);
                    if (value!=null) {
                        // setting is defined ..
                        boolean ro = settings.isReadOnly(key);
                        key = unqualifiedKey(key);
                        
                        // Values for which fromString returns null are skipped. A loaded entry
                        // replaces any map entry with the same key, and other entries already in
                        // the caller's map are kept.
                        TableEntry e = TableEntry.fromString(value);
                        if (e!=null) {
                            e.setReadOnly(ro);
                            entries.put(key,e);
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            if (RcpLogger.RCP.isWarnEnabled()) {
                RcpLogger.RCP.warn("error loading XPage preferences: " + e.toString(), new Object[0]);
            }
            return false;
        }
    }
    
    @Override
    public boolean save(Map<String,TableEntry> entries) {
        if (settings==null) {
            if (RcpLogger.RCP.isWarnEnabled()) {
                RcpLogger.RCP.warn("PreferenceMarshaller.save called when managed settings is null", new Object[0]);
            }
            return false;
        }
        try {
            // Erasing first makes the store mirror the map, so prefixed keys that are absent from
            // the map are dropped. Erase failures are only logged, so writing still goes ahead.
            eraseExisting();
            // Create new prefs
            for (Map.Entry<String,TableEntry> e : entries.entrySet()) {
                String x = qualifiedKey(e.getKey());
                settings.put(x, e.getValue().toString());
            }
            return true;
        } catch (Exception e) {
            if (RcpLogger.RCP.isWarnEnabled()) {
                RcpLogger.RCP.warn("error saving XPages preference:" + e.toString(), new Object[0]);
            }
            return false;
        }
    }
    
    private void eraseExisting() {
        if (settings==null) {
            return;
        }
        try {
            String[] keys = settings.keys();
            for (String k : keys) {
                if (k.startsWith(prefix)) {
                    settings.remove(k);
                }
            }
        } catch (Exception e) {
            if (RcpLogger.RCP.isWarnEnabled()) {
                RcpLogger.RCP.warn("error removing XPage preference :" + e.toString(), new Object[0]);
            }
        }
    }
    
    public String getPrefix() {
        return prefix;
    }
    
    String qualifiedKey(String key) {
        return prefix+key;
    }
    
    private String unqualifiedKey(String key) {
        // A key equal to the prefix itself is returned unchanged rather than as an empty string.
        if (key!=null && key.startsWith(prefix) && key.length()>prefix.length()) {
            return key.substring(prefix.length());
        }
        return key;
    }

    
}

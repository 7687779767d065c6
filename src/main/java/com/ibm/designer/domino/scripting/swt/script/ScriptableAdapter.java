/*
 * Presents one script as an IScriptableNature with exactly one scripting unit, backed by the
 * adapter's own text, engine id and server-event flag. The inner unit reads and writes those
 * fields, so edits made through it are what getScriptUnits and getScriptUnit hand back. The unit
 * set is fixed: adding or removing units and changing the engine id throw IllegalStateException,
 * and no unit descriptors are listed.
 */
package com.ibm.designer.domino.scripting.swt.script;

import com.ibm.designer.domino.scripting.model.IScriptableNature;
import com.ibm.designer.domino.scripting.model.IScriptingUnit;
import com.ibm.designer.domino.scripting.model.IScriptingUnitDescriptor;

import java.util.Collections;
import java.util.Iterator;

public class ScriptableAdapter implements IScriptableNature {

    private IScriptableNature model;
    private String scriptContents;
    /**
     * Starts false in both constructors, unlike DefaultScriptingUnit which starts true, and
     * changes only through the inner unit.
     */
    private boolean bIsServerEvent = false;
    private String scriptEngineId;
    
    /**
     * Create a scriptable nature adapter using the model and the IScriptingUnit
     */
    public ScriptableAdapter(IScriptableNature model, IScriptingUnit unit){
        this.model = model;
        // Text and engine id are read once here; later changes to the passed unit are not seen by
        // this adapter.
        this.scriptContents = unit.getScriptText();
        this.scriptEngineId = unit.getScriptEngineId();
    }
    
    public ScriptableAdapter(String scriptContent, String engineId){
        this.scriptContents = scriptContent;
        this.scriptEngineId = engineId;
    }
    /**
     * One shared instance is returned by every call to getScriptUnits and getScriptUnit, so all
     * callers see and edit the same text.
     */
    private IScriptingUnit scriptingUnit = new IScriptingUnit(){
        
        public void setScriptText(String script) {
            ScriptableAdapter.this.scriptContents= script;
            
        }

        public String getScriptText() {
            return ScriptableAdapter.this.scriptContents;
        }

        public void setScriptEngineId(String engineId) {
            // The engine id is fixed by the constructor; any attempt to change it throws.
            throw new IllegalStateException();
            
        }

        public String getScriptEngineId() {
            return ScriptableAdapter.this.scriptEngineId ;
        }

        public boolean isServerEvent() {
            return ScriptableAdapter.this.bIsServerEvent;
        }

        public void setServerEvent(boolean serverEvent) {
            ScriptableAdapter.this.bIsServerEvent=serverEvent;
        }

        // Named parts are unsupported: setPart ignores its input, and getPart and
        // acceptedLanguages return null.
        public void setPart(String partname, String partText) {
            
        }

        public String getPart(String partname) {
            return null;
        }

        public String[] acceptedLanguages() {
            return null;
        }

        public String getExpression() {
            return ScriptableAdapter.this.scriptContents;
        }

        /* 
         * (non-Javadoc)
         * @see com.ibm.designer.domino.scripting.IScriptContent#setModeFixed(boolean)
         */
        public void setModeFixed(boolean fixed) {
            
        }

        /* 
         * (non-Javadoc)
         * @see com.ibm.designer.domino.scripting.IScriptContent#isModeFixed()
         */
        public boolean isModeFixed() {
            return false;
        }

        
    };

    public Iterator scriptingUnitDescriptors() {
        // No descriptors are listed, yet getScriptUnit ignores its argument and returns the single
        // unit for any descriptor, including null.
        return Collections.EMPTY_LIST.iterator();
    }

    public IScriptingUnit[] getScriptUnits() {
        // A new one-element array is built on each call, so callers may alter the array without
        // affecting the adapter.
        return new IScriptingUnit[]{scriptingUnit};
    }

    public void addScriptingUnit(IScriptingUnit unit) {
        throw new IllegalStateException();
        
    }

    public void removeScriptingUnit(IScriptingUnit unit) {
        throw new IllegalStateException();
        
    }

    public IScriptingUnit getScriptUnit(IScriptingUnitDescriptor descriptor) {
        return scriptingUnit;
    }

}

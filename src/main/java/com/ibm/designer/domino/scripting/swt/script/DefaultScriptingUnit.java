/*
 * Script unit that keeps its text, engine id and server-event flag in its own fields rather than
 * as named parts, so getPart, setPart and acceptedLanguages do nothing or return null. An unset
 * engine id falls back to the id given at construction.
 */
package com.ibm.designer.domino.scripting.swt.script;

import com.ibm.designer.domino.scripting.model.IScriptingUnit;

public class DefaultScriptingUnit implements IScriptingUnit {
    /**
     * New units count as server events until setServerEvent(false) is called.
     */
    private boolean _serverEvent = true;
    private String _contents;
    private String _engineId;
    private String _defaultId;
    
    public DefaultScriptingUnit(String defaultEngineId) {
        _defaultId = defaultEngineId;
    }
    
    public void setServerEvent(boolean b) {
        _serverEvent = b;
    }

    public boolean isServerEvent() {
        return _serverEvent;
    }

    public void setScriptText(String text) {
        _contents = text;
    }

    public String getScriptText() {
        // Null text reads back as "" here, while getExpression returns the raw field and can give
        // null.
        if(_contents == null)
            return "";
        else
            return _contents;
    }

    public void setScriptEngineId(String engineId) {
        _engineId = engineId;
    }

    public String getScriptEngineId() {
        // The default is copied into the field on first read and returned from then on; setting
        // null through setScriptEngineId brings the fallback back on the next read.
        if(_engineId == null) {
            _engineId = _defaultId;
        }
            
        return _engineId;
    }

    @Override
	public void setPart(String partName, String value) {
    }

    @Override
	public String getPart(String partName) {
        return null;
    }

    @Override
	public String[] acceptedLanguages() {
        return null;
    }

    @Override
	public String getExpression() {
        return _contents;
    }

    /* 
     * (non-Javadoc)
     * @see com.ibm.designer.domino.scripting.IScriptContent#setModeFixed(boolean)
     */
    @Override
	public void setModeFixed(boolean fixed) {
    }

    /* 
     * (non-Javadoc)
     * @see com.ibm.designer.domino.scripting.IScriptContent#isModeFixed()
     */
    @Override
	public boolean isModeFixed() {
        return false;
    }
}

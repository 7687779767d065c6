/*
 * Holds one script for the scripting editor: engine id, text, server or client flag, and client
 * type. New instances default to a server event.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.designer.domino.scripting.model.IScriptingUnit;

public class EventsScriptingUnit implements IScriptingUnit {
	private String scriptEngineId;
	private String content;
	private boolean isServerEvent;
	private String clientType;
	
	public EventsScriptingUnit() {
		isServerEvent=true;
	}

	public String getScriptEngineId() {
		return scriptEngineId;
	}

	public void setScriptEngineId(String scriptEngineId) {
		this.scriptEngineId=scriptEngineId;
	}

	public String getScriptText() {
		return content;
	}

	public void setScriptText(String text) {
		this.content=text;
	}

	public boolean isServerEvent() {
		return isServerEvent;
	}

	public void setServerEvent(boolean serverEvent) {
		this.isServerEvent=serverEvent;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType=clientType;
	}

	/**
	 * Only "language" and "text" are stored. "document", "mode" and any other name are accepted
	 * and ignored, and getPart returns null for them.
	 */
	public void setPart(String partName, String value) {
		if(partName.equals("language")){
			this.scriptEngineId=value;
		}else if(partName.equals("document")){
		}else if(partName.equals("mode")){
		}else if(partName.equals("text")){
			this.content=value;
		}		
	}

	public String getPart(String partName) {
		if(partName.equals("language")){
			return this.scriptEngineId;
		}else if(partName.equals("document")){
		}else if(partName.equals("mode")){
		}else if(partName.equals("text")){
			return this.content;
		}
		return null;
	}

	/**
	 * The engine id is compared ignoring case; the client JavaScript id is returned as is, and any
	 * other id yields the server JavaScript id.
	 */
	public String[] acceptedLanguages() {
		if(getScriptEngineId().equalsIgnoreCase("com.ibm.designer.domino.scripting.javascript_client")){
			return new String[]{"com.ibm.designer.domino.scripting.javascript_client"};			
		}else{
			return new String[]{"com.ibm.designer.domino.scripting.javascript"};
		}
	}

	public void setModeFixed(boolean modeFixed) {
		// to override
	}
	
	public boolean isModeFixed() {
		return false; // to override
	}
	
	/**
	 * Same value as getScriptText.
	 */
	public String getExpression() {
		return content;
	}

}

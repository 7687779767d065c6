/*
 * Holds six strings that describe one composite application page: page id, desktop entry, replica
 * id, hash id, frameset and URL. Plain getters and setters read and write them, and toString joins
 * them into one bracketed line.
 */
package com.ibm.workplace.notes.cahandler;

public class CAInfo {

	private String desktopEntry;
	private String pageID;
	private String url;
	private String replicaID;
	private String hashID;
	private String frameSet;

	public String getDesktopEntry() {
		return desktopEntry;
	}
	public void setDesktopEntry(String desktopEntry) {
		this.desktopEntry = desktopEntry;
	}
	public String getPageID() {
		return pageID;
	}
	public void setPageID(String pageID) {
		this.pageID = pageID;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * The replicaID field is read and written only through getReplicataID and setReplicataID.
	 */
	public String getReplicataID() {
		return replicaID;
	}
	public void setReplicataID(String replicateID) {
		this.replicaID = replicateID;
	}	
	public String getHashID() {
		return hashID;
	}
	public void setHashID(String hashID) {
		this.hashID = hashID;
	}
	public String getFrameSet() {
		return frameSet;
	}
	public void setFrameSet(String frameSet) {
		this.frameSet = frameSet;
	}
	
	public String toString() {
		// Capacity 3 is only a starting size, and the buffer grows as the six parts are appended.
		// A null field prints as the word null, so the output looks like [p1,  null,  null, ...].
		StringBuffer buffer = new StringBuffer(3);
		buffer.append("[" + pageID);
		buffer.append(",  " + desktopEntry);
		buffer.append(",  " + replicaID);
		buffer.append(",  " + hashID);
		buffer.append(",  " + frameSet);
		buffer.append(",  " + url + "]");
		return buffer.toString();
	}
}

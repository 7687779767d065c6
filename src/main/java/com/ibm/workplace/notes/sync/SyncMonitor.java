package com.ibm.workplace.notes.sync;

import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Progress monitor that forwards beginTask, worked and done to Notes as XML messages posted on the
 * dispatcher's background thread; other callbacks do nothing.
 */
public class SyncMonitor implements IProgressMonitor {
    private static final int MONITOR_BEGINTASK = 1;
    private static final int MONITOR_WORKED =  2;
    private static final int MONITOR_DONE =    3;

    private static final int STATUSCODE_RECEIVED_DATA = 1;
    private static final int STATUSCODE_RECEIVED_DESIGN = 2;
    private static final int STATUSCODE_SENT_DATA = 3;
    private static final int STATUSCODE_SENT_DESIGN = 4;


    
    private String id;
    private boolean isCancelled;
    /**
     * Indexed directly by status code 1 to 4, so slot 0 is never used; sized
     * STATUSCODE_SENT_DESIGN + 1 = 5.
     */
    private int[] itemCount = new int[STATUSCODE_SENT_DESIGN + 1];

	public SyncMonitor(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#beginTask(java.lang.String, int)
	 */
	public void beginTask(String name, int total) {
       if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
            NotesWcLogger.get().finest("Sync for " + getId() + " starts, total is " +total);
        }    
		sendXml(MONITOR_BEGINTASK, "total" , total);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#done()
	 */
	public void done() {
		// NOP - Notes expects a status value, so the done(IStatus) is called instead.
	}
	
	/**
	 * Children of a multi-status carry a code and a message holding an item count; e.g. children
	 * (1,"3") and (1,"2") leave itemCount[1] at 5. A non-numeric message is skipped, and codes
	 * outside 1 to 4 are parsed but not counted.
	 */
	public void done(IStatus status) {
		if (status.isMultiStatus()) {
			IStatus[] statuses = status.getChildren();
			for (int i=0; i<statuses.length; i++) {
				IStatus childStatus = statuses[i];
				int statusCode = childStatus.getCode();
				try {
					int count = Integer.parseInt(childStatus.getMessage());
					if (statusCode>=STATUSCODE_RECEIVED_DATA 
							&& statusCode<=STATUSCODE_SENT_DESIGN) 
					itemCount[statusCode] += count;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	     if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
	            String log = "Sync for " + getId() + " done. ";
	            if (status.getMessage().length() > 0)
	         		   log += "Message is: " + status.getMessage();
	            NotesWcLogger.get().finest(log);
	        }
		// An empty message sends no status.message attribute at all rather than an empty one.
		if (status.getMessage().length() == 0) {
		    sendXml(MONITOR_DONE, null, null);
		} else {
			sendXml(MONITOR_DONE, "status.message" , status.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#internalWorked(double)
	 */
	public void internalWorked(double work) {
		// NOP
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#isCanceled()
	 */
	public boolean isCanceled() {
        // Logs "is canceled" on every call, whether or not the flag is set.
        if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
            NotesWcLogger.get().finest("Sync for " + getId() + " is canceled");
        }    
		return isCancelled;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#setCanceled(boolean)
	 */
	public void setCanceled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#setTaskName(java.lang.String)
	 */
	public void setTaskName(String name) {
		// NOP
	}

	public void subTask(String name) {
		// NOP
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#worked(int)
	 */
	public void worked(int delta) {
        if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
            NotesWcLogger.get().finest("Sync for " + getId() + " works, delta is " +delta);
        }    
		sendXml(MONITOR_WORKED, "delta" , delta);
	}

	/**
	 * Send a status back to Notes.
	 * Notes is expecting an XML interface between the client and server, so this method creates an XML
	 * and then sends it.  If only one attributeName and its associated value are passed it creates an XML with
	 * only one attribute.  Otherwise a null should be passed as the arguments to strip out any attributeName/Value pair.
	 * @param method ID of status methods provided in this class
	 * @param attribName Must be an XML friendly string
	 * @param attribValue The value associated with the attribName
	 */
	
	private void sendXml(int method, String attribName, Object attribValue) {
		
		StringBuffer xmlReq = new StringBuffer("<request>");
		xmlReq.append("<syncExtensionPointMonitor ");
		xmlReq.append("id=\"");
		xmlReq.append(getId());
		xmlReq.append("\" ");
		xmlReq.append("method=\"" + String.valueOf(method) + "\" ");
		
		if (attribName != null) {
			// Only the value is XML-encoded; the attribute name and id are written as given.
			xmlReq.append(attribName + "=\"" + XMLExporter.encodeXML(String.valueOf(attribValue)) + "\" ");
		}
		// Counts are reported only for an uncancelled sync, and only the data counts; design
		// counts are accumulated but never sent.
		if (MONITOR_DONE == method&&!this.isCanceled()) {
			xmlReq.append("status.received=\"" + itemCount[STATUSCODE_RECEIVED_DATA] +"\" ");
			xmlReq.append("status.sent=\"" + itemCount[STATUSCODE_SENT_DATA] +"\" ");
		}
		xmlReq.append(">");
		xmlReq.append("</syncExtensionPointMonitor></request>");
		NotesDispatcherService.getInstance().postMessageToBackgroundThread(xmlReq.toString());
	}
}

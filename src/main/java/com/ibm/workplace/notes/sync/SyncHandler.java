/*
 * Receives sync requests from Notes as IPC events, parses their XML with SyncReader, and starts or
 * stops jobs contributed through the notesSync extension point. A start creates the job, attaches
 * a SyncMonitor as a job property and stores the job under its id. A stop looks the job up and
 * cancels it. When a job ends, its listener drops it and passes its result to the monitor.
 */
package com.ibm.workplace.notes.sync;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.logging.Level;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class SyncHandler implements IpcListener {
	final String EXTENSION_ID = "com.ibm.notes.client.notesSync";
	final QualifiedName notesMonitor = new QualifiedName("com.ibm.notes.client", "notesMonitor");
	/**
	 * Jobs keyed by sync id, added on start and removed in the done listener, so a stop for a
	 * finished or unknown id finds nothing.
	 */
	Hashtable<String, Job> jobs = new Hashtable<String, Job>();
	JobChangeAdapter jobChangeListener;
	
	@Override
	public void handleEvent(IpcEvent event) {
		String id = "";
		Object data = event.data;
		SyncReader reader = null;
		
    	// Only events of type 146 carry sync requests; any other type returns at once.
    	switch(event.type) {
		case 146 :
			break;
		default:
			return;
		} // Switch
    		
    	if (data instanceof byte[]) {
            byte[] xmlMsg = (byte[])data;
            if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                NotesWcLogger.get().finest("XML For sync\n " +  xmlMsg);
            } 
            
            try {
                 // The reader is assigned before Parse, so a parse failure still reaches the
                 // request switch below with the id left empty.
                 reader = new SyncReader(new ByteArrayInputStream(xmlMsg));
                 reader.Parse();
                 
                 // For all requests must get the ID.
                 
                 id = reader.getId();
            } catch (ParserException e) {
            	if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
            		NotesWcLogger.get().finest("ParserException for XML of  sync " + e.getMessage());
            	}
            }
    	}
    	// Nothing to do without a readable request
    	if (reader == null) {
    		return;
    	}
    	switch(reader.getRequest()) {
		case SyncReader.SYNC_START:
			handleStart(id);
			break;
		default:
			// Any request other than start needs a job already registered under the id; otherwise
			// it is ignored.
			Job job = jobs.get(id);
			if (job != null) {
				SyncMonitor monitor = (SyncMonitor)job.getProperty(notesMonitor);
				handleDefault(reader.getRequest(), job, monitor);
			}
		} // Switch
	}
	
	public void handleStart(String id) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_ID);
		
		// Each contribution whose id attribute equals the requested id gets its own monitor and
		// job.
		for (int i = 0; i < elements.length; i +=1) {
			if (elements[i].getAttribute("id").equals(id)) {
				try {
					SyncMonitor monitor = new SyncMonitor(id);
					Job job = (Job) elements[i].createExecutableExtension("class");
			    	jobChangeListener = new JobChangeAdapter() {
			    		public void done(IJobChangeEvent event) { 
			     			Job job = event.getJob();
			     			SyncMonitor monitor = ((SyncMonitor)job.getProperty(notesMonitor));
			        		job.removeJobChangeListener(jobChangeListener);
			        		jobs.remove(monitor.getId());
			        		monitor.done(event.getResult());
			        	}
			    	};
			    	
			    	// Listener, monitor property and table entry are all set before schedule,
			    	// because the job may run and finish at once and the done listener reads the
			    	// monitor from the property.
			    	job.addJobChangeListener(jobChangeListener);
			    	job.setProperty(notesMonitor, monitor);
			    	// A system job is kept out of the user's progress views.
			    	job.setSystem(true);
			    	jobs.put(id, job);
			    	job.schedule();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void handleDefault(int iRequest, Job job, SyncMonitor monitor) {
		switch (iRequest) {
		case SyncReader.SYNC_STOP:
		         // The flag is what the job sees through isCanceled on the monitor; cancel then
		         // asks the Jobs framework to stop it.
		         monitor.setCanceled(true);
		         job.cancel();
		         break;
		} // switch
	}
}

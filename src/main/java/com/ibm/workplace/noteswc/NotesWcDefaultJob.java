/*
 * Base class for background system jobs that carry an optional data object. They report membership
 * in the shared NotesWcJobFamily object, so the job manager can find or cancel them as a group.
 */
package com.ibm.workplace.noteswc;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class NotesWcDefaultJob extends Job {
	Object _data;

	public NotesWcDefaultJob(String name) {
		super(name);
		setSystem(true);
	}

	public NotesWcDefaultJob(String name, Object data) {
		super(name);
		setSystem(true);
		_data = data;
	}

	protected IStatus run(IProgressMonitor monitor) {
		return null;
	}

	public boolean belongsTo(Object family) {
		// Matches only the single object that NotesWcJobFamily.getObject() returns.
		return family.equals(NotesWcJobFamily.getObject());
	}

	public void setData(Object data) {
		_data = data;
	}

	public Object getData() {
		return _data;
	}
}

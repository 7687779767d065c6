package com.ibm.commons.swt.viewers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * A content provider whose elements take time to fetch (from a server): the first request of an
 * input starts a background job (doWork) and answers with no elements; when the job is done the
 * viewer is refreshed and the fetched elements are answered.
 */
public abstract class AbstractDeferredContentProvider implements IStructuredContentProvider {

	/** What a job fetched: a lookup (its codes), an array, or one object. */
	public static class DeferredElements {
		private Object elements;

		public void setElements(Object elements) {
			this.elements = elements;
		}

		/**
		 * A lookup gives its codes in order, null gives no elements, and any other object is one
		 * element.
		 */
		Object[] toArray() {
			if (elements instanceof Object[]) {
				return (Object[]) elements;
			}
			if (elements instanceof com.ibm.commons.iloader.node.lookups.api.ILookup) {
				com.ibm.commons.iloader.node.lookups.api.ILookup l = (com.ibm.commons.iloader.node.lookups.api.ILookup) elements;
				Object[] codes = new Object[l.size()];
				for (int i = 0; i < codes.length; i++) {
					codes[i] = l.getCode(i);
				}
				return codes;
			}
			return elements != null ? new Object[] { elements } : new Object[0];
		}
	}

	/**
	 * Fetched elements per input, kept until dispose. The job threads and the UI thread share it,
	 * so it is only used under its own lock.
	 */
	private final Map<Object, DeferredElements> fetched = new HashMap<Object, DeferredElements>();
	private Viewer viewer;

	/** Fetches the elements of input (in a background job). */
	public abstract IStatus doWork(Object input, DeferredElements elements);

	/** The name of the job fetching the elements of input. */
	public abstract String getJobDisplayName(Object input);

	public Object[] getElements(final Object input) {
		synchronized (fetched) {
			// An input fetched before is answered from here, including the refresh that follows a
			// job.
			DeferredElements done = fetched.get(input);
			if (done != null) {
				return done.toArray();
			}
		}
		Job job = new Job(getJobDisplayName(input)) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				DeferredElements elements = new DeferredElements();
				IStatus status = doWork(input, elements);
				// A failed fetch stores nothing, so the next request for that input schedules a
				// new job.
				if (status.isOK()) {
					synchronized (fetched) {
						fetched.put(input, elements);
					}
					// Read once, since inputChanged may replace the viewer while the job runs.
					final Viewer v = viewer;
					if (v != null && v.getControl() != null && !v.getControl().isDisposed()) {
						Display display = v.getControl().getDisplay();
						// The refresh runs on the display's thread, which owns the control.
						display.asyncExec(() -> {
							// The control may have been disposed between scheduling and running.
							if (!v.getControl().isDisposed()) {
								if (v instanceof StructuredViewer) {
									((StructuredViewer) v).refresh();
								} else {
									v.refresh();
								}
							}
						});
					}
				}
				return status;
			}
		};
		job.schedule();
		// No elements until the job is done.
		return new Object[0];
	}

	public void dispose() {
		fetched.clear();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
	}
}

/*
 * Wraps an IStorage as an editor input, so the debug editor can open source that is not in the
 * workspace. Its name and tooltip come from the storage. Two inputs are equal when their storages
 * have the same full path, so an editor already showing that path matches a new input for it.
 */
package com.ibm.jscript.debugger.internal.editor;

import org.eclipse.core.resources.IStorage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Editor input of script source read from the debugged JVM (a RemoteFile), not from the workspace.
 */
public class RemoteFileEditorInput implements IStorageEditorInput {

	private final IStorage storage;

	public RemoteFileEditorInput(IStorage storage) {
		this.storage = storage;
	}

	public IStorage getStorage() {
		return storage;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return storage.getName();
	}

	/**
	 * With no persistable element, the input is not saved for the workbench to restore later.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return storage.getFullPath().toString();
	}

	/**
	 * Offers the input itself first, then the wrapped storage, and otherwise gives null.
	 */
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this)) {
			return adapter.cast(this);
		}
		return adapter.isInstance(storage) ? adapter.cast(storage) : null;
	}

	public boolean equals(Object o) {
		return o instanceof RemoteFileEditorInput && ((RemoteFileEditorInput) o).storage.getFullPath().equals(storage.getFullPath());
	}

	public int hashCode() {
		return storage.getFullPath().hashCode();
	}
}

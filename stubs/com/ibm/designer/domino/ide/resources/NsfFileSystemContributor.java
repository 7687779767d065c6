/* Stand-in for the designer's file-system choice in the workbench's project wizards (outside code, with NsfFileSystem). */
package com.ibm.designer.domino.ide.resources;

import java.io.File;
import java.net.URI;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ide.fileSystem.FileSystemContributor;

/**
 * Plain stand-in for the designer's choice of its file system where a project's location is chosen (the workbench's
 * project wizards): a location on it is the jnsf URI of a local folder (an application's folder in the local store).
 */
public class NsfFileSystemContributor extends FileSystemContributor {

	public URI browseFileSystem(String initialPath, Shell shell) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setFilterPath(initialPath);
		String path = dialog.open();
		return path == null ? null : getURI(path);
	}

	public URI getURI(String string) {
		URI uri = URI.create("jnsf:" + new File(string.startsWith("jnsf:") ? string.substring(5) : string).toURI().getRawPath()); //$NON-NLS-1$ //$NON-NLS-2$
		return uri;
	}
}

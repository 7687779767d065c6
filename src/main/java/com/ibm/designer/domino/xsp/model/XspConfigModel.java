/*
 * Loads and saves the .xsp-config file that sits beside the .xsp file open in an XFacesEditor. The
 * constructor first resolves that file and then parses it into a DOM document, so the parse always
 * sees the resolved file. After a successful parse the model registers itself with the editor
 * under the key "xsp-config". Saving serializes the document into memory and compares the bytes
 * with the file on disk, writing only when they differ, and then refreshes the file in the
 * workspace.
 */
package com.ibm.designer.domino.xsp.model;

import com.ibm.commons.swt.util.EclipseUtils;
import com.ibm.commons.util.io.ByteStreamCache;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.XFacesEditor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Document;

/**
 * Xsp Config model, managing the *.xsp-config file
 */
public class XspConfigModel implements IXspConfigModel {
	
	/**
	 * Null when the config file was not found or failed to parse, and then save returns without
	 * writing.
	 */
	private Document              	_document 			= null;
	
    private XFacesEditor       		_editor   			= null;
    private IFile		_xspConfigFile 				= null;
    
    /**
     * A null editor throws NullPointerException before any file work. An editor whose input is not
     * an .xsp file fails in getXspConfigPath.
     */
    public XspConfigModel(XFacesEditor editor)
    {
        this._editor = editor;
        if (_editor == null)
        {
            throw new NullPointerException();
        }
        setupXspConfigFile();
        initXspConfigDocument();
    }

    /**
     * The document element is what gets serialized. An XMLException is rethrown unchecked and
     * caught by the general handler in saveXspConfigContent.
     */
    protected void doSaveContent(OutputStream os, Document facesConfig) {
        try {
            DOMUtil.serialize(os, facesConfig.getDocumentElement(), false, true);

        } catch (XMLException e) {
            throw new RuntimeException(e);
        }

    }

	public Document getDocument() {

		 return _document;
	}

	/**
	 * Example: a location of "/ws/proj/XPages/home.xsp" loses its first segment, giving
	 * "proj/XPages/home.xsp", and then becomes "proj/XPages/home.xsp-config". Callers use only the
	 * last segment, "home.xsp-config".
	 */
	private IPath getXspConfigPath() {
		IPath xspConfigPath = null;
		IEditorInput input = _editor.getEditorInput();
		if (input instanceof FileEditorInput) {
			FileEditorInput fileInput = (FileEditorInput) input;
			IPath path = fileInput.getPath();
			String extension = path.getFileExtension();
			if (extension.equals("xsp")) {
				xspConfigPath = (IPath) path.clone();
				xspConfigPath = xspConfigPath.removeFirstSegments(1);
				xspConfigPath = xspConfigPath.removeFileExtension();
				xspConfigPath = xspConfigPath.addFileExtension("xsp-config");

			}
		}
		// Throws an assertion failure for any input that is not a FileEditorInput with the "xsp"
		// extension, so construction stops here in that case.
		Assert.isNotNull(xspConfigPath);

		return xspConfigPath;
	}

    /**
     * Does nothing when no config file was found. The model registers with the editor only when
     * parsing succeeds, and the stream is closed in every case.
     */
    private void initXspConfigDocument() {
        if (_xspConfigFile != null) {
            InputStream stream = null;
            try {
                stream = _xspConfigFile.getContents();
                try {
                    _document = DOMUtil.createDocument(stream);
                    /**
                     * add self to editor as a possible model
                     */
					EditorUtils.addModelToEditor(_editor,
							"xsp-config",
							(IXspConfigModel) this);
                } catch (XMLException e) {
                    e.printStackTrace();
                }

            } catch (CoreException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

    }

    /**
     * Null here means the file is absent or unreadable, and shouldSave treats that as a reason to
     * write. Passing true reads the contents even when the workspace is out of sync with disk.
     */
    private ByteStreamCache loadXspConfigContent() {
        if (_xspConfigFile.exists()) {
            try {
                InputStream is = _xspConfigFile.getContents(true);
                try {
                    ByteStreamCache content = new ByteStreamCache();
                    content.copyFrom(is);
                    return content;
                }
                finally {
                    is.close();
                }
            }
            catch (Exception e) {
                return null;
            }
        }
        
        return null;
    }

    /**
     * Perform some refreshing on IFile
     */
    private void refreshIFile(IProgressMonitor monitor) {
        // Rebuilds the config path from the project-relative path, for example "XPages/home.xsp"
        // becomes "XPages/home.xsp-config". It then refreshes only that one file so the workspace
        // matches what was written.
        IEditorInput input = _editor.getEditorInput();
        if (input instanceof FileEditorInput) {
            FileEditorInput fileInput = (FileEditorInput) input;
            IFile editorFile = fileInput.getFile();
            IProject project = editorFile.getProject();
            IPath path = editorFile.getProjectRelativePath();

            String extension = path.getFileExtension();
            if (extension.equals("xsp")) {
                IPath faces = (IPath) path.clone();
                IPath parent = faces.removeFileExtension();
                IPath xspConfig = parent.addFileExtension("xsp-config");
                IFile xspConfigFile = project.getFile(xspConfig);
                try {
                    xspConfigFile.refreshLocal(IResource.DEPTH_ZERO, monitor);
                } catch (CoreException e) {
                    e.printStackTrace();
                }

            }
        }

    }

	public void save(IProgressMonitor monitor) {
		saveXspConfigFile(monitor);
		
	}
    
    

    /**
     * The stream is closed before the comparison, so the cache holds the whole serialized output.
     * Every failure is printed and swallowed, so the caller cannot tell whether anything was
     * written.
     */
    private void saveXspConfigContent(IProgressMonitor monitor, Document document) {
        try {
            ByteStreamCache originalContent = loadXspConfigContent();
            ByteStreamCache content = new ByteStreamCache();
            OutputStream os = content.getOutputStream();
            try {
                doSaveContent(os, document);
            } finally {
                os.close();
            }

            if (shouldSave(originalContent, content)) {
                InputStream is = content.getInputStream();
                try {
                    IFile file = _xspConfigFile;
                    if (!file.exists()) {
                        // Creates the file if it vanished after loading; otherwise it makes the
                        // file writable and overwrites it with force on and without keeping local
                        // history.
                        file.create(is, true, monitor);
                    } else {
                        EclipseUtils.ensureWritable(file);
                        file.setContents(is, true, false, monitor);
                    }
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A non-null document implies the config file was resolved, so loadXspConfigContent can call
     * exists on it. The boolean result is not used by save.
     */
    private boolean saveXspConfigFile(IProgressMonitor monitor) {

        // No document loaded, nothing to save
        if (getDocument() == null) {
            return false;
        }

        // Save it
        saveXspConfigContent(monitor, getDocument());

        // Refresh the xsp-config file in the workspace
        refreshIFile(monitor);

        return true;
    }

    /**
     * If the parent has no member with that name, the file stays null and the model holds no
     * document.
     */
    private void setupXspConfigFile() {
    	
        IEditorInput input = _editor.getEditorInput();
        IPath path = getXspConfigPath();
        if (input instanceof FileEditorInput) {
            FileEditorInput fileInput = (FileEditorInput) input;
            IFile facesFile = fileInput.getFile();
            if (facesFile != null && facesFile.exists()) {
                IContainer parent = facesFile.getParent();

                this._xspConfigFile = (IFile) parent.findMember(path.lastSegment());

            }

        }
    }
    
    /**
     * @param original
     * @param content
     * @return false if the original content equals the new content
     */
    protected boolean shouldSave(ByteStreamCache original, ByteStreamCache content) {
        if (original != null && original.isEqual(content)) {
            return false;
        }

        return true;
    }

}

package com.ibm.xsp.registry;

import java.util.ArrayList;
import java.util.List;

import com.ibm.xsp.registry.ref.ReferenceUtil;

/**
 * A project of a registry: the library files (fragments) read from one place, such as one
 * application or one library bundle. The registry builds its libraries from its projects' files.
 */
public class FacesProjectImpl implements FacesProject {

    private final String _id;
    private final FacesSharableRegistry _registry;
    private final List<FacesLibraryFragment> _files = new ArrayList<FacesLibraryFragment>();

    public FacesProjectImpl(String id, FacesSharableRegistry registry) {
        _id = id;
        _registry = registry;
    }

    public String getId() {
        return _id;
    }

    public FacesRegistry getRegistry() {
        return _registry;
    }

    /** Adds a file; a file already registered under the same path is replaced. */
    public void register(FacesLibraryFragment file) {
        // Files are matched by path; a file with a null path matches none, so each such file is
        // added anew.
        FacesLibraryFragment old = getFile(file.getFilePath());
        if (old != null) {
            _files.remove(old);
        }
        _files.add(file);
    }

    /**
     * Removes the file by equals; true when it was in the list.
     */
    public boolean remove(FacesLibraryFragment file) {
        return _files.remove(file);
    }

    public FacesLibraryFragment getFile(String filePath) {
        for (FacesLibraryFragment f : _files) {
            if (f.getFilePath() != null && f.getFilePath().equals(filePath)) {
                return f;
            }
        }
        return null;
    }

    public List<FacesLibraryFragment> getFiles() {
        // The list comes through UnmodifiableUtil; files are changed with register and remove.
        return UnmodifiableUtil.list(_files);
    }

    public void refreshReferences() {
        // Each file's definitions find again what they refer to.
        ReferenceUtil.refreshReferences(_files);
    }

    @Override
    public String toString() {
        return "project " + _id;
    }
}

/*
 * Parses a multipart body eagerly in the constructor and serves the standard parameter methods
 * from the parsed items; a request that is not multipart leaves items null, and every parameter
 * method then delegates to the wrapped request. The parameter map is built once, on first access,
 * so setXSPCharset must be called before any parameter is read. Storing the files copies each
 * uploaded item to a new temporary file and records it, and cleanup later deletes those copies
 * together with the items' own storage.
 */
package com.ibm.xsp.http;

import com.ibm.xsp.http.fileupload.FileItemFactory;
import com.ibm.xsp.http.fileupload.FileUploadException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Wraps a posted request. A multipart body is read at once (its total size limited to the upload
 * maximum): its fields become request parameters, decoded with the page charset, and each file
 * field becomes an {@link IUploadedFile} in the parameter map under the field name, its files
 * written to the upload directory until {@link #cleanup()}. Other requests pass through.
 */
public class FileUploadRequestWrapper extends HttpServletRequestWrapper implements IUploadRequestWrapper {

    /**
     * Null when the request is not multipart; each parameter method tests this to choose between
     * the parsed items and the wrapped request.
     */
    private List<FileItem> items;
    private final File uploadDir;
    /**
     * Every file written by toUploadedFile is added here so cleanup can delete it.
     */
    private final List<File> serverFiles = new ArrayList<File>();
    private String charset;
    private boolean maxUploadExceeded;
    private Map<String, Object> parameters;

    public FileUploadRequestWrapper(HttpServletRequest request, String uploadDir, long maxUpload, FileItemFactory factory) throws FileUploadException {
        super(request);
        // With a null directory, File.createTempFile uses the system temporary directory.
        this.uploadDir = uploadDir != null ? new File(uploadDir) : null;
        if (ServletFileUpload.isMultipartContent(request)) {
            ServletFileUpload upload = new ServletFileUpload(factory);
            upload.setSizeMax(maxUpload);
            try {
                items = upload.parseRequest(request);
            } catch (FileUploadBase.SizeLimitExceededException ex) {
                maxUploadExceeded = true;
                throw new FileUploadException(ex.getMessage(), ex);
            } catch (org.apache.commons.fileupload.FileUploadException ex) {
                throw new FileUploadException(ex.getMessage(), ex);
            }
        }
    }

    public boolean isMaxUploadExceeded() {
        return maxUploadExceeded;
    }

    public void setXSPCharset(String charset) {
        this.charset = charset;
    }

    /** The value of a field: a String[] for form fields, an IUploadedFile for file fields. */
    public Object get(String name) {
        return getParameterMap().get(name);
    }

    @Override
    public Map getParameterMap() {
        if (items == null) {
            return super.getParameterMap();
        }
        // Built once and cached: a charset set after this point no longer affects the decoded
        // values.
        if (parameters == null) {
            parameters = readItems();
        }
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public String getParameter(String name) {
        if (items == null) {
            return super.getParameter(name);
        }
        Object v = getParameterMap().get(name);
        if (v instanceof String[]) {
            // A field sent several times yields its first value here; getParameterValues gives all
            // of them.
            return ((String[]) v)[0];
        }
        // A file field yields its client file name, and an absent name gives null.
        return v instanceof IUploadedFile ? ((IUploadedFile) v).getClientFileName() : null;
    }

    @Override
    public String[] getParameterValues(String name) {
        if (items == null) {
            return super.getParameterValues(name);
        }
        Object v = getParameterMap().get(name);
        if (v instanceof IUploadedFile) {
            return ((IUploadedFile) v).getClientFileNames();
        }
        // Null when the name is absent; for a form field, the values in the order they were
        // posted.
        return (String[]) v;
    }

    @Override
    public Enumeration getParameterNames() {
        if (items == null) {
            return super.getParameterNames();
        }
        return Collections.enumeration(getParameterMap().keySet());
    }

    /** Deletes the files of the upload. */
    public void cleanup() {
        // The list is cleared after deleting so a second cleanup does not try the same files
        // again.
        for (File f : serverFiles) {
            f.delete();
        }
        serverFiles.clear();
        if (items != null) {
            for (FileItem item : items) {
                item.delete();
            }
        }
    }

    private Map<String, Object> readItems() {
        Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
        Map<String, List<FileItem>> files = new LinkedHashMap<String, List<FileItem>>();
        for (FileItem item : items) {
            if (item.isFormField()) {
                String value;
                try {
                    // An unknown charset name falls back to the item's default decoding instead of
                    // failing the request.
                    value = charset != null ? item.getString(charset) : item.getString();
                } catch (UnsupportedEncodingException ex) {
                    value = item.getString();
                }
                List<String> l = fields.get(item.getFieldName());
                if (l == null) {
                    fields.put(item.getFieldName(), l = new ArrayList<String>());
                }
                l.add(value);
            } else if (item.getName() != null && item.getName().length() > 0) {
                List<FileItem> l = files.get(item.getFieldName());
                if (l == null) {
                    files.put(item.getFieldName(), l = new ArrayList<FileItem>());
                }
                l.add(item);
            }
        }
        // Form fields go in first, then file fields, so a name used by both ends up holding the
        // IUploadedFile.
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            result.put(e.getKey(), e.getValue().toArray(new String[e.getValue().size()]));
        }
        for (Map.Entry<String, List<FileItem>> e : files.entrySet()) {
            result.put(e.getKey(), toUploadedFile(e.getKey(), e.getValue()));
        }
        return result;
    }

    private UploadedFile toUploadedFile(String field, List<FileItem> list) {
        int n = list.size();
        String[] names = new String[n];
        File[] stored = new File[n];
        String[] types = new String[n];
        long[] sizes = new long[n];
        for (int i = 0; i < n; i++) {
            FileItem item = list.get(i);
            // browsers of some systems send the client path: keep the file name only
            String name = item.getName();
            // E.g. "C:\docs\a.txt": the last backslash is at 7, so the name becomes "a.txt"; with
            // no separator, max(-1, -1) + 1 = 0 keeps the whole name.
            names[i] = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            types[i] = item.getContentType();
            sizes[i] = item.getSize();
            try {
                if (uploadDir != null) {
                    // createTempFile requires the directory to exist, so it is created first.
                    uploadDir.mkdirs();
                }
                stored[i] = File.createTempFile("xspupload", ".tmp", uploadDir);
                item.write(stored[i]);
                serverFiles.add(stored[i]);
            } catch (Exception ex) {
                // Wrapped in an unchecked exception because getParameterMap cannot throw a checked
                // one; files stored earlier are already in serverFiles for cleanup.
                throw new IllegalStateException(new IOException("Cannot store the uploaded file " + names[i], ex));
            }
        }
        return new UploadedFile(field, names, stored, types, sizes);
    }
}

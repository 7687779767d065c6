package com.ibm.xsp.minifier;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.context.DojoLibrary;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loader of the runtime's own resources (service com.ibm.xsp.minifier.loader): a module of the Dojo library by its
 * dotted name ("dijit.form.Button" is dijit/form/Button.js), a style sheet by its path in the Dojo library or else in
 * the platform's global resources (a theme's "global/theme/webstandard/xsp.css").
 */
public class RuntimeResourceLoader extends ResourceLoader {

    @Override
    public DojoResource getDojoResource(String name, final DojoLibrary dojoLibrary) throws IOException {
        // "dijit.form.Button" becomes "dijit/form/Button.js".
        final String path = StringUtil.replace(name, '.', '/') + ".js"; //$NON-NLS-1$
        // Null when there is no Dojo library or it lacks the module.
        if (dojoLibrary == null || !dojoLibrary.exists(path)) {
            return null;
        }
        return new DojoResource(dojoLibrary, name) {
            // The encoding is not used; the library's stream is returned as it is.
            public InputStream getInputStream(String encoding) throws IOException {
                return dojoLibrary.getFileInputStream(path);
            }

            public String getDebugFileName(String encoding) throws IOException {
                return dojoLibrary.getDebugFileName(path);
            }
        };
    }

    @Override
    public CSSResource getCSSResource(final String name, final DojoLibrary dojoLibrary) throws IOException {
        final boolean inLibrary = dojoLibrary != null && dojoLibrary.exists(name);
        // Global resources are looked up by a path with a leading slash.
        final String global = "/" + name; //$NON-NLS-1$
        if (!inLibrary) {
            // The stream is opened only to test that the resource exists, and closed at once; the
            // resource's stream opens a fresh one.
            InputStream is = Platform.getInstance().getGlobalResource(global);
            StreamUtil.close(is);
            if (is == null) {
                return null;
            }
        }
        return new CSSResource(dojoLibrary, name) {
            public InputStream getInputStream(String encoding) throws IOException {
                // Where to read from is fixed when the resource is made, not on each read.
                return inLibrary ? dojoLibrary.getFileInputStream(name) : Platform.getInstance().getGlobalResource(global);
            }

            public String getDebugFileName(String encoding) throws IOException {
                return inLibrary ? dojoLibrary.getDebugFileName(name) : global;
            }
        };
    }
}

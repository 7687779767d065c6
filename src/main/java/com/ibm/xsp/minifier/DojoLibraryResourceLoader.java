package com.ibm.xsp.minifier;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.context.DojoLibrary;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loader of the files of a Dojo library (service com.ibm.xsp.minifier.loader): a module by its dotted name
 * ("dijit.form.Button" is dijit/form/Button.js) and a style sheet by its path in the library.
 */
public class DojoLibraryResourceLoader extends ResourceLoader {

    @Override
    public DojoResource getDojoResource(String name, final DojoLibrary dojoLibrary) throws IOException {
        final String path = StringUtil.replace(name, '.', '/') + ".js"; //$NON-NLS-1$
        if (dojoLibrary == null || !dojoLibrary.exists(path)) {
            return null;
        }
        return new DojoResource(dojoLibrary, name) {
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
        if (dojoLibrary == null || !dojoLibrary.exists(name)) {
            return null;
        }
        return new CSSResource(dojoLibrary, name) {
            public InputStream getInputStream(String encoding) throws IOException {
                return dojoLibrary.getFileInputStream(name);
            }

            public String getDebugFileName(String encoding) throws IOException {
                return dojoLibrary.getDebugFileName(name);
            }
        };
    }
}

package com.ibm.xsp.dojo;

import com.ibm.xsp.context.DojoLibrary;
import com.ibm.xsp.context.DojoLibraryFactory;
import com.ibm.xsp.core.Version;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for the runtime's Dojo toolkit plug-in: registers one default Dojo library whose files
 * are read from the class path folder "dojoroot/". The toolkit itself is not shipped, so its files
 * are absent unless they are put there; pages still name its scripts under /.ibmxspres/dojoroot. The
 * runtime's client script is there as the library's IBM layer (ibm/xsp/widget/layout/layers/xspClientDojo.js).
 */
public class ClassPathDojoLibraryFactory extends DojoLibraryFactory {

    private static final String URL_PREFIX = "/.ibmxspres/dojoroot";

    @Override
    public Collection<DojoLibrary> getLibraries() {
        return Collections.<DojoLibrary>singletonList(new ClassPathDojoLibrary("1.9.7"));
    }

    static class ClassPathDojoLibrary extends DojoLibrary {

        private final String versionTag;
        private final Version version;

        ClassPathDojoLibrary(String versionTag) {
            this.versionTag = versionTag;
            this.version = Version.parseVersion(versionTag);
        }

        @Override
        public boolean isDefaultLibrary() {
            return true;
        }

        @Override
        public boolean isDefaultIbmLibrary() {
            return false;
        }

        @Override
        public Version getVersion() {
            return version;
        }

        @Override
        public String getVersionTag() {
            return versionTag;
        }

        @Override
        public String getResourceUrl(String path, boolean debugMode) {
            return path;
        }

        private String toResourceName(String path) {
            String p = path.startsWith(URL_PREFIX) ? path.substring(URL_PREFIX.length()) : path;
            return "dojoroot/" + (p.startsWith("/") ? p.substring(1) : p); //$NON-NLS-1$
        }

        @Override
        public boolean exists(String path) {
            return getClass().getClassLoader().getResource(toResourceName(path)) != null;
        }

        @Override
        public InputStream getFileInputStream(String path) throws IOException {
            InputStream in = getClass().getClassLoader().getResourceAsStream(toResourceName(path));
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            return in;
        }

        @Override
        public boolean hasIbmModules() {
            return false;
        }

        @Override
        public boolean useIbmLayers() {
            return true;
        }
    }
}

package COM.ibm.JEmpower.applet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads a serialized applet ("object" parameter), resolving its classes through the applet's loader.
 */
class AppletObjectInputStream extends ObjectInputStream {

    private final AppletClassLoader loader;

    AppletObjectInputStream(InputStream in, AppletClassLoader loader) throws IOException {
        super(in);
        this.loader = loader;
    }

    /**
     * Classes named in the stream are found through the applet's loader, not the caller's; false
     * defers static initialization until first use.
     */
    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        return Class.forName(desc.getName(), false, loader);
    }
}

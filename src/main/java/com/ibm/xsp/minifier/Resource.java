package com.ibm.xsp.minifier;

import com.ibm.commons.util.FastStringBuffer;
import com.ibm.xsp.context.DojoLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a javascript layer. A layer is a single javascript file
 * hosting module definitions.
 */
public abstract class Resource {
    
    /**
     * Constant for the list of dependencies for packages with no dependencies.
     */
    final private static Resource[]        NO_DEPENDENCIES = new Resource[]{};

    // The layer name (ex. dojo, dojo.data)
    private String                         name;

    // The dojo library this layer is attached to
    private DojoLibrary                    dojoLibrary;

    // The list of dependencies for this file
    private Resource[]              		dependencies;
    
    /**
     * Both fields are kept as given; dependencies stay unset until findDependencies first runs.
     */
    public Resource(DojoLibrary dojoLibrary,String name) {
        this.name = name;
        this.dojoLibrary = dojoLibrary;
    }
    
    public DojoLibrary getDojoLibrary() {
    	return dojoLibrary;
    }
    public String toString() {
        return name; 
    }

    /**
     * Returns the resource name.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Find the list of dependencies.
     * @return an array of resources representing the dependencies.
     */
    public Resource[] findDependencies(ResourceFactory factory) throws IOException {
        // Dependencies are resolved once and then cached for the life of this object.
        if(dependencies==null) {
            // Set before resolving so a re-entrant call for this same resource, through
            // loadResource, returns the empty array instead of recursing forever.
            dependencies = NO_DEPENDENCIES;
            List<String> deps = calculateDirectDependencies();
            if(deps!=null && !deps.isEmpty()) {
                List<Resource> resDeps = new ArrayList<Resource>();
                for(String p: deps) {
                    Resource res = loadResource(factory, p);
                    // Names that loadResource cannot resolve are dropped without error.
                    if(res!=null) {
                        resDeps.add(res);
                    }
                }
                // If nothing resolved, the shared empty constant is returned, so callers must not
                // write into the result.
                if(!resDeps.isEmpty()) {
                    dependencies = resDeps.toArray(new Resource[resDeps.size()]);
                }
            }
        }
        return dependencies;
    }

    /**
     * Returns the input stream for the layer.
     * @return an input stream.
     */
    public abstract InputStream getInputStream(String encoding) throws IOException;

    /**
     * Returns the name of the debug file for this resource.
     * @return the name of the debug file for this resource.
     */
    public abstract String getDebugFileName(String encoding) throws IOException;

    /**
     * Returns the input stream for the minified layer.
     * @return an input stream.
     */
    public InputStream getMinifiedInputStream(String encoding) throws IOException {
        // By default the unminified stream is returned; subclasses override to supply a minified
        // one.
        return getInputStream(encoding);
    }

    /**
     * Load the resource associated with the given name. This method is called by the
     * findDependencies method to recursively load all dependencies.
     * <br>ex: a resource may hold a dependency on dojo.event whereas dojo.events are located
     * in a separate resource (dojo.events.js). The implementation is responsible for loading
     * this resource using the layer factory.  
     */
    protected abstract Resource loadResource(ResourceFactory factory, String name) throws IOException;

    /**
     * Returns the list of direct dependencies for this resource.  
     * @return list of resources or null if none.
     */
    protected abstract List<String> calculateDirectDependencies() throws IOException;

    /**
     * Returns the list of modules provided by this resource.  
     * @return list of module names or null if none.
     */
    protected abstract List<String> calculateProvidedList() throws IOException;

    /**
     * Byte buffer that grows by a fixed 32768 bytes whenever fewer than 4096 bytes are free.
     */
    protected static class ByteBuffer {
        private final static int       INITIAL_CAPACITY  = 32768;
        private final static int       RESIZE_THRESHOLD  = 4096;
        private final static int       RESIZE_CAPACITY   = 32768;
        
        protected byte[]        buffer  = new byte[INITIAL_CAPACITY];
        protected int           count;

        public ByteBuffer() {
        }
        
        public byte[] toBytes() {
            // Returns a copy trimmed to exactly count bytes.
            byte[] resize = new byte[count];
            System.arraycopy(buffer, 0, resize, 0, count);
            return resize;
        }
        
        public void read(InputStream is) throws IOException {
            // Each read replaces any earlier content; the array is never shrunk.
            count = 0;
            int len;
            while((len=is.read(buffer,count,buffer.length-count))>0) {
                count += len;
                // Keeps free space above zero so is.read is never asked for 0 bytes, which would
                // return 0 and end the loop early. Example: once count passes 28672, the array
                // grows from 32768 to 65536.
                ensureFree(RESIZE_THRESHOLD);
            }
        }
        
        public void ensureFree(int free) {
            if((buffer.length-count)<free) {
                byte[] newBuffer = new byte[buffer.length+RESIZE_CAPACITY];
                System.arraycopy(buffer, 0, newBuffer, 0, count);
                buffer = newBuffer;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    
    /**
     * Returns the stream as a string.
     */
    protected String toString(InputStream is, String encoding) throws IOException {
        // A null stream yields null rather than an empty string.
        if(is!=null) {
            FastStringBuffer buff = new FastStringBuffer();
            buff.append(new InputStreamReader(is,encoding));
            return buff.toString();
        }
        return null;
    }

    /**
     * Returns the stream as a string.
     */
    protected String toString(InputStream is) throws IOException {
        return toString(is,"UTF-8");
    }

}

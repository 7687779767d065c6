package com.ibm.xsp.minifier;

import com.ibm.commons.Platform;
import com.ibm.commons.util.DoubleMap;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.context.DojoLibrary;
import com.ibm.xsp.extsn.ResourceHandler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Custom processing for CSS files.
 * 
 * 
 */
public class CSSDependencyList extends DependencyList<CSSResource> {
    
    /**
     * Builds a list and fills it from an encoded URL produced by appendResourceUrl.
     */
    public static CSSDependencyList createFromUrl(ResourceFactory factory, String url, DojoLibrary dojoLibrary) {
        CSSDependencyList list = new CSSDependencyList(factory,dojoLibrary);
        list.readUrl(factory, url);
        return list;
    }

    private DojoLibrary dojoLibrary;
    
    public CSSDependencyList(ResourceFactory factory, DojoLibrary dojoLibrary) {
        super(factory);
        this.dojoLibrary = dojoLibrary;
    }
    
    public DojoLibrary getDojoLibrary() {
        return dojoLibrary;
    }

    @Override
    protected void writeMinifiedBegin(OutputStream out) throws IOException {
        out.write(CSSDependencyList.header);
    }
    
    final static byte[] header = "/* XPages Aggregated CSS */\n".getBytes();

    @Override
    protected void writeMinifiedResource(OutputStream out, Resource resource, int size) throws IOException {
        if (Constants.DEBUG) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("\n");
            buffer.append("/* CSS Resource: ");
            buffer.append(resource.getName());
            buffer.append("*/\n");
            out.write(buffer.toString().getBytes("UTF-8"));
        }
        super.writeMinifiedResource(out, resource, size);
        // A newline after each resource keeps the next one from starting on the previous file's
        // last line.
        out.write('\n');
    }

    @Override
    protected int skipInitialCharacters(byte[] source, int pos) throws IOException {
        // A leading C-style comment in each source file is skipped before writing.
        return skipCStyleComment(source, pos);
    }

    /**
     * Append the URL of a resource.
     * <p>
     * When no optimized name exists, the URL is a relative path which starts with '-', so that it knows that this URL must be transcoded
     * </p>
     */
    @Override
    public void appendResourceUrl(StringBuilder builder, Resource resource) {
        
        // Do we have a named optimized name
        if(appendOptimizedName(builder, resource.getName())) {
            return;
        }
        
        // No optimization, use direct name
        // Important: the '-' is reserved as the name of the encoding
        builder.append('-');
        builder.append(StringUtil.replace(resource.getName(), '/', '$'));
    }
    /**
     * Tries an exact alias first, then the longest registered directory prefix. For "a/b/c.css"
     * the candidates are "a/b/c.css", "a/b/" and "a/", in that order.
     */
    protected boolean appendOptimizedName(StringBuilder builder, String resourceName) {
        
        // Do we have a named optimized name
        DoubleMap namedMappings = getFactory().getCSSAliases();
        if(namedMappings!=null) {
            String id = (String)namedMappings.getIdByValue(resourceName);
            if(id!=null) {
                builder.append(id);
                return true;
            }
        }
        
        // Do we have some optimize path prefix
        DoubleMap prefixMappings = getFactory().getCSSPrefixes();
        if(prefixMappings!=null) {
            String s = resourceName;
            for(;;) {
                String id = (String)prefixMappings.getIdByValue(s);
                if(id!=null) {
                    builder.append(id);
                    // The prefix id is followed by the rest of the name, e.g. an id for "a/b/"
                    // plus "c.css".
                    builder.append(resourceName.substring(s.length()));
                    return true;
                }
                // Searching from length-2 skips the trailing '/' of the current prefix. A match at
                // index 0 stops the walk, so "/" alone is never tried.
                int p = s.lastIndexOf('/',s.length()-2);
                if(p<=0 || s.length()<=2) { // going back to the root means there's no match
                    return false;
                }
                s = s.substring(0,p+1);
            }
        }
        
        // No optimization
        return false;
    }
    
    /**
     * Read the resources for an URL.
     * @param factory
     * @param url
     */
    protected void readUrl(ResourceFactory factory, String url) {
        
        // The url names may be optimized names, so we need to load the ids
        DoubleMap aliases = getFactory().getCSSAliases();
        DoubleMap prefixes = getFactory().getCSSPrefixes();
        
        int psti = 0;
        int urlEndIndex = url.length();
        while(psti<urlEndIndex) {
            int pendi = url.indexOf('&',psti);
            // The last segment has no '&' and ends at the end of the url.
            if(pendi<0)pendi = urlEndIndex;

            // The encoded url is separated by & and each part is encoded
            String resourceId = pendi<0 ? url.substring(psti) : url.substring(psti,pendi);
            // Undoes the '/' to '$' replacement done by appendResourceUrl.
            resourceId = StringUtil.replace(resourceId, '$', '/');
            
            // Do we have a path?
            if(resourceId.charAt(0)=='-') {
                addResource(factory,resourceId.substring(1));
                psti = pendi+1;
                continue;
            }

            // Process named references
            if(aliases!=null && resourceId.charAt(0)=='@') {
                String resourceName = (String)aliases.getNameByKey(resourceId);
                if(resourceName!=null) {
                    addResource(factory,resourceName);
                    psti = pendi+1;
                    continue;
                }
            }
            
            // Process prefixes
            if(prefixes!=null) {
                String prefix;
                // A leading digit n means the prefix id is n+1 characters long, e.g. "3abcx.css"
                // has the prefix "3abc". Any other first character gives a one-character id.
                switch(resourceId.charAt(0)){
                    case '1': prefix = resourceId.substring(0,2); break;
                    case '2': prefix = resourceId.substring(0,3); break;
                    case '3': prefix = resourceId.substring(0,4); break;
                    case '4': prefix = resourceId.substring(0,5); break;
                    case '5': prefix = resourceId.substring(0,6); break;
                    case '6': prefix = resourceId.substring(0,7); break;
                    case '7': prefix = resourceId.substring(0,8); break;
                    case '8': prefix = resourceId.substring(0,9); break;
                    case '9': prefix = resourceId.substring(0,10); break;
                    default: prefix = resourceId.substring(0,1); break;
                }
                if(prefix!=null) {
                    String resourceName = (String)prefixes.getNameByKey(prefix);
                    if(resourceName!=null) {
                        // The full name is the prefix path followed by the rest of the segment.
                        addResource(factory,resourceName+resourceId.substring(prefix.length()));
                        psti = pendi+1;
                        continue;
                    }
                }
            }
            // Unknown! Maybe a design error
            Platform.getInstance().log(
                ResourceHandler.getLoggingString("warn.CSSDependencyList.Internalerrorunknownresourceid0"),
                new Object[]{resourceId});
            // An unresolved id is logged and skipped; the rest of the url is still read.
            psti = pendi+1;
        }
    }
    
    /**
     * A null resource is ignored. An IOException is logged rather than thrown, so one failing file
     * does not stop the list.
     */
    protected void addResource(ResourceFactory factory, String resourceName) {
        try {
            CSSResource resource = factory.getCSSResource(resourceName,dojoLibrary);
            if(resource!=null) {
                addResource(resource);
            }
        } catch(IOException ex) {
            Platform.getInstance().log(ex);
        }
    }
    
}

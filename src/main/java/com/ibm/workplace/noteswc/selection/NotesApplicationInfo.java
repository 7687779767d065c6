/*
 * Holds a label and URL string and adapts them into an IURIProvider, URI or URL, building a fresh
 * object on each getAdapter call. The view context and workbench part are only carried through
 * setters and getters and play no part in adaptation.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.rcp.ui.launcher.IURIProvider;
import com.ibm.workplace.noteswc.NotesViewContext;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;

public class  NotesApplicationInfo implements IAdaptable {
    
    private String _label;
    private String _url;
    private NotesViewContext _context;
    private IWorkbenchPart _part;
    
    public NotesApplicationInfo(String label, String url) {
        _label = label;
        _url = url;
    }
    
    public NotesViewContext getViewContext(){return _context;}
    public void setViewContext(NotesViewContext context){_context=context;}
    
    public IWorkbenchPart getWorkbenchPart() {return _part;}
    public void setWorkbenchPart(IWorkbenchPart part){_part=part;}
    
    public String getLabel(){return _label;}
    public String getUrl() {return _url;}
    
    /**
     * Matches by exact class equality, so any other class, including a subtype or supertype, gets
     * null.
     */
    public Object getAdapter(Class clazz) {
        
        if(clazz.equals(IURIProvider.class)){return buildURIProvider();}
        if(clazz.equals(URI.class)){return buildURI();}
        if(clazz.equals(URL.class)){return buildURL();}
        return null;
    }
    
    /**
     * Returns null for a null or unparsable URL; the URISyntaxException is dropped.
     */
    private URI buildURI(){
        URI uri = null;
        String s = getUrl();
        if(s!=null){
            try {
                uri = new URI(s);
            }catch (URISyntaxException e) {}
        }
        return uri;
    }
    private URL buildURL(){
        URL url= null;
        String s = getUrl();
        if(s!=null){
            try {
                url = new URL(s);
            }
            catch (MalformedURLException e) {}
        }
        return url;
    }
    /**
     * Returns null only when both label and URI are missing. For example, a label with an
     * unparsable URL still gives a provider titled by the label with a null URI. The image is
     * always null.
     */
    private IURIProvider buildURIProvider(){
        final String label = getLabel();
        final URI uri = buildURI();
        if(uri==null && label==null){return null;}
        return new IURIProvider() {
            public String getTitle(){return label;}
            public URI getURI(){return uri;}
            public ImageDescriptor getImageDescriptor(){return null;}
        };
    }
    
}

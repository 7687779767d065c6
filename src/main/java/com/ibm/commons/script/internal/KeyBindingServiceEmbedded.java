/*
 * Gives an editor embedded in a host part its own key binding service by wrapping the host's
 * service. Actions marked IHostActionMarker are sent to the host's service, and all other actions,
 * plus scopes, go to the wrapped child service. The static get method builds each wrapper,
 * splitting a nestable host service into host and child for the part's site. It caches the wrapper
 * in a static table keyed by editor part and then by site. A static part listener removes an
 * editor's entries when that part closes.
 */
package com.ibm.commons.script.internal;

import com.ibm.commons.script.editor.IHostActionMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * KeyBindingService implementation with separation context object and service to provide nested functionality in embedded editors
 *  
 */
public class KeyBindingServiceEmbedded implements IKeyBindingService,  IAdaptable {

    /**
     * Calls that are not routed to the host service (scopes, non-host actions) go to
     * this service, so it must be non-null when it is used.
     */
    private IKeyBindingService keyBindingService;
    /**
     * Every action registered through this wrapper, keyed by definition id; one id holds only the
     * latest action.
     */
    private HashMap actions=new HashMap();
    /**
     * Outer service, present only when a nested child was found for this wrapper's site; otherwise
     * null, and host-marked actions then go to keyBindingService.
     */
    private IKeyBindingService hostKeyBindingService;
    /**
     * Identity of this field against the caller's site is how the cache tells two wrappers under
     * one editor apart.
     */
    private IWorkbenchPartSite partSite;
    // editor part -> single service or list of services
    private static Hashtable keyBindingTable=new Hashtable();
    
    
    /**
     * Attached to the editor's page by get; closing a part discards its whole cache entry, so a
     * reopened part gets fresh wrappers.
     */
    private static IPartListener partListener=new IPartListener() {

        public void partActivated(IWorkbenchPart part) {
        }

        public void partBroughtToTop(IWorkbenchPart part) {
        }

        public void partClosed(IWorkbenchPart part) {
            if(keyBindingTable.get(part)!=null)
            {
                keyBindingTable.remove(part);
            }            
        }

        public void partDeactivated(IWorkbenchPart part) {
        }

        public void partOpened(IWorkbenchPart part) {
        }};
        
        
    
    private KeyBindingServiceEmbedded() {
    }
    
    private KeyBindingServiceEmbedded(IKeyBindingService service, IKeyBindingService hostService, IWorkbenchPartSite partSite) {
        super();
        this.keyBindingService=service;
        this.hostKeyBindingService=hostService;
        this.partSite=partSite;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        // Adapting to INestableKeyBindingService yields the outer service if it nests, else the
        // child if that nests, else null.
        if(adapter==INestableKeyBindingService.class) {
            if(hostKeyBindingService instanceof INestableKeyBindingService) {
                return (INestableKeyBindingService)hostKeyBindingService;
            }
            if(keyBindingService instanceof INestableKeyBindingService) {
                return (INestableKeyBindingService)keyBindingService;
            }
        }
        return null;
    }
    /* (non-Javadoc)
     * @see org.eclipse.ui.IKeyBindingService#getScopes()
     */
    public String[] getScopes() {
        return keyBindingService.getScopes();
    }
    /* (non-Javadoc)
     * @see org.eclipse.ui.IKeyBindingService#registerAction(org.eclipse.jface.action.IAction)
     */
    public void registerAction(IAction action) {
        // The map is updated before routing, so getRegisteredActions includes host-routed actions
        // too.
        actions.put(action.getActionDefinitionId(), action);
        // Only IHostActionMarker actions go to the host, and only when one exists; everything
        // else, save included, goes to the child service.
        if((action instanceof IHostActionMarker) && hostKeyBindingService!=null) {
            hostKeyBindingService.registerAction(action);
        } else {
            keyBindingService.registerAction(action);
        }
    }
    /* (non-Javadoc)
     * @see org.eclipse.ui.IKeyBindingService#setScopes(java.lang.String[])
     */
    public void setScopes(String[] scopes) {
        keyBindingService.setScopes(scopes);
    }

    
    
    /**
     * A fresh ArrayList built from the map's values, in HashMap order.
     */
    public List getRegisteredActions() {
        return new ArrayList(actions.values());
    }
    /* (non-Javadoc)
     * @see org.eclipse.ui.IKeyBindingService#unregisterAction(org.eclipse.jface.action.IAction)
     */
    public void unregisterAction(IAction action) {
        // Removes the map entry only when the id still maps to this exact action, so a newer
        // action registered under the same id survives.
        actions.remove(action.getActionDefinitionId(), action);
        // Mirrors registerAction's routing so that each action leaves the same service it joined.
        if((action instanceof IHostActionMarker) && hostKeyBindingService!=null) {
            hostKeyBindingService.unregisterAction(action);
        } else {
            keyBindingService.unregisterAction(action);
        }
    }    
    
    /**
     * Get the current editor associated with the Workbench Page
     * 
     * @return current editor or null if not found
     */
    public static IEditorPart getCurrentEditor() {
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            return page.getActiveEditor();
        }
        return null;
    }
    
    public static IWorkbenchPage getWorkbenchPage() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }
    
    /**
     * Finds or creates the wrapper for part. Without a given service it uses the part site's
     * service. It keys the cache by the active editor, falling back to part when that is an
     * editor. It gives null only when such an editor exists but no service does. With no editor at
     * all it still returns a new wrapper, which is never cached.
     */
    public static IKeyBindingService get(IWorkbenchPart part, IKeyBindingService keyBindingService) {
        if(keyBindingService==null) {
            keyBindingService = part.getSite().getKeyBindingService();
        }
        IEditorPart editorPart = getCurrentEditor();
        if (editorPart == null && part instanceof IEditorPart) {
            editorPart = (IEditorPart) part;
        }
        
        // No key binding service available for an existing editor
        if (keyBindingService == null && editorPart!=null)
            return null;
        //add part close listener
        if(editorPart!=null) {
            if(editorPart.getEditorSite()!=null && editorPart.getEditorSite().getPage()!=null) {
                editorPart.getEditorSite().getPage().addPartListener(partListener);
            }
        }
        
        // With no editor, nothing is looked up or cached for this part.
        IKeyBindingService result=editorPart!=null ? findKeyBindingService (editorPart, part.getSite()) : null;
        if(result==null) {
            IKeyBindingService hostKeyBindingService=null;
            // For a nestable service with a child for this site, the child is wrapped and the
            // outer service kept as host; otherwise the given service is wrapped alone.
            if(keyBindingService instanceof INestableKeyBindingService) {
                IKeyBindingService embedded=((INestableKeyBindingService)keyBindingService).getKeyBindingService(part.getSite());
                if(embedded!=null) {
                    hostKeyBindingService=keyBindingService;
                    keyBindingService=embedded;
                }
            }
            result=new KeyBindingServiceEmbedded(keyBindingService, hostKeyBindingService, part.getSite());
            // A null editorPart is ignored by addKeyBindingService.
            addKeyBindingService(editorPart, result);   
        }
        return result;
    }
    
    /**
     * Holds one wrapper per editor until a second one arrives; the entry then becomes an ArrayList
     * of both, and later wrappers are appended.
     */
    private static void addKeyBindingService(IEditorPart editorPart, IKeyBindingService result) {
        if(editorPart==null) {
            return;
        }
        Object obj=keyBindingTable.get(editorPart);
        if(obj==null) {
            keyBindingTable.put(editorPart, result);
        } else {
            List list=null;
            if(obj instanceof KeyBindingServiceEmbedded) {
                list=new ArrayList();
                list.add(obj);
                keyBindingTable.put(editorPart, list);
                
            } else {
                list= (List)obj;
            }
            list.add(result);
        }
    }
    
    /**
     * Matches by site identity: a single cached wrapper for another site gives null, which makes
     * get create a second wrapper and turn the entry into a list.
     */
    private static IKeyBindingService findKeyBindingService (IEditorPart editorPart, IWorkbenchPartSite partSite2) {
        Object obj=keyBindingTable.get(editorPart);
        if(obj instanceof KeyBindingServiceEmbedded) {
            KeyBindingServiceEmbedded result=(KeyBindingServiceEmbedded)obj;
            if(result.partSite!=partSite2) {
                return null;
            }
            return result;
        } 
        if(obj instanceof List) {
            List list=(List)obj;
            for(int i=0; i<list.size(); i++) {
                KeyBindingServiceEmbedded result=(KeyBindingServiceEmbedded)list.get(i);
                if(result.partSite==partSite2) {
                    return result;
                }
            }
        }
        return null;
    }
}

package com.ibm.jscript.editor.internal;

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
 * An IKeyBindingService instance for use in nested editor situations.
 * <p>
 * This keybinding service provides a means to register actions with this
 * service, of which all registered actions can be retrieved.
 * </p>
 *
 */
public class KeyBindingServiceEmbedded implements IKeyBindingService,	IAdaptable
{

	private IKeyBindingService keyBindingService;
	private HashMap actions = new HashMap();
	private IKeyBindingService hostKeyBindingService;
	private IWorkbenchPartSite partSite;
	/**
	 * Shared across all instances; each editor maps to one service or, once there are two or more,
	 * to a List of services.
	 */
	private static Hashtable keyBindingTable = new Hashtable();
	private static IPartListener partListener = new IPartListener() {
		public void partActivated(IWorkbenchPart part) {
		
		}
		public void partBroughtToTop(IWorkbenchPart part) {
		
		}
		public void partClosed(IWorkbenchPart part) {
			// Entries are dropped when their editor closes, so the table does not keep closed
			// editors alive.
			if(keyBindingTable.get(part) != null){
				keyBindingTable.remove(part);			
			}	
		}
		public void partDeactivated(IWorkbenchPart part) {
		
		}
		public void partOpened(IWorkbenchPart part) {
		
		}
	};
	
	/**
	 * Hide constructor
	 */
	private KeyBindingServiceEmbedded() {
		//Does nothing
	}
	
	/**
	 * Creates a KeyBindingServiceEmbedded instance using the given object as the key binding service to delegate to.
	 * 
	 * @param keyBindingService the key binding service to delegate to, but if hostKeyBindingService is not null, it
	 * represents the nested key binding service. If hostKeyBindingService is not null, the original one is given as some other
	 * object that implements IKeyBindingService and INestableKeyBindingService. 
	 * @param hostKeyBindingService the key binding service for the host, or nested hosts
	 * @param partSite the site of the part this service belongs to
	 */
	private KeyBindingServiceEmbedded(IKeyBindingService keyBindingService, IKeyBindingService hostKeyBindingService, IWorkbenchPartSite partSite) {
		this.keyBindingService = keyBindingService;
		this.hostKeyBindingService = hostKeyBindingService;
		this.partSite = partSite;
	}

	/**
	 * Adapt to INestableKeyBindingService if our hostKeyBindingService is also adaptable to this interface. This allows nested
	 * IKeyBindingServices.
	 * 
	 * @param adapter
	 *            the adapter to request
	 * @return the adapter instance, or <code>null</code> if no adapter available of the given type
	 */
	public Object getAdapter(Class adapter) {
		// The host service is preferred over the delegate when both are nestable.
		if (adapter == INestableKeyBindingService.class) {
			if (hostKeyBindingService instanceof INestableKeyBindingService)
				return (INestableKeyBindingService) hostKeyBindingService;
			if (keyBindingService instanceof INestableKeyBindingService)
				return (INestableKeyBindingService) keyBindingService;
		}
		return null;
	}

	/**
	 * Returns the current scope set under which action definition ids are
	 * resolved.
	 * 
	 */
	public String[] getScopes() {
		return keyBindingService.getScopes();
	}

	/**
	 * Registers an action handler within the context of this service.
	 * <p>
	 * An action registered for the same action definition id as another
	 * registered action replaces it in the list of registered actions.
	 * </p>
	 * 
	 * @param action
	 *            the action to register
	 */
	public void registerAction(IAction action) {
		// Keyed by action definition id, so a second action with the same id replaces the first in
		// getRegisteredActions.
		actions.put(action.getActionDefinitionId(), action);
		keyBindingService.registerAction(action);
	}

	public void setScopes(String[] scopes) {
		keyBindingService.setScopes(scopes);		
	}

	public List getRegisteredActions() {
		return new ArrayList(actions.values());
	}

	/**
	 * Unregisters an action handler within the context of this service.
	 * <p>
	 * The action is <em>not</em> disposed.
	 * </p>
	 * 
	 */
	public void unregisterAction(IAction action) {
		// Removes by value, so every mapping to this action goes, whatever id it was stored under.
		actions.values().remove(action);
		keyBindingService.unregisterAction(action);
	}

	public static IEditorPart getCurrentEditor() {
		IWorkbenchPage page = getWorkbenchPage();
		if (page != null)
			return page.getActiveEditor();
		return null;
	}

	public static IWorkbenchPage getWorkbenchPage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
	
	/**
	 * Returns the embedded IKeyBindingService for the given part, creating it if needed. Returns <code>null</code>
	 * if no key binding service is available while an editor is present.
	 * 
	 * @param part instance of IWorkbenchPart
	 * @param delegate the key binding service to delegate to, or <code>null</code> to use the part's one
	 * @return an instance of IKeyBindingService or <code>null</code>.
	 */
	public static IKeyBindingService get(IWorkbenchPart part, IKeyBindingService delegate) {
		IKeyBindingService embeddedKeyBindingService = delegate;
		if (embeddedKeyBindingService == null) {
			embeddedKeyBindingService = part.getSite().getKeyBindingService();
		}
		IEditorPart currentEditor = getCurrentEditor();
		// fall back to the given part when there is no active editor
		if (currentEditor == null && part instanceof IEditorPart)
			currentEditor = (IEditorPart) part;
		// embeddedKeyBindingService could be null, so preflight against it here
		if (embeddedKeyBindingService == null && currentEditor != null)
			return null;
		if( currentEditor != null && currentEditor.getEditorSite() != null && currentEditor.getEditorSite().getPage() != null )
			currentEditor.getEditorSite().getPage().addPartListener(partListener);

		// Lookup is by editor and then by identical site object, so each site within one editor
		// gets one wrapper.
		IKeyBindingService service = currentEditor != null ? findKeyBindingService(currentEditor, part.getSite()) : null;
		if (service == null) {
			IKeyBindingService hostKeyBindingService = null;
			if (embeddedKeyBindingService instanceof INestableKeyBindingService) {
				// A nested service for the part's site becomes the delegate, and the original
				// becomes the host that getAdapter exposes.
				IKeyBindingService nestedService = ((INestableKeyBindingService) embeddedKeyBindingService).getKeyBindingService(part.getSite());
				if (nestedService != null) {
					// If we get a nested service, we put our original service as
					// the host KB service
					hostKeyBindingService = embeddedKeyBindingService;
					embeddedKeyBindingService = nestedService;
				}
			}
			service = new KeyBindingServiceEmbedded(embeddedKeyBindingService, hostKeyBindingService, part.getSite());
			if (currentEditor != null)
				addKeyBindingService(currentEditor, service);
		}
		return service;
	}

	private static void addKeyBindingService(IEditorPart editor, IKeyBindingService service) {
		// Called only with a current editor, as Hashtable rejects null keys.
		Object vals = keyBindingTable.get(editor);
		if (vals == null)
			keyBindingTable.put(editor, service);
		else {
			List services = null;
			// A single wrapper is turned into a list on the second entry for the same editor.
			if (vals instanceof KeyBindingServiceEmbedded) {
				services = new ArrayList();
				services.add(vals);
				keyBindingTable.put(editor, services); 
			}
			else
				services = (List)vals;
			services.add(service);
		}
	}
	
	private static IKeyBindingService findKeyBindingService(IEditorPart editor, IWorkbenchPartSite site) {
		Object vals = keyBindingTable.get(editor);
		if (vals instanceof KeyBindingServiceEmbedded) {
			KeyBindingServiceEmbedded service = (KeyBindingServiceEmbedded)vals;
			if (service.partSite == site)
				return service;
		}
		else if (vals instanceof List) {
			List services = (List)vals;
			for (int i = 0; i < services.size(); i++) {
				KeyBindingServiceEmbedded temp = (KeyBindingServiceEmbedded)services.get(i);
				if (temp.partSite == site)
					return temp;
			}
		}
		return null;
	}
	
}

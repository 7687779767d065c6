/*
 * Builds an in-memory catalogue of workbench action sets and of the parts they are associated
 * with, read once at construction from the workbench plug-in's actionSets and
 * actionSetPartAssociations extension points. Descriptors are kept in load order, while part
 * associations are stored as id lists and resolved into descriptors only when getActionSetsFor
 * asks, with the result cached per part. In standalone mode the constructor also registers a
 * registry change listener. It gathers the tracked descriptors of changed action set extensions
 * into a shared pending set and, guarded by the updatingActions flag, pushes them into a workbench
 * window's action presentation and menu bar on the display thread.
 */
package com.ibm.collaboration.realtime.ui.internal.registry;

import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.dynamichelpers.IExtensionTracker;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.registry.ActionSetDescriptor;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;

/**
 * Action set registry that reads action sets and action set part associations
 * directly from the extension registry. When running standalone, it also listens
 * for registry changes and refreshes the action sets of the active window.
 */

public class WorkbenchFreeActionSetRegistry {

	/**
	 * Holds no state; its instances serve only as the objects registered with an extension tracker
	 * for each part association.
	 */
	private class ActionSetPartAssociation
	{
		@Deprecated
		public ActionSetPartAssociation(String partId, String actionSetId) {	}

	}

	/**
	 * Descriptors in the order they were read; findActionSet returns the first with a matching id,
	 * so an earlier duplicate id hides later ones.
	 */
	private final ArrayList<ActionSetDescriptor> children = new ArrayList<ActionSetDescriptor>();
	/**
	 * Part id to the action set ids declared for it, in declaration order; an id can appear twice
	 * because addAssociation appends without checking.
	 */
	private final Map<String, ArrayList<String>> mapPartToActionSetIds = new HashMap<String, ArrayList<String>>();
	/**
	 * Cache of resolved descriptors per part, filled by getActionSetsFor and emptied after
	 * associations are read.
	 */
	private final Map<String, ArrayList<IActionSetDescriptor>> mapPartToActionSets = new HashMap<String, ArrayList<IActionSetDescriptor>>();

	private static final Logger logger = Logger.getLogger(WorkbenchFreeActionSetRegistry.class.getName());

	private static final String ACTION_SETS = "actionSets";
	private static final String ACTION_SET = "actionSet";

	/**
	 * Descriptors waiting to be applied to the window, synchronized because registry events and
	 * display runnables can reach it from different threads. The shown code only adds to it, so
	 * each refresh applies every descriptor gathered so far.
	 */
	private final Set<IActionSetDescriptor> actionsToUpdate = Collections.synchronizedSet(new HashSet<IActionSetDescriptor>());
	/**
	 * Set when a refresh is scheduled and reset by the display runnables; while it is set, new
	 * events only add to actionsToUpdate.
	 */
	private boolean updatingActions = false;

	public WorkbenchFreeActionSetRegistry() {

		// Outside standalone mode no listener is registered and the registry is read only once.
		if (WorkbenchAdapter.isStandalone()) {
			IExtensionRegistry registry = RegistryFactory.getRegistry();
			registry.addRegistryChangeListener(new IRegistryChangeListener() {
				public void registryChanged(IRegistryChangeEvent event) {
					IExtensionDelta[] deltas = event.getExtensionDeltas();
					ArrayList<IActionSetDescriptor> actionsToUpdateUnCasted = new ArrayList<IActionSetDescriptor>();
					//if null skip this completely
					if(deltas != null){
						for (int i = 0; i < deltas.length; i++) {
							// Only deltas on the actionSets point count; descriptors of the
							// changed extension are looked up through the workbench extension
							// tracker rather than re-parsed.
							if (ACTION_SETS.equals(deltas[i].getExtensionPoint().getSimpleIdentifier())) {
								IExtensionTracker tracker = PlatformUI.getWorkbench().getExtensionTracker();
								Object[] objects = tracker.getObjects(deltas[i].getExtension());
								for (int j = 0; j < objects.length; j++){
									if (objects[j] instanceof IActionSetDescriptor) {
										actionsToUpdateUnCasted.add((IActionSetDescriptor)objects[j]);
									}
								}
								//can terminate the method if list is empty
								if(actionsToUpdateUnCasted.isEmpty()){
									// The check runs after each matching delta over the list built
									// so far, so it ends the event only while no descriptor has
									// been found yet.
									return;
								}
							}
						}
					}
					if(!updatingActions){
						updatingActions = true;
						actionsToUpdate.addAll(actionsToUpdateUnCasted);
						// Snapshot of the whole pending set, so descriptors queued by earlier
						// events are applied as well.
						final IActionSetDescriptor[] actionsToUpdateCasted = actionsToUpdate.toArray(new IActionSetDescriptor[actionsToUpdate.size()]);
						@SuppressWarnings("restriction")
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						// Fall back to the first window when none is active.
						if(window == null){
							window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
						}

						if(window != null){

							// The internal window and page types are needed to reach
							// getActionPresentation, getMenuBarManager and the page's action sets.
							final WorkbenchWindow ww = (WorkbenchWindow)window;
							@SuppressWarnings("restriction")
							final WorkbenchPage currentPage = (WorkbenchPage)window.getActivePage();


							// Each later part activation re-reads the pending set, which lets
							// descriptors queued while a refresh was pending still reach the
							// window.
							window.getActivePage().addPartListener(new IPartListener() {
								@Override
								public void partActivated(IWorkbenchPart part) {
									if(actionsToUpdate != null){
										IActionSetDescriptor[] cachedActionSets = actionsToUpdate.toArray(new IActionSetDescriptor[actionsToUpdate.size()]);
										@SuppressWarnings("restriction")
										final IActionSetDescriptor[] finalArray = currentPage.getActionSets();
										// Replace the page's action sets with the updated descriptors of the same id.
										for(int i = 0; i < finalArray.length; i++){
											for(int j = 0; j < cachedActionSets.length; j++){
												// Example: the page holds sets with ids a and b and
												// the cache holds a descriptor with id b; only b's
												// slot is replaced and a stays as it was.
												if(finalArray[i].getId().equals(cachedActionSets[j].getId())){
													finalArray[i] = cachedActionSets[j];
												}
											}
										}

										// Presentation and menu changes run through
										// Display.asyncExec because registry events may arrive off
										// the display thread; the flag is cleared only inside the
										// runnable, so events keep queuing until the menu bar is
										// updated.
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												ww.getActionPresentation().setActionSets(finalArray);
												ww.getMenuBarManager().update(false);
												updatingActions = false;
											}
										});
									}

								}
								@Override
								public void partBroughtToTop(IWorkbenchPart part) {}
								@Override
								public void partClosed(IWorkbenchPart part) {}
								@Override
								public void partDeactivated(IWorkbenchPart part) {}
								@Override
								public void partOpened(IWorkbenchPart part) {}
							});

							@SuppressWarnings("restriction")
							IActionSetDescriptor[] actionsinPageUnWrapped = currentPage.getActionSets();
							// Immediate refresh of the current page's sets from the snapshot,
							// without waiting for a part activation.
							for ( int i = 0; i < actionsinPageUnWrapped.length; i++) {
								// Replace the page's action sets with the updated descriptors of the same id.
								for ( int j = 0; j < actionsToUpdateCasted.length; j++) {
									if (actionsinPageUnWrapped[i].getId()
										.equals(actionsToUpdateCasted[j].getId())) {
										actionsinPageUnWrapped[i] = actionsToUpdateCasted[j];
									}
								}
							}
							final IActionSetDescriptor[] pageActionSets = actionsinPageUnWrapped;
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									// Clears the presentation's current sets, installs the merged
									// array, then updates the menu bar without forcing.
									ww.getActionPresentation().clearActionSets();

									ww.getActionPresentation().
										setActionSets(pageActionSets);
									ww.getMenuBarManager().update(false);
									updatingActions = false;
								}
							});
						}
					}
					else {
						// A refresh is already scheduled, and its snapshot was taken earlier, so
						// these descriptors wait for a later event or the next part activation.
						actionsToUpdate.addAll(actionsToUpdateUnCasted);
						return;
					}
				}
			});
		}

		// Runs in both modes, after the listener is registered.
		readFromRegistry();
	}

	private IExtensionPoint getActionSetPartAssociationExtensionPoint() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		return registry.getExtensionPoint(WorkbenchPlugin.PI_WORKBENCH, "actionSetPartAssociations");
	}

	private IExtensionPoint getActionSetExtensionPoint() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		return registry.getExtensionPoint(WorkbenchPlugin.PI_WORKBENCH, ACTION_SETS);
	}

	/**
	 * Appends without checking for an existing id.
	 */
	private void addActionSet(ActionSetDescriptor descriptor) {
		children.add(descriptor);
	}

	/**
	 * Always returns a new object, so callers receive a non-null association.
	 */
	private Object addAssociation(String actionSetId,
			String partId) {
		ArrayList<String> actionSetIds = mapPartToActionSetIds.get(partId);
		if (actionSetIds == null) {
			actionSetIds = new ArrayList<String>();
			mapPartToActionSetIds.put(partId, actionSetIds);
		}

		actionSetIds.add(actionSetId);

		return new ActionSetPartAssociation(partId,
				actionSetId);
	}

	/**
	 * Linear scan in load order; returns null when no descriptor has the id.
	 */
	public IActionSetDescriptor findActionSet(String id) {
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			IActionSetDescriptor desc = (IActionSetDescriptor) iter.next();
			if (desc.getId().equals(id)) {
				return desc;
			}
		}
		return null;
	}

	public IActionSetDescriptor[] getActionSets() {
		return children.toArray(new IActionSetDescriptor[children.size()]);
	}

	/**
	 * Example: a part has ids x and y but only x was loaded; the call logs y, returns [x] and
	 * caches [x] for later calls.
	 */
	public IActionSetDescriptor[] getActionSetsFor(String pluginId) {
		ArrayList<IActionSetDescriptor> actionSets = mapPartToActionSets
				.get(pluginId);
		if (actionSets != null) {
			return actionSets.toArray(new IActionSetDescriptor[actionSets
					.size()]);
		}

		ArrayList<String> workingActionSets = this.mapPartToActionSetIds
				.get(pluginId);

		if (workingActionSets == null) {
			// A part with no associations gets an empty array that is not cached, so each call
			// looks again.
			return new IActionSetDescriptor[0];
		}

		ArrayList<IActionSetDescriptor> setActionSets = new ArrayList<IActionSetDescriptor>(
				workingActionSets.size());
		for (String actionSetId : workingActionSets) {

			IActionSetDescriptor actionSetDesc = this
					.findActionSet(actionSetId);

			// An unknown id is logged at INFO and skipped instead of failing the lookup.
			if (actionSetDesc != null) {
				setActionSets.add(actionSetDesc);
			} else {
			  if (logger.isLoggable(Level.INFO)) {
			    logger.log(Level.INFO, "Unable to associate action set with part: " + pluginId + ". Action set " + actionSetId + " not found."); //$NON-NLS-1$
			  }// end if(INFO)
			}// end else
		}

		// Cached even when some ids were missing; the cache is emptied only when associations are
		// read again.
		mapPartToActionSets.put(pluginId, setActionSets);
		return setActionSets
				.toArray(new IActionSetDescriptor[setActionSets.size()]);
	}

	/**
	 * Passes a null tracker, so nothing is registered during the initial read.
	 */
	private void readFromRegistry() {
		//First parse core action sets
		IExtensionPoint extensionPoint = getActionSetExtensionPoint();
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			addActionSets(null, extensions[i]);
		}

		//Parse action set part associations second
		extensionPoint = getActionSetPartAssociationExtensionPoint();
		extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			addActionSetPartAssociations(null, extensions[i]);
		}
	}

	private void addActionSetPartAssociations(IExtensionTracker tracker,
			IExtension extension) {
		IConfigurationElement[] tempElements = extension
				.getConfigurationElements();
		for (int i = 0; i < tempElements.length; i++) {
			IConfigurationElement element = tempElements[i];
			// Elements with other names are skipped without a log entry.
			if (element.getName().equals("actionSetPartAssociation")) {
				if (WorkbenchAdapter.isStandalone()) {
					// The standalone adjustment runs before targetID and the part children are
					// read.
					ActionSetAdapter.getInstance().fixupActionSetPartAssociations(element);
				}
				String actionSetId = element.getAttribute("targetID");
				IConfigurationElement[] parts = element.getChildren();
				for (int j = 0; j < parts.length; j++) {
					IConfigurationElement part = parts[j];
					if (part.getName().equals("part")) {
						String id = part.getAttribute("id");
						// Part entries without an id are skipped.
						if (id != null) {
							Object association = addAssociation(actionSetId, id);
							if (association != null && tracker != null) {
								// A strong reference keeps the association object tied to its
								// extension in the tracker.
								tracker.registerObject(extension, association,
										IExtensionTracker.REF_STRONG);
							}
						}
					} // end if the name matches part
					else {
						if (logger.isLoggable(Level.INFO)) {
							logger.log(Level.INFO, "Unable to process element: " + part.getName() + " in action set part associations extension: " + extension.getUniqueIdentifier()); //$NON-NLS-1$ //$NON-NLS-2$
						}// end if(INFO)
					}// end else (invalid name)
				}
			}
		}
		// Drops resolved lists built before these associations were added, so the next
		// getActionSetsFor call resolves them again.
		this.mapPartToActionSets.clear();
	}

	private void addActionSets(IExtensionTracker tracker,	IExtension extension) {
		IConfigurationElement[] tempElements = extension
				.getConfigurationElements();
		for (int i = 0; i < tempElements.length; i++) {
			IConfigurationElement element = tempElements[i];
			if (element.getName().equals(ACTION_SET)) {
				try {
					// A CoreException from the descriptor constructor skips only this element;
					// later elements are still processed.
					ActionSetDescriptor descriptor = new ActionSetDescriptor(element);
					if (WorkbenchAdapter.isStandalone()) {
						// Paths are adjusted before the descriptor is stored or registered, so
						// both see the adjusted descriptor.
						ActionSetAdapter.getInstance().fixupActionSetPaths(descriptor);
					}//end if running free
					addActionSet(descriptor);
					if (tracker != null) {
						// A weak reference, so the tracker alone does not keep the descriptor
						// alive.
						tracker.registerObject(extension, descriptor,
								IExtensionTracker.REF_WEAK);
					}
				} catch (CoreException e) {
					WorkbenchPlugin
							.log(
									"Unable to create action set descriptor.", e.getStatus()); //$NON-NLS-1$
				}
			}
		}
	}
}

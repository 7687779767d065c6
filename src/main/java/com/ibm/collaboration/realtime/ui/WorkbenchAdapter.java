package com.ibm.collaboration.realtime.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.eclipse.ui.internal.registry.PreferencePageRegistryReader;
import org.eclipse.ui.themes.ITheme;

/**
 * The client's access to the workbench: runs it, closes it, gives its theme and opens the preferences,
 * leaving out the preference pages that the client's parts filter out.
 */
public class WorkbenchAdapter {

	/**
	 * Made when the class loads; there is only this one instance.
	 */
	private static final WorkbenchAdapter instance = new WorkbenchAdapter();

	private static PreferenceDialog preferencesDialog;

	/**
	 * Guarded by its own monitor, because pages are filtered and unfiltered from more than one
	 * thread.
	 */
	private final Set<String> filteredPages = new HashSet<String>();

	private WorkbenchAdapter() {
	}

	public static WorkbenchAdapter getInstance() {
		return instance;
	}

	/**
	 * @return the workbench's action sets (descriptors of the action sets that a part or plug-in id names)
	 */
	public ActionSetRegistry getActionSetRegistry() {
		return WorkbenchPlugin.getDefault().getActionSetRegistry();
	}

	/**
	 * Run the workbench until it closes.
	 * @return the workbench's return code
	 */
	public int run(Display display, WorkbenchAdvisor advisor) {
		return PlatformUI.createAndRunWorkbench(display, advisor);
	}

	/**
	 * @return true when the client runs as its own application, not inside another workbench product
	 */
	public static boolean isStandalone() {
		// Without the property, for example when started outside the platform launcher, the client
		// counts as standalone.
		String application = System.getProperty("eclipse.application"); //$NON-NLS-1$
		return application == null || application.startsWith("com.ibm.collaboration.realtime"); //$NON-NLS-1$
	}

	public static boolean isRunning() {
		return PlatformUI.isWorkbenchRunning();
	}

	public boolean close() {
		// Gives false without touching the workbench when it is not running.
		return isRunning() && PlatformUI.getWorkbench().close();
	}

	/**
	 * @return the preferences of the bundle (qualifier) in the default or the instance scope
	 */
	/** @return the instance-scope preferences of the bundle (qualifier) */
	public IEclipsePreferences getEclipsePreferences(String qualifier) {
		return getEclipsePreferences(qualifier, false);
	}

	public IEclipsePreferences getEclipsePreferences(String qualifier, boolean defaultScope) {
		return defaultScope ? DefaultScope.INSTANCE.getNode(qualifier) : InstanceScope.INSTANCE.getNode(qualifier);
	}

	/**
	 * The workbench makes its preference manager on the first call, which must not run twice at once:
	 * the start's page filter (RTCAppUtils) and the telephony pages' unfilter ask from their own threads.
	 */
	public synchronized PreferenceManager getPreferenceManager() {
		return PlatformUI.getWorkbench().getPreferenceManager();
	}

	/**
	 * @return the workbench's preference node of the page, at any depth, or null
	 */
	public IPreferenceNode getPreferenceNode(String pageId) {
		// PRE_ORDER walks nested nodes too, so a page under a category is found. The first node
		// with the id wins.
		for (Object node : getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
			if (((IPreferenceNode) node).getId().equals(pageId)) {
				return (IPreferenceNode) node;
			}
		}
		return null;
	}

	public ITheme getCurrentTheme() {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
	}

	public void filterPreferencePage(String pageId) {
		// Only changes which pages the dialog shows from now on. A dialog that is already open is
		// not changed.
		synchronized (filteredPages) {
			filteredPages.add(pageId);
		}
	}

	public void unfilterPreferencePage(String pageId) {
		synchronized (filteredPages) {
			filteredPages.remove(pageId);
		}
		// a page taken out of the workbench's preferences at the start (RTCAppUtils) comes back, with
		// the pages under it, from the workbench's registry: at the top or under its category
		if (isRunning() && getPreferenceNode(pageId) == null) {
			// A new reader builds its own node objects from the registry, separate from the ones
			// the manager held before.
			PreferencePageRegistryReader reader = new PreferencePageRegistryReader(PlatformUI.getWorkbench());
			reader.loadFromRegistry(Platform.getExtensionRegistry());
			for (Object node : reader.getTopLevelNodes()) {
				putBack(pageId, null, (IPreferenceNode) node);
			}
		}
	}

	/**
	 * Walks the registry tree depth-first, with the parent of each node as its category. When the
	 * category is no longer in the manager, the page is not put back.
	 */
	private void putBack(String pageId, IPreferenceNode category, IPreferenceNode node) {
		if (!node.getId().equals(pageId)) {
			for (IPreferenceNode sub : node.getSubNodes()) {
				putBack(pageId, node, sub);
			}
		} else if (category == null) {
			// The node carries its registry sub-nodes with it, so the pages under it come back
			// too.
			getPreferenceManager().addToRoot(node);
		} else if (getPreferenceNode(category.getId()) != null) {
			getPreferenceNode(category.getId()).add(node);
		}
	}

	public boolean isPreferencePageFiltered(String pageId) {
		synchronized (filteredPages) {
			return filteredPages.contains(pageId);
		}
	}

	/**
	 * @return true when the workbench activities disable the given identifier pattern
	 */
	public static boolean isPatternDisabledByActivity(String pattern) {
		return isRunning() && !PlatformUI.getWorkbench().getActivitySupport().getActivityManager()
				.getIdentifier(pattern).isEnabled();
	}

	/**
	 * @return the preferences dialog that is open, or null
	 */
	public static PreferenceDialog getPreferencesDialog() {
		return preferencesDialog;
	}

	public static void showPreferences() {
		showPreferences(null, null);
	}

	public static void showPreferences(String pageId) {
		showPreferences(pageId, null);
	}

	/**
	 * Open the preferences on the given page (or the first one), handing the page the given data.
	 */
	public static void showPreferences(String pageId, Object data) {
		// A second call while the dialog is open only brings that dialog to the front. The page
		// and data of that second call are ignored.
		if (preferencesDialog != null && preferencesDialog.getShell() != null) {
			preferencesDialog.getShell().setActive();
			return;
		}
		List<String> shown = new ArrayList<String>();
		for (Object node : PlatformUI.getWorkbench().getPreferenceManager()
				.getElements(PreferenceManager.PRE_ORDER)) {
			String id = ((IPreferenceNode) node).getId();
			// Filtered pages are left out of the displayed ids, not removed from the manager, so
			// unfiltering needs no rebuild for them.
			if (!instance.isPreferencePageFiltered(id)) {
				shown.add(id);
			}
		}
		// A null pageId lets the dialog pick its first page.
		preferencesDialog = PreferencesUtil.createPreferenceDialogOn(null, pageId,
				shown.toArray(new String[shown.size()]), data);
		try {
			// open() blocks until the dialog closes. The finally block clears the field even if
			// opening throws, so a later call can open a new dialog.
			preferencesDialog.open();
		} finally {
			preferencesDialog = null;
		}
	}
}

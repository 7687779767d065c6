/*
 * Stand-in for the client platform's window switcher (outside code that cannot be had): each tab is a
 * perspective of the window (a custom perspective of the client's empty one, whose id ends with
 * "<perspective id>/<view id>:<secondary id>", its label the title it is shown with) holding the tab's view; the view finds its input
 * through getInput. The tab strip itself (labels, icons) is the platform's renderer and is not rebuilt: labels and icons are kept.
 * Each tab has its own action bars, whose menu (Open in New Window, Close, and what the tab's view adds) is the menu of the view's tab
 * in its part stack. A tab whose view is closed (the part's own close, or the tab menu's Close) is closed with it, also one restored
 * with the workbench.
 */
package com.ibm.rcp.ui.launcher;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.e4.ui.model.application.ui.advanced.MAdvancedFactory;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.internal.registry.PerspectiveRegistry;
import org.eclipse.ui.services.IServiceLocator;

public class WorkbenchSwitcher implements SwitcherService {
	static final String BASE_PERSPECTIVE = "com.ibm.rcp.personality.framework.perspective"; //$NON-NLS-1$

	private final Map<String, Object> inputs = new ConcurrentHashMap<String, Object>();
	private final Map<String, String> texts = new ConcurrentHashMap<String, String>();
	private final Map<String, Image> icons = new ConcurrentHashMap<String, Image>();
	private final Map<String, URI> uris = new ConcurrentHashMap<String, URI>();
	/** Each tab's action bars by the tab's perspective id. */
	private final Map<String, TabActionBars> bars = new ConcurrentHashMap<String, TabActionBars>();
	private boolean menuFilterAdded;

	/** Closes the tab (perspective) whose view was closed once the tab holds no view (not while the workbench closes). */
	private final IPartListener2 tabCloser = new IPartListener2() {
		public void partClosed(IWorkbenchPartReference ref) {
			IWorkbenchPage page = ref.getPage();
			if (!(ref instanceof IViewReference) || PlatformUI.getWorkbench().isClosing()) {
				return;
			}
			String tabSuffix = "/" + key(ref.getId(), ((IViewReference) ref).getSecondaryId()); //$NON-NLS-1$
			for (IPerspectiveDescriptor tab : page.getOpenPerspectives()) {
				if (tab.getId().startsWith(BASE_PERSPECTIVE + ".") && tab.getId().endsWith(tabSuffix)) { //$NON-NLS-1$
					page.getWorkbenchWindow().getShell().getDisplay().asyncExec(() -> {
						if (!PlatformUI.getWorkbench().isClosing() && tab.equals(page.getPerspective()) && page.getViewReferences().length == 0) {
							page.closePerspective(tab, false, false);
						}
					});
				}
			}
		}
	};

	private static String key(String viewId, String secondaryId) {
		return secondaryId == null ? viewId : viewId + ":" + secondaryId; //$NON-NLS-1$
	}

	/** Shows the tab in the param's window (the active one for a param with none, e.g. a closed view's). */
	public SwitcherResult show(SwitcherParam p) throws PartInitException {
		IWorkbenchWindow window = p.getWindow() != null ? p.getWindow() : PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		String cid = key(p.getViewId(), p.getSecondaryId());
		String tabKey = (p.getPerspectiveId() != null ? p.getPerspectiveId() : p.getViewId()) + "/" + cid; //$NON-NLS-1$
		String tabId = BASE_PERSPECTIVE + "." + tabKey; //$NON-NLS-1$
		IPerspectiveRegistry registry = window.getWorkbench().getPerspectiveRegistry();
		IPerspectiveDescriptor tab = registry.findPerspectiveWithId(tabId);
		if (tab == null) {
			tab = addTab(window, tabKey, p.getTitle());
		}
		if (p.getInput() != null) {
			inputs.put(cid, p.getInput());
		}
		if (p.getTitle() != null) {
			texts.put(tabId, p.getTitle());
		}
		try {
			if (p.getMode() == 3) {
				window = window.getWorkbench().openWorkbenchWindow(tab.getId(), null);
			}
		} catch (WorkbenchException e) {
			throw new PartInitException(e.getMessage(), e);
		}
		IWorkbenchPage page = window.getActivePage();
		if (p.isShowPerspective()) {
			page.setPerspective(tab);
		}
		hook(window);
		IViewPart view = page.showView(p.getViewId(), p.getSecondaryId(), IWorkbenchPage.VIEW_ACTIVATE);
		IViewReference ref = (IViewReference) page.getReference(view);
		return new SwitcherResult(window, tab, ref);
	}

	/** Hooks the window's tabs, also those restored with the workbench: each closes with its view and shows its tab menu. */
	private synchronized void hook(IWorkbenchWindow window) {
		if (!menuFilterAdded) {
			menuFilterAdded = true;
			window.getShell().getDisplay().addFilter(SWT.MenuDetect, this::showTabMenu);
		}
		window.getPartService().addPartListener(tabCloser);
	}

	/**
	 * A right click on the part-stack tab of a tab's view (one shown here, or restored with the workbench) shows the tab's menu (its perspective id in the menu's data
	 * PERSPECTIVE_ID, as the menu listeners of the views read it) in place of the stack's own.
	 */
	private void showTabMenu(Event e) {
		if (!(e.widget instanceof CTabFolder)) {
			return;
		}
		CTabFolder folder = (CTabFolder) e.widget;
		CTabItem item = folder.getItem(folder.toControl(e.x, e.y));
		Object element = item != null ? item.getData("modelElement") : null; //$NON-NLS-1$
		if (element instanceof MPlaceholder) {
			element = ((MPlaceholder) element).getRef();
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (!(element instanceof MPart) || window == null || window.getActivePage() == null) {
			return;
		}
		String tabId = null;
		for (IPerspectiveDescriptor tab : window.getActivePage().getOpenPerspectives()) {
			if (tab.getId().startsWith(BASE_PERSPECTIVE + ".") && tab.getId().endsWith("/" + ((MPart) element).getElementId())) { //$NON-NLS-1$ //$NON-NLS-2$
				tabId = tab.getId();
			}
		}
		if (tabId == null) {
			return;
		}
		TabActionBars tabBars = (TabActionBars) getActionBars(window, tabId);
		tabBars.view = ((MPart) element).getElementId();
		Menu menu = tabBars.menu.createContextMenu(folder);
		menu.setData("PERSPECTIVE_ID", tabId); //$NON-NLS-1$
		menu.setLocation(e.x, e.y);
		menu.setVisible(true);
		e.type = SWT.None; // the stack's own tab menu is not shown
	}

	/**
	 * Adds the tab's perspective to the registry as a custom perspective of the client's empty one: its id
	 * is the empty perspective's id, ".", and the tab key; its label is the tab's title (the key for a tab with none).
	 */
	private IPerspectiveDescriptor addTab(IWorkbenchWindow window, String tabKey, String title) throws PartInitException {
		IPerspectiveRegistry registry = window.getWorkbench().getPerspectiveRegistry();
		MPerspective perspective = MAdvancedFactory.INSTANCE.createPerspective();
		perspective.setElementId(BASE_PERSPECTIVE + "." + tabKey); //$NON-NLS-1$
		perspective.setLabel(title != null ? title : tabKey);
		if (!(registry instanceof PerspectiveRegistry)) {
			throw new PartInitException("No perspective registry for the tab " + tabKey); //$NON-NLS-1$
		}
		((PerspectiveRegistry) registry).addPerspective(perspective);
		return registry.findPerspectiveWithId(perspective.getElementId());
	}

	/** The input the view was shown with (by its id and secondary id), or null. */
	public Object getInput(IViewPart view) {
		hook(view.getSite().getWorkbenchWindow());
		return inputs.get(key(view.getViewSite().getId(), view.getViewSite().getSecondaryId()));
	}

	/** The tab's own action bars: its menu (Open in New Window runs the handler set for "openInNewWindow", Close closes the tab's view). */
	public IActionBars getActionBars(IWorkbenchWindow window, String perspectiveId) {
		hook(window);
		return bars.computeIfAbsent(perspectiveId, id -> new TabActionBars(window));
	}

	private static class TabActionBars implements IActionBars {
		final IWorkbenchWindow window;
		final Map<String, IAction> handlers = new ConcurrentHashMap<String, IAction>();
		final MenuManager menu = new MenuManager();
		final Action openInNewWindow = new Action("Open in New Window") { //$NON-NLS-1$
			public void runWithEvent(Event event) {
				IAction handler = handlers.get(getId());
				if (handler != null) {
					handler.runWithEvent(event);
				}
			}
		};
		String view;

		TabActionBars(IWorkbenchWindow window) {
			this.window = window;
			openInNewWindow.setId("openInNewWindow"); //$NON-NLS-1$
			menu.add(openInNewWindow);
			menu.add(new Action("Close") { //$NON-NLS-1$
				public void run() {
					IWorkbenchPage page = window.getActivePage();
					int colon = view.indexOf(':');
					IViewReference ref = colon < 0 ? page.findViewReference(view) : page.findViewReference(view.substring(0, colon), view.substring(colon + 1));
					if (ref != null) {
						page.hideView(ref);
					}
				}
			});
		}

		public void setGlobalActionHandler(String actionId, IAction handler) {
			if (handler == null) {
				handlers.remove(actionId);
			} else {
				handlers.put(actionId, handler);
			}
		}

		public IAction getGlobalActionHandler(String actionId) {
			return handlers.get(actionId);
		}

		public void clearGlobalActionHandlers() {
			handlers.clear();
		}

		public void updateActionBars() {
			openInNewWindow.setEnabled(handlers.containsKey(openInNewWindow.getId()));
			menu.update(true);
		}

		public IMenuManager getMenuManager() {
			return menu;
		}

		/** A tab has no tool bar or status line of its own. */
		public IToolBarManager getToolBarManager() {
			return null;
		}

		public IStatusLineManager getStatusLineManager() {
			return null;
		}

		public IServiceLocator getServiceLocator() {
			return window;
		}
	}

	public void setText(IWorkbenchWindow window, IPerspectiveDescriptor tab, String text) {
		setText(window, tab.getId(), text);
	}

	public void setText(IWorkbenchWindow window, String perspectiveId, String text) {
		texts.put(perspectiveId, text);
	}

	public void setIcon(IWorkbenchWindow window, IPerspectiveDescriptor tab, Image image) {
		setIcon(window, tab.getId(), image);
	}

	public void setIcon(IWorkbenchWindow window, String perspectiveId, Image image) {
		if (image != null) {
			icons.put(perspectiveId, image);
		}
	}

	public void setURI(IWorkbenchWindow window, String perspectiveId, URI uri) {
		if (uri != null) {
			uris.put(perspectiveId, uri);
		}
	}
}

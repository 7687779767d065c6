/*
 * Stand-in for the client platform's window switcher (outside code that cannot be had): each tab is a
 * perspective of the window (a custom perspective of the client's empty one, whose id ends with
 * "<perspective id>/<view id>:<secondary id>", its label the title it is shown with) holding the tab's view; the view finds its input
 * through getInput. The tab strip itself is the platform's renderer and is not rebuilt: a tab's text (its page's title)
 * labels its perspective and its view's tab; icons are kept.
 * Each tab has its own action bars, whose menu (Open in New Window, Close, and what the tab's view adds) is the menu of the view's tab
 * in its part stack. A tab whose view is closed (the part's own close, or the tab menu's Close) is closed with it, also one restored
 * with the workbench; a tab closed (or whose window is closed) is deleted from the registry, so it is not restored at the next start.
 */
package com.ibm.rcp.ui.launcher;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.MUILabel;
import org.eclipse.e4.ui.model.application.ui.advanced.MAdvancedFactory;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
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
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.registry.PerspectiveDescriptor;
import org.eclipse.ui.internal.registry.PerspectiveRegistry;
import org.eclipse.ui.services.IServiceLocator;

public class WorkbenchSwitcher implements SwitcherService {
	static final String BASE_PERSPECTIVE = "com.ibm.rcp.personality.framework.perspective"; //$NON-NLS-1$

	private final Map<String, Object> inputs = new ConcurrentHashMap<String, Object>();
	/** Each tab's last text by its perspective id, kept when it closes, so a tab moved to a new window keeps its title. */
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

	/** A tab closed is forgotten. */
	private final IPerspectiveListener tabForgetter = new PerspectiveAdapter() {
		public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
			forgetClosedTabs(null);
		}
	};

	/** The tabs of a window closed (not while the workbench closes) are forgotten. */
	private final IWindowListener windowCloser = new IWindowListener() {
		public void windowClosed(IWorkbenchWindow window) {
			forgetClosedTabs(window);
		}

		public void windowActivated(IWorkbenchWindow window) {
		}

		public void windowDeactivated(IWorkbenchWindow window) {
		}

		public void windowOpened(IWorkbenchWindow window) {
		}
	};

	/**
	 * Deletes from the registry (and so from what the workbench saves for the next start, Ctrl+3 and Ctrl+F8) each tab that no window
	 * but the closed one shows.
	 */
	private void forgetClosedTabs(IWorkbenchWindow closed) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench.isClosing()) {
			return;
		}
		Set<String> open = new HashSet<String>();
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			for (IWorkbenchPage page : window == closed ? new IWorkbenchPage[0] : window.getPages()) {
				for (IPerspectiveDescriptor tab : page.getOpenPerspectives()) {
					open.add(tab.getId());
				}
			}
		}
		for (IPerspectiveDescriptor tab : workbench.getPerspectiveRegistry().getPerspectives()) {
			if (tab.getId().startsWith(BASE_PERSPECTIVE + ".") && !open.contains(tab.getId())) { //$NON-NLS-1$
				workbench.getPerspectiveRegistry().deletePerspective(tab);
				bars.remove(tab.getId());
			}
		}
	}

	private static String key(String viewId, String secondaryId) {
		return secondaryId == null ? viewId : viewId + ":" + secondaryId; //$NON-NLS-1$
	}

	/** Shows the tab in the param's window (the active one for a param with none, e.g. a closed view's). */
	public SwitcherResult show(SwitcherParam p) throws PartInitException {
		IWorkbenchWindow window = p.getWindow() != null ? p.getWindow() : PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		String cid = key(p.getViewId(), p.getSecondaryId());
		String perspectiveId = p.getPerspectiveId() != null ? p.getPerspectiveId() : p.getViewId(), title = p.getTitle();
		if (perspectiveId.startsWith(BASE_PERSPECTIVE + ".") && perspectiveId.indexOf('/') > 0) { //$NON-NLS-1$
			// a tab's own id (a tab moved to a new window) stands for the perspective in its key; the tab keeps its text
			title = texts.getOrDefault(perspectiveId, title);
			perspectiveId = perspectiveId.substring(BASE_PERSPECTIVE.length() + 1, perspectiveId.indexOf('/'));
		}
		String tabKey = perspectiveId + "/" + cid; //$NON-NLS-1$
		String tabId = BASE_PERSPECTIVE + "." + tabKey; //$NON-NLS-1$
		IPerspectiveRegistry registry = window.getWorkbench().getPerspectiveRegistry();
		IPerspectiveDescriptor tab = registry.findPerspectiveWithId(tabId);
		if (tab == null) {
			tab = addTab(window, tabKey, title);
			if (title != null) {
				texts.put(tabId, title);
			}
		}
		if (p.getInput() != null) {
			inputs.put(cid, p.getInput());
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
		setText(window, tabId, texts.get(tabId));
		return new SwitcherResult(window, tab, ref);
	}

	/** Hooks the window's tabs, also those restored with the workbench: each closes with its view and shows its tab menu. */
	private synchronized void hook(IWorkbenchWindow window) {
		if (!menuFilterAdded) {
			menuFilterAdded = true;
			window.getShell().getDisplay().addFilter(SWT.MenuDetect, this::showTabMenu);
			window.getWorkbench().addWindowListener(windowCloser);
		}
		window.getPartService().addPartListener(tabCloser);
		window.addPerspectiveListener(tabForgetter);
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
	 * As the empty one, it holds the place of the window's editor area, not shown until an editor opens (the workbench
	 * points the place at its window's shared area when it makes the tab's perspective).
	 */
	private IPerspectiveDescriptor addTab(IWorkbenchWindow window, String tabKey, String title) throws PartInitException {
		IPerspectiveRegistry registry = window.getWorkbench().getPerspectiveRegistry();
		MPerspective perspective = MAdvancedFactory.INSTANCE.createPerspective();
		perspective.setElementId(BASE_PERSPECTIVE + "." + tabKey); //$NON-NLS-1$
		perspective.setLabel(title != null ? title : tabKey);
		MPlaceholder editorArea = MAdvancedFactory.INSTANCE.createPlaceholder();
		editorArea.setElementId(IPageLayout.ID_EDITOR_AREA);
		editorArea.setToBeRendered(false);
		perspective.getChildren().add(editorArea);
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

	/** A tab's text (e.g. its page's title) labels its perspective, which Ctrl+F8 lists, and the tab of its view. */
	public void setText(IWorkbenchWindow window, String perspectiveId, String text) {
		IPerspectiveDescriptor tab = window.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(perspectiveId);
		if (text == null || !perspectiveId.startsWith(BASE_PERSPECTIVE + ".") || !(tab instanceof PerspectiveDescriptor)) { //$NON-NLS-1$
			return;
		}
		texts.put(perspectiveId, text);
		try {
			Field label = PerspectiveDescriptor.class.getDeclaredField("label"); //$NON-NLS-1$ (the descriptor has no setter)
			label.setAccessible(true);
			label.set(tab, text);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		MWindow model = ((WorkbenchWindow) window).getModel();
		EModelService models = model.getContext().get(EModelService.class);
		for (MPart part : models.findElements(model, null, MPart.class, null)) {
			if (perspectiveId.endsWith("/" + part.getElementId())) { //$NON-NLS-1$
				part.setLabel(text);
			}
		}
		MUIElement saved = models.findSnippet(model.getContext().get(MApplication.class), perspectiveId); // the label at the next start
		if (saved instanceof MUILabel) {
			((MUILabel) saved).setLabel(text);
		}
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

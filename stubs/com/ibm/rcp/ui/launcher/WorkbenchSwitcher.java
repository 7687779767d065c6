/*
 * Stand-in for the client platform's window switcher (outside code that cannot be had): each tab is a
 * perspective of the window (a custom perspective of the client's empty one, whose id ends with
 * "<perspective id>/<view id>:<secondary id>") holding the tab's view; the view finds its input through getInput. The tab strip itself
 * (labels, icons, menus) is the platform's renderer and is not rebuilt: labels and icons are kept.
 */
package com.ibm.rcp.ui.launcher;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.e4.ui.model.application.ui.advanced.MAdvancedFactory;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.internal.registry.PerspectiveRegistry;

public class WorkbenchSwitcher implements SwitcherService {
	static final String BASE_PERSPECTIVE = "com.ibm.rcp.personality.framework.perspective"; //$NON-NLS-1$

	private final Map<String, Object> inputs = new ConcurrentHashMap<String, Object>();
	private final Map<String, String> texts = new ConcurrentHashMap<String, String>();
	private final Map<String, Image> icons = new ConcurrentHashMap<String, Image>();
	private final Map<String, URI> uris = new ConcurrentHashMap<String, URI>();

	private static String key(String viewId, String secondaryId) {
		return secondaryId == null ? viewId : viewId + ":" + secondaryId; //$NON-NLS-1$
	}

	public SwitcherResult show(SwitcherParam p) throws PartInitException {
		IWorkbenchWindow window = p.getWindow();
		String cid = key(p.getViewId(), p.getSecondaryId());
		String tabKey = (p.getPerspectiveId() != null ? p.getPerspectiveId() : p.getViewId()) + "/" + cid; //$NON-NLS-1$
		String tabId = BASE_PERSPECTIVE + "." + tabKey; //$NON-NLS-1$
		IPerspectiveRegistry registry = window.getWorkbench().getPerspectiveRegistry();
		IPerspectiveDescriptor tab = registry.findPerspectiveWithId(tabId);
		if (tab == null) {
			tab = addTab(window, tabKey);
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
		IViewPart view = page.showView(p.getViewId(), p.getSecondaryId(), IWorkbenchPage.VIEW_ACTIVATE);
		IViewReference ref = (IViewReference) page.getReference(view);
		return new SwitcherResult(window, tab, ref);
	}

	/**
	 * Adds the tab's perspective to the registry as a custom perspective of the client's empty one: its id
	 * is the empty perspective's id, ".", and its label (the tab key).
	 */
	private IPerspectiveDescriptor addTab(IWorkbenchWindow window, String tabKey) throws PartInitException {
		IPerspectiveRegistry registry = window.getWorkbench().getPerspectiveRegistry();
		MPerspective perspective = MAdvancedFactory.INSTANCE.createPerspective();
		perspective.setElementId(BASE_PERSPECTIVE + "." + tabKey); //$NON-NLS-1$
		perspective.setLabel(tabKey);
		if (!(registry instanceof PerspectiveRegistry)) {
			throw new PartInitException("No perspective registry for the tab " + tabKey); //$NON-NLS-1$
		}
		((PerspectiveRegistry) registry).addPerspective(perspective);
		return registry.findPerspectiveWithId(perspective.getElementId());
	}

	/** The input the view was shown with (by its id and secondary id), or null. */
	public Object getInput(IViewPart view) {
		return inputs.get(key(view.getViewSite().getId(), view.getViewSite().getSecondaryId()));
	}

	/** The tab's own action bars belong to the tab strip, which is not rebuilt: none. */
	public IActionBars getActionBars(IWorkbenchWindow window, String perspectiveId) {
		return null;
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

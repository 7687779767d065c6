/*
 * Stand-in for the workbench advisor of the client platform the program ran on (named by the application bundle's
 * sametime.properties, loaded by RTCApplication): opens the workbench window in which the client's parts show,
 * with the platform's empty perspective (ClientPerspective), and marks the window's shell with the personality
 * it runs (shell data "com.ibm.rcp.platform.PersonalityId"), as the platform does for its windows; the window's edit
 * commands (undo, redo, cut, copy, paste, delete, select all) run the actions the active part hands them; a page that
 * shows no part leaves the keys to the window and shows no action set a part brought. Once the
 * workbench runs it starts the platform's help web application, whose port the client's help windows read
 * (WebappManager.getPort()). Before the workbench closes, the views of every perspective (the switcher's tabs too) save their state;
 * once it has closed, the workspace is saved.
 */
package com.ibm.rcp.personality.framework;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.help.internal.base.BaseHelpSystem;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.ViewReference;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.e4.compatibility.CompatibilityView;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;

public class ClientWorkbenchAdvisor extends WorkbenchAdvisor {

	public String getInitialWindowPerspectiveId() {
		return "com.ibm.rcp.personality.framework.perspective"; //$NON-NLS-1$
	}

	public void postStartup() {
		BaseHelpSystem.ensureWebappRunning();
	}

	/**
	 * The workbench saves the state of the views of each window's active perspective only: the views of its other
	 * perspectives save theirs here, so each is disposed after its saveState and restored from it at the next start.
	 */
	public boolean preShutdown() {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			MWindow model = ((WorkbenchWindow) window).getModel();
			for (MPart part : model.getContext().get(EModelService.class).findElements(model, null, MPart.class, null)) {
				if (part.getObject() instanceof CompatibilityView) {
					((ViewReference) ((CompatibilityView) part.getObject()).getReference()).persist();
				}
			}
		}
		return true;
	}

	/** Once the workbench has closed the workspace is saved, as the platform does, so what this session made is there at the next start. */
	public void postShutdown() {
		try {
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (CoreException e) {
			Platform.getLog(ClientWorkbenchAdvisor.class).log(e.getStatus());
		}
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			public void postWindowCreate() {
				final IWorkbenchWindow window = getWindowConfigurer().getWindow();
				window.getShell().setData("com.ibm.rcp.platform.PersonalityId", //$NON-NLS-1$
						"com.ibm.rcp.platform.personality"); //$NON-NLS-1$
				window.addPerspectiveListener(new PerspectiveAdapter() {
					/**
					 * A page with no part (the Web Browser perspective before its view is shown): the window keeps the keys (Ctrl+3).
					 * One still with no part once it is shown (the Client perspective after a page tab) hides the action sets a part
					 * showed (tool bar, keys) and has the keys. Once shown, when no window is active (the list of Ctrl+F8 or Ctrl+3 that
					 * switched has closed and left the keys to none), the window is activated again: the keys answer in the page shown.
					 */
					public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
						if (page.getActivePart() == null) {
							window.getShell().forceFocus();
						}
						window.getShell().getDisplay().asyncExec(() -> {
							if (window.getActivePage() == page && window.getShell().getDisplay().getActiveShell() == null) {
								window.getShell().forceActive();
							}
							if (window.getActivePage() == page && perspective.equals(page.getPerspective()) && page.getActivePart() == null) {
								window.getShell().forceFocus();
								for (IActionSetDescriptor set : ((WorkbenchPage) page).getActionSets()) {
									if (!set.isInitiallyVisible()) {
										page.hideActionSet(set.getId());
									}
								}
							}
						});
					}
				});
				window.getPartService().addPartListener(new IPartListener2() {
					/** So does a page whose last part is closed (e.g. a restored Web Browser view, by its tab's X), also when no window is active. */
					public void partClosed(IWorkbenchPartReference part) {
						if (part.getPage().getActivePart() == null) {
							window.getShell().forceActive();
							window.getShell().forceFocus();
						}
					}
				});
			}

			/** The window's edit commands (their keys), which run the actions the active part hands them. */
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars) {
				return new ActionBarAdvisor(bars) {
					protected void makeActions(IWorkbenchWindow window) {
						for (ActionFactory a : new ActionFactory[] { ActionFactory.UNDO, ActionFactory.REDO, ActionFactory.CUT, ActionFactory.COPY,
								ActionFactory.PASTE, ActionFactory.DELETE, ActionFactory.SELECT_ALL }) {
							register(a.create(window));
						}
					}
				};
			}
		};
	}
}

/*
 * Keeps a checkable view action in step with the stop-at-each-region policy of the selected
 * JavaScript debug target. selectionChanged resolves the selected process, launch or element to a
 * JSDebugTarget, records that target's first stopping policy and sets the checked state from it.
 * run applies the new policy to the target and flips a boolean preference, and propertyChange
 * re-reads the policy when that preference changes. init registers the part and preference
 * listeners, which are removed when the owning view closes.
 */
package com.ibm.jscript.debugger.internal.actions;

import com.ibm.jscript.debug.ResourceHandler;
import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.ibm.jscript.debugger.comm.DebugSettings.StopPolicy;
import com.ibm.jscript.debugger.internal.model.JSDebugElement;
import com.ibm.jscript.debugger.internal.model.JSDebugTarget;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class StepByStepAction implements IViewActionDelegate, IPropertyChangeListener, IPartListener {
	private IViewPart fView;
	private IAction fAction;
	private String fActionId;

	private JSDebugTarget fDebugTarget;
	private boolean fInitialized = false;
	
	/**
	 * Captured from the first target seen and kept for this delegate's lifetime; run derives each
	 * new policy from it with asStop and the checked state.
	 */
	StopPolicy origpolicy = StopPolicy.UNDEFINED;

	public void init(IViewPart view) {
		fView = view;		
		view.getViewSite().getPage().addPartListener(this);
		getPreferenceStore().addPropertyChangeListener(this);
	}
	
	public void run(IAction action) {
		// With no JavaScript target selected, pressing the action changes nothing.
		if (fDebugTarget == null)
			return;
		
		StopPolicy policy = origpolicy.asStop(action.isChecked());
		fDebugTarget.setStoppingPolicy(policy);

		updateTooltip(action);
		
		IPreferenceStore store = getPreferenceStore();
		// The preference is flipped rather than set from the checked state. The change notifies
		// propertyChange, which syncs the checked state to the target's policy.
		boolean state = !store.getBoolean(fActionId);
		store.setValue(fActionId, state);
	}
		
	public void selectionChanged(IAction action, ISelection selection) {
		if (action == null || selection == null)
			return;
		
		// The first non-null call binds fAction and fActionId; until then propertyChange ignores
		// every event.
		if (!fInitialized)
			fInitialized = initialize(action);
		
		Object element = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection struct = (IStructuredSelection)selection;
			element = struct.getFirstElement();
			if (element != null) {
				// Unwraps process to launch to debug target, so selecting any of these in the view
				// resolves to the same target.
				if (element instanceof IProcess)
					element = ((IProcess)element).getLaunch();
				if (element instanceof ILaunch)
					element = ((ILaunch)element).getDebugTarget();
			}
		}
		if (element == null)
			return;
		
		if (element instanceof JSDebugElement) {
			JSDebugElement jselement = (JSDebugElement) element;
			if (jselement != null) {
				fDebugTarget = jselement.getJSDebugTarget();
				if (fDebugTarget != null) {
					// Captured only once, so later targets reuse the first target's original
					// policy as the base for asStop.
					if (origpolicy == StopPolicy.UNDEFINED)
						origpolicy = fDebugTarget.getStoppingPolicy();
					
					action.setChecked(fDebugTarget.getStoppingPolicy().isStop());
					updateTooltip(action);
				}
			}
		} else {
			// A non-JavaScript selection clears the target and disables the action, which turns
			// run into a no-op.
			fDebugTarget = null;
			action.setChecked(false);
			action.setEnabled(false);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (fAction == null || fDebugTarget == null)
			return;
		
		if (event.getProperty().equals(fActionId)) {
			StopPolicy policy = fDebugTarget.getStoppingPolicy();
			fAction.setChecked(policy.isStop());
			updateTooltip(fAction);
		}
	}
	
	public void partActivated(IWorkbenchPart part) {}
	
	public void partBroughtToTop(IWorkbenchPart part) {}
	
	public void partClosed(IWorkbenchPart part) {
		// Only the closing of this delegate's own view triggers cleanup.
		if (part.equals(fView))
			dispose();
	}
	
	public void partDeactivated(IWorkbenchPart part) {}

	public void partOpened(IWorkbenchPart part) {}
	
	protected boolean initialize(IAction action) {
		if (action == null)
			return false;
		
		fAction = action;
		fActionId = "com.ibm.jscript.debugger.step_by_step_mode";
		return true;
	}

	protected void dispose() {
		if (fView != null)
			fView.getViewSite().getPage().removePartListener(this);
		JSDebuggerPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		disableCheckedActionState();
	}
	
	protected void disableCheckedActionState() {
		// Leaves the action unchecked but enabled after its view closes.
		fAction.setChecked(false);
		fAction.setEnabled(true);
	}
	
	protected void updateTooltip(IAction action) {
		// The tooltip text is the same whether the action is checked or not.
		action.setToolTipText(ResourceHandler.getString("StepByStepAction.StopineachregionofJavaScript")); //$NON-NLS-1$
	}

	
	protected IPreferenceStore getPreferenceStore() {
		return JSDebuggerPlugin.getDefault().getPreferenceStore();
	}
}

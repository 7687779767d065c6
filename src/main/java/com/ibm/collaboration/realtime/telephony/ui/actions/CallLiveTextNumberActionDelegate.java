package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.CallErrorDialog;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.rcp.content.IDocumentContent;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

/**
 * Action delegate for a LiveText phone number: selectionChanged caches the trimmed "phone"
 * property, and run dials that number.
 */
public class CallLiveTextNumberActionDelegate implements IObjectActionDelegate {
	
    /**
     * Set on every selection change; null when the selection has no usable "phone" property, which
     * keeps the action disabled and makes run a no-op.
     */
    private String number;

    /** The one and only logger for this class. */
    private static final Logger logger = Logger.getLogger(CallLiveTextNumberActionDelegate.class.getName());

    /** Constructor. */
    public CallLiveTextNumberActionDelegate() {
        // do nothing
    }


    /**
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(final IAction action) {
        // Guards against run being invoked without a selection that produced a number.
        if (number != null) {
            callPhoneNumber(number);
        }
    }
    
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// do nothing ...
	}
	
    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
	public void selectionChanged(IAction action, ISelection selection) {
        // Live Text Call Action is disabled ?
        if (isLiveTextCallActionDisabled()) {
            // The preference wins over everything else; the cached number is left unchanged, but
            // run cannot be reached while the action is disabled.
            action.setEnabled(false);
            return;
        }

        IDocumentContent content = getContent(selection);
        number = getPhoneNumber(content);
        // Both conditions are required: telephony allowed by the community and a non-empty number.
        action.setEnabled(CommunityAdapter.isAllowTelephony() && number!=null);
	}	

    /**
     * An invalid number is reported to the user in a dialog; other telephony failures are only
     * logged at WARNING.
     */
    private void callPhoneNumber(String number) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Live Text is starting a call to " + number);
        }

        CallManager manager = CallFactory.getInstance().createCallManager();
        try {
            manager.startUiCall(number);
        } catch (InvalidParameterException e) {
        	// Copied into a final local so the anonymous UIJob can capture it.
        	final String fnumber = number;
        	// Create a Job to open a dialog to inform user of the invalid number.
        	UIJob liveTextNumInvalidJob = new UIJob(DisplayLoop.getDisplay(), "LiveTextNumInvalidJob") { //$NON-NLS-1$
        		
        		// UIJob runs this on the display thread, which the dialog needs because the
        		// exception handler may run elsewhere.
        		public IStatus runInUIThread(IProgressMonitor monitor) {
        			Dialog warningDialog = new CallErrorDialog(Display.getDefault().getActiveShell(), fnumber);
        			warningDialog.open();
        			return Status.OK_STATUS;
        		}
        	};
        	// Scheduled instead of opened directly, so the caller never blocks on the modal
        	// dialog.
        	liveTextNumInvalidJob.schedule();
        } catch (TelephonyServiceException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
    }
    
    /**
     * Gets the "phone" property.
     * 
     * @param content the LiveText content object
     * @return the phone number property, or null if not found
     */
    private String getPhoneNumber(IDocumentContent content) {
        if (content == null) {
            return null;
        }

        // Whitespace-only values count as absent, e.g. "  " gives null and "  555 " gives "555".
        return getProperty(content, "phone");
    }

    /**
     * Returns the value of a LiveText property, represented by the specified
     * property name. Returns null if not found.
     * 
     * @param content the LiveText content object
     * @param propName the property name
     * @return The property value of null if not found.
     */
    private String getProperty(IDocumentContent content, String propName) {
        // Each null or blank step returns null, so callers only ever receive a trimmed, non-empty
        // value.
        Properties ctxProps = content.getProperties();
        if (ctxProps == null) {
            return null;
        }
        String propValue = ctxProps.getProperty(propName);
        if (propValue == null) {
            return null;
        }
        propValue = propValue.trim();
        if (propValue.length() == 0) {
            return null;
        }
        return propValue;
    }
    
 
    /**
     * Get the LiveText content from the selection
     * 
     * @param selection
     * @return the LiveText.
     */
    private IDocumentContent getContent(ISelection selection) {
        // The selection may itself be the content; otherwise only the first element of a
        // structured selection is checked.
        if (selection instanceof IDocumentContent) {
            return (IDocumentContent) selection;
        }
        if (selection instanceof IStructuredSelection) {
            Object structuredSelection = ((IStructuredSelection) selection).getFirstElement();
            if (structuredSelection instanceof IDocumentContent) {
                return (IDocumentContent) structuredSelection;
            }
        }
        return null;
    }

    /**
     * Returns true if Call action in LiveText should be disabled.
     * 
     * @return boolean
     */
    private boolean isLiveTextCallActionDisabled() {
        // Defaults to enabled when the plugin is not yet available.
        boolean disabled = false;
        TelephonyUIPlugin plugin = TelephonyUIPlugin.getDefault();
        if (plugin != null) {
            disabled = plugin.getPrefAsBoolean("disableLiveTextCallAction");
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "disableLiveTextCallAction: " + disabled);
            }
        }
        
        return disabled;
    }

}

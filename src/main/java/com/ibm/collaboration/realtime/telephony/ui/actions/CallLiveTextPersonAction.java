package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.livetext.actions.LiveTextPersonActionDelegate;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.rcp.content.IDocumentContent;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * LiveText person action: it is enabled only when the selection carries a non-blank "person.name"
 * property, and it calls the person supplied by the superclass.
 */
public class CallLiveTextPersonAction extends LiveTextPersonActionDelegate {
	
    /**
     * Used only to decide enablement; the call itself targets getPerson(), not this name.
     */
    private String name;
    
    /** The one and only logger for this class. */
    private static final Logger logger = Logger.getLogger(CallLiveTextPersonAction.class.getName());
    
 

    /**
     * @see com.ibm.collaboration.realtime.livetext.actions.LiveTextPersonActionDelegate#runLiveTextPersonAction()
     */
    public void runLiveTextPersonAction() {

        // The person is set up by super.selectionChanged in selectionChanged.
        Person p = getPerson();
        PeopleCacheMgr pcm = PeopleCacheMgr.getInstance();
        // Make sure the core data for that person is loaded.
        if (pcm.lookupNeeded(p)) {
            // Loads core data before the call so the call manager sees populated person fields.
            PeopleUtil.getPeopleService().loadPersonData(new Person[]{p});
        }
        String target = null;  
        // Target is computed only for the FINE log line; it stays null when the community is
        // unknown.
        CommunityInternal community = CommunityUtil.getCommunity(p.getCommunityId());
        if (community != null) {
        	target = community.getAliasWithUserId();
        }
        if(logger.isLoggable(Level.FINE))
        	logger.log(Level.FINE, "Live Text is starting a call to "+target);
             
        CallManager callManager = CallFactory.getInstance().createCallManager();
        try {
			// Calls the Person directly with a null second argument.
			callManager.startUiCall(new Person[] {p}, null);
		} catch (InvalidParameterException e) {
			//Nothing we can do
		} catch (TelephonyServiceException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
		}
        
    }
    
    /**
     * Gets the "person.name" property.
     * 
     * @param content the LiveText content object
     * @return the name property, or null if not found
     */
    private String getPersonName(IDocumentContent content) {
        if (content == null) {
            return null;
        }

        // Same blank-equals-missing rule as getProperty: "  " is treated as no name.
        return getProperty(content, "person.name");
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
        // Returns only a trimmed, non-empty value, or null otherwise.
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
     * If "Live Text Call Action" is disabled, simply make it disabled and return.
     * Otherwise, enable this action only if telephony is allowed and the
     * selection holds a person name.
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        
    	// first, call super to set up LiveText information from selection
    	super.selectionChanged(action, selection);

    	// Live Text Call Action is disabled ?
        if (isLiveTextCallActionDisabled()) {
            // Placed after the super call, so LiveText state is always refreshed even when the
            // action ends up disabled.
            action.setEnabled(false);
            return;
        }

    	// Now do the rest of the selectionChanged
        IDocumentContent content = getContent(selection);
        name = getPersonName(content);      
        // Enabled only when telephony is allowed and a name was found.
        action.setEnabled(CommunityAdapter.isAllowTelephony() && name!=null);
    }
       

    
    /**
     * Get the LiveText content from the selection
     * 
     * @param selection
     * @return the LiveText.
     */
    private IDocumentContent getContent(ISelection selection) {
        // Accepts the content directly or as the first element of a structured selection; anything
        // else gives null.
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
        // A missing plugin means the action is not disabled.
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

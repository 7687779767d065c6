package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.CallInformationDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.List;
import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * Tool to show Call Information, like callin numbers, and available moderator tools
 *
 * 
 */
public class ToolBarCallInformation extends CallAction {

    @Override
    public void run() {
    		// The last argument is true when the control is not a call window.
    		CallInformationDialog.showDialog(getControlShell(), getCall(), !isControlCallWindow());
    }

    @Override
    public int getAccelerator() {
        return SWT.CTRL | 'N';
    }

    @Override
    public boolean isEnabled() {
		if (!super.isEnabled()) {
			return false;
		} else {
			return true;
		}
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        ImageDescriptor result = null;
        // The dimmed icon follows the same enablement rule as the action.
        if (!isEnabled())
            result = ImageUtils.getImageDescriptor("images/Information_16x16_d.png");
        else
            result = ImageUtils.getImageDescriptor("images/Information_16x16.png");
        
        if (SwtUtils.usingHighContrast()) {
        		return SwtUtils.getScaledImageDescriptor(result);
        }
        
        return result;
    }
    
	@Override
    public String getToolTipText() {
		return Messages.title_call_information;
    }

	@Override
    public String getMenuText() {
    	return Messages.menu_call_information;
    }

    /**
     * Every branch returns true, so the provider and call-in checks only cost time and never hide
     * the button.
     */
    @Override
    public boolean isVisible() {
        // If we have multiple service providers then the Call Information
        // button on the toolbar should be visible for the "Choose a Service" menu item
        if (hasMultipleProviders()) {
            return true;
        }

        // If a call-in number exists, do not suppress anything
        if (hasCallIn()) {
            return true;
        }

        // If an add-on is available for displaying call information then show the menu item
        if (TelephonyUIPlugin.getDefault().hasCallInfoAddOns()) {
            return true;
        }

        // Always visible
        return true;
    }

    private boolean hasMultipleProviders() {
        // A null provider list counts the same as a single provider.
        List factories = ProviderFactory.getInstance().createServiceProviderManager().getProviders();
        if (factories != null) {
            if (factories.size() > 1) {
                // If we have two or more then display the menu in the toolbar for service selection
                return true;
            }
        }
        return false;
    }

    private boolean hasCallIn() {
        Properties callProperties = null;
        try {
            // Failure or missing properties count as no call-in data, not as an error.
            callProperties = getCall().getProperties();
        } catch (Exception e) {
            return false;
        }
        if (callProperties == null)
            return false;

        String callinNumberAux = callProperties.getProperty("CallinNumberAux");
        String callinNumberToll = callProperties.getProperty("CallinNumberToll");
        String callinNumberTollFree = callProperties.getProperty("CallinNumberTollFree");
        String passcode = callProperties.getProperty("Passcode");

        // Any one of the four properties, even an empty string, counts as call-in data.
        if (callinNumberAux == null
                && callinNumberToll == null && callinNumberTollFree == null
                && passcode == null) {
            return false;
        }

        return true;
    }
}

/*
 * Provides a tool bar action with a drop-down menu that lets the user pick which endpoint, a
 * computer or a phone number, is preferred for calls, and reflects the current choice in its
 * tooltip and icon. The action is its own menu creator: run() and the framework's getMenu calls
 * build a fresh Menu, and initMenu attaches a listener that clears and rebuilds the items each
 * time the menu is shown, so the list matches EndpointManager's state at that moment. Selecting an
 * item makes that endpoint preferred, refreshStatus fires image and text changes so the tool bar
 * redraws, and a preferred-number-change message event is posted. The last instance initialized is
 * kept in a static field.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.imhub.actions.StatusChangeAction;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The PreferredDevicesAction creates the tool bar/menu item that is 
 * on the sametime imhub view for selecting a device to be the preferred
 * endpoint for calls.
 *
 */
public class PreferredDevicesAction extends StatusChangeAction implements
		IMenuCreator {
	/** menu for preferred devices action. */
	Menu menu = null;

	/** tool bar instance of this delegate. */
	private static PreferredDevicesAction toolBarInstance;

	/** logger. */
	private static final String sourceClass = PreferredDevicesAction.class
			.getName();

	private static final Logger logger = Logger.getLogger(sourceClass);

	/** constructor. */
	public PreferredDevicesAction() {
		// The action acts as its own IMenuCreator, so the framework asks this object for its
		// drop-down through the getMenu overloads below.
		setMenuCreator(this);
	}

	/** @see StatusChangeAction#init(int). */
	public void init(int actionType) {
		super.init(actionType);
		// Every init overwrites the static reference, so getToolBarInstance returns whichever
		// instance was initialized last.
		setToolBarInstance(this);
	}

	/** assign tool bar instance. */
	private static void setToolBarInstance(PreferredDevicesAction _toolBarInstance) {
		PreferredDevicesAction.toolBarInstance = _toolBarInstance;
	}

	/** returns tool bar instance. */
	public static PreferredDevicesAction getToolBarInstance() {
		return toolBarInstance;
	}

	public boolean isVisible() {
		// Hidden outright when the plugin hides telephony UI or this action, or when FPCC is on
		// but the SUT service is down; the same FPCC/SUT condition also makes populateMenu skip
		// every endpoint.
		if(TelephonyUIPlugin.isHideTelephonyUI() || TelephonyUIPlugin.isHidePreferredDevicesAction() 
				 || (CommunityAdapter.isFPCCEnabled() && !CommunityAdapter.isSUTServiceAvailable()))
		  {
			 return false;
		  }		
		
		// Past those exclusions, visibility depends only on whether third-party providers are
		// allowed.
		boolean isAllowed = ServiceProviderUtil
				.isThirdPartyAllowed();
		
		// The level check avoids building the message with NLS.bind when finest logging is off.
		if(logger.isLoggable(Level.FINEST))
		{			
			String msg = NLS.bind("Preferred device action visible: Third Party Allowed={0}",
					isAllowed);
			logger.finest(msg);
		}		
		return isAllowed;
	}

	/** show the preferred devices menu below the tool bar item. */
	public void run() {
		// position the dropdown menu relative to the tool bar item
		Rectangle rect = getToolItemBounds();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// getMenu returns null while the action is disabled, and then nothing is shown; the local
		// variable holds the same Menu that getMenu just stored in the field.
		Menu menu = getMenu(shell);
		if (rect != null && menu != null) {
			// The menu's top-left is placed at the tool item's bottom-left, e.g. bounds x=100,
			// y=5, height=22 put it at (100, 27).
			menu.setLocation(rect.x, rect.y + rect.height);
			menu.setVisible(true);
		}
	}

	public boolean isEnabled() {
		// The plugin-level disable switch wins over service state; otherwise the action is enabled
		// only while the IM service is available.
		if (TelephonyUIPlugin.isDisablePreferredDevicesAction()) {
			return false;
		}
		
		return CommunityAdapter.isImServiceAvailable();	
	}


	/** @see StatusChangeAction#getToolTipText(). */
	public String getToolTipText() {

		// Tooltip choice: with neither telephony nor a third-party provider, the unavailable
		// message; with no preferred endpoint, a prompt to set one; otherwise the preferred
		// endpoint is named.
		boolean isTelephonyAvailable = CommunityAdapter
		.isTelephonyServiceAvailable();
		boolean isThirdPartyProviderAvailable = ServiceProviderUtil
				.isThirdPartyProviderAvailable(false);

		String toolTipText = null;
		if (!isTelephonyAvailable && !isThirdPartyProviderAvailable) {
			toolTipText = Messages.telephony_service_unavailable;
		} else {
			EndpointDescriptor descriptor = EndpointManager.getPreferredEndpoint();
			
			if (descriptor == null) {
				toolTipText = Messages.set_preferred_num;
			} else {
				// Only a computer endpoint that has a description is named by that description;
				// every other case, including a null description, uses the endpoint's menu text in
				// the number message.
				if (descriptor.getDescription() != null) {
					if(descriptor.isComputer())
					{
						toolTipText = NLS.bind(Messages.prefered_device_for_making_calls,
								descriptor.getDescription());
					} else {
						toolTipText = NLS.bind(Messages.prefered_number_for_making_calls,
								EndpointManager.getEndpointMenuText(descriptor));
					}
				} else {
					toolTipText = NLS.bind(Messages.prefered_number_for_making_calls,
							EndpointManager.getEndpointMenuText(descriptor));
				}
			}	
		}
		return toolTipText;
	}

	/** @see StatusChangeAction#getImageDescriptor(). */
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor imageDescriptor = null;
		boolean isTelephonyAvailable = CommunityAdapter
				.isTelephonyServiceAvailable();
		boolean isThirdPartyProviderAvailable = ServiceProviderUtil
				.isThirdPartyProviderAvailable(false);

		// With no provider at all, the disabled computer icon is returned at once and skips the
		// high-contrast scaling at the end.
		if (!isTelephonyAvailable && !isThirdPartyProviderAvailable) {
			WorkbenchAdapter.getInstance().getCurrentTheme();
			ImageDescriptor imageDescriptor_d = ImageUtils
					.getImageDescriptor("images/oneUI/ST9_prefdevice_computer_d.png"); //$NON-NLS-1$
			return imageDescriptor_d;
		}

		// While IM is available the icon shows a computer only when the preferred endpoint is a
		// computer; no preference or a phone gives the phone icon. Without IM the disabled phone
		// icon is used.
		if (CommunityAdapter.isImServiceAvailable()) {
			EndpointDescriptor descriptor = EndpointManager.getPreferredEndpoint();
			if (descriptor != null && descriptor.isComputer()) {
				imageDescriptor = ImageUtils
						.getImageDescriptor("images/oneUI/ST9_prefdevice_computer.png"); //$NON-NLS-1$
			} else {
				WorkbenchAdapter.getInstance().getCurrentTheme();
				imageDescriptor = ImageUtils
						.getImageDescriptor("images/oneUI/ST9_prefdevice_phone.png"); //$NON-NLS-1$
			}
		} else {
			imageDescriptor = ImageUtils
					.getImageDescriptor("images/oneUI/ST9_prefdevice_phone_d.png"); //$NON-NLS-1$
		}		

		// In high contrast the chosen descriptor is replaced by the scaled one from SwtUtils.
		if (SwtUtils.usingHighContrast()) {
			imageDescriptor = SwtUtils.getScaledImageDescriptor(imageDescriptor);
		}
		return imageDescriptor;
	}

	public void dispose() {
	}

	public Menu getMenu(Control parent) {
		// Returns null when disabled, which run() checks before showing anything.
		if (!isEnabled()) {
			return null;
		}
		// The previously built menu is disposed before a new one is created, so this action holds
		// at most one live menu in its field.
		if (menu != null) {
			menu.dispose();
		}
		menu = new Menu(parent);
		initMenu();
		return menu;
	}

	/**
	 * Variant for when the action sits inside another menu; unlike the Control overload it does
	 * not check isEnabled first.
	 */
	public Menu getMenu(Menu parent) {
		if (menu != null) {
			menu.dispose();
		}
		menu = new Menu(parent);
		initMenu();
		return menu;
	}

	public void refreshStatus() 
	{
		// Firing IMAGE and TEXT with null values tells listeners to query the image and text
		// again; called after the preferred endpoint changes.
		firePropertyChange(IAction.IMAGE, null, null);
		firePropertyChange(IAction.TEXT, null, null);
	}
	// Menu Items
	private void initMenu() {
		// repopulate the menu on demand
		menu.addMenuListener(new MenuListener() {
			// Items are rebuilt on every show rather than once, so endpoint or preference changes
			// made elsewhere appear the next time the menu opens.
			public void menuShown(MenuEvent event) {
				// get rid of all the menu items in the menu
				MenuItem[] menuItems = menu.getItems();
				for (int i = 0; menuItems != null && i < menuItems.length; i++) {
					menuItems[i].dispose();
				}
				// populate the menu
				populateMenu(menu);
			}

			public void menuHidden(MenuEvent event) {

			}
		});
	}

	// create a menu that populates the map of endpoint descriptions
	private void populateMenu(Menu menu) {
		// create a menu item for each endpoint description that is defined
		// Check & see what endpoint is preferred and adjust the preferred
		// status of each menu entry

		boolean isTelephonyAvailable = ServiceProviderUtil
				.isTelephonyAvailable(true);
		boolean isSipSupported = ServiceProviderUtil
				.isExternalSIPSupported();
		boolean isThirdPartyProviderAvailable = ServiceProviderUtil
				.isThirdPartyProviderAvailable(false);

		// This flag goes to each item and decides both whether its label is marked unavailable and
		// whether selecting it only shows a service error.
		boolean isAnyServiceProviderAvailable = isTelephonyAvailable
				|| isThirdPartyProviderAvailable;

		List<EndpointDescriptor> endpointList = EndpointManager.getEndpointsToDisplay();
		// An endpoint is listed when at least one of its kinds is usable: telephone with
		// telephony, computer when allowed, a SIP URI on a non-computer endpoint with external SIP
		// support, or an H.323 URI with telephony.
		for (EndpointDescriptor endpoint : endpointList) {
			boolean isTelephonyEndpoint = endpoint.isTelephone()
					&& isTelephonyAvailable;
			boolean isComputerEndpoint = endpoint.isComputer()
					&& CommunityAdapter.isAllowComputer();
			boolean isSipEndpoint = TelephonyCoreUtil.isSipUri(endpoint
					.getAddressUri())
					&& !endpoint.isComputer();
			boolean isH323Endpoint = TelephonyCoreUtil.isH323Uri(endpoint
					.getAddressUri());

			isSipEndpoint = isSipEndpoint && isSipSupported;
			isH323Endpoint = isH323Endpoint && isTelephonyAvailable;

			//if FPCC is enabled and the SUT Service is unavailable, do not show any endpoint
			if(CommunityAdapter.isFPCCEnabled() && !CommunityAdapter.isSUTServiceAvailable())
			{
				 continue;
			}
			
			if (!isTelephonyEndpoint && !isComputerEndpoint && !isH323Endpoint
					&& !isSipEndpoint) {
				continue;
			}
			
			//if SUT enabled and SUT Service unavailable, do not show any SUT soft phone 
			if(endpoint.isSutSoftphone() && CommunityAdapter.isFPCCEnabled() && !CommunityAdapter.isSUTServiceAvailable())
			{
				continue;
			}
			
			createMenuItemFromEndpoint(menu, endpoint,
					isAnyServiceProviderAvailable);
					
		}
	
		// add new number
		createNewNumberMenuItem(menu);
	}

	private void createMenuItemFromEndpoint(Menu menu,
			final EndpointDescriptor endpoint,
			final boolean isServiceAvailable) {
		// The CHECK style lets the item show a tick for the preferred endpoint.
		MenuItem menuItem = new MenuItem(menu, SWT.CASCADE | SWT.CHECK);
		String text = "";
		String endpointDescription = EndpointManager.getEndpointMenuText(endpoint);
		
		// An item is plain only when a provider is available and the endpoint itself is available;
		// otherwise its label is wrapped in the unavailable message with a warning icon, and
		// computer endpoints use their raw description instead of the menu text.
		if (isServiceAvailable && endpoint.isAvailable()) {
			text = endpointDescription;
		} else {
			if (endpoint.isComputer()) {
				endpointDescription = endpoint.getDescription();
			}
			text = NLS.bind(Errors.unavailable_with_colon, endpointDescription);
			boolean isHighContrast = SwtUtils.usingHighContrast();
			menuItem.setImage(ImageCache.getImage(TelephonyUIPlugin.getDefault(), "images/Warning_12x12.png", isHighContrast));
		}
		
		menuItem.setText(text);

		// set the initial state of the menu item checkbox
		checkUncheckPreferredDevice(endpoint, menuItem);

		// add a selection listener to process menu item selection
		menuItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Checks run in order: no provider gives a service error; an unavailable endpoint
				// gives an error naming the alternate endpoint's label and display value, empty
				// strings when there is none; only then is the preference changed.
				if(!isServiceAvailable)
				{
                	MessageDialog.openError(null, Errors.telephone_service_unavailable, Errors.telephone_service_unavailable_msg);
					return;
				}
				
				if(!endpoint.isAvailable())
				{
					String alternateNumber = "";
					String preferredNumber = "";

					EndpointDescriptor alternateEndpoint = EndpointManager.getAlternateEndpoint();
					if (alternateEndpoint != null) 
					{
						alternateNumber = alternateEndpoint.getLabel() != null ? alternateEndpoint.getLabel() : "";
						preferredNumber = alternateEndpoint.getDisplayValue() != null ? alternateEndpoint.getDisplayValue() : "";
					}

                	MessageDialog.openError(null, Errors.sametime_Computer_Softphone_Unavailable, 
                			Errors.sametimePhoneFailedToInit + "\n\n" + NLS.bind(Errors.yourAlternateNumberWillBeUsed, alternateNumber, preferredNumber));
					return;
				}	
				
				EndpointManager.setPreferredEndpoint(endpoint.getKey(), null, true);
				// Refreshing first makes the tool bar icon and text follow the new choice before
				// the change is broadcast.
				refreshStatus();
				
				// Other components learn of the change through this event, which carries the new
				// preferred key and a null alternate key.
				MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImVoiceClientPreferredNumberChange);
				msgEvent.setProperty("preferredEndpointKey", endpoint.getKey());
				msgEvent.setProperty("altEndpointKey", null);
				MessageProcessor.getInstance().postMessageEvent(msgEvent);				
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// not used
			}
		});
	}

	private void checkUncheckPreferredDevice(EndpointDescriptor endpoint,
			MenuItem menuItem) {
		
		try {

			// Tick rules: when the preferred endpoint is a computer, every computer item is
			// ticked; two non-computer endpoints match when their menu texts are equal ignoring
			// case, e.g. "Office" and "office"; a mixed pair, a missing text or no preference
			// leaves the item unticked.
			EndpointDescriptor preferredEndpoint = EndpointManager.getPreferredEndpoint();
			if(preferredEndpoint != null)
			{
				if (preferredEndpoint.isComputer() && endpoint.isComputer()) {
					menuItem.setSelection(true);
				} else {
					if (preferredEndpoint.isComputer() && !endpoint.isComputer()) {
						menuItem.setSelection(false);
					} else if (!preferredEndpoint.isComputer() && endpoint.isComputer()) {
						menuItem.setSelection(false);
					} else if (!preferredEndpoint.isComputer() && !endpoint.isComputer()) {
						if(EndpointManager.getEndpointMenuText(endpoint) != null && EndpointManager.getEndpointMenuText(preferredEndpoint) != null )
						{
							if (EndpointManager.getEndpointMenuText(endpoint).equalsIgnoreCase(EndpointManager.getEndpointMenuText(preferredEndpoint))) {
								menuItem.setSelection(true);
							}
							else
							{
								menuItem.setSelection(false);
							}
						}
						else
						{
							menuItem.setSelection(false);
						}
					}
					else
					{
						menuItem.setSelection(false);
					}
				}
				
			} else {
				// Preferred Device selection not done
				menuItem.setSelection(false);
			}
		}catch(Exception e)
		{
			// Any exception while comparing leaves the item unticked instead of stopping menu
			// population.
			menuItem.setSelection(false);
		}
	}

	/**
	 * a menu item named "new number" gives user the chance to enter a new
	 * contact number.
	 */
	private void createNewNumberMenuItem(Menu menu) {
		// add a separator first before showing "new number"
		if(CommunityAdapter.isAllowPreferredNumberChanges()) {
			// The separator is added only when items precede it, so an empty menu does not start
			// with a separator.
			if (menu.getItemCount() > 0)
				new MenuItem(menu, SWT.CASCADE | SWT.SEPARATOR);
	
			MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
			menuItem.setText(Messages.new_number);
	
			// add a listener to add number entry transparently
			menuItem.addSelectionListener(new SelectionListener() {
				// add a number
				public void widgetSelected(SelectionEvent e) {
					// Opens the preferred-numbers preference page in add mode, where the user
					// enters the new number.
					String pageId = "com.ibm.collaboration.realtime.telephony.ui.preferences.PreferredNumbersPreferencePage";
		    		String mode = "ADD_MODE";
		    		WorkbenchAdapter.showPreferences(pageId, mode);	    				
				}
	
				public void widgetDefaultSelected(SelectionEvent e) {
					// do nothing here
				}
			});
		}
	}	
}

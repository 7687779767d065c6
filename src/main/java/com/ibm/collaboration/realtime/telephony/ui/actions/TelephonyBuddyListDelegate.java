/*
 * Provides the call action used on the contact list tool bar and in the per-contact context menu,
 * deciding its visibility, enablement, icons and what running it does. Tool-bar instances, action
 * type 1, register in a static field, install a TelephonyMenuCreator and take the call-options
 * text; their run() pops that creator's menu up under the tool item, while context-menu instances
 * open the call invitation dialog for the selected persons. Capability change events carrying a
 * telephony property make it call checkActionSate to re-evaluate its state.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyConstants;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;

/**
 * The TelephonyBuddyListDelegate creates the tool bar/menu item that is 
 * on the sametime contact list view. It is also the 'Call Options' menu
 * found for the selected participant in the context menu.
 * 
 */
public class TelephonyBuddyListDelegate extends  BaseTelephonyBuddyListDelegate
{
	/** tool bar instance of this delegate. */
	private static TelephonyBuddyListDelegate toolBarInstance;

	/** menu creator for the tool bar drop down. */
	private TelephonyMenuCreator menuCreator = new TelephonyMenuCreator();

	/** descriptor for disabled. */
	private ImageDescriptor telephony_view_action_disabledDesc;

	/**
	 * Returns true unconditionally; handleCapabilityChanged below reacts to the capability events.
	 */
	protected boolean isRegisterCapabilityEvent() {
		return true;
	}

	protected void handleCapabilityChanged(MessageEvent capEvent)
	{
    	// Only events whose telephony property is non-null cause a re-check; other capability
    	// changes are ignored.
    	Object prop = capEvent.getProperty("telephony");
    	if (prop != null) {
    		checkActionSate();
    	}
	}

	/** @see StatusChangeAction#init(int). */
	public void init(int actionType) {
		super.init(actionType);
		// 1 is the contact list tool bar action type
		if (1 == actionType) {
			// Only tool-bar instances get the static registration, the drop-down menu creator and
			// the call-options text; context-menu instances keep the base setup.
			setToolBarInstance(this);

			setMenuCreator(menuCreator);

			super.setText(Messages.call_opts);
		}
	}

	/** assign tool bar instnace. */
	private static void setToolBarInstance(TelephonyBuddyListDelegate _toolBarInstance) {
		TelephonyBuddyListDelegate.toolBarInstance = _toolBarInstance;
	}


	private boolean isNoAVPolicyUser() 
	{

		String stsId = CommunityAdapter.getTelephonyServiceCommunityId();
		String avCapKey = MediaPolicyConstants.getAVCapAvailablePolicyKey(stsId);

		// The AV capability policy is looked up for the telephony service community; a value
		// parsing to 0 marks a no-AV user, and a missing policy means the user is not one. A
		// non-numeric value makes Integer.parseInt throw NumberFormatException out of this method.
		Policy avCapAvailablePolicy = MediaPolicyResolver.getInstance().getMediaPolicy(stsId, avCapKey);

		if(avCapAvailablePolicy != null)
		{
			// 0 means no audio/video for this user
			if(Integer.parseInt(avCapAvailablePolicy.getAttrValue().toString()) == 0)
			{
				return true;
			}
		}
		
		return false;
	}
	/** @see StatusChangeAction#isVisible(). */
	public boolean isVisible() 
	{		
		// On Linux the action is hidden unless SUT is enabled.
		if(TelephonyCoreUtil.isLinux() && !PlatformUtil.isSutEnabled())
		{
			return false;
		}
		
		// True when the named STI service provider is registered; a no-AV user still sees the
		// action in that case.
		boolean isSTI = (ServiceProviderUtil.getServiceProvider("com.ibm.collaboration.realtime.telephony.sti.service",null) != null);
		
		//do not show call icon for no AV policy users
		if(TelephonyUIPlugin.isHideTelephonyUI() || (isNoAVPolicyUser() && !isSTI))
		{
			return false;
		}
		
		// Past those exclusions, visibility needs telephony, voice chat or FPCC.
		if(CommunityAdapter.isAllowTelephony() || CommunityAdapter.isAllowVoiceChat() || PlatformUtil.isFPCCEnabled())
		{
			return true;
		}
		
		return false;
	}

	public String getId()
	{
		return super.getId();
	}
	/** @see StatusChangeAction#getImageDescriptor(). */
	public ImageDescriptor getImageDescriptor() 
	{
		ImageDescriptor descriptor = null;
		// Tool-bar actions always use the fixed call icon; others try the OneUI theme's invitation
		// icon key and fall back to the bundled image when the theme differs, lacks the key or
		// yields no descriptor.
		if (isToolBarAction()) {
			descriptor = ImageUtils
					.getImageDescriptor("images/oneUI/ST_call.png"); //$NON-NLS-1$
		} else {
			String key = null;
			ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
			if(theme != null  && "com.ibm.oneui.theme".equalsIgnoreCase(theme.getId()))
			{
				key = theme.getString("com.ibm.collaboration.realtime.telephony.ui.CreateCallInvitationIcon");
				if(key != null)
				{
					descriptor = TelephonyUIPlugin.getDefault().getImageDescriptor(key);
				}
			} 
			if(descriptor == null)
			{
				descriptor = TelephonyUIPlugin.getDefault().getImageDescriptor("images/createInvite.png");		
			}
		}
		
		if (SwtUtils.usingHighContrast()) {
			return SwtUtils.getScaledImageDescriptor(descriptor);
		}

		return descriptor;
	}

	/** @see StatusChangeAction#getDisabledImageDescriptor(). */
	public ImageDescriptor getDisabledImageDescriptor() 
	{
		// The disabled descriptor is created once and cached in the field; high-contrast scaling
		// is applied on each call and not cached.
		if (telephony_view_action_disabledDesc == null) {
			telephony_view_action_disabledDesc = ImageUtils
					.getImageDescriptor("images/oneUI/ST9_call_d.png"); //$NON-NLS-1$
		}
		if (SwtUtils.usingHighContrast()) {
			return SwtUtils.getScaledImageDescriptor(telephony_view_action_disabledDesc);
		}

		return telephony_view_action_disabledDesc;
	}

	/** opens the call invite dialog, or the call menu for the tool bar action. */
	public void run() 
	{
		// Non-tool-bar instances invite the selected persons; the tool bar drops the menu below
		// its item and shows nothing if the bounds or menu are null.
		if (!isToolBarAction()) {
			TelephonyUtil.openTelephonyInviteDialog(getPersons(), false);
		} else {
			Rectangle rect = getToolItemBounds();

			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell();

			Menu menu = menuCreator.getMenu(shell, isToolBarAction(), getPersons());
			if (rect != null && menu != null) {
				menu.setLocation(rect.x, rect.y + rect.height);
				menu.setVisible(true);
			}
		}
	}

	/** @returns tool bar instance. */
	public static TelephonyBuddyListDelegate getToolBarInstance() {
		return toolBarInstance;
	}

	public String getToolTipText() {
		return Messages.call_opts;
	}

	public boolean isEnabled() {
		boolean isFPCCRegistered = false;
		// FPCC registration is queried only when FPCC is enabled; otherwise it stays false and the
		// FPCC-based conditions below cannot pass.
		if(PlatformUtil.isFPCCEnabled())
		{
			isFPCCRegistered = TelephonyUtil.isFPCCRegistered(CommunityAdapter.getTelephonyServiceCommunityId());
		}
		
		// The IM-service requirement applies only to context-menu instances; the tool bar can stay
		// enabled while IM is down.
		if(!isToolBarAction()){
			if(!CommunityAdapter.isImServiceAvailable())
			{
				return false;
			}
		} 
		// SUT Lite enables the action once the IM check passes; otherwise telephony or FPCC with
		// registration, SUT, or voice chat with a voice-capable online selected person enables it.
		if(TelephonyCoreUtil.isSutLiteEnabled())
		{
			return true;
		}
		
		if((CommunityAdapter.isAllowTelephony()  && isFPCCRegistered) || CommunityAdapter.isSUTEnabled() ||  (TelephonyCoreUtil.isFPCCEnabled() && isFPCCRegistered))
		{
			return true;
		}
		
		if(CommunityAdapter.isAllowVoiceChat() && TelephonyUtil.checkOnlinePersonVoiceCapability(getPersons()))
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isEnabledForToolBar(List selectedPersons) {
		// The selected persons are ignored: the result is true whenever voice chat or telephony is
		// allowed.
		if (!CommunityAdapter.isAllowVoiceChat() && !CommunityAdapter.isAllowTelephony()) 
			return false;
		
		return true;
	}
}

/*
 * Offers a drop-down of the video layouts the control allows for a video call and applies the one
 * the user picks. isEnabled combines call state, window type, a media policy and the device in
 * use, and isVisible mirrors it, so the button is hidden whenever it would be disabled.
 * addMenuItems builds one check item per layout id, labelled by getLayoutText and, except for
 * Auto, given an icon by getImageForLayout. Choosing an item passes its id back to the control.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * ToolBarSVCLayout shows a button which, if clicked, shows a menu with the
 * video layouts allowed for the call.
 */
public class ToolBarSVCLayout extends MenuEnabledCallAction {

	public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarSVCLayout";
	
	final static Logger _logger = Logger.getLogger(ToolBarCall.class.getPackage().getName());
	
	/**
	 * Layout ids as exchanged with the control; every comparison against them ignores case.
	 */
	public static final String LAYOUT_AUTO 						 = "Auto";
	public static final String LAYOUT_ACTIVE_SPEAKER			 = "1x1";

	public static final String LAYOUT_GRID 						 = "nx2";
	public static final String LAYOUT_PROMINENT_SPEAKER_NARROW	 = "1+nx2";
	public static final String LAYOUT_PROMINENT_SPEAKER_WIDE	 = "1+5";
	public static final String LAYOUT_VERTICAL					 = "nx1";

	@Override
	public String getToolTipText()
	{
		return Messages.label_video_layouts;
	}
	
	@Override
	public String getMenuText()
	{
		return Messages.label_choose_video_layout;
	}
	
	@Override
	public String getText()
	{
		return Messages.label_video_layouts;
	}
	
	@Override
	public boolean isEnabled() 
	{	
		// Enabled only for a connected, active, unpaused video call on a computer device with SVC
		// allowed by policy. In a call window the control must also be a conference and itself a
		// video call. In any other control neither of those two checks applies.
		if (getCall()!= null			 &&
			getCall().isVideoCall() 	 &&
			getCall().isConnected() 	 &&
			getCall().isActive()	 	 &&
            !getCall().isPaused()   	 &&
			(getControl().isConference() ||
			!isControlCallWindow())      &&
			(!isControlCallWindow() || ((CallWindow) getControl()).isVideoCall()) &&
			isSVCAllowed()               &&
			getDeviceInUse() != null 	 &&
			getDeviceInUse().isComputer())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private boolean isSVCAllowed()
	{
		boolean isSVCAllowed = false;
			
		if (getCall() != null)
		{
			// The policy is looked up per community, using the communityId property of the call
			// options.
			String communityId = getCall().getCallOptions().getProperties().getProperty("communityId");
						
			Policy policy = MediaPolicyResolver.getInstance().getMediaPolicy(communityId, "av.enableSVC");
			
			if (policy == null)
				return false;
			
			// Anything but a case-insensitive "false" allows SVC, so "FALSE" disables it while
			// "true" or "yes" allow it. A missing policy also disables it.
			isSVCAllowed = !"false".equalsIgnoreCase(policy.getAttrValue().toString());
		}
		else
		{
			isSVCAllowed = false;
		}
		return isSVCAllowed;
	}
	
	@Override
	public boolean isVisible() 
	{		
		return isEnabled();
	}
		
	@Override
	public void addMenuItems(Menu menu) 
	{
		if(getControl() == null || getCall() == null)
			return;
		
		// The currently selected layout decides which item gets the check mark.
		String currentLayout = getControl().getSelectedVideoLayout();
		Image layoutImage = null;
		
		for(final String layoutID : getControl().getAllowedVideoLayouts())
		{
			layoutImage = null;
			
			if(!LAYOUT_AUTO.equalsIgnoreCase(layoutID))
				layoutImage = getImageForLayout(layoutID);
			
			MenuItem menuItem = new MenuItem(menu, SWT.CHECK);					
			menuItem.setText(getLayoutText(layoutID));
			menuItem.setData(layoutID);
			
			// The selected item gets its icon only on Mac; elsewhere only unselected items carry
			// an icon.
			if(currentLayout.equalsIgnoreCase(layoutID))
			{
				menuItem.setSelection(true);
				if(layoutImage != null && OSUtils.isMac())
					menuItem.setImage(layoutImage);				
			}
			else
			{
				menuItem.setSelection(false);
				if(layoutImage != null)
					menuItem.setImage(layoutImage);				
			}
			
			menuItem.addSelectionListener(new SelectionAdapter () {
				public void widgetSelected(SelectionEvent event) {
					if (_logger.isLoggable(Level.FINE)) _logger.fine("Laout selected: "+ layoutID);	
					// The layout id is read back from the item's data, which was set to layoutID
					// when the item was built.
					getControl().setVideoLayout(((MenuItem)event.getSource()).getData().toString());
				}
			});
		}
	}

	private String getLayoutText(String layoutName)
	{
		if(layoutName != null)
		{
			if(LAYOUT_AUTO.equalsIgnoreCase(layoutName))
				return Messages.video_layout_auto;			
			else if(LAYOUT_ACTIVE_SPEAKER.equalsIgnoreCase(layoutName))
				return Messages.video_layout_1x1;
			else if(LAYOUT_GRID.equalsIgnoreCase(layoutName))
				return Messages.video_layout_nx2;
			else if(LAYOUT_PROMINENT_SPEAKER_NARROW.equalsIgnoreCase(layoutName))
				return Messages.video_layout_1nx2;
			else if(LAYOUT_PROMINENT_SPEAKER_WIDE.equalsIgnoreCase(layoutName))
				return Messages.video_layout_15;
			else if(LAYOUT_VERTICAL.equalsIgnoreCase(layoutName))
				return Messages.video_layout_nx1;
		}
		// Ids outside the six known layouts get no label.
		return null;
	}
	
	private Image getImageForLayout(String layoutName)
	{
		try
		{
			// The id becomes part of the file name, so "1x1" loads
			// images/oneUI/layouts/ST9_AV_1x1.png. Any exception yields null and the item has no
			// icon.
			return ImageUtils.getImage("images/oneUI/layouts/ST9_AV_" + layoutName + ".png");			
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	@Override
	public ImageDescriptor getImageDescriptor()
	{
		ImageDescriptor imd = null;
		
		if (isEnabled()) 
		{
			// Arabic locales use right-to-left variants of the icon, in both the enabled and
			// disabled states.
			if (TelephonyUtil.isArabic())
			{
				imd = ImageUtils.getImageDescriptor("images/oneUI/ST9_AV_layout_1x2_dd_rtl.png");
			}
			else
			{
				imd = ImageUtils.getImageDescriptor("images/oneUI/ST9_AV_layout_1x2_dd.png");
			}
		}
		else
		{
			if (TelephonyUtil.isArabic())
			{
				imd = ImageUtils.getImageDescriptor("images/oneUI/ST9_AV_layout_1x2_dd_rtl_d.png");
			}
			else
			{
				imd = ImageUtils.getImageDescriptor("images/oneUI/ST9_layout_d.png");	
			}
		}
		return imd;
	}	
}

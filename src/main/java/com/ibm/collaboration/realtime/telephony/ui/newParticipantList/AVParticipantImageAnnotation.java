/*
 * Supplies the participant-list status icon and tooltip for call participants, and opens a
 * floor-control context menu when the icon is clicked or activated by key. The icon reflects
 * connection, talking, hold and mute state. It has "_dd" variants when the local user moderates
 * and the row is someone else, and "_rtl" variants of those for Arabic. Menus come from
 * FloorControlMenuManager instances cached per participant id, all working against the call window
 * reached through ParticipantListNewViewPart's viewer.
 */
package com.ibm.collaboration.realtime.telephony.ui.newParticipantList;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.internal.FloorControlMenuManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;

import java.util.HashMap;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class AVParticipantImageAnnotation implements ParticipantListDataAnnotation
{

	/**
	 * Created on first use in getFloorControlMenuManager. It maps a participant id to its menu
	 * manager, so repeated clicks on the same participant reuse one manager.
	 */
	private HashMap<String, FloorControlMenuManager> _floorControlMenuManagerMap = null; 

	@Override
	public String getId() {
		return AVParticipantImageAnnotation.class.getName();
	}
	
	@Override
	public Image getImage(ParticipantInternal participant)
	{
		Image image = null;
		if(participant != null)
		{
			boolean otherParticipant = false;
			// Moderator styling applies only when the local user moderates and the row is another
			// participant. The comparison is by object identity, not by id.
			if(getController().isModerator() && getController().getLocalParticipant() != participant)
			{
				otherParticipant = true;
			}
			if( participant.isConnected() ||  participant.isPaused())
			{
				// Talking returns at once, so a talking participant shows the speaking icon even
				// when paused or muted. Otherwise the connected icon is chosen, and the checks
				// below may replace it.
				if(participant.isTalking())
				{
					if(otherParticipant)
					{
						if(TelephonyUtil.isArabic())
						{
							return ImageUtils.getImage("images/oneUI/ST9_speaking_dd_rtl.png");// $NON-NLS-1$
						}
						else
						{				
							return ImageUtils.getImage("images/oneUI/ST9_speaking_dd.png");// $NON-NLS-1$
						}
					}
					else
					{	
						return ImageUtils.getImage("images/oneUI/ST9_speaking.png");// $NON-NLS-1$
					}
				}
				else
				{
					if(otherParticipant)
					{
						if(TelephonyUtil.isArabic())
						{
							image = ImageUtils.getImage("images/oneUI/ST9_connected_dd_rtl.png");// $NON-NLS-1$
						}
						else
						{				
							image = ImageUtils.getImage("images/oneUI/ST9_connected_dd.png");// $NON-NLS-1$
						}
					}
					else
					{	
						image = ImageUtils.getImage("images/oneUI/ST9_connected.png");// $NON-NLS-1$
					}					
				}				
				
				// Hold takes priority over mute, so a paused and muted participant gets the
				// on-hold icon. A connected, unmuted participant keeps the connected icon.
				if(participant.isPaused())
				{
					if(otherParticipant)
					{
						if(TelephonyUtil.isArabic())
						{
							image = ImageUtils.getImage("images/oneUI/ST9_on_hold_dd_rtl.png");// $NON-NLS-1$
						}
						else
						{				
							image = ImageUtils.getImage("images/oneUI/ST9_on_hold_dd.png");// $NON-NLS-1$
						}
					}
					else
					{	
						image = ImageUtils.getImage("images/oneUI/ST9_on_hold.png");// $NON-NLS-1$					
					}						
				}
				else if(participant.isAudioMuted())
				{
					if(otherParticipant)
					{
						if(TelephonyUtil.isArabic())
						{
							image = ImageUtils.getImage("images/oneUI/ST9_unmute_list_dd_rtl.png");// $NON-NLS-1$
						}
						else
						{				
							image = ImageUtils.getImage("images/oneUI/ST9_unmute_list_dd.png");// $NON-NLS-1$
						}
					}
					else
					{	
						image = ImageUtils.getImage("images/oneUI/ST9_unmute_list.png");// $NON-NLS-1$
					}	
				}
			}
			else
			{
				// For a participant neither connected nor paused, disconnected beats declined, and
				// any other state gets the connecting icon.
				if(participant.isDisconnected())
				{
					if(otherParticipant)
					{
						if(TelephonyUtil.isArabic())
						{
							image = ImageUtils.getImage("images/oneUI/ST9_disconnected_dd_rtl.png");// $NON-NLS-1$
						}
						else
						{				
							image = ImageUtils.getImage("images/oneUI/ST9_disconnected_dd.png");// $NON-NLS-1$
						}
					}
					else
					{	
						image = ImageUtils.getImage("images/oneUI/ST9_disconnected.png");// $NON-NLS-1$
					}

				}
				else if(participant.isDeclined())
				{
					if(otherParticipant)
					{
						if(TelephonyUtil.isArabic())
						{
							image = ImageUtils.getImage("images/oneUI/ST9_declined_call_dd_rtl.png");// $NON-NLS-1$
						}
						else
						{				
							image = ImageUtils.getImage("images/oneUI/ST9_declined_call_dd.png");// $NON-NLS-1$
						}
					}
					else
					{	
						image = ImageUtils.getImage("images/oneUI/ST9_declined_call.png");// $NON-NLS-1$
					}

				}
				else
				{
					if(otherParticipant)
					{
						if(TelephonyUtil.isArabic())
						{
							image = ImageUtils.getImage("images/oneUI/ST9_av_connecting_dd_rtl.png");// $NON-NLS-1$
						}
						else
						{				
							image = ImageUtils.getImage("images/oneUI/ST9_av_connecting_dd.png");// $NON-NLS-1$
						}
					}
					else
					{	
						image = ImageUtils.getImage("images/oneUI/ST9_av_connecting.png");// $NON-NLS-1$
					}

				}
			}
		}
		return image;
	}

	@Override
	public String getImageTooltip(ParticipantInternal participant)
	{
		String tooltip = null;
		if(participant != null)
		{
			// Tooltips exist only for connected or paused participants, with hold checked before
			// mute. Disconnected, declined and connecting participants get null.
			if( participant.isConnected() ||  participant.isPaused())
			{
				tooltip = Messages.other_user_status_connected;
				if(participant.isPaused())
				{
					tooltip = Messages.other_user_status_on_hold;					
				}
				else if(participant.isAudioMuted())
				{
					tooltip = Messages.other_user_status_on_mute;					
				}
			}
		}
		return tooltip;
	}	

	@Override
	public boolean shouldAllowSelection() {
		return true;
	}
	
	private ICallActionControl getController()
	{
		// Looked up fresh on each call from the static viewer, so it follows whichever call window
		// the viewer currently holds.
		return ParticipantListNewViewPart.getViewer().getCallWindow();
	}
	
	@Override
	public void imageSelected(TypedEvent event, ParticipantInternal participant)
	{
		// Key and mouse activations open the same menu; any other event type is ignored.
		if(event instanceof KeyEvent)
		{
			showFloorControlsMenu(event, participant);
		}
		else if(event instanceof MouseEvent)
		{
			showFloorControlsMenu(event, participant);
		}
	}
	
	public void showFloorControlsMenu(TypedEvent event, ParticipantInternal participant)
	{
		ParticipantInternal selectedParticipant = participant;
		if(selectedParticipant != null)
		{
			// Created on the control that raised the event; it serves only to reach the parent
			// that hosts the context menu below.
			Menu floorControlPopup = new Menu((Control) event.getSource());

			// Floor controls are offered only to a moderator acting on another participant;
			// otherwise nothing is shown.
			if((getController().isModerator()) && (getController().getLocalParticipant() != selectedParticipant) )
			{

				String callId = getController().getCall().getId();

				ParticipantInternal menuParticipant = selectedParticipant;

				// A fresh MenuManager wraps the cached FloorControlMenuManager each time, and the
				// cached manager is told which MenuManager currently holds it.
				MenuManager moreOptionsMenuManager = new MenuManager();
				FloorControlMenuManager floorControlMenuManager =  getFloorControlMenuManager(menuParticipant, callId);
				floorControlMenuManager.setMenuManager(moreOptionsMenuManager);
				moreOptionsMenuManager.add(floorControlMenuManager);
				moreOptionsMenuManager.createContextMenu(floorControlPopup.getParent()).setVisible(true);
			}
		}
	}

	public FloorControlMenuManager getFloorControlMenuManager(ParticipantInternal participant, String callId)
	{
		if(_floorControlMenuManagerMap == null) {
			_floorControlMenuManagerMap = new HashMap<String, FloorControlMenuManager>();
		}
		
		FloorControlMenuManager floorControlMenuManager = _floorControlMenuManagerMap.get(participant.getId());
		
		if(floorControlMenuManager != null) {
			ParticipantInternal menuParticipant = floorControlMenuManager.getParticipant();
			// A cached manager is reused unless it belongs to a different, non-null
			// ParticipantInternal object with the same id, in which case it is disposed and
			// replaced. callId is only used when a new manager is built, so a reused manager keeps
			// the call id it was created with.
			if ((menuParticipant != null) && (menuParticipant != participant)) {
				floorControlMenuManager.dispose();
				floorControlMenuManager = null;
			}
		}
		
		
		if(floorControlMenuManager == null) {
			floorControlMenuManager = new FloorControlMenuManager(participant, callId, getController());
			_floorControlMenuManagerMap.put(participant.getId(), floorControlMenuManager);
		}

		return floorControlMenuManager;

	}
}

package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * User Pixie menu Listener for Telephony Actions,
 * 
 */
public class TelephonyLivenameMenuListener implements IMenuListener {

	public void menuAboutToShow(IMenuManager menuManager) {

		IContributionItem[] cItems = menuManager.getItems();
		for (int i = 0; i < cItems.length; i++) {

			String cId = cItems[i].getId();

			// Call action items follow isShowCallAction for both single and group delegates.
			if (cId != null
					&& (cId
							.equals("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyActionDelegate") || cId
							.equals("com.ibm.collaboration.realtime.telephony.ui.actions.GroupTelephonyActionDelegate"))) {
				cItems[i].setVisible(TelephonyUtil.isShowCallAction());
			}

			if (cId != null
					&& (cId
							.equals("com.ibm.collaboration.realtime.telephony.ui.actions.CallComputerActionDelegate") || cId
							.equals("com.ibm.collaboration.realtime.telephony.ui.actions.GroupCallComputerActionDelegate"))) {
				cItems[i].setVisible(TelephonyUtil.isShowCallComputerAction());
			}

			// Hide the "Start Group Video Chat" action in the pixie menu,
			// if "Hide telephony UI" is set to true
			if (cId != null
					&& cId
							.equals("com.ibm.collaboration.realtime.telephony.ui.actions.GroupVideoActionDelegate")
					&& TelephonyUIPlugin.isHideTelephonyUI()) {
				cItems[i].setVisible(false);
			}

			// Hide the "Start Video Chat" action in the pixie menu,
			// if video chat is not allowed or "Hide telephony UI" is set to true
			if ((!CommunityAdapter.isAllowVideoChat() || TelephonyUIPlugin.isHideTelephonyUI())
					&& cId != null && cId
							.equals("com.ibm.collaboration.realtime.telephony.ui.actions.VideoActionDelegate")) {
				cItems[i].setVisible(false);
			}

			// Show the "Start Video Chat" action in the pixie menu,
			// if FPCC is installed
			if (PlatformUtil.isFPCCEnabled()
					&& cId != null
					&& cId
							.equals("com.ibm.collaboration.realtime.telephony.ui.actions.VideoActionDelegate")) {
				cItems[i].setVisible(true);
			}

			// Hide the "Add to Phone Book" in the pixie menu when neither SUT Lite,
			// telephony nor SUT is enabled
			if (cId != null
					&& cId.endsWith("AddToPhonebookAction")
					&& (!TelephonyCoreUtil.isSutLiteEnabled()
							&& !CommunityAdapter.isAllowTelephony() && !CommunityAdapter
								.isSUTEnabled())) {
				cItems[i].setVisible(false);
			}
			
		}

	}

}

/*
 * Builds the tray's context menu as a JFace menu manager with the groups "general", "call" and
 * "extras", the same group names that CallSystemTray passes to addToGroup. The manager sits in a
 * static field, so each new instance replaces the one that setVisible, addToGroup and dispose act
 * on for every instance. On Mac a listener swaps the tray icon to a selected image while the menu
 * is open and puts back the earlier icon when it closes.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.telephony.ui.extension.SystemTrayCallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;

public class CallSystemTrayMenu {

	private static MenuManager callTrayMenu = null;

	private static Image mac_clickToCallImage = ImageUtils.getImage(
			"images/Mac_Call_active.png");

	private static Image mac_CTC_Selected = ImageUtils.getImage(
			"images/Mac_Call_Selected.png");

	public CallSystemTrayMenu(Shell parent, final TrayItem trayItem) {
		// Creating menu manager instance
		callTrayMenu = new MenuManager();
		// "general" is a plain marker at the top, while "call" and "extras" are separators, so
		// those two groups are set off by lines.
		callTrayMenu.add(new GroupMarker("general"));
		callTrayMenu.add(new Separator("call"));	
		callTrayMenu.add(new Separator("extras"));
		final Menu menu = callTrayMenu.createContextMenu(parent);

		menu.setVisible(true);
		menu.addMenuListener(new MenuListener() {

			Image image;

			@Override
			public void menuHidden(MenuEvent e) {
				// Puts back the icon saved when the menu was shown, or the Mac active-call image
				// if none was saved.
				if (OSUtils.isMac()) {
					if (image == null)
						image = mac_clickToCallImage;

					trayItem.setImage(image);
				}
			}

			@Override
			public void menuShown(MenuEvent e) {

				try {
					if (OSUtils.isMac()) {
						image = trayItem.getImage();
						trayItem.setImage(mac_CTC_Selected);
					}
					// In standalone mode the first item becomes the menu's default; getItem(0)
					// throws on an empty menu, and that failure, like any other here, is ignored.
					if (PlatformUtil.isStandalone()){
						menu.setDefaultItem(menu.getItem(0));
					}
				} catch (Exception me) {
					// if there is any exception, just catch and ignore this
				}
			}
		});

		callTrayMenu.setVisible(true);
	}

	public void setVisible(boolean toggle) {
		callTrayMenu.setVisible(toggle);
	}

	public void addToGroup(SystemTrayCallAction callAction, String trayPath) {
		
		callTrayMenu.appendToGroup(trayPath, callAction);

	}
	
	public void dispose(){
		callTrayMenu.dispose();
	}
}

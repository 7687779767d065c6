/*
 * Holds one broadcast-suite application entry: the BCSObject data plus an id, a settable flag, a
 * wizard page, icons in three sizes, a disabled icon and menu text. The copy constructor
 * duplicates all of these, sharing the same Image and page references rather than creating new
 * ones.
 */
package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.model.BCSObject;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;

import org.eclipse.swt.graphics.Image;

public class Application extends BCSObject {

	String  uid;
	boolean settable;
	BroadcastWizardPage broadcastWizardPage;
	/**
	 * These stay null until a setter or the copy constructor fills them; nothing in this class
	 * loads them.
	 */
	Image icon48 = null;
	Image icon32 = null;
	Image icon16 = null;
	Image iconDis = null;
	String menuText;

	/**
	 * Passes the name and its lower-case form to the BCSObject constructor with no description,
	 * and leaves the extra icons and menu text null.
	 */
	public Application(String ipUid, String ipName, String ipQueue, Image ipIcon, BroadcastWizardPage ipBrcstWzrdPg,
			boolean ipActv, boolean ipSttbl) {
		super(ipName, ipName.toLowerCase(), ipQueue, ipIcon, ipActv);
		uid = ipUid;
		settable = ipSttbl;
		this.setBroadcastWizardPage(ipBrcstWzrdPg);
	}

	/**
	 * Delegates to the eight-argument constructor using the source's description, then copies the
	 * extra icons and menu text. The Image objects are shared rather than duplicated, so disposing
	 * one entry's image also affects the copy.
	 */
	public Application(Application app) {
		this(app.getUID(), app.getDisplayName(), app.getIctQueue(), app.getDescription(), app.getIcon(), app
				.getBroadcastWizardPage(), app.isActive(), app.isSettable());
		icon48 = app.getIcon48();
		icon32 = app.getIcon32();
		icon16 = app.getIcon16();
		iconDis = app.getIconDis();
		menuText = app.getMenuText();
	}

	public Application(String ipUid, String ipName, String ipQueue, String ipDesc, Image ipIcon,
			BroadcastWizardPage ipBrcstWzrdPg, boolean ipActv, boolean ipSttbl) {
		super(ipName, ipQueue, ipDesc, ipIcon, ipActv);
		uid = ipUid;
		settable = ipSttbl;
		this.setBroadcastWizardPage(ipBrcstWzrdPg);
	}

	public boolean isSettable() {
		return settable;
	}

	public void setSettable(boolean ipSettable) {
		settable = ipSettable;
	}

	public String getUID() {
		return uid;
	}

	public void setUID(String UID) {
		uid = UID;
	}

	public BroadcastWizardPage getBroadcastWizardPage() {
		return broadcastWizardPage;
	}

	public void setBroadcastWizardPage(BroadcastWizardPage broadcastWizardPage) {
		this.broadcastWizardPage = broadcastWizardPage;
	}

	public Image getIcon48() {
		return icon48;
	}

	public void setIcon48(Image icon48) {
		this.icon48 = icon48;
	}

	public String getMenuText() {
		return menuText;
	}

	public void setMenuText(String menuText) {
		this.menuText = menuText;
	}

	public Image getIcon32() {
		return icon32;
	}

	public void setIcon32(Image icon32) {
		this.icon32 = icon32;
	}

	public Image getIcon16() {
		return icon16;
	}

	public void setIcon16(Image icon16) {
		this.icon16 = icon16;
	}

	public Image getIconDis() {
		return iconDis;
	}

	public void setIconDis(Image iconDis) {
		this.iconDis = iconDis;
	}

}

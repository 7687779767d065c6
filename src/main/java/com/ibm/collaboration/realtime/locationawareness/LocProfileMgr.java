/*
 * Keeps location profiles in a list held by one shared instance and mirrors that list to a
 * preference string as XML. loadLocProfileConfigFile replaces the list with what the preference
 * holds. The two update methods change the list and then call saveConfig, which rewrites the whole
 * list. addProfileConfig and setAllProfileConfigs change only memory until the next save. Every
 * public instance method synchronizes on the instance, and replacement relies on
 * LocProfileConfig.equals through indexOf.
 */
package com.ibm.collaboration.realtime.locationawareness;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The location profiles the user has kept, one per network (subnet and gateway MAC address), saved
 * as XML in the location plug-in's preference "locprofiles".
 */
public class LocProfileMgr {

	private static final Logger logger = Logger.getLogger(LocProfileMgr.class.getName());

	/**
	 * Created eagerly with an empty list, which stays empty until loadLocProfileConfigFile or a
	 * setter fills it.
	 */
	private static final LocProfileMgr instance = new LocProfileMgr();

	private ArrayList<LocProfileConfig> profiles = new ArrayList<LocProfileConfig>();

	public static LocProfileMgr getDefault() {
		return instance;
	}

	public synchronized ArrayList<LocProfileConfig> getAllProfileConfigs() {
		// Returns the live list rather than a copy, so anything a caller does with it happens
		// outside this lock.
		return profiles;
	}

	public synchronized void setAllProfileConfigs(List<LocProfileConfig> configs) {
		// Copies the argument, so later changes to the caller's list do not reach the profiles.
		profiles = new ArrayList<LocProfileConfig>(configs);
	}

	public synchronized void addProfileConfig(LocProfileConfig config) {
		profiles.add(config);
	}

	public synchronized boolean containsLocalConfig(LocProfileConfig config) {
		return profiles.contains(config);
	}

	/**
	 * @return the profile kept for the network the location is on (same subnet, same MAC address
	 *         in any case), or null
	 */
	public synchronized LocProfileConfig locationIsInLocalStore(NetLocation netLoc) {
		if (netLoc == null) {
			return null;
		}
		for (LocProfileConfig c : profiles) {
			// Subnets are compared exactly and MAC addresses without regard to case, so "AA-BB"
			// matches "aa-bb"; the first matching profile wins.
			if (LocProfileConfig.strEqual(c.getSubnet(), netLoc.getSubnetID())
					&& LocProfileConfig.strEqualIgnoreCase(c.getMacAddr(), netLoc.getMacAddr())) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Replaces the kept profile of the same network (or, in manual mode, name) by config, or adds it.
	 */
	public synchronized void updateProfileConfig(LocProfileConfig config) {
		// indexOf uses LocProfileConfig.equals, so that class decides what counts as the same
		// profile, and only the first equal entry is replaced.
		int i = profiles.indexOf(config);
		if (i >= 0) {
			profiles.set(i, config);
		} else {
			profiles.add(config);
		}
		saveConfig();
	}

	/**
	 * Replaces the manual profile selected by config, or adds config when selected is not kept.
	 */
	public synchronized void updateManualProfileConfig(LocProfileConfig config, LocProfileConfig selected) {
		// A null or unknown selection falls through to adding config as a new entry.
		int i = selected == null ? -1 : profiles.indexOf(selected);
		if (i >= 0) {
			profiles.set(i, config);
		} else {
			profiles.add(config);
		}
		saveConfig();
	}

	public synchronized void loadLocProfileConfigFile() {
		// A fresh list is built; an empty preference yields no profiles, and a parse failure
		// partway keeps only the elements read before it.
		ArrayList<LocProfileConfig> loaded = new ArrayList<LocProfileConfig>();
		String xml = LocationPlugin.getDefault().getPreferenceStore().getString(LocProfileConfigConstants.LOC_PROFILES);
		if (xml != null && xml.length() > 0) {
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(xml)));
				NodeList nodes = doc.getElementsByTagName(LocProfileConfigConstants.LOC_PROFILE);
				for (int i = 0; i < nodes.getLength(); i++) {
					Element e = (Element) nodes.item(i);
					LocProfileConfig c = new LocProfileConfig();
					// attr returns null for a missing attribute, which matches saveConfig leaving
					// out null subnets and MAC addresses. The plain getAttribute reads below give
					// "" for anything missing.
					c.setNetAddr(attr(e, LocProfileConfigConstants.LOC_IP), attr(e, LocProfileConfigConstants.MAC_ADDR));
					c.setCity(e.getAttribute(LocProfileConfigConstants.CITY));
					c.setState(e.getAttribute(LocProfileConfigConstants.STATE));
					c.setPostal_code(e.getAttribute(LocProfileConfigConstants.POSTAL_CODE));
					c.setCountry(e.getAttribute(LocProfileConfigConstants.COUNTRY));
					c.setTimezone(e.getAttribute(LocProfileConfigConstants.TIMEZONE));
					c.setActualTimezone(e.getAttribute(LocProfileConfigConstants.ACTUALTIMEZONE));
					c.setPrim_tel(e.getAttribute(LocProfileConfigConstants.PRIM_PHONE));
					// Sharing is on unless the attribute is exactly "false", so a missing
					// attribute, read as "", turns it on.
					c.setShare_loc(!"false".equals(e.getAttribute(LocProfileConfigConstants.SHARE_LOC))); //$NON-NLS-1$
					c.setPersonal_loc(e.getAttribute(LocProfileConfigConstants.PERSONAL_LOC));
					loaded.add(c);
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, LocProfileConfigConstants.LOC_PROFILES, ex);
			}
		}
		// Assigned even after a failure, so the previous in-memory profiles are always discarded.
		profiles = loaded;
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	public synchronized void saveConfig() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(LocProfileConfigConstants.LOC_PROFILES);
			doc.appendChild(root);
			for (LocProfileConfig c : profiles) {
				Element e = doc.createElement(LocProfileConfigConstants.LOC_PROFILE);
				// Omitted when null so that the load step reads it back as null rather than "".
				if (c.getSubnet() != null) {
					e.setAttribute(LocProfileConfigConstants.LOC_IP, c.getSubnet());
				}
				if (c.getMacAddr() != null) {
					e.setAttribute(LocProfileConfigConstants.MAC_ADDR, c.getMacAddr());
				}
				e.setAttribute(LocProfileConfigConstants.CITY, c.getCity());
				e.setAttribute(LocProfileConfigConstants.STATE, c.getState());
				e.setAttribute(LocProfileConfigConstants.POSTAL_CODE, c.getPostal_code());
				e.setAttribute(LocProfileConfigConstants.COUNTRY, c.getCountry());
				e.setAttribute(LocProfileConfigConstants.TIMEZONE, c.getTimezone());
				e.setAttribute(LocProfileConfigConstants.ACTUALTIMEZONE, c.getActualTimezone());
				e.setAttribute(LocProfileConfigConstants.PRIM_PHONE, c.getPrim_tel());
				// Written as "true" or "false", the form the load step reads back.
				e.setAttribute(LocProfileConfigConstants.SHARE_LOC, String.valueOf(c.isShare_loc()));
				e.setAttribute(LocProfileConfigConstants.PERSONAL_LOC, c.getPersonal_loc());
				root.appendChild(e);
			}
			StringWriter out = new StringWriter();
			// The default transformer copies the DOM unchanged into the string stored in the
			// preference.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			IPreferenceStore store = LocationPlugin.getDefault().getPreferenceStore();
			store.setValue(LocProfileConfigConstants.LOC_PROFILES, out.toString());
			// Only a persistent store is written out here; any other store just holds the new
			// value.
			if (store instanceof IPersistentPreferenceStore) {
				((IPersistentPreferenceStore) store).save();
			}
		} catch (Exception ex) {
			// Failures are logged and not rethrown, so the in-memory list keeps its changes even
			// when saving fails.
			logger.log(Level.WARNING, LocProfileConfigConstants.LOC_PROFILES, ex);
		}
	}
}

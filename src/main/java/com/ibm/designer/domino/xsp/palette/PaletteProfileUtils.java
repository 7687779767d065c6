package com.ibm.designer.domino.xsp.palette;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteControl;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteItem;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesSharableRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IContentProvider;

/**
 * Utility methods used by the palette profile dialogs
 */
public class PaletteProfileUtils {

	protected final static String PALETTE_PROFILES_PREFERENCE_PREFIX = "com.ibm.designer.domino.xsp.palette.CustomizePalette.Profile."; //$NON-NLS-1$

	protected final static String PALETTE_PROFILES_LIST_PREFERENCE_KEY = "com.ibm.designer.domino.xsp.palette.CustomizePalette.Profiles.List"; //$NON-NLS-1$

	protected final static String PALETTE_PROFILES_ACTIVE_PROFILE_PREFERENCE_KEY = "com.ibm.designer.domino.xsp.palette.CustomizePalette.Active.Profile"; //$NON-NLS-1$

	private final static String PALETTE_PROFILES_SEPARATOR = ":~:"; //$NON-NLS-1$
	private final static String PALETTE_PROFILES_POSITION_SEPARATOR = ";"; //$NON-NLS-1$

	private final static String DEFAULT_PROFILE_NAME = ResourceHandler.getString("PaletteProfileUtils.DominoDesignerPalette"); //$NON-NLS-1$

	/**
	 * @return string containing the separated profile keys
	 */
	protected static String getProfilesString() {

		// The list is stored as profile keys joined by ":~:".
		String profilesString = DominoPreferenceManager.getInstance().getValue(PALETTE_PROFILES_LIST_PREFERENCE_KEY, false);

		return profilesString;

	}

	/**
	 * @return list of profiles (prefix and name)
	 */
	protected static ArrayList<String> getProfileKeysFromWorkspace() {

		String profilesString = getProfilesString();

		ArrayList<String> profileKeys = new ArrayList<String>();

		if (StringUtil.isNotEmpty(profilesString)) {
			profileKeys = deconstructSeparatedProfilesString(profilesString, profileKeys);
		}
		return profileKeys;
	}

	/**
	 * @return array of profile keys
	 */
	protected static String[] getProfileKeysArrayFromWorkspace() {
		ArrayList<String> profileKeys = getProfileKeysFromWorkspace();

		if (profileKeys.size() > 0) {
			String[] arrayForm = profileKeys.toArray(new String[profileKeys.size()]);
			return arrayForm;
		} else {
			// An empty array rather than null, so callers can loop without a null check.
			String[] profiles = {};
			return profiles;
		}
	}

	/**
	 * @return list of profile names (sorted)
	 */
	protected static ArrayList<String> getProfilesNamesFromWorkspace() {
		String[] profileKeys = getProfileKeysArrayFromWorkspace();

		ArrayList<String> profileNames = new ArrayList<String>();

		if (profileKeys != null && profileKeys.length > 0) {
			for (int i = 0; i < profileKeys.length; i++) {

				String profileName = getProfileName(profileKeys[i]);

				if (StringUtil.isNotEmpty(profileName)) {
					profileNames.add(profileName);
				}

			}
		}

		// sort names
		Collections.sort(profileNames);

		return profileNames;
	}

	/**
	 * @return array of profile names
	 */
	protected static String[] getProfilesNamesArrayFromWorkspace() {
		ArrayList<String> profileNamesList = getProfilesNamesFromWorkspace();

		if (profileNamesList.size() > 0) {
			String[] arrayForm = profileNamesList.toArray(new String[profileNamesList.size()]);
			return arrayForm;
		} else {
			String[] emptyArray = {};
			return emptyArray;
		}
	}

	/**
	 * @param profileName
	 * @return prefix + profile name
	 */
	protected static String getProfileKey(String profileName) {

		if (StringUtil.isEmpty(profileName) || StringUtil.equals(profileName, DEFAULT_PROFILE_NAME)) {

			String defaultKey = PALETTE_PROFILES_PREFERENCE_PREFIX + DEFAULT_PROFILE_NAME;

			return defaultKey;
		}

		String profileKey = PALETTE_PROFILES_PREFERENCE_PREFIX + profileName;

		return profileKey;
	}

	/**
	 * generates the key for position from palette preferences using the object
	 * 
	 * @param element
	 * @return string
	 */
	protected static String getPreferencePositionKey(Object element) {
		// Controls are keyed by their namespace and tag; drawers use an empty namespace and their
		// label. Returns null when the manager gives an empty key.
		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();

		if (element instanceof XSPControlPaletteControl) {

			XSPControlPaletteControl control = (XSPControlPaletteControl) element;

			String preferenceKey = prefManager.getPalettePositionPrefKey(getNameSpaceURI(control), getTagName(control));

			if (StringUtil.isNotEmpty(preferenceKey)) {
				return preferenceKey;
			}
		} else if (element instanceof XSPControlPaletteItem) {

			XSPControlPaletteItem item = (XSPControlPaletteItem) element;
			String preferenceKey = prefManager.getPalettePositionPrefKey("", item.getLabel()); //$NON-NLS-1$

			if (StringUtil.isNotEmpty(preferenceKey)) {
				return preferenceKey;
			}
		}

		return null;
	}

	/**
	 * get namespace URI from the control, if possible
	 * 
	 * @param control
	 * @return string
	 */
	protected static String getNameSpaceURI(XSPControlPaletteControl control) {

		FacesDefinition def = control.getDefinition();

		if (def != null) {
			return def.getNamespaceUri();
		}

		return null;
	}

	/**
	 * get tag name from control, if possible
	 * 
	 * @param control
	 * @return string
	 */
	protected static String getTagName(XSPControlPaletteControl control) {

		FacesDefinition def = control.getDefinition();

		if (def != null) {
			return def.getTagName();
		}

		return null;
	}

	/**
	 * @return profile name or null if none set
	 */
	public static String getActiveProfile() {
		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();

		String activeProfileName = prefManager.getValue(PALETTE_PROFILES_ACTIVE_PROFILE_PREFERENCE_KEY, false);

		if (StringUtil.isNotEmpty(activeProfileName)) {

			String profileName = getProfileName(activeProfileName);

			if (StringUtil.isNotEmpty(profileName)) {
				return profileName;
			}
		}

		return null;
	}

	/**
	 * @return name of the default profile
	 */
	protected static String getDefaultProfileName() {
		return DEFAULT_PROFILE_NAME;
	}

	/**
	 * @return name of profile
	 * @param profileKey
	 */
	protected static String getProfileName(String profileKey) {

		int prefixStartIndex = profileKey.indexOf(PALETTE_PROFILES_PREFERENCE_PREFIX);
		int prefixLength = PALETTE_PROFILES_PREFERENCE_PREFIX.length();

		if (prefixStartIndex > -1 && prefixStartIndex + prefixLength < profileKey.length()) {

			String profileName = profileKey.substring(prefixStartIndex + prefixLength);

			if (StringUtil.isNotEmpty(profileName)) {
				return profileName;
			}
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Deconstructs a delimited string of XSP control palette preference keys
	 * into the given HashMap of items. Uses recursion to process the entire
	 * string
	 * 
	 * @param controlsString
	 * @param controlMap
	 */
	protected static void deconstructSeparatedString(String controlsString, HashMap<String, ProfileTreeControlInfo> controlMap) {

		if (StringUtil.isNotEmpty(controlsString)) {

			int indexOfSeperator = controlsString.indexOf(PALETTE_PROFILES_SEPARATOR);
			int separatorLength = PALETTE_PROFILES_SEPARATOR.length();

			if (indexOfSeperator == -1 && controlsString.length() > 0) {

				// no separator left, this is the last item
				deconstructControlString(controlsString, controlMap);

			} else if (indexOfSeperator > -1) {

				// A leading separator is skipped only when something follows it; a lone trailing
				// separator falls to the else branch, yields an empty current item and ends
				// parsing.
				if (indexOfSeperator == 0 && controlsString.length() > indexOfSeperator + separatorLength) {

					// trim off the leading Controls String Separator & start
					// again
					deconstructSeparatedString(controlsString.substring(separatorLength), controlMap);

				} else {

					String currentItem = controlsString.substring(0, indexOfSeperator);
					String remainingString = controlsString.substring(indexOfSeperator + separatorLength);

					// if not empty we need to process it
					if (StringUtil.isNotEmpty(currentItem)) {

						deconstructControlString(currentItem, controlMap);

						// after processing current item, move onto the rest of
						// the
						// string
						deconstructSeparatedString(remainingString, controlMap);
					}
				}
			}
		}
	}

	/**
	 * deconstructs an instance of the control string
	 * 
	 * @param item
	 * @param controlMap
	 */
	private static void deconstructControlString(String item, HashMap<String, ProfileTreeControlInfo> controlMap) {

		if (item.contains(PALETTE_PROFILES_POSITION_SEPARATOR)) {

			int indexOfPositionSeparator = item.indexOf(PALETTE_PROFILES_POSITION_SEPARATOR);
			int separatorLength = PALETTE_PROFILES_POSITION_SEPARATOR.length();

			// An entry that starts with ";" has no visibility part and is ignored.
			if (indexOfPositionSeparator != 0) {

				String visibleString = item.substring(0, indexOfPositionSeparator);
				// Adding 1 relies on the position separator being a single character.
				String positionString = item.substring(indexOfPositionSeparator + 1);

				if (StringUtil.isNotEmpty(visibleString)) {

					int indexOfEquals = visibleString.indexOf("="); //$NON-NLS-1$

					if (indexOfEquals != -1) {

						String preferenceKey = visibleString.substring(0, indexOfEquals);
						String isVisible = visibleString.substring(indexOfEquals + 1);
						// Only "true", in any case, gives true; any other text, including a
						// missing value, reads as hidden.
						boolean visible = new Boolean(isVisible);

						if (StringUtil.isNotEmpty(positionString)) {
							indexOfEquals = positionString.indexOf("="); //$NON-NLS-1$
							if (indexOfEquals != -1) {

								// A non-numeric position throws NumberFormatException out of the
								// whole parse; negative positions are dropped below.
								int position = Integer.parseInt(positionString.substring(indexOfEquals + 1));

								if (StringUtil.isNotEmpty(preferenceKey) && position > -1) {

									ProfileTreeControlInfo info = new ProfileTreeControlInfo(preferenceKey, visible, position, false);

									controlMap.put(preferenceKey, info);
								}
							}
						}
					}
				}
			}

		} else {

			// no position string- this is a top level item
			int indexOfEquals = item.indexOf("="); //$NON-NLS-1$

			if (indexOfEquals != -1) {

				String preferenceKey = item.substring(0, indexOfEquals);
				// Drawer positions are parsed the same way and also throw on non-numeric text, but
				// a negative drawer position is kept.
				int position = Integer.parseInt(item.substring(indexOfEquals + 1));

				if (StringUtil.isNotEmpty(preferenceKey)) {

					// use a static visibility for all top items to show drawer
					// and give it a position
					ProfileTreeControlInfo info = new ProfileTreeControlInfo(preferenceKey, true, position, true);
					controlMap.put(preferenceKey, info);
				}
			}
		}

	}

	/**
	 * Saves the current state of the tree to the profile named by the
	 * profileName argument and makes it the active profile. Both the current
	 * preferences and profile preferences are written to workspace prefs
	 * 
	 * @param palettePreviewTree
	 * @param profileName
	 */
	protected static void saveTreeData(CheckboxTreeViewer palettePreviewTree, String profileName) {

		saveTreeDataAsNonActiveProfile(palettePreviewTree, profileName);
		saveActiveProfileAs(getProfileKey(profileName));
	}

	/**
	 * Saves the current pref data to a given profile but does not set it as the
	 * active profile
	 * 
	 * @param palettePreviewTree
	 * @param profileName
	 */
	protected static void saveTreeDataAsNonActiveProfile(CheckboxTreeViewer palettePreviewTree, String profileName) {

		StringBuilder orderedPrefsString = new StringBuilder();

		PaletteProfilesTreeContentProvider contentProvider = ((PaletteProfilesTreeContentProvider) palettePreviewTree.getContentProvider());

		Object[] contentProviderElems = contentProvider.getElements(null);

		for (int i = 0; i < contentProviderElems.length; i++) {

			XSPControlPaletteItem item = (XSPControlPaletteItem) contentProviderElems[i];

			// A null control asks the content provider for the drawer's own position.
			int position = contentProvider.getPosition(item, null);

			if (orderedPrefsString.length() > 0) {
				orderedPrefsString.append(PALETTE_PROFILES_SEPARATOR);
			}

			String drawerPreferenceKey = getPreferenceKey(item);

			orderedPrefsString.append(drawerPreferenceKey + "=" + position); //$NON-NLS-1$

			List<XSPControlPaletteControl> controls = item.getChildren();

			for (Object sub : controls) {

				if (orderedPrefsString.length() > 0) {
					orderedPrefsString.append(PALETTE_PROFILES_SEPARATOR);
				}

				String controlPreferenceKey = getPreferenceKey(sub);
				// The visibility comes from the tree's check state, not from stored preferences,
				// so unsaved edits in the dialog are captured.
				boolean controlVisible = palettePreviewTree.getChecked(sub);

				orderedPrefsString.append(controlPreferenceKey + "=" + controlVisible); //$NON-NLS-1$
				orderedPrefsString.append(PALETTE_PROFILES_POSITION_SEPARATOR);

				String controlPositionPreferenceKey = getPreferencePositionKey(sub);
				XSPControlPaletteControl subItem = (XSPControlPaletteControl) sub;
				int controlPosition = ((PaletteProfilesTreeContentProvider) palettePreviewTree.getContentProvider()).getPosition(item, subItem);
				orderedPrefsString.append(controlPositionPreferenceKey + "=" + controlPosition); //$NON-NLS-1$
			}
		}

		String profileKey = getProfileKey(profileName);
		StringBuilder allProfilesString = new StringBuilder();

		allProfilesString.append(profileKey);

		String[] existingProfiles = getProfileKeysArrayFromWorkspace();

		if (existingProfiles != null && existingProfiles.length > 0) {

			for (int i = 0; i < existingProfiles.length; i++) {

				String exisistingProfileKey = existingProfiles[i];

				if (!StringUtil.equals(exisistingProfileKey, profileKey)) {
					allProfilesString.append(PALETTE_PROFILES_SEPARATOR);
					allProfilesString.append(exisistingProfileKey);
				}
			}

		}

		// set all active preferences to new profile

		for (int i = 0; i < contentProviderElems.length; i++) {

			XSPControlPaletteItem item = (XSPControlPaletteItem) contentProviderElems[i];

			List<XSPControlPaletteControl> controls = item.getChildren();

			for (Object sub : controls) {

				if (palettePreviewTree.getChecked(sub)) {
					XSPControlPaletteControl control = (XSPControlPaletteControl) sub;
					setCheckedInPrefs(palettePreviewTree.getContentProvider(), item, control, true);
				} else {

					XSPControlPaletteControl control = (XSPControlPaletteControl) sub;
					setCheckedInPrefs(palettePreviewTree.getContentProvider(), item, control, false);
				}
			}
		}

		// The profile list is written before the profile data, and both go through setValue with
		// the same extra arguments used elsewhere in this class.
		saveListOfProfiles(allProfilesString.toString());
		savePofileAs(profileKey, orderedPrefsString.toString());
	}

	/**
	 * @param key
	 */
	protected static void removePreference(String key) {

		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		prefManager.setValue(key, ""); //$NON-NLS-1$
	}

	/**
	 * Saves the default profile to the workspace and sets it as the active
	 * profile
	 * 
	 * @param treeViewer
	 */
	protected static void regenerateDefaultProfileAndApply(CheckboxTreeViewer treeViewer) {

		String dominoProfileName = getDefaultProfileName();
		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();

		StringBuilder orderedPrefsString = new StringBuilder();

		Object[] contentProviderElems = ((PaletteProfilesTreeContentProvider) treeViewer.getContentProvider()).getElements(null);

		for (int i = 0; i < contentProviderElems.length; i++) {

			XSPControlPaletteItem item = (XSPControlPaletteItem) contentProviderElems[i];

			if (orderedPrefsString.length() > 0) {
				orderedPrefsString.append(PALETTE_PROFILES_SEPARATOR);
			}

			// default drawer position will always be 1
			String prefKey = getPreferenceKey(item);
			orderedPrefsString.append(prefKey + "=" + 1); //$NON-NLS-1$

			List<XSPControlPaletteControl> palettePrefControls = item.getChildren();
			int checkedItems = 0;

			for (Object sub : palettePrefControls) {

				boolean controlVisible = prefManager.getBooleanValue(getPreferenceKey(sub), true);

				if (controlVisible) {
					treeViewer.setChecked(sub, true);
					checkedItems++;
				} else {
					treeViewer.setChecked(sub, false);
				}

				if (orderedPrefsString.length() > 0) {
					orderedPrefsString.append(PALETTE_PROFILES_SEPARATOR);
				}

				String controlPrefKey = getPreferenceKey(sub);

				orderedPrefsString.append(controlPrefKey + "=" + controlVisible); //$NON-NLS-1$
				orderedPrefsString.append(PALETTE_PROFILES_POSITION_SEPARATOR);

				String controlPositionKey = getPreferencePositionKey(sub);
				// position for default item will always be 1
				orderedPrefsString.append(controlPositionKey + "=" + 1); //$NON-NLS-1$

			}

			// Parent state: all children checked gives a plain check, some gives a gray check, and
			// none clears both check and gray.
			if (checkedItems > 0) {
				if (checkedItems == palettePrefControls.size()) {
					treeViewer.setChecked(item, true);
					treeViewer.setGrayed(item, false);
				} else {
					treeViewer.setGrayChecked(item, true);
				}
			} else {
				treeViewer.setGrayChecked(item, false);
			}

		}

		// The default key is placed first in the list; any other copy of it already in the list is
		// left out.
		String defaultProfileKey = getProfileKey(dominoProfileName);

		StringBuilder profilesString = new StringBuilder();
		profilesString.append(defaultProfileKey);

		String[] existingProfiles = getProfileKeysArrayFromWorkspace();

		if (existingProfiles != null && existingProfiles.length > 0) {

			for (int i = 0; i < existingProfiles.length; i++) {

				String exisistingProfileKey = existingProfiles[i];

				if (!StringUtil.equals(exisistingProfileKey, defaultProfileKey)) {
					profilesString.append(PALETTE_PROFILES_SEPARATOR);
					profilesString.append(exisistingProfileKey);
				}
			}

		}

		// set all active preferences to new profile

		for (int i = 0; i < contentProviderElems.length; i++) {

			XSPControlPaletteItem item = (XSPControlPaletteItem) contentProviderElems[i];

			List<XSPControlPaletteControl> controls = item.getChildren();

			for (Object sub : controls) {

				if (treeViewer.getChecked(sub)) {
					XSPControlPaletteControl control = (XSPControlPaletteControl) sub;
					setCheckedInPrefs(treeViewer.getContentProvider(), item, control, true);
				} else {

					XSPControlPaletteControl control = (XSPControlPaletteControl) sub;
					setCheckedInPrefs(treeViewer.getContentProvider(), item, control, false);
				}
			}
		}

		// save all data to profile pref

		saveListOfProfiles(profilesString.toString());
		// Profile data is saved before the default profile is made active.
		savePofileAs(defaultProfileKey, orderedPrefsString.toString());
		saveActiveProfileAs(defaultProfileKey);

	}

	/**
	 * @param key
	 */
	protected static void saveActiveProfileAs(String key) {

		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		prefManager.setValue(PALETTE_PROFILES_ACTIVE_PROFILE_PREFERENCE_KEY, key, true, 31, null);
	}

	/**
	 * @param allProfiles
	 */
	protected static void saveListOfProfiles(String allProfiles) {
		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		prefManager.setValue(PALETTE_PROFILES_LIST_PREFERENCE_KEY, allProfiles, true, 31, null);
	}

	/**
	 * @param profilePrefKey
	 * @param value
	 */
	protected static void savePofileAs(String profilePrefKey, String value) {
		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		prefManager.setValue(profilePrefKey, value, true, 31, null);

	}

	/**
	 * clears all profile data from preferences
	 */
	protected static void clearAllProfileData() {

		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();

		String[] profiles = getProfileKeysArrayFromWorkspace();

		for (int i = 0; i < profiles.length; i++) {
			removePreference(profiles[i]);
		}

		removePreference(PALETTE_PROFILES_LIST_PREFERENCE_KEY);
		removePreference(PALETTE_PROFILES_ACTIVE_PROFILE_PREFERENCE_KEY);
	}

	/**
	 * generates the key for visibility from palette preferences using the
	 * object
	 * 
	 * @param element
	 * @return string
	 */
	protected static String getPreferenceKey(Object element) {
		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		String preferenceKey = null;

		if (element instanceof XSPControlPaletteControl) {

			XSPControlPaletteControl control = (XSPControlPaletteControl) element;

			String prefKey = prefManager.getPalettePrefKey(getNameSpaceURI(control), getTagName(control));

			if (StringUtil.isNotEmpty(prefKey)) {

				return prefKey;
			}
		} else if (element instanceof XSPControlPaletteItem) {

			XSPControlPaletteItem item = (XSPControlPaletteItem) element;
			String nameSpace = ""; //$NON-NLS-1$
			List<XSPControlPaletteControl> controls = item.getChildren();

			if (controls != null && controls.size() > 0) {

				XSPControlPaletteControl control = controls.get(0);

				if (control != null) {
					nameSpace = getNameSpaceURI(control);
				}
			}

			String prefKey = prefManager.getPalettePositionPrefKey(nameSpace, item.getLabel());

			if (StringUtil.isNotEmpty(prefKey)) {

				return prefKey;
			}
		}

		return preferenceKey;
	}

	/**
	 * @param element
	 * @return data from prefs or false
	 */
	protected static boolean isCheckedInPrefs(Object element) {

		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		String key = getPreferenceKey(element);

		if (key != null) {
			return prefManager.getBooleanValue(key, false);
		}

		return false;
	}

	/**
	 * @param element
	 * @param checked
	 */
	protected static void setCheckedInPrefs(IContentProvider contentProvider, XSPControlPaletteItem item, XSPControlPaletteControl element,
			boolean checked) {

		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		String key = getPreferenceKey(element);
		String positionKey = getPreferencePositionKey(element);

		if (key != null) {
			prefManager.setValue(key, Boolean.toString(checked), true, 31, null);

			if (contentProvider instanceof PaletteProfilesTreeContentProvider) {
				int positionIndex = ((PaletteProfilesTreeContentProvider) contentProvider).getPosition(item, element);

				if (positionIndex > -1) {
					prefManager.setValue(positionKey, positionIndex + "", true, 31, null); //$NON-NLS-1$
				}
			}

		}

	}

	/**
	 * sets the preference key for position to the position passed in for use
	 * with element
	 * 
	 * @param element
	 * @param position
	 */
	protected static void setPositionInPrefs(Object element, int position) {
		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		String preferenceKey = getPreferencePositionKey(element);

		if (preferenceKey != null) {
			prefManager.setValue(preferenceKey, position + "", true, 31, null); //$NON-NLS-1$
		}

	}

	/**
	 * Deconstructs a delimited string of profile prefixes to a list of profile
	 * prefixes
	 * 
	 * Uses recursion to process the entire string
	 * 
	 * @param profilesString
	 * @param profilesList
	 * @return
	 */
	private static ArrayList<String> deconstructSeparatedProfilesString(String profilesString, ArrayList<String> profilesList) {

		if (StringUtil.isNotEmpty(profilesString)) {

			int indexOfSeperator = profilesString.indexOf(PALETTE_PROFILES_SEPARATOR);
			int separatorLength = PALETTE_PROFILES_SEPARATOR.length();

			if (indexOfSeperator == -1 && profilesString.length() > 0) {

				profilesList.add(profilesString);

			} else if (indexOfSeperator > -1) {

				if (indexOfSeperator == 0 && profilesString.length() > indexOfSeperator + separatorLength) {

					// trim off the leading Controls String Separator & start
					// again
					deconstructSeparatedProfilesString(profilesString.substring(separatorLength), profilesList);

				} else {

					String currentItem = profilesString.substring(0, indexOfSeperator);
					String remainingString = profilesString.substring(indexOfSeperator + separatorLength);

					// if not empty we need to process it
					if (StringUtil.isNotEmpty(currentItem)) {

						profilesList.add(currentItem);

						// after processing current item, move onto the rest of
						// the string
						deconstructSeparatedProfilesString(remainingString, profilesList);
					}
				}
			}
		}

		return profilesList;
	}

	/**
	 * @param profileName
	 * @return hashmap of control info objects
	 */
	protected static HashMap<String, ProfileTreeControlInfo> getProfileControlList(String profileName) {

		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		String profileKey = getProfileKey(profileName);
		String profileString = prefManager.getValue(profileKey, false);

		HashMap<String, ProfileTreeControlInfo> palettePrefControlsList = getProfileControlListFromProfileString(profileString);

		return palettePrefControlsList;
	}

	/**
	 * @param profileString
	 * @return
	 */
	protected static HashMap<String, ProfileTreeControlInfo> getProfileControlListFromProfileString(String profileString) {

		HashMap<String, ProfileTreeControlInfo> palettePrefControlsList = new HashMap<String, ProfileTreeControlInfo>();

		if (StringUtil.isNotEmpty(profileString)) {
			deconstructSeparatedString(profileString, palettePrefControlsList);
		}

		return palettePrefControlsList;
	}

	/**
	 * Applies the control visibility of the profile that is passed in to the
	 * palette preferences and makes it the active profile. If it is the
	 * default profile and has no stored data, the default profile is set up
	 * and activated instead
	 * 
	 * @param profileName
	 */
	protected static void setProfileActiveInPalette(String profileName) {
		HashMap<String, ProfileTreeControlInfo> controlsList = getProfileControlList(profileName);

		if ((controlsList == null || controlsList.isEmpty()) && isDefaultProfile(profileName)) {
			setupDefaultProfileAndActivate();
		} else {
			FacesSharableRegistry dominoStandardReg = StandardRegistryMaintainer.getStandardRegistry();

			PaletteProfilesTreeContentProvider contentProvder = new PaletteProfilesTreeContentProvider(dominoStandardReg);
			contentProvder.inputChanged(null, null, profileName);

			Object[] contentProviderElems = contentProvder.getElements(null);

			for (int i = 0; i < contentProviderElems.length; i++) {

				XSPControlPaletteItem item = (XSPControlPaletteItem) contentProviderElems[i];

				List<XSPControlPaletteControl> xspControls = item.getChildren();

				for (Object control : xspControls) {

					String key = getPreferenceKey(control);

					// Keys are matched against getPreferenceKey, so a control whose key resolves
					// to null never matches.
					if (controlsList.keySet().contains(key)) {

						// drawers are not handled here
						ProfileTreeControlInfo info = controlsList.get(key);

						if (!info.isDrawer()) {

							if ((info.is_controlVisibility())) {
								XSPControlPaletteControl xspControl = (XSPControlPaletteControl) control;
								setCheckedInPrefs(contentProvder, item, xspControl, true);
							} else {
								XSPControlPaletteControl xspControl = (XSPControlPaletteControl) control;
								setCheckedInPrefs(contentProvder, item, xspControl, false);
							}
						}

					}
				}
			}

			// The profile is made active even when it has no stored entries, unless it is the
			// default profile.
			saveActiveProfileAs(getProfileKey(profileName));
		}
	}

	/**
	 * Sets up the default profile in preferences and activates it.
	 */
	protected static void setupDefaultProfileAndActivate() {
		FacesSharableRegistry dominoStandardReg = StandardRegistryMaintainer.getStandardRegistry();

		PaletteProfilesTreeContentProvider contentProvder = new PaletteProfilesTreeContentProvider(dominoStandardReg);
		contentProvder.inputChanged(null, null, getDefaultProfileName());

		Object[] contentProviderElems = contentProvder.getElements(null);

		StringBuilder orderedPrefsString = new StringBuilder();

		for (int i = 0; i < contentProviderElems.length; i++) {

			XSPControlPaletteItem item = (XSPControlPaletteItem) contentProviderElems[i];

			int orderListIndex = contentProvder.getPosition(item, null);

			if (orderedPrefsString.length() > 0) {
				orderedPrefsString.append(PALETTE_PROFILES_SEPARATOR);
			}

			orderedPrefsString.append(getPreferenceKey(item) + "=" + orderListIndex); //$NON-NLS-1$

			List<XSPControlPaletteControl> xspControls = item.getChildren();

			for (Object control : xspControls) {

				if (orderedPrefsString.length() > 0) {
					orderedPrefsString.append(PALETTE_PROFILES_SEPARATOR);
				}

				// control data
				String controlPrefKey = getPreferenceKey(control);
				boolean controlVisible = isCheckedInPrefs(control);

				orderedPrefsString.append(controlPrefKey + "=" + controlVisible); //$NON-NLS-1$
				orderedPrefsString.append(PALETTE_PROFILES_POSITION_SEPARATOR);

				// control position data
				String controlPositionKey = getPreferencePositionKey(control);
				int controlPosition = contentProvder.getPosition(item, (XSPControlPaletteControl) control);

				orderedPrefsString.append(controlPositionKey + "=" + controlPosition); //$NON-NLS-1$
			}
		}

		String defaultProfileKey = getProfileKey(getDefaultProfileName());

		StringBuilder existingProfilesArray = new StringBuilder();
		existingProfilesArray.append(defaultProfileKey);

		String[] existingProfiles = getProfileKeysArrayFromWorkspace();

		if (existingProfiles != null && existingProfiles.length > 0) {

			for (int i = 0; i < existingProfiles.length; i++) {

				String exisistingProfileKey = existingProfiles[i];

				if (!StringUtil.equals(exisistingProfileKey, defaultProfileKey)) {
					existingProfilesArray.append(PALETTE_PROFILES_SEPARATOR);
					existingProfilesArray.append(exisistingProfileKey);
				}
			}
		}

		// Here the active key is written before the list and profile data.
		saveActiveProfileAs(defaultProfileKey);
		saveListOfProfiles(existingProfilesArray.toString());
		savePofileAs(defaultProfileKey, orderedPrefsString.toString());
	}

	/**
	 * @param treeViewer
	 * @return
	 */
	protected static String generateProfileStringFromTree(CheckboxTreeViewer treeViewer) {
		// The returned registry is not used here.
		StandardRegistryMaintainer.getStandardRegistry();

		PaletteProfilesTreeContentProvider contentProvder = ((PaletteProfilesTreeContentProvider) treeViewer.getContentProvider());

		Object[] contentProviderElems = contentProvder.getElements(null);

		StringBuilder profileString = new StringBuilder();

		for (int i = 0; i < contentProviderElems.length; i++) {

			XSPControlPaletteItem item = (XSPControlPaletteItem) contentProviderElems[i];

			int orderListIndex = contentProvder.getPosition(item, null);

			if (profileString.length() > 0) {
				profileString.append(PALETTE_PROFILES_SEPARATOR);
			}

			profileString.append(getPreferenceKey(item) + "=" + orderListIndex); //$NON-NLS-1$

			List<XSPControlPaletteControl> xspControls = item.getChildren();

			for (Object control : xspControls) {

				if (profileString.length() > 0) {
					profileString.append(PALETTE_PROFILES_SEPARATOR);
				}

				// control data
				String prefKey = getPreferenceKey(control);
				boolean controlVisible = treeViewer.getChecked(control);

				profileString.append(prefKey + "=" + controlVisible); //$NON-NLS-1$
				profileString.append(PALETTE_PROFILES_POSITION_SEPARATOR);

				String positionPrefKey = getPreferencePositionKey(control);
				int controlPosition = contentProvder.getPosition(item, (XSPControlPaletteControl) control);

				profileString.append(positionPrefKey + "=" + controlPosition); //$NON-NLS-1$
			}
		}

		return profileString.toString();
	}

	/**
	 * Returns the default profile string and updates the tree viewer to reflect
	 * preferences
	 * 
	 * @param treeViewer
	 */
	protected static String getDefaultProfileString(CheckboxTreeViewer treeViewer) {

		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		StringBuilder profileString = new StringBuilder();

		Object[] contentProviderElems = ((PaletteProfilesTreeContentProvider) treeViewer.getContentProvider()).getElements(null);

		for (int i = 0; i < contentProviderElems.length; i++) {

			XSPControlPaletteItem item = (XSPControlPaletteItem) contentProviderElems[i];

			if (profileString.length() > 0) {
				profileString.append(PALETTE_PROFILES_SEPARATOR);
			}

			// default drawer position is 1
			profileString.append(getPreferenceKey(item) + "=" + 1); //$NON-NLS-1$

			List<XSPControlPaletteControl> palettePrefControls = item.getChildren();
			int checkedItems = 0;

			for (Object sub : palettePrefControls) {

				boolean controlVisible = prefManager.getBooleanValue(getPreferenceKey(sub), true);

				if (controlVisible) {
					treeViewer.setChecked(sub, true);
					checkedItems++;
				} else {
					treeViewer.setChecked(sub, false);
				}

				if (profileString.length() > 0) {
					profileString.append(PALETTE_PROFILES_SEPARATOR);
				}

				String prefKey = getPreferenceKey(sub);

				profileString.append(prefKey + "=" + controlVisible); //$NON-NLS-1$
				profileString.append(PALETTE_PROFILES_POSITION_SEPARATOR);
				// default position is 1
				profileString.append(getPreferencePositionKey(sub) + "=" + 1); //$NON-NLS-1$
			}

			if (checkedItems > 0) {
				if (checkedItems == palettePrefControls.size()) {
					treeViewer.setChecked(item, true);
					treeViewer.setGrayed(item, false);
				} else {
					treeViewer.setGrayChecked(item, true);
				}
			} else {
				treeViewer.setGrayChecked(item, false);
			}

		}

		return profileString.toString();
	}

	/**
	 * Updates the tree view to reflect the selected profile.
	 * 
	 * Will early exit if the preference/profile being set isn't known
	 * 
	 * @param treeViewer
	 * @param profileName
	 */
	protected static void updateTreeViewerWithSelectedProfile(CheckboxTreeViewer treeViewer, String profileName) {
		// Unknown names make this a no-op. The three-argument overload repeats the check, so it is
		// done more than once on this path.
		if (!PaletteProfileUtils.isKnownProfile(profileName)) {
			return;
		}
		updateTreeViewerWithSelectedProfile(treeViewer, profileName, getProfileControlList(profileName));
	}

	/**
	 * Updates the tree view to reflect a generated profile string
	 * 
	 * Will early exit if the preference/profile being set isn't known
	 * 
	 * @param treeViewer
	 * @param profileName
	 */
	protected static void updateTreeViewerWithSelectedProfile(CheckboxTreeViewer treeViewer, String profileName, String profileString) {
		if (!PaletteProfileUtils.isKnownProfile(profileName)) {
			return;
		}
		updateTreeViewerWithSelectedProfile(treeViewer, profileName, getProfileControlListFromProfileString(profileString));
	}

	/**
	 * Updates the tree view to reflect the given profile (control list)
	 * 
	 * Will early exit if the preference/profile being set isn't known
	 * 
	 * @param treeViewer
	 * @param profileProviderHash
	 */
	protected static void updateTreeViewerWithSelectedProfile(CheckboxTreeViewer treeViewer, String profileName,
			HashMap<String, ProfileTreeControlInfo> profileProviderHash) {

		if (!PaletteProfileUtils.isKnownProfile(profileName)) {
			return;
		}

		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();

		PaletteProfilesTreeContentProvider contentProvider = (PaletteProfilesTreeContentProvider) treeViewer.getContentProvider();
		contentProvider.updateContentProviderWithProfile(profileProviderHash);
		treeViewer.refresh();

		Object[] contentProviderElems = contentProvider.getElements(null);

		for (int i = 0; i < contentProviderElems.length; i++) {

			XSPControlPaletteItem item = (XSPControlPaletteItem) contentProviderElems[i];

			List<XSPControlPaletteControl> palettePrefControls = item.getChildren();
			int checkedItems = 0;

			for (Object sub : palettePrefControls) {

				// controls found in the profile take its visibility, others
				// fall back to the preferences
				String key = getPreferenceKey(sub);

				// A matched drawer entry leaves the control unchecked and uncounted, so the parent
				// can end up gray.
				if (profileProviderHash.keySet().contains(key)) {

					ProfileTreeControlInfo info = profileProviderHash.get(key);
					if (!info.isDrawer()) {
						if ((info.is_controlVisibility())) {
							treeViewer.setChecked(sub, true);
							checkedItems++;
						} else {
							treeViewer.setChecked(sub, false);
						}
					}
				} else {

					// restore default visibility
					boolean controlVisible = prefManager.getBooleanValue(getPreferenceKey(sub), true);

					if (controlVisible) {
						treeViewer.setChecked(sub, true);
						checkedItems++;
					} else {
						treeViewer.setChecked(sub, false);
					}
				}

			}

			if (checkedItems > 0) {
				if (checkedItems == palettePrefControls.size()) {
					treeViewer.setChecked(item, true);
					treeViewer.setGrayed(item, false);
				} else {
					treeViewer.setGrayChecked(item, true);
				}
			} else {
				treeViewer.setGrayChecked(item, false);
			}

		}

	}

	/**
	 * Checks all items in tree viewer
	 * 
	 * @param treeViewer
	 */
	protected static void checkAllTreeItem(CheckboxTreeViewer treeViewer) {
		Object[] contentProviderElems = ((PaletteProfilesTreeContentProvider) treeViewer.getContentProvider()).getElements(null);

		for (int i = 0; i < contentProviderElems.length; i++) {
			XSPControlPaletteItem item = (XSPControlPaletteItem) contentProviderElems[i];
			if (item != null) {
				treeViewer.setChecked(item, true);
				List<XSPControlPaletteControl> palettePrefControls = item.getChildren();
				for (Object sub : palettePrefControls) {
					treeViewer.setChecked(sub, true);
				}
			}

		}
	}

	/**
	 * Unchecks all items in tree viewer
	 * 
	 * @param treeViewer
	 */
	protected static void uncheckAllTreeItem(CheckboxTreeViewer treeViewer) {
		Object[] contentProviderElems = ((PaletteProfilesTreeContentProvider) treeViewer.getContentProvider()).getElements(null);

		for (int i = 0; i < contentProviderElems.length; i++) {
			XSPControlPaletteItem item = (XSPControlPaletteItem) contentProviderElems[i];
			if (item != null) {
				treeViewer.setChecked(item, false);
				List<XSPControlPaletteControl> palettePrefControls = item.getChildren();
				for (Object sub : palettePrefControls) {
					treeViewer.setChecked(sub, false);
				}
			}

		}
	}

	/**
	 * @param profileName
	 * @return true if this is a known profile
	 */
	protected static boolean isKnownProfile(String profileName) {
		String profileKey = PaletteProfileUtils.getProfileKey(profileName);
		if (isDefaultProfile(profileName)) {
			return true;
		} else {
			String[] allProfilesKeys = PaletteProfileUtils.getProfileKeysArrayFromWorkspace();
			for (int i = 0; i < allProfilesKeys.length; i++) {
				if (StringUtil.equals(allProfilesKeys[i], profileKey)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param profileName
	 * @return if this is the default profile (an empty name counts as default)
	 */
	protected static boolean isDefaultProfile(String profileName) {
		// An empty name counts as the default before any key comparison.
		String profileKey = PaletteProfileUtils.getProfileKey(profileName);
		if (StringUtil.isEmpty(profileName) || StringUtil.equals(profileKey, PaletteProfileUtils.getProfileKey(getDefaultProfileName()))) {
			return true;
		}

		return false;
	}

	/**
	 * Updates check status of children to reflect parent
	 * 
	 * @param item
	 */
	protected static void updateChildCheckStatus(CheckboxTreeViewer treeViewer, XSPControlPaletteItem item) {

		treeViewer.setGrayed(item, false);
		List<XSPControlPaletteControl> palettePrefControls = item.getChildren();
		boolean drawerChecked = treeViewer.getChecked(item);

		for (XSPControlPaletteControl sub : palettePrefControls) {
			treeViewer.setChecked(sub, drawerChecked);
		}

	}

	/**
	 * Updates check status of parent to reflect children
	 * 
	 * @param item
	 */
	protected static void updateParentCheckStatus(CheckboxTreeViewer treeViewer, XSPControlPaletteItem item) {

		List<XSPControlPaletteControl> palettePrefControls = item.getChildren();

		int checkedItems = 0;

		for (Object sub : palettePrefControls) {

			if (treeViewer.getChecked(sub)) {
				checkedItems++;
			}

		}

		if (checkedItems > 0) {
			if (checkedItems == palettePrefControls.size()) {
				treeViewer.setChecked(item, true);
				treeViewer.setGrayed(item, false);
			} else {
				treeViewer.setGrayChecked(item, true);
			}
		} else {
			treeViewer.setGrayChecked(item, false);
		}

	}

	/**
	 * @param oldName
	 * @param newName
	 */
	protected static void renameProfile(String oldName, String newName) {
		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		String oldKey = getProfileKey(oldName);
		String newKey = getProfileKey(newName);
		if (StringUtil.equals(oldKey, newKey)) {
			return;
		}
		if (StringUtil.isNotEmpty(oldKey) && StringUtil.isNotEmpty(newKey)) {
			if (StringUtil.equals(getActiveProfile(), oldName)) {
				saveActiveProfileAs(newKey);
			}

			String pref = prefManager.getValue(oldKey, false);
			if (StringUtil.isNotEmpty(pref)) {
				prefManager.setValue(newKey, pref);
				removePreference(oldKey); // remove old pref
			} else {
				prefManager.setValue(newKey, ""); //$NON-NLS-1$
				removePreference(oldKey);
			}
		}

		removeProfile(oldName);
		addProfileNameToList(newName);
	}

	/**
	 * @param profileName
	 */
	protected static void addProfileNameToList(String profileName) {
		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		String profilesString = getProfilesString();

		// A key that is already a whole entry of the list counts as present and is not added again.
		if (getProfileKeysFromWorkspace().contains(getProfileKey(profileName))) {
			// don't re-add
			return;
		}

		if (profilesString.length() > 0) {
			profilesString = profilesString + PALETTE_PROFILES_SEPARATOR;
		}

		prefManager.setValue(PALETTE_PROFILES_LIST_PREFERENCE_KEY, profilesString + getProfileKey(profileName));
	}

	/**
	 * @param profileName
	 */
	protected static void removeProfile(String profileName) {

		DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
		String profilesString = getProfilesString();

		String profileKey = getProfileKey(profileName);

		if (getProfileKeysFromWorkspace().contains(profileKey)) {

			// check before position and after position to decide which separate
			// to remove
			int posIndex = (PALETTE_PROFILES_SEPARATOR + profilesString + PALETTE_PROFILES_SEPARATOR).indexOf(
					PALETTE_PROFILES_SEPARATOR + profileKey + PALETTE_PROFILES_SEPARATOR);

			if (posIndex > -1) {

				String before;
				String after;

				int profileKeyLength = profileKey.length();
				// This is the index just past a separator that would follow the key. For example,
				// with key "K" at 0 in "K:~:L", it is 0 + 1 + 3 = 4, and the text before it
				// becomes "L".
				int separatorPostionIndex = posIndex + profileKeyLength + PALETTE_PROFILES_SEPARATOR.length();

				if (profilesString.length() > separatorPostionIndex) {
					// there's more on the end
					if (StringUtil.equals(profilesString.substring(posIndex + profileKeyLength, separatorPostionIndex),
							PALETTE_PROFILES_SEPARATOR)) {

						before = profilesString.substring(0, posIndex);
						after = profilesString.substring(separatorPostionIndex);
						prefManager.setValue(PALETTE_PROFILES_LIST_PREFERENCE_KEY, before + after);
					} else {
						// no trailing separator, remove only the key
						before = profilesString.substring(0, posIndex);
						after = profilesString.substring(posIndex + profileKeyLength);
						prefManager.setValue(PALETTE_PROFILES_LIST_PREFERENCE_KEY, before + after);
					}
				} else {
					// nothing follows the key- remove just the key
					before = profilesString.substring(0, posIndex);
					after = profilesString.substring(posIndex + profileKeyLength);
					prefManager.setValue(PALETTE_PROFILES_LIST_PREFERENCE_KEY, before + after);

				}
			}
		}
	}

}

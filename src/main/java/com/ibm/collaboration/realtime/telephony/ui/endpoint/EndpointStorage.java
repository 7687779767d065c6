package com.ibm.collaboration.realtime.telephony.ui.endpoint;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.EncoderDecoder;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manages the persistent storage of the list of endpoints and conditions that the user has configured via the UI. This is an internal class used by
 * EndpointManager to store and retrieve the configuration.
 */
public class EndpointStorage {
    private static final String FILE_PREFIX = "endpoints_"; //$NON-NLS-1$
    private static final String FILE_EXT = ".xml"; //$NON-NLS-1$
    private static final int INDENTATION = 3;

    private static final String ATTRIB_ALTERNATE_KEY = "alternateKey"; //$NON-NLS-1$
    private static final String ATTRIB_KEY = "key"; //$NON-NLS-1$
    final static String ELEMENT_CONDITION = "callRoutingCondition"; //$NON-NLS-1$
    private static final String ELEMENT_CONDITIONS = "callRoutingConditions"; //$NON-NLS-1$
    private static final String ELEMENT_ENDPOINT = "endpoint"; //$NON-NLS-1$
    private static final String ELEMENT_ENDPOINTS = "endpoints"; //$NON-NLS-1$
    private static final String ELEMENT_PREFERRED_ENDPOINT = "preferredEndpoint"; //$NON-NLS-1$
    private static final String ELEMENT_ROOT = "endpointPreferences"; //$NON-NLS-1$

    private static final String PREF_PREFERRED_ENDPOINT = "preferredEndpoint"; //$NON-NLS-1$

    private static final Logger _logger = Logger.getLogger(EndpointStorage.class.getPackage().getName());

    /**
     * The keys of the computer endpoints read from the storage file. Any reference to one of these keys in the loaded settings is mapped to the proxy
     * computer key.
     */
    private static HashSet<String> _computerEndpointKeys = new HashSet<String>(3);

    private static IEclipsePreferences _corePreferences = null;
    private static File _fileToDelete = null;
    private static String _lastFilenameLoaded = null;
    private static String _savedPreferredEndpointKey = null;

    private static final String SUT_BUNDLE_ID = "com.ibm.collaboration.realtime.telephony.sti"; //$NON-NLS-1$
    private static final String SUT_HOST = "sutHost"; //$NON-NLS-1$
    private static final String LAST_SUT_COMMUNITY_ID = "lastSutCommunityId"; //$NON-NLS-1$

    /**
     * Loads the list of endpoints and conditions from persistent storage. If the configuration file does not exist, then this method does nothing.
     * 
     * @return 'true' if a file was found (even if loading it failed, in which case a message is written to the log) or if no filename can be determined;
     *         false if the file does not exist.
     */
    static boolean loadSettings() {
        File file = null;
        String filename = null;
        _lastFilenameLoaded = null;
        // Clearing here keeps computer keys from an earlier load from remapping keys in this load;
        // they are refilled only by parseEndpoints.
        _computerEndpointKeys.clear();

        String[] inputFilenames = getInputFilenames();
        if (inputFilenames == null) {
            if (_logger.isLoggable(Level.FINE))
                _logger
                        .fine("loadSettings: Not loading settings because input filename cannot be determined, probably not logged in"); //$NON-NLS-1$
            // Returning true here means a caller cannot tell "not logged in" from "file found";
            // only a missing file returns false.
            return true;
        }

        boolean fileFound = false;
        try {
            int i = 0;
            // Takes the first candidate that exists, in the order built by getInputFilenames, so
            // the primary file always wins over the two fallbacks.
            while (i < inputFilenames.length) {
                filename = inputFilenames[i];
                file = new File(filename);
                if (file.exists()) {
                    fileFound = true;
                    _lastFilenameLoaded = filename;
                    if (_logger.isLoggable(Level.FINE)) _logger.fine("loadSettings: Loading settings from file " + filename); //$NON-NLS-1$
                    // If the file was not in the primary location, it is deleted when the settings are next saved
                    // to the primary location.
                    if ((i > 0)) {
                        _fileToDelete = file;
                    }
                    break;
                } else {
                    i++;
                }
            }
            if (fileFound) {
                // Endpoints must be parsed before the preferred endpoint is loaded, because
                // loadPreferredEndpoint maps keys through _computerEndpointKeys, which parse
                // fills.
                parse(file);
                loadPreferredEndpoint();
            } else {
                if (_logger.isLoggable(Level.FINE)) _logger.fine("loadSettings: Endpoints file does not exist, nothing to load"); //$NON-NLS-1$
            }
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.WARNING))
                _logger.log(Level.WARNING, NLS.bind(LogMessages.cannot_load_endpoints, filename), t);
        }
        // Still true when parsing threw, since fileFound was set before parse ran.
        return fileFound;
    }

    /**
     * Saves the list of endpoints and conditions to persistent storage so they can be restored later.
     */
    static void saveSettings() {
        String filename = getOutputFilename();
        if (filename == null) {
            if (_logger.isLoggable(Level.FINE))
                _logger
                        .fine("saveSettings: Not saving settings because output filename cannot be determined, probably not logged in"); //$NON-NLS-1$
            return;
        }
        if (_logger.isLoggable(Level.FINE)) _logger.fine("saveSettings: Saving settings to file " + filename); //$NON-NLS-1$

        // createFile deletes any existing file first, so a failure later in writing leaves a
        // partial or empty file rather than the previous contents.
        FileOutputStream stream = createFile(filename);
        if (stream == null) {
            return;
        }
        boolean saved = false;
        try {
            XmlGenerator xml = new XmlGenerator(stream, INDENTATION);
            // Endpoints are written before conditions, so on reload the endpoint keys are known
            // before conditions refer to them.
            xml.addElement(ELEMENT_ROOT, false);
            saveEndpoints(xml);
            saveConditions(xml);
            xml.endElement(ELEMENT_ROOT);
            xml.close();
            saved = true;
        } catch (Throwable t) {
            if (_logger.isLoggable(Level.WARNING))
                _logger.log(Level.WARNING, NLS.bind(LogMessages.cannot_save_endpoints, filename), t);
        }
        // The old file is deleted only after the new one was written to a different file, and the
        // field is cleared first so deletion is tried only once.
        if (saved && _fileToDelete != null && !_fileToDelete.getPath().equals(filename)) {
            try {
                File toDelete = _fileToDelete;
                _fileToDelete = null;
                boolean deleted = toDelete.delete();
                if (!deleted) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("saveSettings: Could not delete old endpoints file " + toDelete.getPath()); //$NON-NLS-1$
                }
            } catch (Throwable t) {
                // Ignore
            }
        }
    }

    /**
     * Saves the given key as the value to be remembered for the user's preferred endpoint. This is saved as a preference.
     * 
     * @param endpointKey The endpoint key, or null to remove the setting.
     */
    static void savePreferredEndpoint(String endpointKey) {
        IEclipsePreferences preferences = getCorePreferences();
        if (endpointKey != null) {
            // The key goes to the core preferences, separate from the copy written into the XML
            // file by savePreferredEndpoint(XmlGenerator).
            preferences.put(PREF_PREFERRED_ENDPOINT, endpointKey);
        } else {
            preferences.remove(PREF_PREFERRED_ENDPOINT);
        }
        // Cached so the next saveSettings writes the same key into the file; null suppresses the
        // element.
        _savedPreferredEndpointKey = endpointKey;
        try {
            preferences.flush();
        } catch (Exception e) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "savePreferredEndpoint: Error while flushing preference to disk.", e); //$NON-NLS-1$
        }
    }

    /**
     * Called when the user is reset. Forgets the name of the last loaded file, so it is no longer used as a fallback for saving.
     */
    static void handleResetUser() {
        _lastFilenameLoaded = null;
    }

    /**
     * Creates a new file with the given name, deleting any existing one if necessary.
     * 
     * @param filename The filename.
     * @return A stream for the newly-created file, or null upon failure.
     */
    private static FileOutputStream createFile(String filename) {
        FileOutputStream stream = null;
        try {
            File file = new File(filename);
            boolean deleted;
            // A failed delete is only logged; FileOutputStream then truncates the existing file
            // anyway.
            if (file.exists()) {
                deleted = file.delete();
                if (!deleted) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("createFile: Could not delete existing file"); //$NON-NLS-1$
                }
            }
            boolean created = file.createNewFile();
            if (!created) {
                if (_logger.isLoggable(Level.FINE)) _logger.fine("createFile: Could not create new file"); //$NON-NLS-1$
            }
            // Opened even if createNewFile returned false, because that also happens when the file
            // still exists.
            stream = new FileOutputStream(file);
        } catch (IOException e) {
            if (_logger.isLoggable(Level.WARNING))
                _logger.log(Level.WARNING, NLS.bind(LogMessages.cannot_save_endpoints, filename), e);
        }
        return stream;
    }

    /**
     * Reads an attribute from an XML node.
     * 
     * @param node The node.
     * @param attributeName The name of the attribute to be read.
     * @return The value of the attribute, or null if it does not exist or is empty.
     */
    private static String getAttributeValue(Node node, String attributeName) {
        String value = null;
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            Node item = attributes.getNamedItem(attributeName);
            if (item != null) {
                value = item.getNodeValue();
                // An empty attribute is treated the same as a missing one, so callers test only
                // for null.
                if (value != null && value.length() == 0) {
                    value = null;
                }
            }
        }
        return value;
    }

    /**
     * Returns the ID of the community used to locate the user's persistent endpoint settings: the telephony service community if set, otherwise the SUT
     * community, otherwise the default community.
     * 
     * @return The community ID.
     */
    private static String getCommunityId() {
        String communityId = null;
        if (CommunityAdapter.getTelephonyServiceCommunityId() != null) {
            communityId = CommunityAdapter.getTelephonyServiceCommunityId();
        } else {
            communityId = getSutCommunityId();
            if (communityId == null) {
                communityId = CommunityUtil.getDefaultCommunityId();
            }
        }
        return communityId;
    }

    private static IEclipsePreferences getCorePreferences() {
        // Looked up once and cached for the life of the class.
        if (_corePreferences == null) {
            _corePreferences = WorkbenchAdapter.getInstance().getEclipsePreferences("com.ibm.collaboration.realtime.telephony.core", false); //$NON-NLS-1$
        }
        return _corePreferences;
    }

    /**
     * Returns the filename to use to load/save the data.
     * 
     * @param uid The UID of the user.
     * @return The filename (full path).
     */
    private static String getFilename(String uid) {
        IPath path = Platform.getStateLocation(TelephonyUIPlugin.getDefault().getBundle());
        // The UID is encoded before use, so characters in it do not end up raw in the file name.
        // Example: endpoints_<encoded uid>.xml in the plug-in state folder.
        return path.toFile() + File.separator + FILE_PREFIX + EncoderDecoder.encodeUnd(uid) + FILE_EXT;
    }

    /**
     * Returns the filenames to use for loading the endpoint information, in preferred order: the file based on the person ID derived from the contact ID
     * and community, then the file based on the local person's ID, then the file based on the local person's contact ID.
     * 
     * @return The list of filenames (full path), or null if it cannot be determined, e.g. because the user is not logged in. The first element is the
     *         primary settings file.
     */
    public static String[] getInputFilenames() {
        String[] filenames = new String[3];

        String communityId = getCommunityId();

        String ptUid = getPersonId(communityId);
        if (ptUid == null) {
            return null;
        }
        filenames[0] = getFilename(ptUid);
        // getLocalPerson is not null here, because getPersonId returned non-null for the same
        // community.
        filenames[1] = getFilename(PeopleUtil.getLocalPerson(communityId).getId());
        filenames[2] = getFilename(PeopleUtil.getLocalPerson(communityId).getContactId());
        return filenames;
    }

    /**
     * Returns the filename to use for saving the data: the primary settings file for the current user, or the last loaded file if the user cannot be
     * determined.
     * 
     * @return The filename (full path). null if it cannot be determined.
     */
    private static String getOutputFilename() {
        String ptUid = getPersonId(getCommunityId());
        String filename;
        if (ptUid == null) {
            if (_logger.isLoggable(Level.FINE))
                _logger
                        .fine("getOutputFilename: Cannot determine filename, using name of last loaded file (if any)"); //$NON-NLS-1$
            // Falls back to the last loaded file, which may be a fallback file or null after
            // handleResetUser.
            filename = _lastFilenameLoaded;
        } else {
            filename = getFilename(ptUid);
        }
        return filename;
    }

    /**
     * Returns an ID for the current user, built from the lower-cased contact ID (the "uid=" or "cn=" value if present, else its first part) and the
     * community ID.
     * 
     * @param communityId The currently active community.
     * @return The user ID. null if it cannot be determined, e.g. because the user is not logged in.
     */
    private static String getPersonId(String communityId) {
        Person localPerson = PeopleUtil.getLocalPerson(communityId);
        if (localPerson == null) {
            return null;
        }
        String retVal = localPerson.getContactId();

        // Lower-casing makes "UID=" and "uid=" give the same file name.
        retVal = retVal.toLowerCase();
        // Split on comma or slash. Example: "uid=jdoe,o=acme" with community "c1" gives "jdoe_c1";
        // a contact ID with neither key, like "jdoe/acme", uses its first part, also giving
        // "jdoe_c1".
        String[] valueArr = retVal.split("[,/]"); //$NON-NLS-1$
        String contactIdKey = null;

        // "uid=" takes precedence over "cn=" when both appear.
        if (retVal.contains("uid=")) { //$NON-NLS-1$
            contactIdKey = "uid="; //$NON-NLS-1$
        } else if (retVal.contains("cn=")) { //$NON-NLS-1$
            contactIdKey = "cn="; //$NON-NLS-1$
        } else {
            retVal = valueArr[0];
        }

        if (contactIdKey != null) {
            // The first part containing the key is used; the text after its first "=" is trimmed.
            for (String tmpStr : valueArr) {
                if (tmpStr.contains(contactIdKey)) {
                    int index = tmpStr.indexOf("="); //$NON-NLS-1$
                    retVal = tmpStr.substring(index + 1).trim();
                    break;
                }
            }
        }
        // The community ID is appended so the same contact in different communities gets separate
        // files.
        retVal = retVal + "_" + communityId; //$NON-NLS-1$
        return retVal;
    }

    /**
     * Returns the community ID to use when SUT (System Under Test) is enabled. It is read from the LAST_SUT_COMMUNITY_ID preference of the SUT plug-in, or
     * else looked up from the host in its SUT_HOST preference.
     * 
     * @return The community ID, or null if SUT is not enabled or no ID can be found.
     */
    private static String getSutCommunityId() {
        if (!PlatformUtil.isSutEnabled())
            return null;

        String communityId = null;
        IEclipsePreferences sutPrefs = WorkbenchAdapter.getInstance().getEclipsePreferences(SUT_BUNDLE_ID);
        if (sutPrefs != null) {
            // LAST_SUT_COMMUNITY_ID takes precedence; the host lookup is used only when it is
            // absent.
            communityId = sutPrefs.get(LAST_SUT_COMMUNITY_ID, null);
            if (communityId == null) {
                String sutHost = sutPrefs.get(SUT_HOST, null);
                if (sutHost != null) {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine("getSutCommunityId: Found SUT_HOST preference in SUT plug-in: " + sutHost); //$NON-NLS-1$
                    }
                    String[] communityIdArray = CommunityUtil.getCommunityIdsByHost(sutHost);
                    if ((communityIdArray != null) && (communityIdArray.length > 0)) {
                        // When several communities share the host, the first one returned is used.
                        communityId = communityIdArray[0];
                    } else {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine("getSutCommunityId: Unable to get community ID for SUT host"); //$NON-NLS-1$
                        }
                    }
                }
            } else {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("getSutCommunityId: Using LAST_SUT_COMMUNITY_ID preference in SUT plug-in: " //$NON-NLS-1$
                            + communityId);
                }
            }
        }
        return communityId;
    }

    /**
     * Loads any persisted preferred endpoint.
     * 
     * @return true iff a preferred endpoint was loaded.
     */
    private static boolean loadPreferredEndpoint() {
        boolean endpointLoaded = false;
        String preferredEndpointKey;
        IEclipsePreferences corePreferences = getCorePreferences();
        preferredEndpointKey = corePreferences.get(PREF_PREFERRED_ENDPOINT, null);
        if (preferredEndpointKey != null) {
            // This logs without the isLoggable check used elsewhere; the message is built even
            // when FINE is off.
            _logger.fine("loadPreferredEndpoint: Loading preferred endpoint from preferences: " //$NON-NLS-1$
                    + preferredEndpointKey);
            // Computer endpoints are not restored from the file, so a saved computer key is
            // redirected to "ProxyComputer".
            if (_computerEndpointKeys.contains(preferredEndpointKey)) {
                _logger.fine("loadPreferredEndpoint: Mapping preferred computer endpoint key to proxy computer key"); //$NON-NLS-1$
                preferredEndpointKey = "ProxyComputer"; //$NON-NLS-1$
            }
            // The preference value is applied after the file's preferredEndpoint element, so it
            // takes precedence over it.
            EndpointManager.setSavedPreferredEndpoint(preferredEndpointKey, null);
            endpointLoaded = true;
        } else {
            _logger.fine("loadPreferredEndpoint: No preferred endpoint found in preferences"); //$NON-NLS-1$
        }

        return endpointLoaded;
    }

    /**
     * Parses the configuration information from its stored state.
     * 
     * @param file The file to parse.
     * @throws Exception Upon a failure to read from the file.
     */
    private static void parse(File file) throws Exception {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
        DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
        Document doc = builder.parse(file);
        Element element = doc.getDocumentElement();
        String type = element.getTagName();
        // A file with any other root element is ignored without error and loads nothing.
        if (!ELEMENT_ROOT.equals(type))
            return;

        NodeList nodeList = element.getChildNodes();
        // Sections are handled in document order; saveSettings writes endpoints first, so computer
        // keys are collected before conditions and the preferred endpoint refer to them.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (Node.ELEMENT_NODE != node.getNodeType()) continue;
            if (ELEMENT_ENDPOINTS.equals(node.getNodeName())) {
                parseEndpoints(node);
            } else if (ELEMENT_PREFERRED_ENDPOINT.equals(node.getNodeName())) {
                parsePreferredEndpoint(node);
            } else if (ELEMENT_CONDITIONS.equals(node.getNodeName())) {
                parseConditions(node);
            }
        }
    }

    private static void parseConditions(Node node) {
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node r_node = nodeList.item(i);
            if (Node.ELEMENT_NODE != r_node.getNodeType()) continue;
            if (ELEMENT_CONDITION.equals(r_node.getNodeName())) {
                EndpointCondition condition = EndpointManager.createCondtionFromXml(r_node);
                // Replace all old computer endpoint keys with the proxy computer key
                for (String oldKey : _computerEndpointKeys) {
                    condition.replaceEndpointKey(oldKey, "ProxyComputer"); //$NON-NLS-1$
                }
                EndpointManager.addCondition(condition);
            }
        }
    }

    private static void parseEndpoints(Node node) {
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node r_node = nodeList.item(i);
            if (Node.ELEMENT_NODE != r_node.getNodeType()) continue;
            if (ELEMENT_ENDPOINT.equals(r_node.getNodeName())) {
                String key = getAttributeValue(r_node, ATTRIB_KEY);
                // Endpoints without a key, or with an empty one, are skipped.
                if ((key == null)) continue;
                EndpointDescriptorInternal endpoint = (EndpointDescriptorInternal) CallFactory.getInstance()
                        .createEndpointDescriptor(key);
                endpoint.updateFromXml(r_node);
                // Computer endpoints only record their key for remapping; they and voicemail
                // devices are never added, and duplicates already defined are skipped.
                if (endpoint.isComputer()) {
                    _computerEndpointKeys.add(key);
                } else if (!endpoint.isVoicemailDevice() && !EndpointManager.isEndpointDefined(endpoint)) {
                    EndpointManager.addEndpoint(endpoint);
                }
            }
        }
    }

    private static void parsePreferredEndpoint(Node node) {
        String key = getAttributeValue(node, ATTRIB_KEY);
        if (key != null) {
            // Same remapping as in loadPreferredEndpoint, for keys stored in the file.
            if (_computerEndpointKeys.contains(key)) {
                key = "ProxyComputer"; //$NON-NLS-1$
            }
            EndpointManager.setSavedPreferredEndpoint(key, getAttributeValue(node, ATTRIB_ALTERNATE_KEY));
        }
    }

    private static void saveConditions(XmlGenerator xml) {
        xml.addElement(ELEMENT_CONDITIONS, false);
        List<EndpointCondition> conditions = EndpointManager.getConditions();
        for (EndpointCondition condition : conditions) {
            condition.toXml(xml);
        }
        xml.endElement(ELEMENT_CONDITIONS);
    }

    private static void saveEndpoints(XmlGenerator xml) {
        xml.addElement(ELEMENT_ENDPOINTS, false);
        // Raw cast because getEndpoints returns a list of the public descriptor type.
        List<EndpointDescriptorInternal> endpoints = EndpointManager.getEndpoints();
        for (EndpointDescriptorInternal endpoint : endpoints) {
            // Computer and voicemail endpoints are left out, matching what parseEndpoints refuses
            // to add back.
            if (endpoint.isComputer() || endpoint.isVoicemailDevice())
                continue;
            endpoint.toXml(xml);
        }
        xml.endElement(ELEMENT_ENDPOINTS);
        // Written after the endpoints element closes, so it is a sibling under the root as parse
        // expects.
        savePreferredEndpoint(xml);
    }

    private static void savePreferredEndpoint(XmlGenerator xml) {
        if (_savedPreferredEndpointKey != null) {
            XmlAttribs attribs = new XmlAttribs();
            // Only the key is written; the alternate key read by parsePreferredEndpoint is never
            // saved.
            attribs.put(ATTRIB_KEY, _savedPreferredEndpointKey);
            xml.addElement(ELEMENT_PREFERRED_ENDPOINT, attribs, true);
        }
    }
}

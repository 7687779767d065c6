/*
 * Keeps timestamped copies of the contacts, endpoints and call-history XML settings in the
 * plugin's state folder, and offers a panel that copies one chosen copy back over each original.
 * The constructor registers for contact and endpoint storage events and fills typesMap with each
 * type's folder, name pattern and label. A SAVED contact event, or any endpoint event, runs
 * backUpSettings, which hands the matching files to FilesManager. FilesManager skips files with no
 * endpoint or participant elements, reuses an identical copy found by MD5 instead of writing a new
 * one, and keeps at most ten copies per name. createContents must run before FilesView is built,
 * because the view attaches to contentArea and writes to infoLabel; the view's restore button then
 * copies each group's selected backup to its original path.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.contacts.storage.ContactStorageEvent;
import com.ibm.collaboration.realtime.contacts.storage.ContactStorageListener;
import com.ibm.collaboration.realtime.contacts.storage.ContactsStorageMgr;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallHistoryStorage;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointStorageEvent;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointStorageEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Acts as a diagnostic panel and also as a listener whose storage callbacks trigger backups of the
 * files described in typesMap.
 */
public class SettingsRestorator extends BaseCallDiagnostic implements
		ContactStorageListener, EndpointStorageEventListener {
	/**
	 * SET_ALL has no entry in typesMap, so backUpSettings ignores it; SET_NONE maps to an all-null
	 * entry and is what findFileType returns when no signature matches.
	 */
	enum SETTINGS_TYPE {
		SET_CONTACTS, SET_ENDPOINTS, SET_CALLHISTORY, SET_ALL, SET_NONE
	};

	/**
	 * Resolved once, when the class loads, from this plugin's state location; every backup is
	 * written to and listed from this folder, named as the original file name plus a dot and a
	 * serial.
	 */
	private final static String BACKUP_PATH = Activator.getDefault()
			.getStateLocation().toFile().getAbsolutePath();

	protected static final String sourceClass = SettingsRestorator.class
			.getName();
	private final static Logger logger = Logger.getLogger(sourceClass);

	/**
	 * Describes one settings type: nameSignature is the substring findFileType looks for in a file
	 * name, nameRegExp selects originals inside origPath, description titles the restore group,
	 * and origPath ends with a separator so a file name can be appended directly.
	 */
	private class SettingsTypeInfo {
		public final String nameSignature;
		public final String nameRegExp; // regular expression for search in a
										// folder
		public final String description;
		public final String origPath;

		public SettingsTypeInfo(String nameSignature, String nameRegExp,
				String description, String path) {
			this.nameSignature = nameSignature;
			this.nameRegExp = nameRegExp;
			this.description = description;
			this.origPath = path;
		}
	}

	/**
	 * EnumMap iterates in enum order, so findFileType tests contacts, then endpoints, then call
	 * history, and the first signature found in a name wins.
	 */
	Map<SETTINGS_TYPE, SettingsTypeInfo> typesMap = new EnumMap<SETTINGS_TYPE, SettingsTypeInfo>(
			SETTINGS_TYPE.class);
	private FilesManager fileManager;
	/**
	 * window and contentArea are static, so the latest createContents call on any instance sets
	 * them for all instances, and getComposite returns that shared area.
	 */
	private static Composite window;
	private static Composite contentArea;
	private FilesView filesView;
	private Text infoLabel;

	private static final boolean DEBUG = false;

	// constructor
	public SettingsRestorator() {
		// Init the files manager
		fileManager = new FilesManager();

		// Register for events
		ContactsStorageMgr.getInstance().addContactStorageListener(this);
		EndpointManager.addEventListener(this);

		// indicate where settings are located and how to identify them
		typesMap.put(
				SETTINGS_TYPE.SET_CONTACTS,
				new SettingsTypeInfo(
						"contacts.xml",
						"^contacts\\.xml$",
						"Contacts ",
						com.ibm.collaboration.realtime.contacts.storage.Activator
								.getDefault().getStateLocation().toFile()
								.getAbsolutePath()
								+ File.separator));

		// settings are stored in state location
		typesMap.put(
				SETTINGS_TYPE.SET_ENDPOINTS,
				new SettingsTypeInfo("endpoints_", "^endpoints_.+\\.xml$",
						"Endpoints and Rules ", Platform.getStateLocation(
								TelephonyUIPlugin.getDefault().getBundle())
								.toOSString()
								+ File.separator));

		typesMap.put(
				SETTINGS_TYPE.SET_CALLHISTORY,
				new SettingsTypeInfo(
						"callhistory",
						"^callhistory\\.xml$",
						"Call History ",
						CallHistoryStorage.getStorageFolder()
								.getAbsolutePath() + File.separator));

		// SET_NONE gets an entry with null fields, so findFileType passes over it through its
		// null-signature check.
		typesMap.put(SETTINGS_TYPE.SET_NONE, new SettingsTypeInfo(null, null,
				null, null));
	}

	// backup the latest version of settings for this type, in
	// the backup folder.
	// It will only be backed up if it's a new file, or it has not been backed
	// up before.
	protected void backUpSettings(SETTINGS_TYPE type) {
		// containsKey rules out SET_ALL, which has no entry; SET_NONE is excluded because its path
		// and pattern are null.
		if (typesMap.containsKey(type) && type != SETTINGS_TYPE.SET_NONE) {
			File[] files = null;
			files = fileManager.listFiles(typesMap.get(type).origPath,
					typesMap.get(type).nameRegExp);

			// Each matching original goes through backupFile, which decides whether to skip it,
			// reuse an identical copy or write a new one.
			for (int i = 0; i < files.length; i++) {
				fileManager.backupFile(files[i], BACKUP_PATH);
			}

		}
	}

	// Determines whether a file is of type SettingsType
	private SETTINGS_TYPE findFileType(String candidate) {
		// A null name, which getCanonicalFileName returns when it finds no name ending in .xml,
		// yields SET_NONE.
		if (null != candidate) {
			for (Map.Entry<SETTINGS_TYPE, SettingsTypeInfo> entry : typesMap
					.entrySet()) {
				String settSig = entry.getValue().nameSignature;
				if (settSig != null) {
					// Plain substring test: contacts.xml contains the signature contacts.xml,
					// endpoints_abc.xml contains endpoints_, and callhistory.xml contains
					// callhistory.
					if (candidate.indexOf(settSig) != -1)
						return entry.getKey();

				}
			}
		}
		return SETTINGS_TYPE.SET_NONE;
	}

	// Returns the main composite
	public Composite getComposite() {
		return contentArea;
	}

	// Implement the ContactStorageListener interface
	public void handleContactStorageEvent(ContactStorageEvent object) {
		// Only SAVED storage events trigger a backup; other contact events are ignored.
		if (object.getType() == ContactStorageEvent.SAVED) {
			backUpSettings(SETTINGS_TYPE.SET_CONTACTS);
		}
	}

	// Implement the EndpointStorageEventListener interface
	public void handleEndpointStorageEvent(EndpointStorageEvent arg0) {
		// Every endpoint storage event triggers a backup, whatever its kind, unlike the contact
		// handler, which filters for SAVED.
		backUpSettings(SETTINGS_TYPE.SET_ENDPOINTS);
	}

	/**
	 * Nothing is logged for this diagnostic.
	 */
	@Override
	public void dump(Logger logger) {
	}

	@Override
	public void createContents(CallDiagnosticsHandler context) {
		super.createContents(context);
		// contentArea and infoLabel must exist before FilesView is built, since its constructor
		// attaches to getComposite and may call setInfoLabel.
		window = context.getParent();

		contentArea = new Composite(window, 16);
		contentArea.setLayout(new GridLayout(1, false));
		contentArea.setBackground(window.getDisplay().getSystemColor(
				SWT.COLOR_INFO_BACKGROUND));
		infoLabel = new Text(contentArea, 24);
		infoLabel.setBackground(window.getDisplay().getSystemColor(
				SWT.COLOR_INFO_BACKGROUND));
		// Building the view scans the backup folder at once, so the panel lists the backups
		// present when it is created.
		filesView = new FilesView(this);
		refresh();
	}

	/**
	 * Every text change also calls the inherited refresh, so callers don't refresh after updating
	 * the label.
	 */
	private void setInfoLabel(String contents) {
		infoLabel.setText(contents);
		refresh();
	}

	private void setInfoLabelVisible(boolean visible) {
		infoLabel.setVisible(visible);
	}

	// Displays the available backups grouped by settings file
	private class FilesView {

		/**
		 * Pairs a backup path with the original it would overwrite; serial is the backup's
		 * position in the newest-first list, 0 being the newest.
		 */
		private class pathCouple {
			public String origPath;
			public String backupPath;
			public Button button;
			public int serial;

			public pathCouple(String origPath, String backupPath, Button button,
					int serial) {
				this.origPath = origPath;
				this.backupPath = backupPath;
				this.button = button;
				this.serial = serial;
			}
		}

		private Composite restoreContentArea;
		/**
		 * Names that already have a group, so the several backups of one file, each met by the
		 * outer loop, produce a single group.
		 */
		private ArrayList<String> groupedFileNames = new ArrayList<String>();
		/**
		 * The restore button walks this list and reads each group's data to find what to copy.
		 */
		private ArrayList<Group> groups = new ArrayList<Group>();
		String candidates[];
		private Button btnContinueRestore;

		public FilesView(final SettingsRestorator restorator) {
			restoreContentArea = new Composite(restorator.getComposite(), SWT.NONE);
			restoreContentArea.setLayout(new GridLayout(1, false));
			restoreContentArea.setBackground(restorator.getComposite().getDisplay()
					.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			groupedFileNames = new ArrayList<String>();
			groups = new ArrayList<Group>();
			File[] backedUp = null;
			final SimpleDateFormat dateFormat = new SimpleDateFormat();
			dateFormat.applyPattern("dd/MM/yyyy hh:mm");
			// Matches names with .xml followed by a dot and a serial, such as contacts.xml.12345;
			// listFiles returns them newest first.
			backedUp = fileManager.listFiles(BACKUP_PATH, ".*\\.xml\\..+");

			// There are no backups to restore
			if (backedUp.length == 0) {
				// With nothing to restore, the constructor returns before creating the restore
				// button, leaving only the message.
				setInfoLabel(com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages.noAvailableBakups);
				return;
			}
			for (int i = 0; i < backedUp.length; i++) {
				// Strips the serial: the greedy pattern backs off to the last .xml, so
				// contacts.xml.12345 becomes contacts.xml.
				String plainFileName = fileManager
						.getCanonicalFileName(backedUp[i].getName());
				// Backups whose names match none of the known signatures get no group.
				SETTINGS_TYPE type = findFileType(plainFileName);
				if (type != SETTINGS_TYPE.SET_NONE) {
					group_loop: {
						File[] sameNameList = null;
						// Every backup of this file name, newest first, so index 0 is the most
						// recent copy.
						sameNameList = fileManager.listFiles(BACKUP_PATH, "^"
								+ plainFileName + "\\..*");// escape the
															// backslashes
						if (groupedFileNames.contains(plainFileName)) {
							// Leaving the labelled block skips a name that already has a group.
							break group_loop;
						}
						groupedFileNames.add(plainFileName);
						final Group group = new Group(restoreContentArea,
								SWT.NONE);
						groups.add(group);
						group.setBackground(restorator.getComposite().getDisplay()
								.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
						// generate a list of radio buttons to select one of
						// those versions
						group.setLayout(new RowLayout(SWT.VERTICAL));
						for (int j = 0; j < sameNameList.length; j++) {
							final File backup = sameNameList[j];
							// numElements returns -1 for unreadable or unparsable files and 0 for
							// files without endpoint or participant elements; neither gets a
							// button.
							int numItems = numElements(backup);
							if (numItems > 0) {
								final Button button = new Button(group,
										SWT.RADIO);
								button.setBackground(restorator.getComposite()
										.getDisplay()
										.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
								button.setData(new pathCouple(
										typesMap.get(type).origPath
												+ plainFileName, backup
												.getAbsolutePath(), button, j));
								final pathCouple couple = new pathCouple(
										typesMap.get(type).origPath
												+ plainFileName,
										backup.getAbsolutePath(), button, j);
								// The newest backup is preselected and stored as the group's data,
								// which the restore button reads; if that newest file has no
								// elements, nothing is preselected and the group's data stays null
								// until the user picks a button, so the restore passes over that
								// group.
								if (j == 0) {
									button.setSelection(true);
									group.setData(couple);
								}
								// Radio buttons in one Group deselect each other, so the listener
								// stores its couple only when its own button becomes selected, and
								// the group's data holds the latest choice.
								button.addSelectionListener(new SelectionListener() {
									@Override
									public void widgetDefaultSelected(
											SelectionEvent e) {
									}

									@Override
									public void widgetSelected(SelectionEvent e) {
										if (button.getSelection()) {
											// remember the selected backup in
											// the group data
											group.setData(couple);
										}
									}
								});
								// Shows the element count and the backup's modification time, e.g.
								// ( 3 ) followed by day/month/year and a 12-hour hh:mm time.
								button.setText(" ( " + numItems + " ) "
										+ dateFormat.format(backup
												.lastModified()));
								if (j == 0) {
									// The group title is set only when the newest backup has
									// elements.
									group.setText(typesMap.get(type).description);
								}
								button.pack();
							}
						}
						// A file with more than one backup shows the multiple-backups message; a
						// file with a single backup hides the label.
						if (sameNameList.length > 1) {
							setInfoLabelVisible(true);
							setInfoLabel(com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages.multipleBackupsMsg);
						} else {
							setInfoLabelVisible(false);
						}
						group.pack();
					}
				}
			}

			// a button to say "OK! Restore"
			btnContinueRestore = new Button(restoreContentArea, SWT.PUSH);
			btnContinueRestore.setBackground(restoreContentArea
					.getBackground());
			btnContinueRestore
					.setText(com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages.continueRestoreButton);
			GridData btnLayData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
			btnContinueRestore.setLayoutData(btnLayData);

			// Copy the selected backups over the original files
			btnContinueRestore.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Only groups with a selected couple are restored; each copy overwrites the
					// original file at origPath.
					for (int i = 0; i < groups.size(); i++) {

						pathCouple restorePaths;
						Group group = groups.get(i);

						// restorePaths.backupPath => restorePaths.origPath
						restorePaths = (pathCouple) group.getData();
						if (restorePaths != null) {
							logger.fine("\nRestoration process. COPYING "
									+ restorePaths.backupPath + " TO "
									+ restorePaths.origPath);
							fileManager.copyFile(new File(
									restorePaths.backupPath), new File(
									restorePaths.origPath));
						}
					}
					// The file list is removed and replaced by the finished message, then the user
					// is asked to restart the client.
					restoreContentArea.dispose();
					setInfoLabel(com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages.restorationFinished);
					restorator.refresh();
					promptToRestartClient(com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages.restartAfterRestoreMsg);
				}
			});

			refresh();
		}
	}

	/**
	 * Counts endpoint and participant elements anywhere under the root, so one count covers both
	 * endpoint files and contact files; any parse or I/O failure gives -1. Backup and restore both
	 * treat 0 or less as empty.
	 */
	public static int numElements(File file) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// settings files never need external entities
			try {
				// Turns off external entity resolution; a parser that rejects these feature names
				// keeps its defaults instead of failing.
				dbf.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				dbf.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
			} catch (ParserConfigurationException e) {
				// parser without these features keeps its defaults
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			Element docElem = doc.getDocumentElement();

			int numEndpoints = docElem.getElementsByTagName("endpoint")
					.getLength();
			int numParticipants = docElem.getElementsByTagName("participant")
					.getLength(); // in case it's contact object
			return numEndpoints + numParticipants;
		} catch (Exception e) {
			return -1;
		}
	}

	// This class manages a directory where the files are backupped or restored.
	private class FilesManager {
		/**
		 * Cap on stored copies per original name; once it is reached, backupFile removes one copy
		 * before writing.
		 */
		private final static int MAX_BACKUPS = 10;

		public FilesManager() {
		}

		// Backs up a file into the given folder.
		// Uniqueness computed with an MD5 checksum. Makes sure of having
		// only the latest configurations
		public void backupFile(File orig, String path) {
			// NO BACKUP of EMPTY FILES
			if (!orig.exists() || orig.length() == 0)
				return;
			// No backup of empty files
			if (numElements(orig) <= 0)
				return;

			// Missing, zero-length or element-less originals were rejected above, so only files
			// with content reach the duplicate check.
			String origFilename = orig.getName();
			try {
				// An MD5 match against a stored copy of this name means the content is already
				// saved, so that copy gets a fresh serial instead of a second copy being written;
				// an exception here falls through to a normal backup.
				File existingFile = isDuplicate(orig);
				// Don't save the copy, but rename the existing one so it comes
				// back above the
				// others
				if (null != existingFile) {
					logger.fine("Not Saving Duplicates." + origFilename
							+ " already there as: " + existingFile.getName());

					File phoenix = bringToTop(existingFile);
					if (phoenix != null) {
						logger.fine(" - Renamed it to: " + phoenix.getName());
					}

					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Deletes one copy only, the oldest by modification time, so at 10 copies the count
			// drops to 9 and returns to 10 after the new copy is written.
			if (numBackups(origFilename) >= MAX_BACKUPS) {
				deleteOldestBackup(origFilename);
			}
			// serial is the timestamp, file a full absolute path

			String filename = path + File.separator + origFilename + "."
					+ Long.toString(proposeSerial(origFilename));

			// copyFile returns false on IOException; the method then returns without logging a
			// backup.
			if (false == copyFile(orig, new File(filename))) {
				return;
			} else {
				logger.fine("Backed-up file: " + origFilename + " as :"
						+ filename);
			}
		}

		private int numBackups(String origFilename) {
			File[] list = getBackedUpFiles(origFilename);
			return list.length;
		}

		// Rename existing, latest-saved file that is equal
		private File bringToTop(File existingFile) {
			long serial = 0;
			// The new serial is the current time in milliseconds, so the renamed copy's name
			// carries the latest serial.
			serial = proposeSerial(existingFile.getName());
			String fileName = getCanonicalFileName(existingFile.getName());
			if (null == fileName) {
				return null;
			}
			final File newName;
			try {
				newName = new File(BACKUP_PATH + File.separator + fileName
						+ "." + serial);
				// Updating the modification time moves this copy to the front of listFiles'
				// newest-first order, which keeps it from being the next one deleted by
				// deleteOldestBackup.
				existingFile.setLastModified(System.currentTimeMillis());
				existingFile.renameTo(newName);
				return newName;
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Returns the first run of name characters ending in .xml, e.g. endpoints_x.xml.12345
		 * gives endpoints_x.xml, or null when there is none.
		 */
		private String getCanonicalFileName(String buttonName) {
			String ret = null;
			Pattern pattern = Pattern.compile("[a-zA-Z0-9_@.:-]+\\.xml");
			String candidate = buttonName;
			Matcher matcher = pattern.matcher(candidate);
			if (matcher.find()) {
				ret = matcher.group(0);
			}
			return ret;
		}

		private File isDuplicate(File file) {
			File[] list;
			BigInteger md5origFile = null;
			try {
				md5origFile = getFileMD5(file);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			list = getBackedUpFiles(file.getName());
			File equal = null;
			for (int i = 0; i < list.length; i++) {
				try {
					// BigInteger equality compares digest values; equal is overwritten on each
					// match, so with several matches the last in the newest-first list, the
					// oldest, is returned. A read failure on any stored copy makes the whole check
					// return null.
					if (md5origFile.equals(getFileMD5(list[i]))) {
						equal = list[i];
					}
				} catch (Exception e) {
					// Something went wrong reading one of the files. Refuse
					// this one.
					e.printStackTrace();
					return null;
				}
			}

			return equal;
		}

		private long proposeSerial(String filename) {
			// The name is not used; the serial is the current time in milliseconds.
			return System.currentTimeMillis();
		}

		private File[] getBackedUpFiles(String filename) {
			// The file name becomes the start of a regular expression followed by a literal dot
			// and anything, e.g. ^contacts.xml\..* for contacts.xml.
			return fileManager.listFiles(BACKUP_PATH, "^" + filename + "\\..*"); // escape
																					// the
																					// backslashes
		}

		private boolean deleteOldestBackup(String filename) {
			boolean ret;
			// listFiles sorts newest first, so the last element is the oldest copy; an empty list
			// throws, which is caught and gives false.
			File[] files = getBackedUpFiles(filename);
			try {
				// delete the last file
				files[files.length - 1].delete();
				ret = true;
			} catch (Exception e) {
				ret = false;
			}

			return ret;
		}

		// Copies a file to another location.
		private boolean copyFile(File orig, File dest) {
			try {
				FileChannel inChannel = new FileInputStream(orig).getChannel();
				FileChannel outChannel = new FileOutputStream(dest)
						.getChannel();
				if (inChannel != null && outChannel != null) {
					// Copies the whole source in one transferFrom from offset 0; opening the
					// FileOutputStream has already created or truncated dest.
					outChannel.transferFrom(inChannel, 0, inChannel.size());
					if (inChannel != null) {
						inChannel.close();
					}
					if (outChannel != null) {
						outChannel.close();
					}
				}
			} catch (IOException e) {
				logger.fine("Exception copying file " + orig);
				return false;
			}
			return true;
		}

		// Lists the files in a folder whose names match the given regular
		// expression, newest first.
		private File[] listFiles(String folder, String filterstr) {
			File[] files = null; // list of files to return, may be empty

			String[] filesList = null;

			File listdir = new File(folder);

			// The filter uses String.matches, so the pattern must match the entire file name, not
			// just part of it.
			filesList = listdir.list(new FilterByFileName(filterstr));
			files = new File[filesList.length];

			for (int j = 0; j < filesList.length; j++) {
				files[j] = new File(folder + File.separator + filesList[j]);
			}
			// Negating the comparison sorts by modification time descending; callers rely on index
			// 0 being the newest and the last index the oldest.
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return -Long.valueOf(f1.lastModified()).compareTo(
							f2.lastModified());
				}
			});

			return files;
		}

		// Private inner class used for filtering filenames
		private class FilterByFileName implements FilenameFilter {
			String filterstr = null;

			public FilterByFileName(String str) {
				filterstr = str;
			}

			public boolean accept(File dir, String name) {
				return name.matches(filterstr);
			}
		}

		private BigInteger getFileMD5(File file) throws Exception {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream is = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int read = 0;
			try {
				// Reads in 1024-byte chunks until read reports no more bytes.
				while ((read = is.read(buffer)) > 0) {
					digest.update(buffer, 0, read);
				}
				byte[] md5sum = digest.digest();
				// Signum 1 makes the digest a non-negative number, so two equal digests give equal
				// BigIntegers.
				return new BigInteger(1, md5sum);
			} catch (IOException e) {
				// Read and close failures are rethrown as unchecked exceptions, which isDuplicate
				// catches.
				throw new RuntimeException("Unable to process file for MD5", e);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					throw new RuntimeException(
							"Unable to close input stream for MD5 calculation",
							e);
				}
			}
		}
	}
}

/*
 * Keeps a per-database folder of service files under the plugin's state location and brings it up
 * to date from a Notes database. Each constructor derives a hash code that names the folder and
 * then calls init, which creates the folder, loads settings.txt and points at db.wsdl. sync sends
 * the cached timestamp and the known WSDL document ids as XML through the dispatcher and parses
 * the reply with the inner CacheReader. When the reply asks for an update and carries a newer
 * timestamp, sync deletes and re-creates the folder, moves the reported files in and saves
 * settings. getWsdlURL and getPropertyFiles then expose the cached files.
 */
package com.ibm.workplace.notes.cache;

import com.ibm.notes.util.NotesUtil;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.notes.ipc.xml.util.XMLElement;
import com.ibm.workplace.notes.ipc.xml.util.XMLText;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotesCache {

	// used to uniquely identify the Notes Database
	// Notes File Name and also used to uniquely identify an ID file
	// MD5 encoded Owner ID
	private String _NotesHashCode;

	// Last modified time stamp of the Cache when it was last updated
	private Date _lastModifiedTimeStamp;

	// properties of the Cache i.e. the worrkplace server WSDL, form WSDLs
	// file names
	private Properties _settings;

	// directory where the cache files are stored
	private File _directory;

	// parent directory of the cache
	private File _parentDirectory;

	// file where cache properties are stored
	private File _settingsFile;

	// file where the workplace server WSDL is stored
	private File _wsdlFile;

	// Date format of Last Modified Date time stamp
	private String dateFormat = "yyyy.MM.dd HH:mm:ss";

	/**
	 * True only after the most recent sync ran to its end without an exception; sync clears it
	 * first.
	 */
	private boolean _isSynced = false;

	// latest time stamp read from the Notes Database
	private Date _notesModifiedTimeStamp;

	// keys inside the properties file of the Cache
	private static final String LAST_MODIFED = "lastModifiedDate";
	/**
	 * Settings value marking a WSDL docId and the reply element name; sync picks settings whose
	 * value ends with it, which the stored date entry never does.
	 */
	private static final String WSDL = "wsdl";
	/**
	 * Settings value for property-file docIds, the reply element name, and the file-name suffix
	 * that getPropertyFiles filters on.
	 */
	private static final String PROPERTIES = "properties";

	// notes sync variables
	private String _dbName;

	/**
	 * Server, database name and replica id are sent unchanged in each sync request; the owner-only
	 * constructor sets all three to empty strings.
	 */
	private String _serverUrl;

	private String _replicaID;

	/**
	 * Names the cache by the MD5 digest of the owner id, so the folder follows the owner whatever
	 * the database fields are.
	 */
	public NotesCache(String ownerID, String serverUrl, String dbName,
			String replicaID) {
		this._NotesHashCode = NotesUtil.getMD5Digest(ownerID);
		this._dbName = dbName;
		this._serverUrl = serverUrl;
		this._replicaID = replicaID;

		// Failures in init are only logged at FINEST, so the object is still built even when its
		// folder or settings could not be prepared.
		try {
			init();
		} catch (Exception e) {
			if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
				NotesWcLogger
						.get()
						.finest(
								"Error occurred while trying to Initialize the Cache "
										+ _NotesHashCode + " : "
										+ e.toString());
				
			}
		}
	}

	/**
	 * Names the cache from server, database and replica together, so the folder follows that
	 * triple rather than an owner.
	 */
	public NotesCache(String serverUrl, String dbName, String replicaID) {
		this._dbName = dbName;
		this._serverUrl = serverUrl;
		this._replicaID = replicaID;
		this._NotesHashCode = NotesUtil.getMD5Hash(_serverUrl, _dbName,
				_replicaID);

		try {
			init();
		} catch (Exception e) {
			if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
				NotesWcLogger
						.get()
						.finest(
								"Error occurred while trying to Initialize the Cache "
										+ _NotesHashCode + " : "
										+ e.toString());
				
			}
		}
	}

	/**
	 * Owner-only cache: the sync fields are empty strings, and those empty values are what sync
	 * sends for them.
	 */
	public NotesCache(String ownerId) {
		this._NotesHashCode = NotesUtil.getMD5Digest(ownerId);
		this._replicaID = "";
		this._serverUrl = "";
		this._dbName = "";

		try {
			init();
		} catch (Exception e) {
			if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
				NotesWcLogger
						.get()
						.finest(
								"Error occurred while trying to Initialize the Cache "
										+ _NotesHashCode + " : "
										+ e.toString());
			}
		}
	}

	/**
	 * Can be rerun, as sync does after delete: it re-creates missing directories and reloads
	 * settings from disk, but only overwrites _lastModifiedTimeStamp when a date is stored.
	 */
	public void init() throws Exception {
		
		// try and access the parent directory, if not found then create it
		Bundle thisBundle = NoteswcPlugin.getDefault().getBundle();
		// The parent folder is the plugin state location plus wsdls; mkdir creates only this last
		// level.
		_parentDirectory = new File(Platform.getStateLocation(thisBundle)
				.toFile(), "wsdls");
		if (!_parentDirectory.exists()) {
			_parentDirectory.mkdir();
		}

		// try and access this cache folder, if not found then create it
		_directory = new File(_parentDirectory, _NotesHashCode);
		// The folder name is the hash code, so two caches with the same hash share files.
		if (!_directory.exists()) {
			_directory.mkdir();
		}

		_settingsFile = new File(_directory, "settings.txt");
		FileInputStream fis = null;
		try {
			// Creating an empty settings.txt lets load succeed on first use, giving empty
			// properties.
			if (!_settingsFile.exists())
				_settingsFile.createNewFile(); // need to initialize the file

			_settings = new Properties();
			fis = new FileInputStream(_settingsFile);
			_settings.load(fis);

		} catch (java.io.FileNotFoundException e) {
			if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
				NotesWcLogger
						.get()
						.finest(
								"settings.txt not found for this Cache: "
										+ _NotesHashCode + " : "
										+ e.toString());
			}
			// Both I/O failures are rethrown wrapped, which the constructors then swallow.
			throw new Exception("Error loading Settings ", e);
		} catch (IOException e) {
			if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
				NotesWcLogger
						.get()
						.finest(
								"Error occurred while trying to load settings for Cache "
										+ _NotesHashCode + " : "
										+ e.toString());
			}
			throw new Exception("Error loading Settings ", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioex) {
					if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
						NotesWcLogger
								.get()
								.log(Level.FINEST,
										"Error occurred while trying to close the FileInputStream inside init()",
										ioex);
					}
				}
			}
		}

		// A missing, empty or unparsable date leaves the timestamp as it was, null on a new
		// object, so the next sync sends an empty lastModifiedDate.
		String dateString = _settings.getProperty(LAST_MODIFED);
		if (dateString != null && dateString.length() > 0) {
			try {
				// The stored date uses dateFormat, the same pattern save writes, so values
				// round-trip at one-second resolution.
				SimpleDateFormat format = new SimpleDateFormat(dateFormat);
				_lastModifiedTimeStamp = format.parse(dateString);
			} catch (ParseException e) {
				if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
					NotesWcLogger
							.get()
							.finest(
									"Invalid last modified date timestamp in the Settings file : "
											+ _NotesHashCode + " : "
											+ e.toString());
				}
			}
		}


		// Only the path is set here; the file exists only after a sync moved a WSDL in, which
		// getWsdlURL checks.
		_wsdlFile = new File(_directory, "db.wsdl");
	}

	/**
	 * used to persist the properties of this cache
	 * 
	 * @throws Exception
	 */
	public void save() throws Exception {
		// With no timestamp yet the current time is stored, so a later sync compares the Notes
		// timestamp against the save time.
		if (_lastModifiedTimeStamp == null)
			_lastModifiedTimeStamp = new Date();

		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		String dateString = format.format(_lastModifiedTimeStamp);
		// The date goes into the same Properties that hold the docId entries, so store rewrites
		// the whole settings file.
		_settings.setProperty(LAST_MODIFED, dateString);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(_settingsFile);
			_settings.store(fos, "Used by Property Broker for Managing Cache");

		} catch (FileNotFoundException e) {
			if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
				NotesWcLogger
						.get()
						.finest(
								"settings.txt not found for this Cache: "
										+ _NotesHashCode + " : "
										+ e.toString());
			}
			throw new Exception("Error saving Settings ", e);
		} catch (IOException e) {
			if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
				NotesWcLogger
						.get()
						.finest(
								"Error occurred while trying to save settings for Cache "
										+ _NotesHashCode + " : "
										+ e.toString());
			}
			throw new Exception("Error saving Settings ", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioex) {
					if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
						NotesWcLogger
								.get()
								.log(Level.FINEST,
										"Error occurred while trying to close the FileOutputStream inside save()",
										ioex);
					}
				}
			}
		}
	}

	/**
	 * deletes the cache
	 * 
	 * @throws Exception
	 */
	public void delete() throws Exception {
		// A null directory means init never got that far, so there is nothing to remove.
		if (_directory != null)
		{

			// first delete all the files in the directory
			File[] allFiles = _directory.listFiles();
			// Files go first because File.delete removes only empty directories; the first failure
			// throws and leaves the rest in place.
			for (int i = 0; i < allFiles.length; i++) {
				if (!allFiles[i].delete())
					throw new Exception("File "
							+ allFiles[i].getAbsolutePath()
							+ " could not be deleted");
			}

			// now delete the directory
			if (!_directory.delete())
				throw new Exception("Cache directory "
						+ this._directory.getAbsolutePath()
						+ " could not be deleted");
		}
	}

	/**
	 * Attempts to synchronize the cache with the NSF file. This can result in
	 * the cache being updated.
	 * 
	 * @throws Exception
	 */
	public void sync() throws Exception {
		long startTime = System.currentTimeMillis();
		// Cleared up front so any early return or caught exception leaves the cache reported as
		// unsynced.
		_isSynced = false;
		String lastModifiedDate = "";
		try {
			// A missing timestamp is sent as an empty lastModifiedDate attribute; otherwise
			// NotesUtil.formatDate, not dateFormat, formats it.
			if (_lastModifiedTimeStamp == null)
				lastModifiedDate = "";
			else
				lastModifiedDate = NotesUtil.formatDate(_lastModifiedTimeStamp);

			// build the request for the Property Broker NSF
			XMLText request = new XMLText("request");
			// The loadCache element carries the hashed owner id, the timestamp and the database
			// fields as attributes.
			XMLElement loadCache = request.addChild("loadCache");
			loadCache.addAttr("OwnerID", this._NotesHashCode);
			loadCache.addAttr(LAST_MODIFED, lastModifiedDate);

			loadCache.addAttr("NSFFileName", this._dbName);
			loadCache.addAttr("server", this._serverUrl);
			loadCache.addAttr("replicaID", this._replicaID);

			// add every cached wsdl document to the request
			Enumeration keys = _settings.keys();
			// Settings map docIds to type tags; an entry becomes a wsdl child when its value ends
			// with "wsdl", e.g. docId ABC mapped to wsdl, while lastModifiedDate ends in digits
			// and is skipped.
			while (keys.hasMoreElements()) {
				String docId = (String) keys.nextElement();
				String fileName = _settings.getProperty(docId);
				if (fileName.endsWith(WSDL)) {
					XMLElement wsdl = loadCache.addChild(WSDL);
					wsdl.addAttr("docId", docId);
				}
			}

			String xmlReq = request.toString();
			// The dispatcher is called only on a matching Notes version; response[0] is what gets
			// parsed as the reply.
			byte[][] response = new byte[2][2];

			// now send the request to the property broker NSF
			if (NotesNativeCalls.isCorrectNotesVersion())
				NotesDispatcherService.getInstance().sendMessage(xmlReq,
						response);

			// Returning here leaves _isSynced false and the cache untouched.
			if (response[0] == null)
				return;

			CacheReader reader = new CacheReader(new ByteArrayInputStream(
					response[0]));
			reader.Parse();
			// A non-zero error attribute on the response element aborts; the exception is caught
			// below and only logged.
			if (reader.errorCode != 0) {
				throw new Exception(
						"Error during XML Processing : "
								+ reader.errorMessage);
			}

			// set the notes modified time stamp to be equal to the latest
			// modified time stamp on the Notes side
			if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
				NotesWcLogger.get().finest(
						"Timestamp before Sync : " + _notesModifiedTimeStamp
								+ " and after sync : "
								+ reader.notesModifiedTimeStamp);
			}
			// The Notes timestamp is kept even when no rebuild follows.
			_notesModifiedTimeStamp = reader.notesModifiedTimeStamp;

			// Rebuild only when the reply sets update to true and either nothing was cached or the
			// Notes time is strictly later; an equal time counts as current.
			if (reader.update
					&& (this._lastModifiedTimeStamp == null || _notesModifiedTimeStamp
							.after(_lastModifiedTimeStamp))) {
				// need to delete the Cache and rebuild it

				if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
					NotesWcLogger.get().finest(
							"Sync needed for Notes NSF : " + _dbName
									+ " : " + _replicaID
									+ " : " + _NotesHashCode);
				}
				// delete then init empties the folder and reloads an empty settings.txt, so old
				// docId entries vanish; _lastModifiedTimeStamp survives init and is replaced
				// below.
				delete();
				init();

				// reader.wsdl is the last wsdl element seen, so only that file becomes db.wsdl,
				// although every wsdl docId is recorded.
				File wsdlFile = new File(reader.wsdl.filePath);
				moveFile(wsdlFile, _wsdlFile);

				// record each wsdl document id in the settings file
				for (int i = 0; i < reader.wsdlFiles.size(); i++) {
					Document document = (Document) reader.wsdlFiles.get(i);
					_settings.setProperty(document.docId, WSDL);
				}

				for (int i = 0; i < reader.propertyFiles.size(); i++) {
					Document document = (Document) reader.propertyFiles.get(i);
					File propertyFile = new File(document.filePath);

					File newPropertyFile = new File(this._directory,
							document.fileName);
					// Canonical-path check: a fileName such as ../x.properties resolves outside
					// the folder, so it is skipped and its docId is not recorded.
					if (!isInsideDirectory(this._directory, newPropertyFile)) {
						if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
							NotesWcLogger.get().finest(
									"Property file name outside of the Cache directory : "
											+ document.fileName);
						}
						continue;
					}
					// If the source file is missing, moveFile does nothing but the docId is still
					// recorded.
					moveFile(propertyFile, newPropertyFile);

					_settings.setProperty(document.docId, PROPERTIES);
				}

				// update the last modified timestamp
				this._lastModifiedTimeStamp = this._notesModifiedTimeStamp;

				// Persists the new docId entries and the adopted Notes timestamp, which the next
				// sync sends back.
				save();
			} else {
				if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
					NotesWcLogger.get().finest(
							"Sync not need for Notes NSF : " + _dbName
									+ " : " + _replicaID
									+ " : " + _NotesHashCode);
				}
			}

			_isSynced = true;
			long endTime = System.currentTimeMillis();
		} catch (Exception e) {

			// Every failure, including those from delete, init, save and parsing, ends here and is
			// only logged, so callers must check isSynced.
			if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
				NotesWcLogger
						.get()
						.finest(
								"Exception caught while trying to sync with Notes NSF : "
										+ e.toString());
			}
		}
	}

	/**
	 * Appending the separator keeps a sibling such as .../abc2/f from matching the base .../abc;
	 * canonical paths resolve .. and symbolic links before the prefix test.
	 */
	private boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Returns silently when the source is not an existing regular file. renameTo is tried first;
	 * if it fails, for example across file systems, the bytes are copied in 32 KiB chunks and the
	 * source is deleted. Failures are logged, not thrown.
	 */
	void moveFile(File src, File dst) {
		if (!(src.exists() && src.isFile()))
			return;

		if (!src.renameTo(dst)) {
			try {
				InputStream in = new FileInputStream(src);
				try {
					OutputStream out = new FileOutputStream(dst);
					try {
						// Transfer bytes from in to out
						byte[] buf = new byte[32 * 1024];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					} finally {
						// The nested finally blocks close the output before the input, each even
						// when copying fails.
						out.close();
					}
				} finally {
					in.close();
				}
				src.delete();
			} catch (Exception e) {

				if (NotesWcLogger.get().isLoggable(Level.WARNING)) {
					NotesWcLogger
							.get()
							.finest(
									"Exception while Moving file" + " source : "
											+ src.getAbsolutePath()
											+ " target : "
											+ dst.getAbsolutePath()
											+ " Exception : " + e.toString());
				}
			}
		}
	}

	/**
	 * @return Returns the absolute path of the _directory.
	 */
	public String getDirectory() {
		if (this._directory != null)
			return this._directory.getAbsolutePath();
		else
			return null;
	}

	/**
	 * Returns the files in the folder whose names end with "properties", which matches names sync
	 * moved in but not settings.txt or db.wsdl.
	 */
	public File[] getPropertyFiles() {
		if (this._directory == null)
			return new File[0];

		File[] files = this._directory.listFiles(new FilenameFilter() {
			
			public boolean accept(File dir, String name) {
				if (name.endsWith(PROPERTIES))
					return true;
				else
					return false;
			}
		});

		return files;
	}

	public String getWsdlURL() {
		if (this._wsdlFile != null && this._wsdlFile.exists()) {
			return "file:///" + this._wsdlFile.getAbsolutePath().replace('\\', '/');
		} else
			return null;
	}

	public boolean isSynced() {
		return this._isSynced;
	}

	/**
	 * SAX handler filled during Parse: element callbacks copy attributes into these fields, which
	 * sync reads afterwards.
	 */
	public class CacheReader extends SAXReader {
		Document wsdl;
		ArrayList propertyFiles = new ArrayList();
		ArrayList wsdlFiles = new ArrayList();
		int errorCode;
		String errorMessage;
		Date notesModifiedTimeStamp;
		/**
		 * Defaults to false, so a reply without an update attribute never triggers a rebuild.
		 */
		boolean update;

		public CacheReader(InputStream inputStream) throws ParserException {
			super(inputStream);
		}

		/**
		 * sync reads the fields directly, so no result object is produced.
		 */
		public Object getResultObject() {
			return null;
		}

		public void startElement(String uri, String lName, String qName,
				Attributes attributes) throws SAXException {
			String currElement;
			// Prefers the qualified name and falls back to the local name when it is empty; the
			// element matches below ignore case.
			if (qName.length() > 0)
				currElement = qName;
			else
				currElement = lName;

			if (currElement.compareToIgnoreCase(WSDL) == 0) {
				setWSDL(attributes);
			}

			if (currElement.compareToIgnoreCase(PROPERTIES) == 0) {
				setPropertyFiles(attributes);
			}

			if (currElement.compareToIgnoreCase("response") == 0) {
				setStatusMessage(attributes);
			}

			if (currElement.compareToIgnoreCase("loadCache") == 0) {
				setCache(attributes);
			}
		}

		/**
		 * An empty date leaves the timestamp null, and update is true only for the text true in
		 * any letter case.
		 */
		private void setCache(Attributes attributes) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attr = attributes.getQName(i);
				if (attr.equalsIgnoreCase(LAST_MODIFED)) {
					String lastModifiedString = attributes.getValue(i);
					if (lastModifiedString != null
							&& lastModifiedString.length() > 0) {
						this.notesModifiedTimeStamp = NotesUtil
								.parseDate(lastModifiedString);
					}
				}

				if (attr.equalsIgnoreCase("update")) {
					String updateString = attributes.getValue(i);
					this.update = (updateString != null && updateString
							.equalsIgnoreCase("true")) ? true : false;
				}
			}
		}

		/**
		 * error must be an integer or parseInt throws; a reply without it keeps errorCode at 0,
		 * which sync treats as success.
		 */
		private void setStatusMessage(Attributes attributes) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attr = attributes.getQName(i);
				if (attr.equalsIgnoreCase("error"))
					this.errorCode = Integer.parseInt(attributes.getValue(i));
				if (attr.equalsIgnoreCase("statusmsg"))
					this.errorMessage = attributes.getValue(i);
			}
		}

		/**
		 * Each wsdl element overwrites wsdl and is also appended to wsdlFiles; absent attributes
		 * stay null.
		 */
		private void setWSDL(Attributes attributes) {
			Document wsdlTemp = new Document();

			for (int i = 0; i < attributes.getLength(); i++) {
				String attr = attributes.getQName(i);

				if (attr.equalsIgnoreCase("path"))
					wsdlTemp.filePath = attributes.getValue(i);
				if (attr.equalsIgnoreCase("docId"))
					wsdlTemp.docId = attributes.getValue(i);
				if (attr.equalsIgnoreCase("fileName"))
					wsdlTemp.fileName = attributes.getValue(i);
			}
			this.wsdl = wsdlTemp;
			this.wsdlFiles.add(wsdlTemp);
		}

		/**
		 * path is where the file currently lies and fileName the name it gets inside the cache
		 * folder.
		 */
		private void setPropertyFiles(Attributes attributes) {
			Document propertyFile = new Document();

			for (int i = 0; i < attributes.getLength(); i++) {
				String attr = attributes.getQName(i);
				if (attr.equalsIgnoreCase("path"))
					propertyFile.filePath = attributes.getValue(i);
				if (attr.equalsIgnoreCase("docId"))
					propertyFile.docId = attributes.getValue(i);
				if (attr.equalsIgnoreCase("fileName"))
					propertyFile.fileName = attributes.getValue(i);
			}
			this.propertyFiles.add(propertyFile);
		}
	}

	/**
	 * One file reported in the reply: docId keys the settings entry, filePath is the source moved
	 * from, and fileName is the target name for property files.
	 */
	private static class Document {
		String docId;
		String filePath;
		String fileName;
	}
}

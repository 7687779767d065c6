/*
 * Reads a browser-settings XML stream through SAX and keeps what it finds as fields for callers to
 * read. The emailbrowser element supplies the URL, action, window handle, flags, width, background
 * colour, note handle and unid. When embedded experiences are not disabled, it also supplies a
 * data-model file whose extension selects JSON or XML checking. The file is kept only if its url
 * or gadget url is enabled. The frame element supplies border and height, merge folds a newer
 * parse into this one, and shouldRenderEE combines the stored data model with the online state
 * from an offline manager made for each instance.
 */
package com.ibm.workplace.noteswc.browser;

import com.ibm.commons.util.io.json.JsonException;
import com.ibm.commons.util.io.json.JsonFactory;
import com.ibm.commons.util.io.json.JsonJavaFactory;
import com.ibm.commons.util.io.json.JsonJavaObject;
import com.ibm.commons.util.io.json.JsonParser;
import com.ibm.commons.util.io.json.parser.TokenMgrError;
import com.ibm.rcp.offline.api.manager.IOfflineManager;
import com.ibm.rcp.offline.api.manager.IOfflineManagerFactory;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.ee.EEDataModelParser;
import com.ibm.workplace.noteswc.ee.EEEnablement;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class is used to parse the XML stream from Notes email
 * NotesEmailBrowserURL is a SAXReader subclass
 *
 */
public class NotesEmailBrowserURL extends SAXReader {
	
    public final static String ACTION_HEADERHEIGHT = "height";
    public final static String EMBED = "embed";
    
    //constants used here
    private final static String HNOTE = "hnote";
    private final static String UNID = "unid";
    private static final String DELAYED_IMAGES = "delayedimages";
    private final static String XML_EXTENSION = ".xml";
    private final static String JSON_EXTENSION = ".json";
    private final static String APPLICATION_EMBED_XML = "application/embed+xml";
	private final static String APPLICATION_EMBED_JSON = "application/embed+json";
    private final static String GADGET = "gadget";
    private final static String URL = "url";
    private final static String STR_EMAILBROWSER_EE_JSON = "str.emailbrowser.ee.json";
    private final static String STR_EMAILBROWSER_EE_XML = "str.emailbrowser.ee.xml";
    private static final String STR_EMAILBROWSER_EE_READFROMFILE = "str.emailbrowser.ee.readFromFile";
    
    //the logger
	private static Logger logger = NotesWcLogger.get();

    //fields to hold attributes
    String url;
    /**
     * Stays 0 when the hWnd attribute is missing or not a number.
     */
    int hWnd = 0;  
    String action;
    boolean focus = false;
    boolean tabmove = false;
    boolean textsel = false;
    boolean rDblClk = false;
    /**
     * Both stay -1 until a frame element arrives; a frame element with a missing or non-numeric
     * value sets 0 instead, and merge only copies values above 0.
     */
    int border = -1;
    int height = -1;
    /**
     * Replaced by the extwindowwidth attribute; a non-numeric value falls back to
     * Integer.MAX_VALUE rather than keeping an earlier width.
     */
    int maxWinWidth = Integer.MAX_VALUE;    // default infinite
    Color bkColor = null;
    /**
     * The data model and its file path are assigned together in startElement, only after
     * canRenderEmbeddedExperience accepts the content.
     */
    private String eeDataModel;
    private String eeDataModelFilePath;
    /**
     * Stays -1 unless a delayedimages attribute parses, which is only read when embedded
     * experiences are not disabled.
     */
    private int delayedImages = -1;
    private int hNote = 0;
    private String unid;
    /**
     * Created with the object and queried on every shouldRenderEE call.
     */
    private IOfflineManager offlineManager = IOfflineManagerFactory.INSTANCE.create();

	public NotesEmailBrowserURL(InputStream XMLStream) throws ParserException {
		super(XMLStream);
	}

    public String getURL(){
    	return url;
    }
    
    public void setURL(String url) {
    	this.url = url;
    }
    
    public int getWinHandle() {
        return hWnd;
    }

    public void setWinHandle(int hWnd) {
        this.hWnd = hWnd;
    }
    
    public String getAction() {
        return action;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMaxWinWidth() {
        return maxWinWidth;
    }

    public void setMaxWinWidth(int width) {
        this.maxWinWidth = width;
    }
    
    public Color getBackgroundColor() {
        return bkColor;
    }
    
    /**
     * Builds a new Color from the RGB of the given one on Display.getCurrent(), so call it on the
     * display thread; null leaves the current colour in place.
     */
    public void setBackgroundColor(Color color) {
        if (color != null  ) {
            bkColor = new Color(Display.getCurrent(),color.getRGB());
        }
       
    }
    
    public int getBorder() {
        return border;
    }
    
    /**
     * Returns the focus flag read from the emailbrowser element and changes no state.
     */
    public boolean setFocus(){
    	return focus;
    }
    
    public boolean isTabMove(){
    	return tabmove;
    }
    
    public boolean isRightDoubleClickEnabled(){
    	return rDblClk;
    }
    
    public boolean isTextSelection(){
	return textsel;
    }
    
    public String getEEDataModel() {
    	return this.eeDataModel;
    }
    
    public void setEEDataModel(String dataModel) {
    	this.eeDataModel = dataModel;
    }
    
    public String getEEDataModelFilePath() {
    	return this.eeDataModelFilePath;
    }
    
    public void setEEDataModelFilePath(String eeDataModelPath) {
    	this.eeDataModelFilePath = eeDataModelPath;
    }
    
    public int getDelayedImages() {
    	return this.delayedImages;
    }
    
    public int getNoteHandle() {
    	return this.hNote;
    }
    
    public String getUNID() {
    	return this.unid;
    }
    
    /**
     * merge the new URL event information
     */
    public void merge( NotesEmailBrowserURL newer)
    {
        // Only positive or non-null values from the newer parse win; for example, if our height is
        // 200 and the newer height is 0 or -1, height stays 200.
        if( newer.getURL() != null )
        {
            url = newer.getURL() ;
        }

        if (newer.getHeight() > 0) {
            height = newer.getHeight();
        }

        if (newer.getBorder() > 0) {
            border = newer.getBorder();
        }           
        // The action survives only while no URL is known; once url is set, from either side,
        // action becomes null.
        if ( url != null ){
            action = null;
        } else
        {
            action = newer.getAction();
        }
    }
    
    public Object getResultObject()
    {
	return null;
    }
    
    public void startElement(String uri, String lName, String qName, Attributes atts)
    	throws SAXException
    {
		// Uses the qualified name, falling back to the local name when the parser leaves qName
		// empty.
		String currElement;
		if (qName.length() > 0)
			currElement = qName;
		else
			currElement = lName;
		
		String val;

		// Element names are matched ignoring case, so EmailBrowser and FRAME also match.
		if (currElement.compareToIgnoreCase("emailbrowser") == 0) {
			
			action = atts.getValue("action");
			url = atts.getValue("url");
			
			try {
	        	hWnd = Integer.parseInt(atts.getValue("hWnd"));
			}
			catch(NumberFormatException | NullPointerException e)
			{
				hWnd = 0;
			}
			
			// The four flags can only be switched on: any value other than true (or move for
			// tabcmd) leaves the earlier value, so a second element cannot clear them.
			val = atts.getValue("focus");
			if (val != null && val.equalsIgnoreCase("true")) {
				focus = true;
			}

			val = atts.getValue("tabcmd");
			if (val != null && val.equalsIgnoreCase("move")) {
				tabmove = true;
			}
			val = atts.getValue("textsel");
			if (val != null && val.equalsIgnoreCase("true")) {
				textsel = true;
			}
			val = atts.getValue("rightdoubleclick");
			if (val != null && val.equalsIgnoreCase("true")) {
				rDblClk = true;
			}
			val = atts.getValue("extwindowwidth");
			if (val != null) {
				try {
					maxWinWidth = Integer.parseInt(val);
				} catch (NumberFormatException nfe) {
					maxWinWidth = Integer.MAX_VALUE;
				}
			}

			// Expects three comma-separated integers, such as "255,255,0" giving yellow. Any other
			// count is ignored, and a part Integer.parseInt rejects, such as " 255" with a space,
			// leaves bkColor unchanged.
			val = atts.getValue("backgroundcolor");
			try {
				if (val != null) {
					String[] rgb = val.split(",");
					if (rgb.length == 3) {
						bkColor = new Color(Display.getCurrent(), Integer
								.parseInt(rgb[0]), Integer.parseInt(rgb[1]),
								Integer.parseInt(rgb[2]));
					}
				}
			} catch (NumberFormatException nfe) {
				// exception, just don't set rgb value
			}
			
			// An unparsable hNote is logged at FINE and the earlier handle is kept.
			val = atts.getValue(HNOTE);
			if(val != null){
				try{
					this.hNote = Integer.parseInt(val);
				} catch(NumberFormatException nfe) {
					logger.logp(Level.FINE, NotesEmailBrowserURL.class.getName(),
										"startElement", "Could not parse hNote int from String: {0}", new Object[] { val });
				}
			}
			
			val = atts.getValue(UNID);
			if(val != null){
				this.unid = val;
			}
			//Only read the embedded experience properties when EE is enabled.
			if(!EEEnablement.isEEDisabled()){
				val = atts.getValue(EMBED);
				if(val!=null) {
					// The embed attribute is a file path, and a failed read yields null, which
					// skips the rest.
					String dataModel = readEEDataModelFromFile(val);
					if(dataModel!=null) {
						// The MIME type comes only from the path's extension, not from the file
						// content.
						String mimeType = getMimeType(val);
						if(logger.isLoggable(Level.FINEST)) {
							logger.log(Level.FINEST, new StringBuilder("The temp file containing the embedded experiences data model: ").append(val).toString());
							logger.log(Level.FINEST, new StringBuilder("The embedded experiences data model\n").append(dataModel).toString());
							logger.log(Level.FINEST, new StringBuilder("The mime type for the data model: ").append(mimeType).toString());
						}
						if(canRenderEmbeddedExperience(mimeType, dataModel)) {
							this.eeDataModel = dataModel;
							this.eeDataModelFilePath = val;
						} else {
							if(logger.isLoggable(Level.FINEST)) {
								logger.log(Level.FINEST, "Did not set the data model and file path because we have determined we cannot render the embedded experience.");
							}
						}
					}
				}
				
				val = atts.getValue(DELAYED_IMAGES);
				if(val!=null) {
					try {
						this.delayedImages = Integer.parseInt(val);
					} catch (NumberFormatException nfe) {
						logger.logp(Level.FINE, NotesEmailBrowserURL.class.getName(),
								"startElement", "Could not parse delayed images int from String: {0}", new Object[] {val});
					}
					// Logs the current count even when parsing failed, in which case it shows the
					// earlier value.
					logger.logp(Level.FINEST, NotesEmailBrowserURL.class.getName(),
							"startElement", "Notes core said there were {0} delayed images.", new Object[] {delayedImages});
				}
			}
		}

		if (currElement.compareToIgnoreCase("frame") == 0) {
			
			try
			{
	        	// parseInt throws NumberFormatException for a missing attribute as well, so both
	        	// missing and bad border values become 0.
	        	border = Integer.parseInt(atts.getValue("border"));
			}
			catch(NumberFormatException | NullPointerException e)
			{
				border = 0;
			}

			//and now height
			try
			{
	        	height = Integer.parseInt(atts.getValue("height"));
			}
			catch(NumberFormatException | NullPointerException e)
			{
				height = 0;
			}
	
		}	    
    }
    
    
    /**
     * Derived from the stored path each time, so it is null until an accepted data model has been
     * stored.
     */
    public String getEEMimeType() {
    	return getMimeType(this.eeDataModelFilePath);
    }
    
    /**
     * Trims and lowercases before the test, so " Model.JSON " gives the JSON type; any other
     * extension, or null, gives null.
     */
    private String getMimeType(String filePath) {
    	String type = null;
    	if(filePath!=null) {
    		filePath=filePath.trim().toLowerCase();
    		if(filePath.endsWith(XML_EXTENSION)) {
    			type=APPLICATION_EMBED_XML;
    		} else if(filePath.endsWith(JSON_EXTENSION)) {
    			type=APPLICATION_EMBED_JSON;
    		}
    	}
    	return type;
    }
    
	/**
	 * A null or unrecognised MIME type means the data model is never stored.
	 */
	private boolean canRenderEmbeddedExperience(String mimeType, String dataModel) {
		boolean result = false;
		if(mimeType!=null) {
			if(mimeType.equalsIgnoreCase(APPLICATION_EMBED_JSON)) {
				result = canAccessEEFromJson(dataModel);
			} else if(mimeType.equalsIgnoreCase(APPLICATION_EMBED_XML)) {
				result = canAccessEEFromXML(dataModel);
			}
		}
		return result;
	}
	
	/**
	 * Parses with the library's Java factory; a top-level value that is not an object, such as an
	 * array, is rejected. Otherwise the gadget and url keys decide.
	 */
	private boolean canAccessEEFromJson(String dataModel) {
		try {
			JsonFactory jsonFactory = JsonJavaFactory.instanceEx;
			Object obj = JsonParser.fromJson(jsonFactory, dataModel);
			if(!(obj instanceof JsonJavaObject)) {
				return false;
			}
			JsonJavaObject dataModelObject = (JsonJavaObject) obj;
			String gadgetUrl = dataModelObject.getString(GADGET);
			String url = dataModelObject.getString(URL);
			return checkEEEnablement(url, gadgetUrl);
		} catch(JsonException je) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, NoteswcPlugin.getResourceString(STR_EMAILBROWSER_EE_JSON), je);
			}
			return false;
		} catch (TokenMgrError tme) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, NoteswcPlugin.getResourceString(STR_EMAILBROWSER_EE_JSON), tme);
			}
			return false;
		}
	}
	
	/**
	 * One enabled address is enough: the result is false only when both url and gadgetUrl fail
	 * EEEnablement.isEnabled.
	 */
	private boolean checkEEEnablement(String url, String gadgetUrl) {
		if(!EEEnablement.isEnabled(url) && !EEEnablement.isEnabled(gadgetUrl)) {
			return false;
		}
		return true;
	}
	
	private boolean canAccessEEFromXML(String dataModel) {
		try {
			// Converts the string with the platform default charset before handing it to the
			// data-model parser.
			InputStream is = new ByteArrayInputStream(dataModel.getBytes());
			EEDataModelParser parser = new EEDataModelParser(is);
			parser.Parse();
			String gadgetUrl = parser.getGadgetUrl();
			String url = parser.getUrl();
			return checkEEEnablement(url, gadgetUrl);
		} catch (IOException ioe) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, NoteswcPlugin.getResourceString(STR_EMAILBROWSER_EE_XML), ioe);
			}
			return false;
		}
	}
    
    /**
     * Reads the file line by line and joins the lines without separators, so "a" and "b" on two
     * lines become "ab". Returns null after logging any IOException.
     */
    private String readEEDataModelFromFile(String filePath) {
    	FileInputStream fstream = null;
    	DataInputStream in = null;
    	BufferedReader br = null;
    	try {
    		fstream = new FileInputStream(filePath);
    		in = new DataInputStream(fstream);
    		br = new BufferedReader(new InputStreamReader(in));
    		StringBuffer buffer = new StringBuffer();
    		String strLine;
    		while ((strLine = br.readLine()) != null)   {
    			buffer.append(strLine);
    		}
    		in.close();
    		fstream.close();
    		br.close();
    		return buffer.toString();
    	} catch (IOException ioe) {
    		if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, NoteswcPlugin.getResourceString(STR_EMAILBROWSER_EE_READFROMFILE), ioe);
			}
    		return null;
    	} finally {
    		// Closes each stream again whatever the outcome, so the file is released even when
    		// reading fails part way.
    		try {
    			if(fstream!=null) {
    				fstream.close();
    			}
    			if(in!=null) {
    				in.close();
    			}
    			if(br!=null) {
    				br.close();
    			}
			} catch (IOException ioe) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, NoteswcPlugin.getResourceString(STR_EMAILBROWSER_EE_READFROMFILE), ioe);
				}
			}
    	}
    }
    
    /**
     * True only when both the data model and its path were stored and the client reports itself
     * online; the online state is logged at INFO on every call.
     */
    public boolean shouldRenderEE() {
		// Is the client online
		boolean online = offlineManager.isOnline();
		if(logger.isLoggable(Level.INFO)) {
			logger.logp(Level.INFO, NotesEmailBrowserURL.class.getName(), "shouldRenderEE", "Is the client online: {0}", new Object[] {online});
		}
		if((this.eeDataModelFilePath!=null) && (this.eeDataModel!=null) && (online)) {
			return true;
		} else {
			return false;
		}
	}
}

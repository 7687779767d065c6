package com.ibm.workplace.noteswc.selection;

import com.ibm.csi.keys.IDocumentKey;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.browser.EmailBrowser;
import com.ibm.workplace.noteswc.browser.NotesEmailBrowserText;
import com.ibm.workplace.noteswc.content.internal.NotesLifecycleNotifier;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;
import com.ibm.workplace.noteswc.swt.NotesSashControl;
import com.ibm.workplace.noteswc.util.LiveNameAccess;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles parsing the data side of the drag and drop mechanism.
 *
 */
public class NotesSelectionReader extends FileAttachmentSaxReader {
	private boolean _gotViewApp = false;
	private boolean _gotOpenDoc = false;
    private boolean _gotAttach = false;
    private String _liveName;
    private Vector _docSummary;
    private NotesDocumentSummary _currDoc;
    private int _winHandle = 0;
    private int _focusHandle = 0;
    private String _viewUrl = null;
    private int _noteHandle = 0;
    private String _repId = null;
    private String _dbPath = null;
    private String _dbServer = null;
    private boolean _preview = false;
    private boolean _focus = true;
    private String _url = null;
    private boolean _readwrite = false;
    private String _title = null;
    private boolean _browser = false;
    private String _unid = null;
    private boolean _annotate = false;
    private String _form = null;
	private boolean _empty = true;
	private boolean _caret = false;
	private boolean _text = false;
	private boolean _caninsert = false;
	private boolean _editdenied = false;
	private boolean _complex = false;
	private String _fieldName = "";
	private String _fieldType = "";
	private String _lifecycle = "";
	private int _offset = 0;
	private int _length = 0;
	
	private static final String FILE = "file";
	
	/**
	 * Copy common fields in to a notes document summary object.
	 * @param sel
	 */
	private void addCommonFields(NotesDocumentSummary sel) {
        String url = null;

        // Make a copy of the url
        if(_url != null) {
        	// Works on a local copy so the note handle suffix below changes only this summary's
        	// URL, never _url itself.
        	url = new String(_url);
        }

        // This only applies to NotesOpenDocumentSummary objects.
        if(sel instanceof NotesOpenDocumentSummary) {
	        NotesOpenDocumentSummary open = (NotesOpenDocumentSummary)sel;
	        open.setHandle(_winHandle);
	        open.setFocusHandle(_focusHandle);
	        open.setNoteHandle(_noteHandle);
	        open.setReadWrite(_readwrite);
	        open.setAnnotation(_annotate);
	        open.setPreview(_preview);
	        open.setUnid(_unid);
	        open.setForm(_form);
	        open.setDenyEdit(_editdenied);

	        // If note handle is valid, append it to the url
	        if(url!=null && _noteHandle > 0) {
	        	// Adds "?" when the URL has no query yet and "&" otherwise; "doc" with handle 42
	        	// becomes "doc?h=42" and "doc?x=1" becomes "doc?x=1&h=42".
	        	if(url.indexOf('?')<0) {
	        		url = url + "?";
	        	}
	
	        	else {
	        		url = url + "&";
	        	}
	            url = url + "h=" + _noteHandle;
	            if(_preview) {
	            	// An "&" separator goes before "p=1", so handle 42 in preview mode gives
	            	// "doc?h=42&p=1".
	            	url = url + "&p=1";
	            }
	        }
        }
        
		// NotesFieldSelection subclasses, such as the caret and text selections, get the field
		// data too.
		if(sel instanceof NotesFieldSelection) {
			NotesFieldSelection fld = (NotesFieldSelection)sel;
			fld.setFieldName(_fieldName);
			fld.setFieldType(_fieldType);
			fld.setEmpty(_empty);
			fld.setOffset(_offset);
			fld.setLength(_length);
			fld.setComplex(_complex);
		}

        sel.setTitle(_title);
        sel.setReplicaID(_repId);
        sel.setFilePath(_dbPath);
        sel.setServer(_dbServer);
        setDocumentUrl(sel, url);
	}
	
	/**
	 * Gets the file attachment(s) and returns the result 
	 *
	 * @return an instance of NotesFileSelection object
	 */
	private NotesFileSelection getAttachments() {
		// Returns null unless a file element was seen during parsing.
		if(!_gotAttach) {
			return null;
		}
		
		NotesFileSelection file;
		// Only an editable document that does not deny editing gets the caret variant that can
		// take inserted content.
		if(_caninsert && !_editdenied) {
			file = new NotesFileCaretSelection();
		}
		else {
			file = new NotesFileSelection();
		}

		List<NotesFileAttachment> _attachments = getParsedAttachments();

		// Setup document and container objects
		Iterator itr = _attachments.iterator();
		while(itr.hasNext()) {
			// Each attachment points back to the selection that holds it, as both its document and
			// its container.
			NotesFileAttachment attach = (NotesFileAttachment) itr.next();
			attach.setDocument(file);
			attach.setContainer(file);
		}
    	file.setFiles(_attachments);
		addCommonFields(file);
		return file;
	}

	/**
	 * Sets URL into a summary and creates the associated document key
	 *
	 * @param summary - summary to receive URL
	 * @param url - url value
	 */
	protected static void setDocumentUrl(NotesDocumentSummary summary, String url) {
		// Set the url in
		summary.setUrl(url);
		
		// A null URL clears the document key too, so a key never remains without a URL.
		if(url == null) {
			summary.setDocumentKey(null);
		}
		else {
			IDocumentKey key = new NotesDocumentKey(url);
			summary.setDocumentKey(key);
		}
	}
	
	/**
	 * Returns an open document summary object from the reader.
	 * 
	 * @return an instance of a NotesOpenDocumentSummary object or null
	 */
	private NotesOpenDocumentSummary getOpenDocument() {
		// Returns null unless a DocTextSelection element was seen.
		if(!_gotOpenDoc) {
			return null;
		}
		NotesOpenDocumentSummary sel;
		
    	/*
    	Pick the summary type from the caret, text, browser and edit flags,
    	then fill in the values below.
    	*/
		if(!_caret) {
           	sel = new NotesOpenDocumentSummary();
		}
    	else if(_text) {
            // The browser check comes before the editable check, so text from the embedded browser
            // never becomes an insertable caret selection.
            if (_browser) {
            	sel = new NotesEmailBrowserText();
            }
            else if (_caninsert && !_editdenied) {
                sel = new NotesTextCaretSelection();
            }
            else {
                sel = new NotesTextSelection();
            }
    	}
        else if (_caninsert && !_editdenied) {
        	sel = new NotesCaretSelection(); 
        }
        else {
        	sel = new NotesFieldSelection();
        }
        
        addCommonFields(sel);
        return sel;
	}
	
	private Vector getDocuments() {
		return _docSummary;
	}
	
	/**
	 * Returns null when no live name was parsed, otherwise one summary for each name.
	 */
	private Vector getLiveNames() {
		if(_liveName == null) {
			return null;
		}
		
    	// Support multiple names on one token
		Vector names = new Vector();
    	String livename = new String(_liveName);
        // Splitting happens only when a comma follows the first character; a leading comma leaves
        // the value as a single name.
        if(livename.indexOf(',') > 0) {
        	StringTokenizer token = new StringTokenizer(livename, ",");
        	while(token!=null && token.hasMoreElements()) {
        		String name = token.nextToken();
        		name = name.trim();

        		// Ignore the @unspecified domain
        		int index = name.indexOf('@');
        		if(index > 0 && name.substring(index).indexOf('.') == -1) {
        			name = name.substring(0, name.indexOf('@'));
        		}
                NotesDocumentSummary summary = LiveNameAccess.newLiveNameSelection();
            	summary.setDisplayName(name);
	            addCommonFields(summary);
	            names.add(summary);
        	}
        }
        else {
        	NotesDocumentSummary summary = LiveNameAccess.newLiveNameSelection();

        	// Ignore the @unspecified domain
    		int index = livename.indexOf('@');
    		if(index > 0 && livename.substring(index).indexOf('.') == -1) {
    			livename = livename.substring(0, livename.indexOf('@'));
    		}
        	
        	summary.setDisplayName(livename);
        	addCommonFields(summary);
        	names.add(summary);
        }
        
        return names;
	}
	
	/**
	 * Return notes window handle from drop
	 * 
	 * @return notes window handle or 0
	 */
	public int getWinHandle() {
		return _winHandle;
	}

	/**
	 * Is this a preview handle from drag/drop?
	 * 
	 * @return true if preview handle
	 */
	public boolean isPreview() {
		return _preview;
	}

	/**
	 * Does the current document have focus?
	 * 
	 * @return true if focus exists
	 */
	public boolean hasDocFocus() {
		// Focus is assumed unless the focus attribute was "false".
		if(_focus) {
			return true;
		}
		
		// if not focus, see if we have browser and get the info
		if(!_browser) {
			return false;
		}
		
        // Without document focus, only an embedded browser inside a sash control can still report
        // focus; any other control counts as unfocused.
        AbstractNotesControl control = NotesView.getNotesControl(_winHandle);
        if (control instanceof NotesSashControl) {
            EmailBrowser browser = ((NotesSashControl) control).getBrowser();
            if (browser != null) {
                return browser.hasDocFocus();
            }
        }
		
		return false;
	}
	
	/**
	 * Does this have a lifecyle to perform
	 */
	public boolean hasLifecyle() {
		// Any non-empty lifecycle value counts, including values that getSelection does not
		// dispatch.
		if (_lifecycle.length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Clear the lifecycle status after it was handled
	 */
	private void clearLifecycle() {
		_lifecycle = "";
	}
	
	public NotesSelectionReader(InputStream aXMLStream) throws ParserException {
		super(aXMLStream);
	}

	public Object getResultObject() {
		return null;
	}

	@Override
	public void endElement(String arg0, String lName, String qName) throws SAXException {
		// The super call runs first so the base class sees every element, including file
		// attachment data.
		super.endElement(arg0, lName, qName);

		String currElement;
		// Uses the qualified name and falls back to the local name when the parser leaves the
		// qualified name empty.
		if(qName.length()>0) {
			currElement=qName;
		}
		else {
			currElement=lName;
		}
        if (currElement.compareToIgnoreCase("ViewNoteSelection") == 0) {
        	// Closes the current entry; _docSummary must already exist, which depends on an
        	// earlier NotesSelection header with a matching class.
        	if(_currDoc != null)
        	{
            	_docSummary.add(_currDoc);
            	_currDoc = null;
        	}
        }
	}

	@Override
	public void startElement(String arg0, String lName, String qName, Attributes attributes) throws SAXException {
		// Element names are matched case-insensitively. The qName parameter is reused below for
		// attribute names.
		super.startElement(arg0, lName, qName, attributes);
		
		String currElement;
		if(qName.length()>0) {
			currElement=qName;
		}
		else {
			currElement=lName;
		}

        // Just livename data
        if (currElement.compareToIgnoreCase("livename") == 0) {
            for (int i = 0; i < attributes.getLength(); i++) {
                qName = attributes.getQName(i);

                if (qName.equalsIgnoreCase("name")) {
                    _liveName = attributes.getValue(i);
                }
            }
        }

        // Multiple live name data
        else if (currElement.compareToIgnoreCase("ViewNoteSelection") == 0) {
        	// Nested or repeated start tags with no end tag between them add to the same entry
        	// rather than making a new one.
        	if(_currDoc == null) {
        		_currDoc = new NotesDocumentSummary();
        	}
            for (int i = 0; i < attributes.getLength(); i++) {
                qName = attributes.getQName(i);
                if (qName.equalsIgnoreCase("url")) {
                    setDocumentUrl(_currDoc, attributes.getValue(i));
                }
                else if (qName.equalsIgnoreCase("imuserid")) {
                    _currDoc.setDisplayName(attributes.getValue(i));
                }
            }
        }

		// General header data
		else if (currElement.compareToIgnoreCase("NotesSelection") == 0) {
            for (int i = 0; i < attributes.getLength(); i++) {
                qName = attributes.getQName(i);
                if (qName.equalsIgnoreCase("class")) {
                    String name = attributes.getValue(i);

                    // These classes start a fresh document list and throw away entries collected
                    // earlier.
                    if (name.compareToIgnoreCase("CViewNoteSelection") == 0 ||
                        name.compareToIgnoreCase("noclass") == 0) {

                        // Start a new set of entries
                        _docSummary = new Vector();
                    }
                    else if (name.compareToIgnoreCase("CViewSelection") == 0) {
                        _gotViewApp = true;
                    }
                }
                else if (qName.equalsIgnoreCase("handle")) {
                	String hdl = attributes.getValue(i);
                	// Integer.parseInt throws NumberFormatException on non-numeric handles; the
                	// same applies to the other numeric attributes.
                	if(hdl != null && !hdl.equalsIgnoreCase("")) {
                        _winHandle = Integer.parseInt(hdl);
                	}
                }
                // Save the view url
                else if (qName.equalsIgnoreCase("viewurl")) {
                    _viewUrl = attributes.getValue(i);

                    // Ensure we have real data
                    if (_viewUrl != null) {
                        _viewUrl = _viewUrl.trim();
                        if(_viewUrl.length() == 0) {
                        	_viewUrl = null;
                        }
                    }
                }
            }
        }
		else if (currElement.compareToIgnoreCase("DocTextSelection") == 0) {
			_gotOpenDoc = true;
            for (int i = 0; i < attributes.getLength(); i++) {
                qName = attributes.getQName(i);

                if (qName.equalsIgnoreCase("handle")) {
                	String hdl = attributes.getValue(i);
                	if(hdl != null && !hdl.equalsIgnoreCase("")) {
                        _winHandle = Integer.parseInt(hdl);
                	}
                }

                else if (qName.equalsIgnoreCase("url")) {
                    _url = attributes.getValue(i);
                    if(_url != null) {
                    	_url = _url.trim();
                        if(_url.length() == 0) {
                        	_url = null;
                        }
                    }
                }

                // Save the view url
                else if (qName.equalsIgnoreCase("viewurl")) {
                    _viewUrl = attributes.getValue(i);
                    if(_viewUrl != null) {
                    	_viewUrl = _viewUrl.trim();
                        if(_viewUrl.length() == 0) {
                        	_viewUrl = null;
                        }
                    }
                }

                else if (qName.equalsIgnoreCase("title")) {
                    _title = attributes.getValue(i);
                    if(_title != null) {
                    	_title = _title.trim();
                        if(_title.length() == 0) {
                        	_title = null;
                        }
                    }
                }

                else if (qName.equalsIgnoreCase("names")) {
                    _liveName = attributes.getValue(i);
                    if(_liveName != null) {
                    	_liveName = _liveName.trim();
                        if(_liveName.length() == 0) {
                        	_liveName = null;
                        }
                    }
                }

                // Does this selection have any data?
                else if (qName.equalsIgnoreCase("selection")) {
                	String val = attributes.getValue(i);
                	if(val != null && val.equalsIgnoreCase("true")) {
                        _empty = false;
                	}
                }

                // Was this a caret selection?
                else if (qName.equalsIgnoreCase("caret")) {
                	String val = attributes.getValue(i);
                	if(val != null && val.equalsIgnoreCase("true")) {
                        _caret = true;
                	}
                }

                // Can this caret be inserted?
                else if (qName.equalsIgnoreCase("editable")) {
                	String val = attributes.getValue(i);
                	if(val != null && val.equalsIgnoreCase("true")) {
                        _caninsert = true;
                	}
                }

                // Can changes may be made to this caret?
                else if (qName.equalsIgnoreCase("denyedit")) {
                	String val = attributes.getValue(i);
                	if(val != null && val.equalsIgnoreCase("true")) {
                        _editdenied = true;
                	}
                }

                // Are other objects selected besides this text?
                else if (qName.equalsIgnoreCase("complexsel")) {
                	String val = attributes.getValue(i);
                	if(val != null && val.equalsIgnoreCase("true")) {
                        _complex = true;
                	}
                }
                
                // Came from the embedded browser?
                else if (qName.equalsIgnoreCase("browser")) {
                	String val = attributes.getValue(i);
                	if(val != null && val.equalsIgnoreCase("true")) {
                        _browser = true;
                	}
                }
                
                // Is the selection text data, in the clipboard?
                else if(qName.equalsIgnoreCase("text")) {
                	String val = attributes.getValue(i);
                	if(val != null && val.equalsIgnoreCase("true")) {
                		_text = true;
                	}
                }

                // Are we using this as a preview handle?
                else if (qName.equalsIgnoreCase("preview")) {
                    String val = attributes.getValue(i);
                    if (val != null && val.equalsIgnoreCase("true")) {
                        _preview = true;
                    }
                }

                // Does this current document/field have focus?
                else if (qName.equalsIgnoreCase("focus")) {
                    String val = attributes.getValue(i);
                    // Only an explicit "false" clears focus; a missing or other value keeps the
                    // default of true.
                    if (val != null && val.equalsIgnoreCase("false")) {
                        _focus = false;	// Don't want to handle focus unless we must do so for browser
                    }
                }

                // If we don't have document focus, this is the notesview window handle that has focus
                else if (qName.equalsIgnoreCase("focuswnd")) {
                	String hdl = attributes.getValue(i);
                	if(hdl != null && !hdl.equalsIgnoreCase("")) {
                        _focusHandle = Integer.parseInt(hdl);
                	}
                }

                // Offset of cursor/selection
                else if (qName.equalsIgnoreCase("offset")) {
                	String val = attributes.getValue(i);
                	if(val != null && !val.equalsIgnoreCase("")) {
                        _offset = Integer.parseInt(val);
                	}
                }

                // Get the length of selected text
                else if (qName.equalsIgnoreCase("length")) {
                	String val = attributes.getValue(i);
                	if(val != null && !val.equalsIgnoreCase("")) {
                        _length = Integer.parseInt(val);
                	}
                }

                // Get the field name of selected data
                else if (qName.equalsIgnoreCase("fieldname")) {
                	String val = attributes.getValue(i);
                	if(val != null && !val.equalsIgnoreCase("")) {
                        _fieldName = val;
                	}
                }

                // Get the filed type of selected data
                else if (qName.equalsIgnoreCase("fieldtype")) {
                	String val = attributes.getValue(i);
                	if(val != null && !val.equalsIgnoreCase("")) {
                        _fieldType = val;
                	}
                }

                // Replica ID of database
                else if(qName.equalsIgnoreCase("repid")) {
                	String val = attributes.getValue(i);
                	if(val != null && !val.equalsIgnoreCase("")) {
                        _repId = val;
                	}
                }

                // Server of database
                else if(qName.equalsIgnoreCase("dbserver")) {
                    // Unlike the other database attributes, an empty server value is stored as
                    // given.
                    _dbServer = attributes.getValue(i);
                }

                // Path of database
                else if(qName.equalsIgnoreCase("dbpath")) {
                	String val = attributes.getValue(i);
                	if(val != null && !val.equalsIgnoreCase("")) {
                        _dbPath = val;
                	}
                }

                // Set the read write state
                else if (qName.equalsIgnoreCase("readwrite")) {
                	String val = attributes.getValue(i);
                	if(val != null && val.equalsIgnoreCase("true")) {
                        _readwrite = true;
                	}
                }

                // Set the annotation state
                else if (qName.equalsIgnoreCase("annotate")) {
                	String val = attributes.getValue(i);
                	if(val != null && val.equalsIgnoreCase("true")) {
                        _annotate = true;
                	}
                }

                // Get the note handle
                else if (qName.equalsIgnoreCase("hnote")) {
                	String val = attributes.getValue(i);

                	if(val != null && !val.equalsIgnoreCase("")) {
                    	_noteHandle = Integer.parseInt(val);
                	}
                }

                // Get the document unid
                else if (qName.equalsIgnoreCase("unid")) {
                    _unid = attributes.getValue(i);
                    if(_unid != null) {
                    	_unid = _unid.trim();
                        if(_unid.length() == 0) {
                        	_unid = null;
                        }
                    }
                }

                // Get the form name
                else if (qName.equalsIgnoreCase("formname")) {
                    _form = attributes.getValue(i);
                    if(_form != null) {
                    	_form = _form.trim();
                        if(_form.length() == 0) {
                        	_form = null;
                        }
                    }
                }
                else if (qName.equalsIgnoreCase("lifecycle")) {
                    _lifecycle = attributes.getValue(i);
                    // Kept non-null so hasLifecyle and getSelection can call length() without a
                    // null check.
                    if (_lifecycle == null) {
                        _lifecycle = "";
                    }
                }
            }
		}
		// This is a attachment, so parse the data
		else if (currElement.compareToIgnoreCase(FILE) == 0) {
            // Process file attachment
            _gotAttach = true;
		}
	}

	/**
	 * Separates out the logic to return the correct drag and drop object
	 * 
	 * @return the correct NotesDocumentSummary object for the data present
	 */
	private NotesDocumentSummary getDocumentSummary() {
		NotesDocumentSummary summary = null;
		
		// File attachment
        if (_gotAttach) {
        	summary = getAttachments();
        }

        // Document object?
        else if (_gotOpenDoc) {
        	summary = getOpenDocument();
        }
        
        return summary;
	}
	
	/**
	 * Order of precedence: the view note list, then open document lifecycle handling, then live
	 * names, then the single summary or application info. An earlier non-empty result returns
	 * before the later ones run.
	 */
	public ISelection getSelection(IWorkbenchPart part) {
		Vector documents = getDocuments();
		Vector names = getLiveNames();
		NotesDocumentSummary summary = getDocumentSummary();
		NotesViewContext context = null;
		boolean setContext = false;
		
		/**
		 * Set the view object into the document(s) / view.  Note: if we do not have
		 * a view object then the context stays null.
		 */
    	if(part instanceof NotesView) {
    		context = ((NotesView)part).getContext();
    	}

		// Multiple live name objects to return to provider
		if (documents != null && documents.size() > 0) {
            Iterator itr = documents.iterator();
            while (itr.hasNext()) {
                NotesDocumentSummary doc = (NotesDocumentSummary) itr.next();
                setDocumentContext(doc, part, context);
            }
            return new StructuredSelection(documents);
		}

        // Save the open document object
        if (summary != null && summary instanceof NotesOpenDocumentSummary) {
		    NotesOpenDocumentSummary doc = (NotesOpenDocumentSummary) summary;
            setDocumentContext(doc, part, context);
            setContext = true;

            // Lifecycle operation performed?
            doc.makeCurrent(_lifecycle);
            if (_lifecycle.length() > 0) {
                if (_lifecycle.equalsIgnoreCase("opened")) {
                    NotesLifecycleNotifier.getInstance().notifyOpened(doc);
                }
                else if (_lifecycle.equalsIgnoreCase("modified")) {
                    NotesLifecycleNotifier.getInstance().notifyModified(doc);
                }
                else if (_lifecycle.equalsIgnoreCase("closed")) {
                    NotesLifecycleNotifier.getInstance().notifyClosed(doc);
                }
                clearLifecycle();
            }
        }

        // Live names take precedence over the open document summary, although that summary's
        // lifecycle was already handled above.
        if (names != null && names.size() > 0) {
            Iterator itr = names.iterator();
            while (itr.hasNext()) {
                NotesDocumentSummary name = LiveNameAccess.setDocContext(itr.next());
                setDocumentContext(name, part, context);
            }

            // Return multi live name selection
            return new StructuredSelection(names);
        }

        // If summary is null, do we have application information to return?
        if(summary == null) {
        	NotesApplicationInfo app = getAppInfo(part, context);
        	if(app != null) {
        		return new StructuredSelection(app);
        	}

        	// Nope, return empty structured selection
        	return new StructuredSelection();
        }
        /**
         * If this selection didn't handle doc/view data, set it up here
         */
		if(!setContext) {
			setDocumentContext(summary, part, context);
		}
		
        // If summary is a structured selection, return that
        if(summary instanceof IStructuredSelection) {
        	return (IStructuredSelection)summary;
        }

        // Return the new structured selection with the single item
		return new StructuredSelection(summary);
	}

	/*
	 * Grab the url and title from the NotesViewContext object and use that as the view
	 */
	private NotesApplicationInfo getAppInfo(IWorkbenchPart part, NotesViewContext context) {
		// Get the url and title for this app object
		String title = "";
		String url = null;
		
        // If we have a view url, use it
        if (_gotViewApp) {
            url = _viewUrl;
        }
        
		if(context != null) {
        	switch(context.getPrimaryLocation()) {
	        	// Only locations 1 and 2 supply a title and a fallback URL; for any other location
	        	// the title stays empty.
	        	case 1:
	        	case 2:
	        		// If we didn't get a view url, find one
	        		if(url == null) {
	        			url = context.getUrl();
	        		}
	    			title = context.getTitle();
	        		break;
        	}
        }
		
		// If we don't have a url, this is bogus information, return a real null
		if(url == null) {
			// Without any URL there is no application to report, so the caller returns an empty
			// selection.
			return null;		
		}
		
		NotesApplicationInfo notesApp = new NotesApplicationInfo(title, url);
		notesApp.setViewContext(context);
		notesApp.setWorkbenchPart(part);
		return notesApp;
	}
	
	/*
	 * Update the document summary object with the keys from the view context object
	 * as needed
	 */
	private void setDocumentContext(NotesDocumentSummary summary, IWorkbenchPart part, NotesViewContext context) {
		summary.setViewContext(context);
		summary.setWorkbenchPart(part);
		summary.setViewUrl(_viewUrl);
		
		// Do we need to set a url value in as well?
		String url = summary.getUrlValue();
		// The context URL is filled in only when the summary has no URL yet, and only for location
		// 3.
		if(context != null && (url == null || url.length() == 0)) {
			switch(context.getPrimaryLocation()) {
				case 3:
					if(part instanceof NotesView) {
			    		// The control's own URL is preferred over the context's URL.
			    		AbstractNotesControl control = ((NotesView)part).getNotesControl();
			    		if(control != null) {
			    			url = control.getUrl();
			    		}
					}

					/**
					 * Fall back to the context url if the control has none.
					 */
					if(url == null && context != null) {
						url = context.getUrl();
					}
					
					setDocumentUrl(summary, url);
					break;
			}
		}
	}
}

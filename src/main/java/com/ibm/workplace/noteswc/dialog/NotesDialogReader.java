/*
 * Parses a Notes dialog request message with SAX and keeps the attributes of each notesdialog
 * element in fields that NotesDialogHandler reads through getters after Parse. Attribute and
 * element names are matched case-insensitively, and other elements and attributes are ignored.
 * getResultObject returns null, so results come only from the getters, and later notesdialog
 * elements overwrite earlier values.
 */
package com.ibm.workplace.noteswc.dialog;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reader for the Notes dialog request IPC message xml
 */

public class NotesDialogReader extends SAXReader
{

	/**
	 * Default hwnd is -1 when the attribute is absent; default pageid 0 makes the handler open its
	 * default page.
	 */
	private int     hwnd = -1;
	private boolean isOnTop;
	private boolean isModal;
	private boolean isPreference = false;	
	private int     pageid = 0;
	private boolean shouldDisableAllWindows;	
	
	public NotesDialogReader(InputStream is) throws ParserException
	{
		super(is);
		
	}

	public Object getResultObject()
	{
		return null;
	}

	public void startElement(String uri, String lName, String qName,
							 Attributes attributes) throws SAXException {

		String currElement;
        // Uses the qualified name when the parser provides one, otherwise the local name.
        if (qName.length() > 0) {
            currElement = qName;
        }
        else {
            currElement = lName;
        }

		if (currElement.compareToIgnoreCase("notesdialog") == 0) { //$NON-NLS-1$

			for (int i = 0; i < attributes.getLength(); i++) {
				String attr = attributes.getQName(i);
				if(attr.equalsIgnoreCase("hwnd")) { //$NON-NLS-1$
					String hwnd = attributes.getValue(i);
					if (hwnd != null) {
						// A non-numeric value makes Integer.parseInt throw NumberFormatException,
						// which ends the parse.
						this.hwnd = Integer.parseInt(hwnd);
					}
				}
				else if(attr.equalsIgnoreCase("ontop")) { //$NON-NLS-1$
					String isOnTop = attributes.getValue(i);
					// Boolean.valueOf gives true only for "true" in any case; "yes", "1" or a
					// missing value all give false.
					this.isOnTop = Boolean.valueOf(isOnTop).booleanValue();
				}				
				else if(attr.equalsIgnoreCase("disableall")) { //$NON-NLS-1$
					String disableAll = attributes.getValue(i);
					this.shouldDisableAllWindows = Boolean.valueOf(disableAll).booleanValue();
				}			
				else if(attr.equalsIgnoreCase("modal")) { //$NON-NLS-1$
					String isModal = attributes.getValue(i);
					this.isModal = Boolean.valueOf(isModal).booleanValue();
				}
				else if (attr.equalsIgnoreCase("isPreference")) { //$NON-NLS-1$
					String sisPreference = attributes.getValue(i);
					if (sisPreference != null) {
						this.isPreference = Boolean.valueOf(sisPreference).booleanValue();
					}
				}
				else if (attr.equalsIgnoreCase("PanelID")) { //$NON-NLS-1$
					String sPanelID = attributes.getValue(i);
					if (sPanelID != null) {
						this.pageid = Integer.parseInt(sPanelID);
					}
				} 
			}
		}
	}
	

	public int getHwnd(){
		return hwnd;
	}
	
	public boolean isModal(){
		return isModal;
	}
	
	public boolean isOnTop() {
		return isOnTop;
	}
	
	public boolean isPreference() {
		return isPreference;
	}	
	
	public int getPageid() {
		return pageid;
	}		
	
	public boolean shouldDisableAllWindows(){
		return shouldDisableAllWindows;
	}	
}

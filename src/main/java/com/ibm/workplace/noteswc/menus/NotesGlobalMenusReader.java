/*
 * SAX handler that turns a globalmenus XML message into a list of NotesTopMenuItem trees.
 * startElement creates a top menu item for each topmenu element and pushes a NotesMenuItem for
 * each childmenu element onto a stack of open elements. endElement pops that item and attaches it
 * either to an open ancestor that has a submenu or to the current top menu item. getResultObject
 * returns the top menu list once parsing is done.
 */
package com.ibm.workplace.noteswc.menus;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.notes.ipc.xml.util.Util;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Simple reader for the a globalmenus message
 * 
 */
public class NotesGlobalMenusReader extends SAXReader {

    /**
     * Top menu items in document order; empty if no topmenu element occurs.
     */
    private List _topMenuList = new ArrayList(2);

    /**
     * Most recent topmenu; child items that find no submenu parent are attached here.
     */
    private NotesTopMenuItem _topMenuItem;

    /**
     * Stack of childmenu elements that have started but not yet ended.
     */
    private List _childMenuList = new ArrayList(5);

    public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

    public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

    public static final String TOP_MENU_ELEMENT = "topmenu"; //$NON-NLS-1$

    public static final String CHILD_MENU_ELEMENT = "childmenu"; //$NON-NLS-1$

    public static final String SUBMENU_ATTRIBUTE = "hassubmenu"; //$NON-NLS-1$
    
    public static final String ACCELERATOR_ATTRIBUTE = "accelerator"; //$NON-NLS-1$

    public NotesGlobalMenusReader(InputStream inputStream) throws ParserException {
        super(inputStream);
    }

    public NotesGlobalMenusReader(Reader reader) throws ParserException {
        super(reader);
    }
    
    /**
     * 
     * @param uri
     * @param lName Element name in non namespace support parsers
     * @param qName Qualified name in namespace supported parsers
     * @param attributes Element Attributes
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String uri, String lName, String qName,
            Attributes attributes) throws SAXException {

        // qName is empty when the parser lacks namespace support, so the local name is used
        // instead; element and attribute names match without regard to case.
        String currElement;
        if (qName.length() > 0)
            currElement = qName;
        else
            currElement = lName;

        if (currElement.equalsIgnoreCase(TOP_MENU_ELEMENT)) {
            String menuText = null;
            String menuId = null;
            for (int i=0; i < attributes.getLength(); i++) {
                qName = attributes.getQName(i);
                if (qName.equalsIgnoreCase(NAME_ATTRIBUTE)) {
                    menuText = attributes.getValue(i);
                }
                else if (qName.equalsIgnoreCase(ID_ATTRIBUTE)) {
                    menuId = attributes.getValue(i);
                }
            }
            // A missing or non-numeric id makes Integer.parseInt throw NumberFormatException.
            _topMenuItem = new NotesTopMenuItem(menuText, Integer
                    .parseInt(menuId));
            _topMenuList.add(_topMenuItem);
        }
        else if (currElement.equalsIgnoreCase(CHILD_MENU_ELEMENT)) {
            NotesMenuItem menuItem = new NotesMenuItem();
            String accelerator = null;
            for (int i=0; i < attributes.getLength(); i++) {
                qName = attributes.getQName(i);
                if (qName.equalsIgnoreCase(NAME_ATTRIBUTE)) {
                	String value = Util.XMLDecode(attributes.getValue(i));
                	/*
                	 * If the name contains "@" and no "\t", append another "@".
                	 */
                	if(value != null){
                		// Decoded names with an "@" and no tab get one more "@" appended, e.g.
                		// "a@b" becomes "a@b@".
                		if(value.indexOf("@") !=-1 && value.indexOf("\t") == -1)
                			value = value.concat("@");
                	}
                    menuItem.setName(value);
                }
                else if (qName.equalsIgnoreCase(ID_ATTRIBUTE)) {
                    String value = attributes.getValue(i);
                    menuItem.setId(Integer.parseInt(value));
                }
                else if (qName.equalsIgnoreCase(SUBMENU_ATTRIBUTE)) {
                    // The attribute's presence alone marks a submenu; its value is not read.
                    menuItem.setHasSubMenu(true);
                }
                else if (qName.equalsIgnoreCase(ACCELERATOR_ATTRIBUTE)){
                	accelerator = attributes.getValue(i);
                }
            }
            // Applied after the loop, so attribute order does not matter: name "Open" and
            // accelerator "Ctrl+O" give "Open", a tab, then "Ctrl+O".
            if(accelerator != null){
            	StringBuffer strBuffer = new StringBuffer(menuItem.getName());
            	strBuffer.append('\t');
            	strBuffer.append(accelerator);
            	menuItem.setName(strBuffer.toString());
            	strBuffer = null;
            }
            _childMenuList.add(menuItem);
        }
    }

    public void endElement(String uri, String lName, String qName)
            throws SAXException {

        String currElement;
        if (qName.length() > 0)
            currElement = qName;
        else
            currElement = lName;

        if (currElement.equalsIgnoreCase(CHILD_MENU_ELEMENT)) {
            if (_childMenuList.size() > 0) {
                // Pops the closing item. A leaf goes to the nearest open ancestor with a submenu.
                // Items with a submenu, and leaves without such an ancestor, go to the current top
                // menu item. For X with hassubmenu holding leaf Y, closing Y adds it to X, and
                // closing X adds X to the top item.
                NotesMenuItem menuItem = (NotesMenuItem) _childMenuList.remove(_childMenuList
                        .size() - 1);
                boolean success = false;
                if (!menuItem.hasSubMenu()) {
                    for (int i=_childMenuList.size() - 1; i >= 0; i--) {
                        NotesMenuItem parentItem = (NotesMenuItem) _childMenuList.get(i);
                        if (parentItem.hasSubMenu()) {
                            parentItem.addSubMenuItem(menuItem);
                            success = true;
                            break;
                        }
                    }
                }
                if (!success) {
                    _topMenuItem.addChildMenuItem(menuItem);
                }
            }
        }
    }

    /**
     * Text is only passed to the superclass; menu data comes from attributes alone.
     */
    public void characters(char[] chars, int start, int length)
            throws SAXException {
        super.characters(chars, start, length);
    }

    public Object getResultObject() {
        return _topMenuList;
    }
}

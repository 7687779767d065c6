package com.ibm.collaboration.realtime.bcs.storage;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.swt.graphics.Image;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds BCSCommunity entries from an XML community list: one entry per closing parentGroup
 * element, built from the cn, owner and description text read so far.
 */
class RemoteCommunityXMLParser {

    private boolean inCN = false;
    private boolean inOwner = false;
    private boolean inDescription = false;
    String cn = "";
    String owner;
    String desc;
    BCSListModel listModel;
    String communityType;
    public boolean canSubcribe;
    public boolean canPublish;
    private String commType;

    public RemoteCommunityXMLParser(BCSListModel listModel, String communityType) {
	this.listModel = listModel;
	this.communityType = communityType;
    }

    /**
     * Returns false on any read, parse or configuration failure. Entries already added before the
     * failure stay in the list model.
     */
    public boolean parse(String ldiff) {
	try {
	    StringReader sr = new StringReader(ldiff);
	    SAXParserFactory factory = SAXParserFactory.newInstance();
	    try {
		// do not resolve external entities from the received document
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Some parsers reject these features, so failing to set them is ignored and parsing goes
		// on.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    } catch (Exception e) {
		// the parser does not support these features
	    }
	    SAXParser sp = factory.newSAXParser();
	    InputSource is = new InputSource(sr);
	    sp.parse(is, new _ContentHandler());
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	    return false;
	} catch (SAXException e) {
	    e.printStackTrace();
	    return false;
	} catch (ParserConfigurationException e) {
	    e.printStackTrace();
	    return false;
	} catch (FactoryConfigurationError e) {
	    e.printStackTrace();
	    return false;
	}
	return true;
    }
    
    /**
     * A null community type here falls back to the type given to the constructor.
     */
    public void addEntry(String cn, String owner, String desc, boolean canPublish, boolean canSubscribe) {
        addEntry(cn,owner,desc, canPublish, canSubscribe, null);
    }

    private void addEntry(String cn, String owner, String desc, boolean canPublish, boolean canSubscribe, String communityType) {
        if(desc == null){
            desc = "";
        }
        if(communityType == null){
            communityType = this.communityType;
        }
        Image iconForType = null;
        BroadcastSuitePlugIn plugin = BroadcastSuitePlugIn.getDefault();
        // With no plugin instance the community is built with a null icon rather than failing.
        if(plugin != null){
            iconForType = plugin.getView().getIconForCommunityType(communityType);
        }
        BCSCommunity comm = new BCSCommunity(cn, communityType, desc, owner, iconForType);
        //set subscribe and publish values
        comm.setCanPublish(canPublish);
        comm.setCanSubscribe(canSubscribe);
        this.listModel.addItem(comm);
    }

    private class _ContentHandler extends DefaultHandler {
	public void startElement(String uri, String localName, String qname, Attributes attrs) throws SAXException {
	    // make sure we got the local name
	    if (localName.trim().length() == 0) {
		// Without a namespace-aware factory the local name can arrive empty, so the qualified name
		// is used instead.
		localName = qname;
	    }
	    // check for plain elements
	    if (localName.equalsIgnoreCase("parentGroup")) {
	    	String attributeValue = attrs.getValue("subscribe");
	    	if(attributeValue != null && !attributeValue.equals("")){
	    		// Boolean.valueOf gives true only for "true" in any case; any other non-empty
	    		// value sets the flag to false.
	    		canSubcribe = Boolean.valueOf(attributeValue);
	    	}
	    	attributeValue = attrs.getValue("publish");
	    	if(attributeValue != null && !attributeValue.equals("")){
	    		canPublish = Boolean.valueOf(attributeValue);
	    	}
	    	attributeValue = attrs.getValue("communitytype");
	    	if(attributeValue != null && !attributeValue.equals("")){
	    		commType = attributeValue;
	    	}
	    } else if (localName.equalsIgnoreCase("cn")) {
		inCN = true;
	    } else if (localName.equalsIgnoreCase("owner")) {
		inOwner = true;
	    } else if (localName.equalsIgnoreCase("description")) {
		inDescription = true;
	    }
	}

	// This will never be called if the element is like: "<cn />"
	public void characters(char[] ch, int start, int length) throws SAXException {
	    String s = new String(ch, start, length);
	    if (inCN) {
		// cn, owner and desc are appended to because the parser may split one text node across
		// several characters calls.
		cn = cn + s;
	    } else if (inOwner) {
		owner = (owner == null) ? s : owner + s;
	    } else if (inDescription) {
		desc = (desc == null) ? s : desc + s;
	    }
	}

	public void endElement(String uri, String localName, String qname) throws SAXException {
	    // make sure we got the local name
	    if (localName.trim().length() == 0) {
		localName = qname;
	    }
	    // look for the closing element tags
	    // they're the ones where we store the values gathered up to that point
	    if (localName.equalsIgnoreCase("parentGroup")) {
		// Flags and commType are reset after an entry, so a parentGroup without subscribe,
		// publish or communitytype gets the defaults.
		addEntry(BCSActionUtil.convertXMLToPlainText(cn), BCSActionUtil.convertXMLToPlainText(owner), BCSActionUtil.convertXMLToPlainText(desc), canPublish, canSubcribe, commType);
		// reset the variables
		cn = "";
		// desc goes back to null, which addEntry turns into an empty string; owner is reset to an
		// empty string instead.
		owner = "";
		desc = null;
		canSubcribe = false;
		canPublish = false;
		commType = null;
	    } else if (localName.equalsIgnoreCase("cn")) {
		inCN = false;
	    } else if (localName.equalsIgnoreCase("owner")) {
		inOwner = false;
	    } else if (localName.equalsIgnoreCase("description")) {
		inDescription = false;
	    }
	}
    }
}

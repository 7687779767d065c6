/*
 * Handles SAX callbacks for registration messages and stores what it finds in fields, which are
 * read back through getters after parsing. startElement matches the element name
 * case-insensitively against a fixed set of tags. It hands that element's attributes to helper
 * setters, each of which scans all attributes by qualified name, also case-insensitively. Scalar
 * fields are overwritten by each later element that carries them. Each pbproperty and pbaction
 * element appends one entry to its list.
 */
package com.ibm.workplace.notes.pb;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotesPBReader extends SAXReader
{
    /**
     * Set to true by an unregister element and never reset, so it stays true for the rest of the
     * reader's life.
     */
    private boolean unregister=false;
    private List props;

    public boolean getActiveState() {
        return activeState;
    }


    public String getRepID() {
        return repID;
    }

    public int getWinHandle() {
        return winHandle;
    }


    private List actions;
    private String OwnerID;
    private String serverUrl;
    /**
     * Defaults to 0; it is written from viewID by setWindowHandle or from hwnd by setReplicaIDs,
     * and the last element parsed wins.
     */
    private int winHandle;
    private String repID;
    private boolean activeState=false;
    private boolean _isHeadlessDB;
    private boolean _isOutline;
    private boolean _isViewContainer;
    private String wsdlUrl;
    
    public List getActions() {
        return actions;
    }

    public String getOwnerID() {
        return OwnerID;
    }

    public List getProperties()
	{
		return props;
    }
    /**
     * Both constructors create the two lists up front, so getProperties and getActions return an
     * empty list, not null, when the document has no such elements.
     */
    public NotesPBReader(InputStream inputStream) throws ParserException
    {
    	super(inputStream);
		props = new Vector();
		actions = new Vector();
    }
	public NotesPBReader(String aFilePath)throws ParserException
	{
		super(aFilePath);
		props = new Vector();
		actions = new Vector();
	}

	/**
	 * Always null; results are available only through the getters.
	 */
	public Object getResultObject()
	{
		return null;
	}

	public boolean isHeadlessDB() {
		return _isHeadlessDB;
	}
	
	public boolean isOutline() {
		return _isOutline;
	}
	
    public boolean isViewContainer() {
        return _isViewContainer;
    }
    
	public void startElement(String namespaceUri,String lName,String qName,Attributes attributes)throws SAXException
	{
		String currElement=null;
		
		// When the qualified name is empty, the local name is matched instead.
		if(qName.length()>0)
		{
			currElement=qName;
		}
		else
		{
			currElement=lName;
		}
		// setNSFInfo runs before setWSDL, so a baseurl attribute on the same element is stored
		// first and the fallback derivation from wsdlurl is skipped.
		if(currElement.compareToIgnoreCase("register")==0)
		{
			setNSFInfo(attributes);
			setWindowHandle(attributes);
			setHeadLessDbId(attributes);
			setWSDL(attributes);
			setOutline(attributes);
			setViewContainer(attributes);
		}
		if(currElement.compareToIgnoreCase("unregister")==0)
		{
			setNSFInfo(attributes);
			unregister=true;
		}
		if(currElement.compareToIgnoreCase("publish")==0)
		{
			setWindowHandle(attributes);
			setHeadLessDbId(attributes);
		}
		if(currElement.compareToIgnoreCase("activate")==0)
		{
			setActiveState(attributes);
			setNSFInfo(attributes);
		}
		if(currElement.compareToIgnoreCase("pbproperty")==0)
		{
			setProperty(attributes);
		}
		if(currElement.compareToIgnoreCase("pbaction")==0)
		{
			setAction(attributes);
		}
		// The repid and hwnd read here overwrite the values set earlier by register or publish.
		if(currElement.compareToIgnoreCase("addinstancetoowner")==0)
		{
			setReplicaIDs(attributes);
		}
        
	}
	
    /**
     * Stores wsdlurl and, only while baseUrl is still null, derives it by cutting at the first
     * "/wsdl"; for example "srv/db/wsdl/svc" yields "srv/db". The match is case-sensitive, and a
     * value without "/wsdl" leaves baseUrl null.
     */
    private void setWSDL(Attributes attributes)
    {
        String attr;
        
        for(int i=0;i<attributes.getLength();i++)
        {
            attr=attributes.getQName(i);
            
            if(attr.equalsIgnoreCase("wsdlurl"))
            {
                wsdlUrl=attributes.getValue(i);
                if (baseUrl == null) {
                    int end = wsdlUrl.indexOf("/wsdl");
                    if (end >= 0) {
                        baseUrl = wsdlUrl.substring(0, end);
                    }
                }
            }
        }
    }

    /**
     * Overwritten unconditionally by a baseurl attribute in setNSFInfo, but set by setWSDL only
     * while it is still null.
     */
    private String baseUrl;
    
	private void setHeadLessDbId(Attributes attributes) {
		String attr;
		for(int i=0;i<attributes.getLength();i++)
		{
			attr=attributes.getQName(i);
		
			if(attr.equalsIgnoreCase("headless"))
			{
				String headless = attributes.getValue(i);
				// Boolean.valueOf gives true only for "true" in any letter case, and false for any
				// other text; an empty or absent attribute keeps the previous value.
				if (headless != null && headless.length() > 0) {
					_isHeadlessDB = Boolean.valueOf(headless).booleanValue();
				}
			}
		}
	}

	/**
	 * Applies the same rule as headless, to the outlineview attribute.
	 */
	private void setOutline(Attributes attributes) {
		String attr;
		for(int i=0;i<attributes.getLength();i++)
		{
			attr=attributes.getQName(i);
		
			if(attr.equalsIgnoreCase("outlineview"))
			{
				
				String outline=attributes.getValue(i);
				if (outline != null && outline.length() > 0) {
					_isOutline = Boolean.valueOf(outline).booleanValue();
				}
			}
		}
	}
	
    /**
     * Applies the same rule as headless, to the isViewContainer attribute.
     */
    private void setViewContainer(Attributes attributes) {
        String attr;
        for(int i=0;i<attributes.getLength();i++)
        {
            attr=attributes.getQName(i);
        
            if(attr.equalsIgnoreCase("isViewContainer"))
            {
                
                String viewcontainer=attributes.getValue(i);
                if (viewcontainer != null && viewcontainer.length() > 0) {
                    _isViewContainer = Boolean.valueOf(viewcontainer).booleanValue();
                }
            }
        }
    }

	/**
	 * hwnd is parsed without an empty check, so an empty or non-numeric value throws
	 * NumberFormatException out of startElement.
	 */
	private void setReplicaIDs(Attributes attributes) {
		String attr;
		for(int i=0;i<attributes.getLength();i++)
		{
			attr=attributes.getQName(i);
			if(attr.equalsIgnoreCase("repid"))
			{
				repID=attributes.getValue(i);
			}
			if(attr.equalsIgnoreCase("hwnd"))
			{
				winHandle=Integer.parseInt(attributes.getValue(i));
			}
		}
	}

	/**
	 * Parses viewID as an integer into winHandle; an empty viewID is skipped, but non-numeric text
	 * throws NumberFormatException.
	 */
	private void setWindowHandle(Attributes attributes) {
		String attr;
		for(int i=0;i<attributes.getLength();i++)
		{
			attr=attributes.getQName(i);
			if(attr.equalsIgnoreCase("viewID"))
			{
				String viewID=attributes.getValue(i);
				if(viewID != null && viewID.length() >0)
				{
					winHandle=Integer.parseInt(attributes.getValue(i));
				}
			}
		}
	}

	/**
	 * Shared by register, unregister and activate; each recognised attribute overwrites its field,
	 * and the repID set here can later be replaced by addinstancetoowner.
	 */
	private void setNSFInfo(Attributes attributes) {
		String attr;
		for(int i=0;i<attributes.getLength();i++)
		{
			attr=attributes.getQName(i);
			if(attr.equalsIgnoreCase("OwnerID"))
			{
				OwnerID=attributes.getValue(i);
			}
			if(attr.equalsIgnoreCase("server"))
			{
				serverUrl=attributes.getValue(i);
			}
            if(attr.equalsIgnoreCase("baseurl"))
            {
                baseUrl=attributes.getValue(i);
            }
			if(attr.equalsIgnoreCase("replicaID"))
			{
				repID=attributes.getValue(i);
			}
			if(attr.equalsIgnoreCase("nsffileName"))
			{
				dbName=attributes.getValue(i);
			}
		}
	}
	/**
	 * Builds one PropertyElement per pbproperty. The else-if chain sets one field per attribute
	 * and ignores unknown ones. The element is appended even when no attribute matched.
	 */
	private void setProperty(Attributes attributes) {
		String attr;
		PropertyElement prop=new PropertyElement();

		for(int i=0;i<attributes.getLength();i++)
		{
			attr=attributes.getQName(i);
			if(attr.equalsIgnoreCase("name"))
			{
				String name =attributes.getValue(i);
				prop.setName(name);
			}
			else if(attr.equalsIgnoreCase("typename"))
			{
				String type = attributes.getValue(i);
				prop.setType(type);
			}
			else if(attr.equalsIgnoreCase("namespace"))
			{
				String namespace = attributes.getValue(i);
				prop.setNamespace(namespace);
			}
			else if(attr.equalsIgnoreCase("desc"))
			{
				String desc = attributes.getValue(i);
				prop.setDesc(desc);
			}
			else if(attr.equalsIgnoreCase("caption"))
			{
				String caption = attributes.getValue(i);
				prop.setCaption(caption);
				
			}
			else if(attr.equalsIgnoreCase("value"))
			{
				String value = attributes.getValue(i);
				prop.setValue(value);
			}
		}
		props.add(prop);
	}
	
	private void setActiveState(Attributes attributes)	{
		String attr;
		for(int i=0;i<attributes.getLength();i++)
		{
			attr=attributes.getQName(i);
			if(attr.equalsIgnoreCase("active"))
			{
				String active=attributes.getValue(i);
				// Only "true" in any letter case sets activeState; any other value clears it, and
				// an absent active attribute leaves it unchanged.
				activeState=active.equalsIgnoreCase("true");
			}
		}
	}
    /**
     * Follows the same pattern as setProperty, adding one ActionElement per pbaction in document
     * order.
     */
    private void setAction(Attributes attributes)
    {
		String attr;
		ActionElement action=new ActionElement();

		for(int i=0;i<attributes.getLength();i++)
		{
			attr=attributes.getQName(i);
			if(attr.equalsIgnoreCase("name"))
			{
				String name =attributes.getValue(i);
				action.setName(name);
			}
			else if(attr.equalsIgnoreCase("desc"))
			{
				String desc = attributes.getValue(i);
				action.setDesc(desc);
			}
			else if(attr.equalsIgnoreCase("caption"))
			{
				String caption = attributes.getValue(i);
				action.setCaption(caption);
			}
			else if(attr.equalsIgnoreCase("ipname"))
			{
				String ipname = attributes.getValue(i);
				action.setIpname(ipname);
			}
			else if(attr.equalsIgnoreCase("ipnamespace"))
			{
				String ipnamespace = attributes.getValue(i);
				action.setIpnamespace(ipnamespace);
			}
			else if(attr.equalsIgnoreCase("iptype"))
			{
				String iptype = attributes.getValue(i);
				action.setIptype(iptype);
			}
			else if(attr.equalsIgnoreCase("ipdesc"))
			{
				String ipdesc = attributes.getValue(i);
				action.setIpdesc(ipdesc);
			}
			else if(attr.equalsIgnoreCase("ipcaption"))
			{
				String ipcaption = attributes.getValue(i);
				action.setIpcaption(ipcaption);
			}
		}
		actions.add(action);
    }
	/**
	 * Parses a fixed sample file and prints each property name and action ipname, printing the
	 * stack trace on a parse error.
	 */
	public static void main(String[] args)
	{
		try
		{
			NotesPBReader reader = new NotesPBReader("c:\\sample.xml");
			reader.Parse();
			List propList=reader.getProperties();
			for(int i=0;i<propList.size();i++)
			{
				String name = ((PropertyElement)propList.get(i)).getName();
				System.out.println(name);
			}
			List actionList = reader.getActions();
			for(int i=0;i<actionList.size();i++)
			{
				String action = ((ActionElement)actionList.get(i)).getIpname();
				System.out.println(action);
			}
		}
		catch(ParserException e)
		{
			e.printStackTrace();
		}
	}
	public String getServerUrl() {
		return serverUrl;
	}
	public boolean isUnregister() {
		return unregister;
	}

    public String getWsdlUrl() {
        return wsdlUrl;
    }


    public String getBaseUrl() {
        return baseUrl;
    }


    public String getDBName() {
        return dbName;
    }
    private String dbName;
}

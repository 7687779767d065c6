package com.ibm.rcp.ca.utils.componentconfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A wired property with id, display name, direction code and content types, stored as a preference
 * string of the form [{id=..}{dispname=..}{dir=..}{contenttype=a,contenttype=b}].
 */
public class WiredProperty implements Comparable
{
	private String id;
	private String displayName;
	private String prop_direction;
	private List contentTypes = new ArrayList();
	public static final int PROPERTY_IN = 0;
	public static final int PROPERTY_OUT = 1;
	public static final int PROPERTY_IN_OUT = 2;

	public static final String WIREDPROPERTIES = "com.ibm.rcp.WiredProperties"; //$NON-NLS-1$
	
	private static final String ID = "id="; //$NON-NLS-1$
	private static final String DISPLAY_NAME = "dispname="; //$NON-NLS-1$
	private static final String CONTENT_TYPE = "contenttype="; //$NON-NLS-1$
	private static final String PARAM_DIRECTION = "dir="; //$NON-NLS-1$
	
	public static WiredProperty fromPrefString(String propString)
	{
		String id = null;
		String displayName = null;
		String direction = null;
		List contentTypes = new ArrayList();
		// The character class splits on any brace, so each {key=value} group becomes
		// its own token; empty tokens from neighbouring delimiters are skipped below.
		String[] groups = propString.split("[\\{\\}]"); //$NON-NLS-1$
		
		for(int i = 0; i < groups.length; i++)
		{
			if(groups[i].length() == 0)
			{
			   continue;
			}
			if(groups[i].startsWith(ID))
			{
				id = groups[i].substring(ID.length(), groups[i].length());
			}
			if(groups[i].startsWith(DISPLAY_NAME))
			{
				displayName = groups[i].substring(DISPLAY_NAME.length(), groups[i].length());
			}
			if(groups[i].startsWith(CONTENT_TYPE))
			{
				// Each content type in the comma list carries its own contenttype= prefix, which
				// is removed from every entry, as toPrefString writes it.
				String[] types = groups[i].split(","); //$NON-NLS-1$
				for(int j = 0; j < types.length; j++)
				{
					contentTypes.add(types[j].substring(CONTENT_TYPE.length(), types[j].length()));
				}
			}
			if(groups[i].startsWith(PARAM_DIRECTION))
			{
				direction = groups[i].substring(PARAM_DIRECTION.length(), groups[i].length());
			}
		}
		// Keys absent from the string stay null; a null display name then falls back to the id in
		// the constructor.
		WiredProperty prop = new WiredProperty(id, displayName, contentTypes, direction);
		return prop;
	}
	
	
	/**
	 * @return Returns the id.
	 */
	public String getId()
	{
		return id;
	}
	/**
	 * @return Returns the displayName.
	 */
	public String getDisplayName()
	{
		return displayName;
	}
	/**
	 * Constructor for this class.  Defaults the direction to bi-directional
	 * @param id The ID of the property
	 * @param displayName The display name to be shown to the user
	 * @param contentTypes The content type strings associated with this property
	 */
	public WiredProperty(String id, String displayName, List contentTypes)
	{
		super();
		this.id = id;
		// A missing display name falls back to the id so the property always has a label when the
		// id is set.
		this.displayName = (displayName == null) ? this.id : displayName; 
		// A null list becomes an immutable empty list, so later adds to that list throw.
		this.contentTypes = (contentTypes == null) ? Collections.EMPTY_LIST : contentTypes;
		prop_direction = "b";//property direction
	}
	
	/**
	 * Constructor for this class.
	 * @param id The ID of the property
	 * @param displayName The display name to be shown to the user
	 * @param contentTypes The content type strings associated with this property
	 * @param direction the direction of the property
	 * */
	public WiredProperty(String id, String displayName, List contentTypes, String direction)
	{
		super();
		this.id = id;
		this.displayName = (displayName == null) ? this.id : displayName;
		this.contentTypes = (contentTypes == null) ? Collections.EMPTY_LIST : contentTypes;
		prop_direction = direction;
	}
	
	/**
	 * @param contentTypes The contentTypes to set.
	 */
	public void setContentTypes(List contentTypes)
	{
		this.contentTypes = contentTypes;
	}
	
	
	
	public String toPrefString()
	{
		// Example: id "a", no display name, direction null, types x and y give
		// [{id=a}{dispname=a}{dir=b}{contenttype=x,contenttype=y}].
		String propertyString = "[{" + ID; //$NON-NLS-1$
		propertyString += id + "}"; //$NON-NLS-1$
		propertyString += "{" + DISPLAY_NAME; //$NON-NLS-1$
		propertyString += ((displayName == null) ? id : displayName) + "}"; //$NON-NLS-1$
		propertyString += "{" + PARAM_DIRECTION; //$NON-NLS-1$
		// A null direction is written as "b", matching getDirection's bi-directional default.
		propertyString += ((prop_direction == null) ? "b" : prop_direction) + "}{"; //$NON-NLS-1$ //$NON-NLS-2$
		
		for(Iterator iterator = contentTypes.iterator(); iterator.hasNext();)
		{
			String next = (String) iterator.next();
			propertyString += CONTENT_TYPE + next;
			propertyString += (iterator.hasNext()) ? "," : ""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		propertyString += "}]"; //$NON-NLS-1$
	
		return propertyString;
		
	}
	
	/**
	 * @return Returns the contentTypes.
	 */
	public List getContentTypes()
	{
		return contentTypes;
	}
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o)
	{
		if(o instanceof WiredProperty)
		{
			WiredProperty other = (WiredProperty) o;
			// An operand missing its name or id sorts after this one, so sorting does not throw on
			// it.
			if(other.getDisplayName() == null || other.getId() == null)
			{
				return -1;
			}
			
			// Ordered by display name, then by id when names are equal; this instance's own name
			// and id must not be null.
			if(displayName.equals(other.getDisplayName()))
			{
				return id.compareTo(other.getId());
			} else
			{
				return displayName.compareTo(other.getDisplayName());
			}
		} else
		{
			return -1;  //don't care.  We should never compare this class against anything different.
		}
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		// Equality uses only the id, while compareTo sorts by display name first.
		if(obj instanceof WiredProperty)
		{
			if(((WiredProperty) obj).getId() == null)
			{
				return id == null;
			} else
			{
				return ((WiredProperty) obj).getId().equals(id);
			}
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		
		return toPrefString();
	}
	
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	
	public void setDisplayName(String name)
	{
		displayName = name;
	}


	/**
	 * Any value other than IN or OUT is stored as bi-directional.
	 */
	public void setDirection(int direction) {
		if(direction == PROPERTY_IN){
			prop_direction = "i";  //$NON-NLS-1$
		} else if(PROPERTY_OUT == direction) {
			prop_direction = "o";  //$NON-NLS-1$
		} else {
			prop_direction = "b";  //$NON-NLS-1$
		}
		
	}
	
	/**
	 * Maps the stored code back to a constant; unknown codes also read as PROPERTY_IN_OUT.
	 */
	public int getDirection()
	{
		// a missing direction is treated as bi-directional, as in toPrefString
		if("i".equals(prop_direction)) {  //$NON-NLS-1$
			return PROPERTY_IN;
		} else if("o".equals(prop_direction)) {  //$NON-NLS-1$
			return PROPERTY_OUT;
		}else{
			return PROPERTY_IN_OUT;
		}
	}
	
}

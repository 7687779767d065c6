package com.ibm.rcp.ca.utils.internal.caapi.model;

import java.util.List;

/**
 * Describes a preference with name / value(s) pair. AN
<code>IPreference</code> instance is a name, value(s) pair. A name
is a UID for this preference. The preferencce can have zero or more
values associated to it.
 *  
 */
public interface IPreference {

	/**
	 * Returns the name of this preference
	 * 
	 * @return
	 */
	public String getName();


	/**
	 * Returns the first value of this preference
	 * 
	 * @return
	 */
	public String getFirstValue();


	/**
	 * Returns all the values used in this preference
	 * 
	 * @return a list of all the values
	 */
	public List getValues();


	/**
	 * Returns all the values as sting seperated by comma
	 * 
	 * @return
	 */
	public String valuesAsString();


	/**
	 * The copy is independent, so changing it does not affect this preference.
	 */
	public IPreference createCopy();
}

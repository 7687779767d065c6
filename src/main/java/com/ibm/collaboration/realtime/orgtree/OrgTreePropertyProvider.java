package com.ibm.collaboration.realtime.orgtree;

/**
 * This interface specifies how properties required for OrgTree requests are obtained. An implementation's goal is
 * simply to return the value of the specified propery if there is one available.
 * <P>
 * For example, if an implementation utilizes a standalone properties file then it would load that file and
 * implement this interface's {@link #getProperty(String)} method to return the value.
 * <P>
 * This interface is used to provide a custom method for loading properties into the {@link OrgTreeProps} class.
 * 
 */
public interface OrgTreePropertyProvider {

  /**
   * Gets the value of the specified property.
   * 
   * @param name
   *          The name of the property to lookup.
   * 
   * @return The value of the property or null if the property has not been specified.
   */
  public String getProperty(String name);

}// OrgTreePropertyProvider

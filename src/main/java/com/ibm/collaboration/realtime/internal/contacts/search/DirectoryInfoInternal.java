package com.ibm.collaboration.realtime.internal.contacts.search;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

/**
 * Additional attribute keys for directory information.
 * 
 */
public interface DirectoryInfoInternal extends DirectoryInfo {

  /**
   * DirectoryInfo Key
   */
  public static final String PHOTO = "Photo"; //$NON-NLS-1$
  
  
  /**
   * DirectoryInfo Key
   */
  public static final String PHOTO_TYPE = "PhotoType"; //$NON-NLS-1$
}

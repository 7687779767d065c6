package com.ibm.collaboration.realtime.locationawareness;

/** Keys for the per profile location information.
 This is kept as a constants holder.
*/
public class LocProfileConfigConstants {

  /**
   * Private so this holder of constants is never instantiated.
   */
  private LocProfileConfigConstants() {
                // Internal constructor
    }



  /**
   * Key for the collection of all location profiles; the keys below name the fields within one
   * profile, matching LocProfileConfig fields.
   */
  public static final String LOC_PROFILES =      "locprofiles"; //$NON-NLS-1$

  /**
   * Key for location profile configuration entry.
   */
  public static final String LOC_PROFILE = "locprofile"; //$NON-NLS-1$


  /**
  Key for Location IP Address entry.
 */
 public static final String LOC_IP = "locip"; //$NON-NLS-1$



   /**
  Key for Location MAC address entry.
 */
 public static final String MAC_ADDR = "macaddr"; //$NON-NLS-1$


    /**
     * The key in the location profile information for the city.
     */
    public static final String CITY ="city"; //$NON-NLS-1$

    /**
      * The key in the location profile information for the state area.
      */
     public static final String STATE = "state"; //$NON-NLS-1$

     /**
      * The key in the location profile information for the postal code.
      */
     public static final String POSTAL_CODE ="postalcode"; //$NON-NLS-1$


     /**
     * The key in the location profile information for the country code.
     */
    public static final String COUNTRY = "country"; //$NON-NLS-1$


    /**
     * The key in the location profile information for the timezone.
     */
    public static final String TIMEZONE ="timezone"; //$NON-NLS-1$


    /**
     * The key in the location profile information for the actual timezone.
     */
    public static final String ACTUALTIMEZONE = "actualTimezone"; //$NON-NLS-1$

    /**
     * The key in the location profile information for the primary phone number.
     */
    public static final String PRIM_PHONE = "primphone"; //$NON-NLS-1$


    /**
     * The key in the location profile information for whether we share this location or not.
     */
    public static final String SHARE_LOC = "shareloc"; //$NON-NLS-1$

    
    /**
     * The key in the location profile information for the personal location information 
     */
    public static final String PERSONAL_LOC = "personalloc"; //$NON-NLS-1$
    

  

}

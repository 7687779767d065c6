package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.location.strings.Messages;

/**
   Here we keep per profile information.
*/
public class LocProfileConfig {

    /**
     * Store the value of the primary telephone number in the profile
     */
    private String prim_tel = ""; //$NON-NLS-1$

    /**
     * Store the value of the timezone setting in the profile
     */
    private String timezone = ""; //$NON-NLS-1$

    /***
     * Store the value of the actual timezone.
     */
    private String actualTimezone = ""; //$NON-NLS-1$


    /**
     * Store the share location boolean value in the profile
     */
    private boolean share_loc = true;

    /**
     * Store the subnet value in the profile;
     */
    private String subnet = null;

    /**
     * Store the mac address in the profile;
     */
    private String macaddr = null;

    /**
     * Store the city name in the profile
     */
    private String city = ""; //$NON-NLS-1$

    /**
     * Store the state in the profile
     */
    private String state = ""; //$NON-NLS-1$

    /**
     * Store the postal code in the profile
     */
    private String postal_code = ""; //$NON-NLS-1$

    /**
     * Store the country code in the profile
     */
    private String country = ""; //$NON-NLS-1$

    /**
     * Store the personal location in the profile
     */
    private String personal_loc = ""; //$NON-NLS-1$



    /**
     * @return The primary telephone number in the profile
     */
    public String getPrim_tel() {
        return prim_tel;
    }

    public void setPrim_tel(String prim_tel) {
        // Null values are ignored and the old value kept; other values are stored trimmed. The
        // other string setters follow the same rule.
        if ( prim_tel != null ) {
            this.prim_tel = prim_tel.trim();
        }
    }


    /**
     * In manual mode the name is the personal location; otherwise it is "subnet mac", or a fixed
     * message when either part is unknown.
     */
    public String getProfile_name() {
        String retVal = ""; //$NON-NLS-1$
        if (LocationPlugin.getDefault().getManualMode()) {
      	  retVal = getPersonal_loc();
        } else {
      	  if (subnet == null || macaddr == null) {
      		  retVal = Messages.LocationAwarenessPlugIn_197;
      	   } else {
      		String s = subnet;
      		String m = macaddr;
      		retVal = s + " " + m;   //$NON-NLS-1$
      	}
      }
        return retVal;
    }


    public boolean isShare_loc() {
        return share_loc;
    }

    public void setShare_loc(boolean s) {
        share_loc = s;
    }

    /**
     * @return  the value of the timezone
     */
    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
    	if ( timezone != null ) {
            this.timezone = timezone.trim();
        }
    }

    /**
     * @return  the value of the actual timezone
     */
    public String getActualTimezone() {
        return actualTimezone;
    }

    public void setActualTimezone(String timezone) {
		if(timezone != null) {
			actualTimezone = timezone.trim();
		}
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        if ( city != null ) {
            this.city = city.trim();
        }
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        if(country != null){
           this.country = country.trim();
        }
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        if(postal_code != null){
          this.postal_code = postal_code.trim();
        }
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        if(state != null){
           this.state = state.trim();
        }
    }

    public String getSubnet() {
        return subnet;
    }

    public String getMacAddr() {
        return macaddr;
    }

    /**
     * Unlike the other setters, null is stored as given and values are not trimmed.
     */
    public void setNetAddr(String subnet, String mac) {
		this.subnet = subnet;
		macaddr = mac;
    }

    public String getPersonal_loc() {
        return personal_loc;
    }

    public void setPersonal_loc(String personal_loc) {
        if(personal_loc != null){
           this.personal_loc = personal_loc.trim();
        }
    }

    /**
     * Equality depends on the plug-in's current manual mode, so two profiles can compare equal or
     * not depending on that mode.
     */
    public boolean equals(Object obj)
    {
    	if (!(obj instanceof LocProfileConfig))
    		return false;
    	LocProfileConfig l = (LocProfileConfig) obj;

		if (LocationPlugin.getDefault().getManualMode()) {
			return l.getPersonal_loc().equals(personal_loc);
		} else {
			// Subnet is compared exactly while the MAC address ignores case; nulls are equal only
			// to nulls.
			return strEqual(l.subnet, subnet) &&
		    		strEqualIgnoreCase(l.macaddr, macaddr);
		}
    }

    static boolean strEqual(String s1, String s2)
    {
    	if (s1 == null)
    	{
    		if (s2 == null)
    			return true;
    		return false;
    	}
    	return s1.equals(s2);

    }

    static boolean strEqualIgnoreCase(String s1, String s2)
    {
    	if (s1 == null)
    	{
    		if (s2 == null)
    			return true;
    		return false;
    	}
    	return s1.equalsIgnoreCase(s2);

    }

    /**
     * Every instance returns the same constant, which stays consistent with the mode-dependent
     * equals but puts all entries in one hash bucket.
     */
    public int hashCode()
    {
        assert(false): "hashCode not designed"; //$NON-NLS-1$
        return 42; // any arbitrary constant will do
    }

}

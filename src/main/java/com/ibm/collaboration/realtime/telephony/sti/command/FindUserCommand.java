package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Get information about a (non backend) user on the platform.
 */
public interface FindUserCommand extends CommCommand
{
   /**
    * The allowed values returned by getSearchType.
    */
   String SEARCH_BY_NUMBER = "searchByNumber";
   String SEARCH_BY_ID = "searchById";
   String SEARCH_BY_DEVICE = "searchByDevice";
   public static final String TYPE="findUser";
   
   /**
    * @return the Id of the user we wish to locate
    */
   public String getUserId();

   /**
    * @return the unified phone number we wish to locate
    */
   public String getUnifiedNumber();

   
   /**
    * One of SEARCH_BY_NUMBER, SEARCH_BY_ID or SEARCH_BY_DEVICE.
    */
   public String getSearchType();
}

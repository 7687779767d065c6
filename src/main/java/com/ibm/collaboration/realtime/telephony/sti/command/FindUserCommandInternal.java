package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Get information about a (non backend) user on the platform.
 */
public interface FindUserCommandInternal extends CommCommandInternal, FindUserCommand
{
   /**
    * The search type decides whether the user id or the number is used.
    */
   public void setUserId(String userId);
   public void setUnifiedNumber(String unifiedNumber);
   public void setSearchType(String searchType);
}

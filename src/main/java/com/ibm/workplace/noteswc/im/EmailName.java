package com.ibm.workplace.noteswc.im;

/**
 * Holds an email id and whether or not it is an internet id.
 */
public class EmailName {

    private String _emailId;
    private boolean _isInternetId;
    
    /**
     * Stores both values as given; no check is made, so a null emailId is kept and returned
     * unchanged by getEmailId.
     */
    public EmailName(String emailId, boolean isInternetId){
        _emailId = emailId;
        _isInternetId = isInternetId;        
    }
    /**
     * @return The emailId of the user
     */
    public String getEmailId() {
        return _emailId;
    }
    /**
     * Sets the emailId of the user
     * @param id - The emailId of the user
     */
    public void setEmailId(String id) {
        _emailId = id;
    }
    
    /**
     * 
     * @return - Whether or not the id is an InternetId
     */
    public boolean isInternetId() {
        return _isInternetId;
    }
    /**
     * Sets the isInternetId status of the object
     * @param internetId - Whether or not the object is an internetId is set here
     */
    public void setIsInternetId(boolean internetId) {
        _isInternetId = internetId;
    }
}

/*
 * Holds one peer's id, its owner and private-conference flags and a public key, and decides
 * through hasAccess which protocol commands that peer may run. Authentication only moves from
 * false to true, through setAuthenticated. Most commands are allowed to anyone, while a few
 * require authentication, ownership or the user id "upload".
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server;

import java.security.PublicKey;

public class User {
    
    private String   userID;
    private String	confID;
    private boolean authenticated = false;
    private boolean  isOwner = false;
    /**
     * Set only by the four-argument constructor; no setter changes it.
     */
    private boolean	confPrivate = false;
    private PublicKey publicKey;
    
    /**
     * Leaves isOwner and confPrivate false, publicKey null and the user unauthenticated.
     */
    public User(String userID) {
        this.userID = userID;
    }
    
    public User(String userID, boolean isOwner, boolean confPrivate, PublicKey publicKey) {
        this.userID = userID;
        this.isOwner = isOwner;
        this.publicKey = publicKey;
        this.confPrivate = confPrivate;
    }
       
    public boolean isConfPrivate() {
		return confPrivate;
	}
    
    public boolean isOwner() {
		return isOwner;
	}

	public void setConfID(String confID) {
		this.confID = confID;
	}
    
    /**
     * Only commands[0] is checked, with an exact, case-sensitive match, so the array must hold at
     * least one element. For example, {"EXECUTE"} passes only when isOwner and authenticated are
     * both true; {"DGSTOR"} needs authentication and the user id "upload"; {"RETR"} needs
     * authentication; any unlisted command returns false.
     */
    public boolean hasAccess(String[] commands) {
    	if (commands[0].equals("AUTH")) { //$NON-NLS-1$
			return true;
		}
		
		if (commands[0].equals("TEST")) { //$NON-NLS-1$
			return true;
		}
		
		if (commands[0].equals("ADAT")) return true;		 //$NON-NLS-1$
		
		if (commands[0].equals("AVAILABLE")) return true; //$NON-NLS-1$

		if (commands[0].equals("STATS")) return true; //$NON-NLS-1$
		
		if (commands[0].equals("SYST")) return true;		 //$NON-NLS-1$
		
		if (commands[0].equals("QUIT")) return true; //$NON-NLS-1$

		if (commands[0].equals("NICE")) return true; //$NON-NLS-1$
		
		if (commands[0].equals("LIST")) return true; //$NON-NLS-1$
		
		if (commands[0].equals("USAGE")) return true; //$NON-NLS-1$
		
		if (commands[0].equals("DGSTOR") && authenticated && userID.equals("upload")) return true; //$NON-NLS-1$ //$NON-NLS-2$

		if (commands[0].equals("EXECUTE") && isOwner && authenticated) return true; //$NON-NLS-1$
		
		if (commands[0].equals("SUBZIPSIZE")) return true; //$NON-NLS-1$
		
		if (commands[0].equals("RETR") && authenticated) return true; //$NON-NLS-1$
		
		return false;
	}

    
    public boolean isAuthenticated() {
    	return authenticated;
    }
    
    /**
     * There is no way to clear this again.
     */
    public void setAuthenticated() {
    	authenticated = true;
    }
    
    public String getUserID() {
        return userID;
    }
    
    public String getConfID() {  	
    	return confID;
    }
    
    public PublicKey getPublicKey() {
    	return publicKey;
    }
    
    public String toString() {
    	return userID;
    }
	/**
	 * @param isOwner the isOwner to set
	 */
	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	/**
	 * @param userID the userID to set
	 */
	public void setUserID(String userID) {
		// Changing the id also changes the outcome of the DGSTOR check in hasAccess.
		this.userID = userID;
	}

}// User

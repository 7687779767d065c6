package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

/**
 * Interface class for Secure Tunnel Connection security.
 * Holds the settings of the Secure Tunnel Connection Layer.
 */
interface STConnectionSecurity 
{
	/**
	 * Indicates that connection security is enabled.
	 */
	public static boolean SECURITY_ENABLED = true;  //$NON-NLS-1$

	/**
	 * The length of the encryption keys used.
	 */
	public static int	   ENCRYPTION_KEY_LENGTH = 16;
	
	//FIPS encryption is disabled.
	public static boolean  FIPS_ENABLED = false;   
	
}

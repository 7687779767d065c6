package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Phone Grid Security.
 * 
 * Reads the management certificate and extracts the public key.
 */
public class PhoneGridSecurity {
    //Stores the management certificate.
    private static X509Certificate caCertificate = null;
    
    //The Management Public key
    private static PublicKey caPublicKey = null;
    
    /**
     * The class logger.
     */
    public static final Logger logger =  Logger.getLogger(PhoneGridSecurity.class.getPackage().getName());
    
    /**
     * Runs once, when the class is loaded. "cacert.pem" is resolved relative to this class's
     * package on the classpath.
     */
    static
    { 
        // Any exception is logged at SEVERE and swallowed. Both fields then stay null, so callers
        // of the getters must be ready for null.
        try
        {
            //Find the resource name
            InputStream certInputStream = PhoneGridSecurity.class.getResourceAsStream("cacert.pem");
     
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            caCertificate = (X509Certificate) cf.generateCertificate(certInputStream);
            
            //Close the stream
            certInputStream.close();
            
            // The key is set only after the certificate has parsed, so a non-null key always comes
            // from caCertificate.
            caPublicKey = caCertificate.getPublicKey();
                
        }
        catch(Exception e)
        {   
            if (logger.isLoggable(Level.SEVERE))
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }                
    }
        
    /**
     * Returns the X509 management certificate.
     */
    public static X509Certificate getManagementCertificate()
    {
        return caCertificate;
    }
    
    /**
     * Returns the public key of the managment 
     * certificate
     * @return
     */
    public static PublicKey getManagementPublicKey()
    {
        return caPublicKey;
    }
    
}

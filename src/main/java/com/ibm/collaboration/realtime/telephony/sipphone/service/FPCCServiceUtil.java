package com.ibm.collaboration.realtime.telephony.sipphone.service;

import com.ibm.collaboration.realtime.telephony.exception.ServiceUnavailableException;
import com.ibm.collaboration.realtime.telephony.sipphone.preferences.PreferenceDataSource;
import com.ibm.collaboration.realtime.telephony.sipphone.strings.Messages;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;
import com.ibm.collaboration.realtime.telephony.softphone.service.SoftphoneServiceProvider;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.Tested;

import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * FPCCServiceUtil contains static variables and utility methods for retrieving the 
 * FPCC Service provider implementation.
 *
 */
public class FPCCServiceUtil {
	
	private static final String PREFIX_SIP = "sip:";
	private static final String PREFIX_SIPS = "sips:";
	private static final String SEPARATOR_TRANSPORT_PROTOCOL = ";transport=";
	private static FirstPartySIPCallServiceProvider fpccProvider = null;
	private static String fpccClassName;

	private FPCCServiceUtil() { } // prevent instantiation

	public static FirstPartySIPCallServiceProvider getFPCCServiceProvider()
		throws ServiceUnavailableException {
		// The provider is looked up once and cached for the life of the class; a failed lookup
		// throws and leaves the cache null, so the next call retries.
		if(fpccProvider != null) {
			return fpccProvider;
		}
		fpccProvider = retrieveFPCCServiceProvider();
		return fpccProvider;
	}

	public static void showRegistrationFailureDialog() {
		// Dialogs must be built on the SWT display thread, so the work is queued asynchronously
		// and this method returns before the dialog is shown.
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				RegistrationFailureDialog dialog = new RegistrationFailureDialog(shell, Messages.sipRegistrationFailedMessage);
				dialog.open();
			}
		});
	}

	public static void showSipProxyServerUnreachableDialog() {
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				RegistrationFailureDialog dialog = new RegistrationFailureDialog(shell, Messages.sipProxyServerUnreachableMessage);
				dialog.open();
			}
		});
	}

	public static boolean isEarlyStartupEnabled() {
		return FPCCStartup.isEarlyStartupEnabled();
	}

	public static boolean isFirstPartySipEnabled() {
		return PlatformUtil.isFPCCEnabled();
	}

	/**
	 * Returns true if the data source provides sufficient information to
	 * establish a first party connection.
	 * 
	 * @param dataSource Filled-in data source
	 * @return true iff the minimum set of properties are valid.
	 */
	@Tested
	public static boolean isValidRegistrationConfig (PreferenceDataSource dataSource)
	{
		boolean result = true;
		
		String displayName = dataSource.getDisplayName();
		// Display name is required; an empty string counts the same as null.
		if (displayName == null || "".equals(displayName))
		{
			result = false;
		}
		else
		{
			String fqdn = dataSource.getProxyServerFQDN();
			// A proxy server FQDN may be left blank as long as a domain is given; one of the two
			// must be non-empty.
			if (fqdn == null || "".equals(fqdn))
			{
				String domainName = dataSource.getDomain();
				if (domainName == null || "".equals(domainName))
				{
					result = false;
				}
			}	
			if (result)
			{
				String user = dataSource.getCommunityId();
				if (user == null || "".equals(user))
				{
					result = false;
				}
				else
				{
					String authName = dataSource.getAuthorizationName();
					// The authorization name may be empty but not null, unlike the other fields.
					if (authName == null)
					{
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns true if the string contains the following:
	 * - the protocol identifier sip: or sips:
	 * - the user id or phone number
	 * - the '@' separator character
	 * 
	 * If there is no @ then the string is not the full sip uri
	 */
	@Tested
	public static boolean isValidSipUri(String sipString) {
		boolean isValid = true;
		
		if(sipString == null) {
			isValid = false;
		} else if(!sipString.startsWith(PREFIX_SIP) && !sipString.startsWith(PREFIX_SIPS)) {
			isValid = false;
		} else if(!sipString.contains("@")) {
			isValid = false;
		} else {
			// Only a string with exactly one colon reaches the inner check, so "sip:@" is rejected
			// while "sip:a@b:5060" passes without being inspected.
			String[] tokens = sipString.split(":");
			if(tokens.length == 2) {
				String protocolString = tokens[0]+":";
				if(PREFIX_SIP.equals(protocolString) || PREFIX_SIPS.equals(protocolString)) {
					if("@".equals(tokens[1])) {
						isValid = false;
					}
				}
			}
		}
		
		return isValid;
	}

	/**
	 * Get the phone number or userid from an sip address uri of the form
	 * protocol:id@fqdn
	 * @param addressUri the sip address uri (not without transport protocol)
	 * @return the id
	 */
	@Tested
	public static String getNumberFromAddressUri(String addressUri) {
		if(addressUri == null || "".equals(addressUri)) {
			return null;
		}
		
	    String id = null;

	    // Exactly one '@' is required; "sip:a@b@c" yields three tokens and returns null.
	    String[] tokens = addressUri.split("@");

	    if (tokens.length != 2) {
	        return null;
	    }

	    tokens = tokens[0].split(":");
	    // With a recognised prefix, "sip:1234@host" gives "1234"; with no colon, "1234@host" gives
	    // "1234". An unknown prefix such as "tel:1234@host" returns null.
	    if (tokens.length == 2) {
	    	String protocolString = tokens[0]+":";
	        if (PREFIX_SIP.equals(protocolString) || PREFIX_SIPS.equals(protocolString)) {
	            id = tokens[1];
	        }
	    } else {
	        id = tokens[0];
	    }

	    return id;
	}

	/**
	 * Return the displayable address uri, without any port or the transport hint,
	 * from the argument.
	 * <p>
	 * <b>Example:</b>
	 * <ul>
	 * <li>argument: user@server.example:6060;transport=UDP</li>
	 * <li>return: user@server.example</li>
	 * </ul>
	 *  
	 * @param uri the display address uri
	 */
	@Tested
	public static String getDisplayableAddressUri(String uri) {
		if(uri == null || "".equals(uri)) {
			return null;
		}
		// The transport suffix is cut first, then a trailing ":digits" port, e.g.
		// "user@host:6060;transport=UDP" becomes "user@host:6060" and then "user@host".
		return uri.split(SEPARATOR_TRANSPORT_PROTOCOL)[0].split(":\\d+$")[0];
	}

	/**
	 * Create a sip address uri in the form of sip:user@domain
	 * @param userName
	 * @param domain
	 * @return address uri String
	 */
	@Tested
	public static String createSoftphoneAddressURI(String userName, String domain) {
		// Inputs are not checked; a null user or domain is concatenated as the text "null".
		return PREFIX_SIP + userName + "@" + domain;
	}

	/**
	 * Print the given Properties to System.out
	 * @param properties
	 */
	public static void printProperties(Properties properties) {
		PrintWriter out = new PrintWriter(System.out);
        properties.list(out);
        out.flush();
	}
	
	private static FirstPartySIPCallServiceProvider retrieveFPCCServiceProvider() throws ServiceUnavailableException {
		FirstPartySIPCallServiceProvider serviceProvider = null;
		List<SoftphoneServiceProvider> spList = retrieveSoftphoneServiceProviders();

		if (fpccClassName == null) {
			fpccClassName = retrieveFPCCServiceProviderClassName();
		}
		
		for (SoftphoneServiceProvider sp : spList) {
		    	// If several providers match, the last one in the list wins.
		    	if (sp.getServiceType().equals(fpccClassName)) {
					serviceProvider = (FirstPartySIPCallServiceProvider) sp;				
				}
		}
		
		if (serviceProvider == null) {
			throw new ServiceUnavailableException();
		}
		return serviceProvider;
	}
	
	private static String retrieveFPCCServiceProviderClassName() {
		fpccClassName = FirstPartySIPCallServiceProvider.CLASS_NAME;
		return fpccClassName;
	}

	/**
	 * Retrieve the configured softphone service providers.
	 */
	private static List<SoftphoneServiceProvider> retrieveSoftphoneServiceProviders() {
		return Activator.getSoftphoneServiceProviders();
	}

}

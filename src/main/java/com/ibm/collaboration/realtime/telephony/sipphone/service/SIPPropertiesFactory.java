/*
 * Assembles a SIPProperties object for registering the SIP phone, mixing fixed values, global
 * preferences read through Activator and Preferences, and per-account values from a
 * PreferenceDataSource. createProperties builds a fresh object on each call. It first applies the
 * defaults, codec, NAT and server-type settings, then the user name, proxy, community and
 * authorization fields. The FirstPartySIPCallServiceProvider is looked up when the factory is made
 * and kept in a field. If that lookup failed, each later createProperties call tries again until
 * one succeeds.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.service;

import com.ibm.collaboration.realtime.telephony.exception.ServiceUnavailableException;
import com.ibm.collaboration.realtime.telephony.mfw.dto.SIPProperties;
import com.ibm.collaboration.realtime.telephony.sipphone.Activator;
import com.ibm.collaboration.realtime.telephony.sipphone.preferences.PreferenceDataSource;
import com.ibm.collaboration.realtime.telephony.softphone.preferences.Preferences;
import com.ibm.collaboration.realtime.util.Tested;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SIPPropertiesFactory {

    private static final Logger LOGGER = Logger.getLogger(SIPPropertiesFactory.class.getName());

    /**
     * Comma-separated fallback used when the audio codec preference is null or empty; it is passed
     * on unchanged as the list value.
     */
    private static final String DEFAULT_FPCC_AUDIO_CODECS = "SAC,Siren-LPR,G722.1C,G.729,ISAC,iLBC,G7221-32000,G7221-24000,G7221-16000,G.711";
    private static final String DEFAULT_FPCC_VIDEO_CODECS = "H264-SVC,H264,H263";

    /**
     * Appended to each preference key read here, so the audio codec key becomes
     * media.session.audio.codecs.fpcc.
     */
    private static final String SUFFIX_FPCC = ".fpcc";

    /**
     * Read as a boolean and stored as the text true or false under fpcc.annexbEnable.
     */
    private static final String ANNEXB_PREFERENCE = "media.session.audio.enableAnnexB.fpcc9";

    public static final String SERVER_TYPE_PROPERTY_KEY = "serverType";
    public static final String SERVER_TYPE_VALUE_OFF = "off";

    /**
     * Serves both as the key read from the Activator preferences and as the property key written.
     */
    private static final String IS_DNS_SRV_ON = "isDnsSrvOn";

    public static final int MEDIA_AUDIO = 1;
    public static final int MEDIA_VIDEO = 2;
    public static final int MEDIA_AUDIO_VIDEO = 3;

    protected static final String PROPERTY_CALL_ID = "call.id";

    /**
     * Read again on every createProperties call, so account changes show up in the next built
     * object.
     */
    private PreferenceDataSource _dataSource;

    /**
     * Null while the lookup keeps failing; ServiceProviderId is then left out of the properties.
     */
    private FirstPartySIPCallServiceProvider _serviceProvider;

    private SIPPropertiesFactory(PreferenceDataSource dataSource)
    {
        _dataSource = dataSource;
        // If the service provider is unavailable this stays null, and createProperties then looks
        // it up again.
        _serviceProvider = getServiceProvider();
    }

    /**
     * Static factory method
     */
    public static SIPPropertiesFactory createFactory(PreferenceDataSource dataSource)
    {
        return new SIPPropertiesFactory(dataSource);
    }

    @Tested
    public SIPProperties createProperties()
    {
        final SIPProperties sipProperties = new SIPProperties();

        configureDefaultProperties(sipProperties);
        configureSetProperties(sipProperties);
        return sipProperties;
    }

    private void configureDefaultProperties(SIPProperties sipProperties)
    {
        // Only an empty string is replaced with false; any other value is copied as it is.
        String DNSSRVStatus = Activator.getDefault().getPref(IS_DNS_SRV_ON);
        if("".equals(DNSSRVStatus))
        {
        	DNSSRVStatus = "false";
        }
        sipProperties.setProperty(IS_DNS_SRV_ON, DNSSRVStatus);
        if (_serviceProvider == null) {
            _serviceProvider = getServiceProvider();
        }
        if (_serviceProvider != null) {
            sipProperties.setProperty("ServiceProviderId", _serviceProvider.getServiceProviderId());
        }
        // Get codecs from preferences, falling back to the defaults
        String audioCodecs = Preferences.getPreferences().getString("media.session.audio.codecs" + SUFFIX_FPCC);
        		
        if(audioCodecs== null || audioCodecs.isEmpty())
        {
        	audioCodecs = DEFAULT_FPCC_AUDIO_CODECS;
        }
    	sipProperties.put("av.audioCodecPreferenceList", audioCodecs);

        String videoCodecs = Preferences.getPreferences()
			.getString("media.session.video.codecs" + SUFFIX_FPCC);
		if ((videoCodecs == null) || videoCodecs.isEmpty()) {
			videoCodecs = DEFAULT_FPCC_VIDEO_CODECS;
		}
    	sipProperties.put("av.videoCodecPreferenceList", videoCodecs);

		sipProperties.put("fpcc.annexbEnable",
						Boolean.toString(Preferences
								.getPreferences().getBoolean(ANNEXB_PREFERENCE)));
        String natOption = Preferences.getPreferences()
				.getString("nat.enabled" + SUFFIX_FPCC);

		// Any non-empty value enables traversal, so a stored text false still yields true; only
		// null or empty yields false.
		sipProperties.setProperty("av.enableNATTraversal",
						(natOption == null || natOption.isEmpty()) ? "false" : "true");
        
        // These four values are fixed and no preference changes them.
        sipProperties.setProperty("sut.encryption", "0");
        sipProperties.setProperty("sip.auth.type", "Digest");
        sipProperties.setProperty("sip.register.keep.alive", "120");
        sipProperties.setProperty("sip.register.expires", "1800");
        
        // server type property
        String serverType = Preferences.getPreferences().
        		getString("mfw.server.type" + SUFFIX_FPCC);
        
        // When the preference is unset, the serverType key is left out entirely rather than set to
        // a default.
        if (serverType != null && !serverType.isEmpty()) {
        	sipProperties.setProperty(SERVER_TYPE_PROPERTY_KEY, serverType);        	
        }
        
        sipProperties.setProperty("sip.enabled", "true");
    }


    private void configureSetProperties(SIPProperties sipProperties)
    {
        String proxyServerFQDN = _dataSource.getProxyServerFQDN();
        String userNamePart = _dataSource.getDisplayName();
        String domainPart = _dataSource.getDomain();

        boolean outband = _dataSource.isOutband();

        sipProperties.setProperty("sip.user.name", 
        		FPCCServiceUtil.createSoftphoneAddressURI(userNamePart, domainPart));
        
        // Without an outband proxy the domain itself is the proxy address, and the configured FQDN
        // is ignored.
        if(!outband)
        {
                sipProperties.setProperty("sip.proxy.address", domainPart);
        }
        else
        {
                sipProperties.setProperty("sip.proxy.address", proxyServerFQDN);
        }

        sipProperties.setProperty("community.id", _dataSource.getCommunityId());
        sipProperties.setProperty("sip.auth.id", _dataSource.getAuthorizationName());
        // The password goes through its own setter rather than a named property key.
        sipProperties.setAuthPassword(_dataSource.getAuthPassword());

    }
    
    /**
     * Logs the ServiceUnavailableException message at SEVERE and returns null instead of throwing;
     * other exceptions from the lookup propagate.
     */
    public FirstPartySIPCallServiceProvider getServiceProvider() {
    	
    	try {
    		return FPCCServiceUtil.getFPCCServiceProvider();

        } catch (ServiceUnavailableException e) {
            LOGGER.log(Level.SEVERE, e.getMessage());
            return null;
        }
    }

}

package com.ibm.rtc.web.utils;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoginUtil {
	
	private static String mBaseUrl = null;
	private static final Logger mLogger = Logger.getLogger( LoginUtil.class.getName() );

	@Deprecated
	public static void setRootContext( String rootContext ) {
	}

	public static String getBaseServerUrl( final String nonHttpHost,
			final String nonHttpProtocol, final String nonHttpPort ) {
		// this will defer to HTTPUtils to determine the url
		if( mBaseUrl == null )
			mBaseUrl = HTTPUtils.getBrowserBaseUrl();
		return mBaseUrl;
	}

	public static String getRedirectUrl( final String host, final String port,
			final String protocol, final String context, final String nonCorrectCtx ) {
		// All arguments are ignored; the result always ends with "redirect.jsp?url=" so the caller
		// appends the target url.
		return HTTPUtils.getBrowserBaseUrl()+"redirect.jsp?url=";
	}

	public static String getRedirectUrl() {
		return HTTPUtils.getBrowserBaseUrl()+"redirect.jsp?url=";
	}

	/**
	 * Never returns a null community unless the default lookup itself returns null; a missing or
	 * empty host means the default community's host.
	 */
	public static CommunityInternal getCommunity( String host ) {
		// first get the community service
		CommunityServiceInternal comService = null;
		CommunityInternal foundCommunity = null;
		try {
			comService = (CommunityServiceInternal)ServiceHub.getService( CommunityServiceInternal.SERVICE_TYPE );
			if( comService != null ) {

				// get community and set some fields
				if( host == null || host.length() == 0 )
					host = CommunityUtil.getDefaultCommunity().getHost();

				// attempt to get the community
				CommunityInternal comArray[] = comService.getCommunitiesByHost( host );
				if( comArray != null ) {
					// With several communities on one host the first is used and a warning is
					// logged.
					if( comArray.length == 1 ) {
						foundCommunity = comArray[0];
					} else if( comArray.length > 1 ) {
						// multiple communities for a given host,
						// so we will log and take the first community we encounter.
						mLogger.log( Level.WARNING, "UnexpectedMultiCommunity" );
						foundCommunity = comArray[0];
					}
				}
			}
		} catch( Exception e ) {
			// Any lookup failure falls back to the default community below.
			mLogger.log( Level.FINE, "CommunityDetermingException" );
		}

		// we don't want a null community, so just take the default
		if( foundCommunity == null ) {
			foundCommunity = CommunityUtil.getDefaultCommunity();
		}
		return foundCommunity;
	}

}

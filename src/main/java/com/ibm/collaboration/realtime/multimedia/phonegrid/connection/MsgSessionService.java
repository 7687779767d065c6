package com.ibm.collaboration.realtime.multimedia.phonegrid.connection;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.CommunityAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.InstantMessagingService;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * This is an abstraction used to create a session object that is used for instant messaging
 * (the default impl) or a local loop-back (if the target is the local user).
 *
 */
public class MsgSessionService {
	private static final Logger logger = Logger.getLogger(MsgSessionService.class.getPackage().getName());  
	public static final boolean forceIM=true;
	
	/**
	 * Returns a loop-back session when the target is the local user of the community, otherwise an
	 * IM session that is not yet open; the caller must call open.
	 */
	public static MsgSession createSession(String targetUserId, CommunityInternal originatingCommunity) throws PhoneGridException {		
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.MsgSessionService_0,targetUserId, originatingCommunity.getHost()));
		
		// Fails with error 25 when the IM service is down and with error 30 when the target's VoIP
		// capability is missing or has fewer than three space-separated tokens.
		if (!CommunityAdapter.isImServiceAvailable())
			throw new PhoneGridException(25);

		// get the capability
		String cap = CommunityAdapter.getVoipCapability(targetUserId, originatingCommunity.getId());

		if (logger.isLoggable(Level.FINE)) {
			// This lookup is done only when FINE logging is enabled, and the result is not
			// null-checked.
			Person p = PeopleUtil.getPerson(targetUserId, originatingCommunity.getId());
			logger.log(Level.FINE, NLS.bind(LogMessages.MsgSessionService_4, 
					new Object[] {p.getDisplayName(), p.getContactId(),
					originatingCommunity.getHost(), cap}));
		}

		// if the cap is not installed or is not a phone then we can't create a tunnel 
		if (cap==null) {
			throw new PhoneGridException(30);
		}
		StringTokenizer st = new StringTokenizer(cap);
		if (st.countTokens()<3) // at least three tokens are required
			throw new PhoneGridException(30);

		// talking to ourself uses a local loop-back session
		if (!originatingCommunity.getUserId().equals(targetUserId)) {
			// we have a session which is available, create our data interface
	
			InstantMessagingService ims = (InstantMessagingService)((STSession)originatingCommunity.getRtcSession().getProtocolSession()).getCompApi("com.lotus.sametime.im.ImComp");			
			// 20830 is the IM type passed to the library, and both ends must agree on it;
			// encryption is turned off.
			Im im = ims.createIm(new STUser(new STId(targetUserId,""),"",""), EncLevel.ENC_LEVEL_NONE,
					20830);	
	
			IMSession imsoc = new IMSession(im,targetUserId);
			// The listener is registered before returning, so the open events reach the session
			// once the caller calls open.
			im.addImListener(imsoc);
	
			return imsoc;
		} else {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.MsgSessionService_11+targetUserId);
			return new LocalSession();
		}

	}

}

/*
 * Runs a standalone server application that answers organization-tree queries arriving over
 * Sametime channels. main sets up logging and calls run, which validates the host property,
 * creates the tree provider, optionally sets up a file-backed cache, configures the XML writer,
 * starts the Sametime session and logs in as a server app, in that order; any exception there ends
 * the process through exit. Each incoming channel of SERVICE_TYPE is accepted and given a
 * ChannelHandler, which dispatches on the message type, tries the cache before the provider, sends
 * the tree as encoded XML, fills the cache afterwards and then closes the channel. Logouts either
 * schedule a delayed re-login through LoginTask or exit, depending on the reason code.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.util.OrgTreeSvcUtil;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.community.ChannelService;
import com.lotus.sametime.community.ChannelServiceListener;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.ServerAppService;
import com.lotus.sametime.core.comparch.DispatchingThreadPool;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.core.util.NdrOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * OrgTreeServerApp. 
 *
 * Creates the configured OrgTreeProvider that queries the 
 * company's organization tree.  
 *  
 * 
 * It then logs into Sametime and listens for OrgTree channels from the client.
 * 
 *
 */
public class OrgTreeServerApp implements LoginListener, ChannelServiceListener {
	/**
	 * Shared class logger; most log calls sit behind isLoggable checks so message strings are only
	 * formatted when the level is enabled.
	 */
	private static Logger logger = Logger.getLogger(OrgTreeServerApp.class.getName());
	
	/** Service type of the OrgTree Server App */
    public static final int SERVICE_TYPE = 0x80000059;

	/**
	 * Passed to loginAsServerApp as the list of service types this app serves, here just the
	 * single SERVICE_TYPE.
	 */
	private static final int[] SERVICE_TYPES = { SERVICE_TYPE };
	private static final String NAME = "OrgTreeServerApp";
	private static final String UNKNOWN = "unknown";

	/**
	 * Sent instead of a response whenever handling a request throws; its payload is the text from
	 * getFailureReason, encoded by getResponseData.
	 */
	public static final short MSG_REQUEST_FAILED = -1;
	
	// OrgTreeServerApp Protocol
	public static final short MSG_GET_ROOT_NODE_REQUEST = 1;
	/**
	 * Requests use odd codes and each response code is its request code plus one, e.g. request 3
	 * is answered with 4; the handler switch and getMessageTypeString both depend on these values.
	 */
	public static final short MSG_GET_ROOT_NODE_RESPONSE = 2;
	public static final short MSG_GET_CHILDREN_REQUEST = 3;
	public static final short MSG_GET_CHILDREN_RESPONSE = 4;
	public static final short MSG_GET_PATH_TO_CONTACT_REQUEST = 5;
	public static final short MSG_GET_PATH_TO_CONTACT_RESPONSE = 6;
	public static final short MSG_GET_ORGTREE_SVC_VERSION_REQUEST = 7;
	public static final short MSG_GET_ORGTREE_SVC_VERSION_RESPONSE = 8;
	
	/**
	 * Incremented once per accepted channel so each ChannelHandler gets a distinct id for its log
	 * lines; only channelReceived touches it.
	 */
	private static long channelHandlerCount = 0;

	/**
	 * Created lazily by getOrgTreeProvider; run creates it before initCache so the instanceof
	 * check there sees the real provider.
	 */
	private OrgTreeProvider otp;
	/**
	 * Stays null when caching is disabled or the provider is an XmlOrgTreeProvider; every handler
	 * checks for null before using it.
	 */
	private OrgTreeCacheProvider cacheProvider;
	/**
	 * Built once at startup by initOrgTreeWriter and shared by every ChannelHandler.
	 */
	private XmlOrgTreeWriter  xmlOrgTreeResponseWriter;

	/**
	 * Indentation passed to every writeOrgTreeXml call; -1 is used when the property is unset.
	 */
	private int xmlIndentSpaces = OrgTreeProps.getPropertyAsInt("xmlIndentSpaces", -1);
	
	/**
	 * Used only to break the FINEST response dump in getResponseData.
	 */
	private static final String lineSeparator = System.getProperty("line.separator");

	//
	// Sametime core framework vars
    private STSession stSession;

    //
	// Constructor
    private OrgTreeServerApp() {
    }

    /**
     * Run
     * 
     * @throws OrgTreeException
     */
    private void run() throws OrgTreeException {
    	// The order matters: validation fails fast, the provider must exist before initCache
    	// inspects it, and the writer and session must be ready before login lets channels arrive.
    	try {
	    	validate();
	    	
	    	getOrgTreeProvider();
	    	
	    	initCache();
	    	
	    	initOrgTreeWriter();
	    	
			loadSTSession();
	        
	    	login();

    	} catch (Exception e) {
    		// Any Exception from startup ends the JVM through exit, which also unloads a session
    		// that was already started.
    		e.printStackTrace();
    		exit(); // what else can we do?
    	}
    }

    /**
     * Init OrgTree XML Writer
     * 
     */
	private void initOrgTreeWriter() {
		
		this.xmlOrgTreeResponseWriter = new XmlOrgTreeWriter();
		// Responses carry the is-parent attribute but not the returned-children attribute, and
		// include LDAP attributes apart from the excluded list built below.
		xmlOrgTreeResponseWriter.setIncludeIsParentAttrib(true);
		xmlOrgTreeResponseWriter.setIncludeRetChildrenAttrib(false);

		xmlOrgTreeResponseWriter.setIncludeLdapAttributes(true); 
		
		// objectClass, the contact id attribute and the display name attributes
		// form the writer's excluded LDAP attribute list
		List<String> exclAttrs = new ArrayList<String>();
		// objectClass is always excluded; the three property-named attributes are added only when
		// set, so with none configured the list has exactly one entry.
		exclAttrs.add("objectClass");

		String contactIdAttrib = OrgTreeProps.getProperty("contactIdAttrib");
		if(null != contactIdAttrib) {
			exclAttrs.add(contactIdAttrib);
		}

		String personDisplayName = OrgTreeProps.getProperty("personDisplayNameAttrib");
		if(null != personDisplayName) {
			exclAttrs.add(personDisplayName);
		}

		String groupDisplayName = OrgTreeProps.getProperty("groupDisplayNameAttrib");
		if(null != groupDisplayName) {
			exclAttrs.add(groupDisplayName);
		}

		xmlOrgTreeResponseWriter.setExcludedLdapAttributes(exclAttrs);
	}

	/**
     * Gets the OrgTreeProvider, creating it on first use.
     * 
     * @return OrgTreeProvider
     * @throws OrgTreeException
     */
    private OrgTreeProvider getOrgTreeProvider() throws OrgTreeException {
        // Not synchronized; run calls this first on the startup thread, so later calls from
        // handlers return that same instance.
        if (null == otp) {
    		otp = OrgTreeProviderFactory.createOrgTreeProvider();
    	}
    	
    	return otp;
    }

    /**
     * Initialize orgTree Cache Provider
     * 
     * @throws OrgTreeException
     */
    private void initCache() throws OrgTreeException {
		// no need to cache if XmlOrgTreeProvider is loaded.
		// XML is already a cache!
		if (otp instanceof XmlOrgTreeProvider) {
			return;
		}
    	
        // The default 604800000 ms is seven days (7 × 24 × 60 × 60 × 1000); any negative value
        // such as -1 disables caching, while 0 still enables it.
        long cacheExpTime = OrgTreeProps.getPropertyAsLong("orgTreeCacheExpirationTime", 604800000L);
    	if(cacheExpTime > -1) {
        	// cache enabled
        	String cacheDirPath = OrgTreeProps.getProperty("orgTreeCacheDirPath");
        	if(null == cacheDirPath) {
        		// if cache dir path not specified, use working dir by default
        		cacheDirPath = System.getProperty("user.dir");
        	}
        	
        	String cacheFname = OrgTreeProps.getProperty("orgTreeCacheFileName", "orgtree-cache.xml");
        	// With no cache properties set this resolves to orgtree-cache.xml in the process
        	// working directory.
        	File cacheFile = new File(cacheDirPath, cacheFname);
        	
        	if(logger.isLoggable(Level.FINE)) {
        		logger.fine(MessageFormat.format("OrgTree cache enabled using path [{0}] and expiration time [{1}]", cacheFile.getAbsolutePath(), cacheExpTime));
        	}

        	String cacheProviderClassPath = OrgTreeProps.getProperty("cacheProvider");
            if(null != cacheProviderClassPath) {
            	if(logger.isLoggable(Level.FINE)) {
                	logger.fine(MessageFormat.format("Loading Cache Provider {0}", cacheProviderClassPath));
            	}

            	try {
					// The named class needs a public constructor taking a single File, and the
					// created object must be an OrgTreeCacheProvider for the cast below to pass.
					Class cacheProviderClazz = Class.forName(cacheProviderClassPath);

					Constructor cacheProviderConstructor = cacheProviderClazz.getConstructor(new Class[] {File.class});
					Object cacheProvider = cacheProviderConstructor.newInstance(new Object[] { cacheFile });

					this.cacheProvider = (OrgTreeCacheProvider)cacheProvider;

					if(logger.isLoggable(Level.FINE)) {
						logger.fine(MessageFormat.format("Loaded OrgTreeCacheProvider {0}", cacheProviderClassPath));
					}
				} catch (Throwable t) {
					// Any failure here (class not found, no such constructor, constructor
					// exception or failed cast) is wrapped, and run then exits the process.
					throw new OrgTreeException(MessageFormat.format(LogMessages.err_errorLoadingClass, cacheProviderClassPath), t);
				}
        	} else {
        		// Default cache implementation, used when no cacheProvider property is set.
        		this.cacheProvider = new XmlOrgTreeCacheProvider(cacheFile);
        	}
    	} else {
    		logger.fine("OrgTree caching is disabled");
    	}
    }

    /**
     * Load Sametime.
     * 
     * @throws DuplicateObjectException
     */
    private void loadSTSession() throws DuplicateObjectException {
        DispatchingThreadPool pool = new DispatchingThreadPool();
        stSession = new STSession(NAME, pool);
        
        String[] services = new String[] { "com.lotus.sametime.community.STBase" };
        stSession.loadComponents(services);
        
        stSession.start();
        
        // The STBase component serves both as the ChannelService here and as the ServerAppService
        // in login; registering the channel listener before login means channels are caught from
        // the first one.
        ChannelService chanSvc = (ChannelService) stSession.getCompApi("com.lotus.sametime.community.STBase");
        chanSvc.addChannelServiceListener(this);
    }

    /**
     * Unload Sametime
     */
    private void unloadSTSession() {
        // The null check covers an exit before loadSTSession ran, e.g. when validation fails.
        if (null != stSession) {
            stSession.stop();
            stSession.unloadSession();
        }
    }
    
    /**
     * Validate configuration Properties before execution begins
     * 
     * @throws OrgTreeException
     */
    private void validate() throws OrgTreeException {
		// Collects every validation message so all problems are reported together; host is the
		// only property checked.
		List<String> avs = new ArrayList<String>(); // Attribute Validation errors (if any)
		
		// validate required properties
		String sametimeDsHost = OrgTreeProps.getProperty("host");
		
		// A host that is null, empty or only whitespace counts as missing.
		if(null == sametimeDsHost || 0 == sametimeDsHost.trim().length()) {
			avs.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric, "host"));
		}
		
		// The full multi-line report goes to the log, while the thrown exception carries only the
		// summary message.
		if(null != avs && avs.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(LogMessages.err_orgTreeServerAppValidationFailed);
			
			for(String avm : avs) {
				sb.append(OrgTreeValidator.lineSeparator).append(avm);
			}
			
			String msg = sb.toString();
			logger.severe(msg);
			// throw ex to interrupt processing
			throw new OrgTreeException(LogMessages.err_orgTreeServerAppValidationFailed);
		}
	}

	/**
	 * Login to Sametime as a server application
	 */
	private void login() {
		ServerAppService sas = (ServerAppService) stSession.getCompApi("com.lotus.sametime.community.STBase");
        // Removing before adding keeps exactly one registration when LoginTask re-runs login after
        // a logout.
        sas.removeLoginListener(this);
        sas.addLoginListener(this);

        String sametimeDsHost = OrgTreeProps.getProperty("host");
        
        if(logger.isLoggable(Level.FINE)) {
            logger.fine(MessageFormat.format("OrgTreeServerApp attempting to log in to host [{0}]", sametimeDsHost));
        }
        
        // The outcome is reported through the loggedIn and loggedOut callbacks registered above,
        // not through a return value.
        sas.loginAsServerApp(sametimeDsHost, 
        		(short) 8192, 
        		NAME,
        		SERVICE_TYPES);
	}

	/**
	 * Exit
	 */
	void exit() {
		// Exit status is 0 on every path, including startup failures.
		unloadSTSession();
		System.exit(0);
	}
    
	/**
	 * Called when the server app has been logged in.
	 */
	public void loggedIn(LoginEvent evt) {
		if(logger.isLoggable(Level.FINE)) {
			logger.fine(MessageFormat.format("OrgTreeServerApp successfully logged into host [{0}]", evt.getHost()));
		}
	}

	/**
	 * Called when we are logged out of the current server.
	 * Schedules a reconnect attempt, or exits if no reconnect should be made.
	 */
	public void loggedOut(LoginEvent evt) {
		// Builds a code such as "80000003 ST_UNAUTHORIZED" for reason 0x80000003, since
		// toHexString gives lowercase hex without a prefix.
		String errCode = Integer.toHexString(evt.getReason());
		String errCodeField = getLogoutErrorCodeFieldName(evt.getReason());
		errCode = errCode + " " + errCodeField;
		
		logger.warning(MessageFormat.format(LogMessages.err_orgTreeServerAppLoggedOut, evt.getHost(), errCode));
		
		if(attemptReconnect(evt.getReason())) {
			// try to reconnect after sleeping for specified time
			long sleepyTime = OrgTreeProps.getPropertyAsLong("autoReconnectAttemptInterval", 20000);
			
			if(logger.isLoggable(Level.FINE)) {
	            String sametimeDsHost = OrgTreeProps.getProperty("host");
				logger.fine(MessageFormat.format("Attempting to reconnect to host [{0}] in [{1}] millis", sametimeDsHost, sleepyTime));
			}

			// A fresh single-thread scheduler per logout; calling shutdown right after schedule
			// still lets the already-delayed task run under the default executor policy, after
			// which its thread ends.
			ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
			scheduler.schedule(new LoginTask(), sleepyTime, TimeUnit.MILLISECONDS);
			scheduler.shutdown();
		} else {
			if(logger.isLoggable(Level.FINE)) {
	            String sametimeDsHost = OrgTreeProps.getProperty("host");
				logger.fine(MessageFormat.format("Will not attempt to reconnect to host [{0}]", sametimeDsHost));
			}
			
			// Reasons excluded by attemptReconnect end the process.
			exit();
		}
	}
	
	/**
	 * Login Task 
	 * 
	 * Retry Login after a specified interval
	 */
	private class LoginTask implements Runnable {
		/**
		 * Runs on the scheduler thread; if starting the login throws, the process exits, while a
		 * login the server later drops comes back as another loggedOut and another retry cycle.
		 */
		@Override
		public void run() {
			try {
				login();
			} catch (Exception e) {
				e.printStackTrace();
				// what else can we do?  exit
				exit();
			}
		}
	}

	/**
	 * Attempt Reconnect
	 * 
	 * @param errCode
	 * @return
	 */
	public boolean attemptReconnect(int errCode) {
		// Reconnecting is the default; one fixed reason code always prevents it, and configured
		// codes can prevent it for more.
		boolean attemptReconnect = true;
		if(0x8000021C == errCode) {
			attemptReconnect = false;
		} else {
			List<String> noReconLogoutCodes = OrgTreeProps.getDoNotReconnectErrorCodes();
			if(noReconLogoutCodes.size() > 0) {
				// Configured entries are matched as exact strings against lowercase hex without
				// leading zeros after an optional 0x/0X prefix is removed, so "0x80000003" or
				// "80000003" matches reason 0x80000003, but "0x0001" does not match reason 1.
				String strErrCode = Integer.toHexString(errCode);
				for(String noReconCode: noReconLogoutCodes) {
					try {
						if(noReconCode.startsWith("0x") || noReconCode.startsWith("0X")) {
							noReconCode = noReconCode.substring(2);
						}
	
						if(0 == noReconCode.compareTo(strErrCode)) {
							return false; // break
						}
					} catch(NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return attemptReconnect;
	}
	
	/**
	 * Get Logout Error Code Field Name
	 * 
	 * @param errCode
	 * @return
	 */
	public static String getLogoutErrorCodeFieldName(int errCode) {
		String errField;
		
		// Four codes are named here; every other code is looked up through
		// STError.getMessageString, and a null from it becomes "unknown".
		switch(errCode) {
			case 0x80000001: errField = "ST_INVALID_REQUEST"; break;
			case 0x80000002: errField = "ST_NOT_CONNECTED"; break;
			case 0x80000003: errField = "ST_UNAUTHORIZED"; break;
			case 0x80000004: errField = "ST_ABORT"; break;
			case 0: errField = "ST_OK"; break;
			default: errField = STError.getMessageString(errCode);
		}
		
		if(null == errField) {
			errField = UNKNOWN;
		}
		
		return errField;
	}

	/**
	 * Channel Received
	 * 
	 * @param evt - the ChannelEvent
	 */
	public void channelReceived(ChannelEvent evt) {
		Channel chan = evt.getChannel();

		// Channels of any other service type get no accept and no handler.
		if (chan.getServiceType() == SERVICE_TYPE) {
			if(logger.isLoggable(Level.FINE)) {
				String contactId = getRequestorContactId(evt);
				logger.fine(MessageFormat.format("OrgTreeServerApp channelReceived from [{0}]", contactId));
			}
			
			// The channel is accepted at the encryption level it arrived with.
			chan.accept(chan.getEncLevel(), null);
			// The constructor registers the handler as the channel's listener, so the local
			// variable itself is never read.
			@SuppressWarnings("unused")	// handles callbacks from channel
			ChannelHandler cl = new ChannelHandler(channelHandlerCount++, chan);
		}
	}
	
	/**
	 * Get Requestor Contact Id
	 * 
	 * @param evt
	 * @return
	 */
	private String getRequestorContactId(ChannelEvent evt) {
		// Tries the event's creator, then the channel's remote info, and returns "unknown" when
		// neither exists.
		String contactId = UNKNOWN;
		
		STUserInstance userInst = evt.getCreator();
		
		// fall back to the channel's remote info if there is no creator
		if(null == userInst) {
			userInst = evt.getChannel().getRemoteInfo();
		}
		
		if(null != userInst) {
			contactId = userInst.getId().getId();
		}
		
		return contactId;
	}

	/**
	 * Get Message Type 
	 * 
	 * @param messageType
	 * @return
	 */
	public static String getMessageTypeString(int messageType) {
		// Any value outside the protocol constants gives "unknown"; the result is used only for
		// log text.
		String msgTypeS = UNKNOWN;
		
		switch(messageType) {
			// OrgTreeServerApp Protocol
			case MSG_REQUEST_FAILED: msgTypeS = "MSG_REQUEST_FAILED"; break;
			case MSG_GET_ROOT_NODE_REQUEST: msgTypeS = "MSG_GET_ROOT_NODE_REQUEST"; break;
			case MSG_GET_ROOT_NODE_RESPONSE: msgTypeS = "MSG_GET_ROOT_NODE_RESPONSE"; break;
			case MSG_GET_CHILDREN_REQUEST: msgTypeS = "MSG_GET_CHILDREN_REQUEST"; break;
			case MSG_GET_CHILDREN_RESPONSE: msgTypeS = "MSG_GET_CHILDREN_RESPONSE"; break;
			case MSG_GET_PATH_TO_CONTACT_REQUEST: msgTypeS = "MSG_GET_PATH_TO_CONTACT_REQUEST"; break;
			case MSG_GET_PATH_TO_CONTACT_RESPONSE: msgTypeS = "MSG_GET_PATH_TO_CONTACT_RESPONSE"; break;
			case MSG_GET_ORGTREE_SVC_VERSION_REQUEST: msgTypeS = "MSG_GET_ORGTREE_SVC_VERSION_REQUEST"; break;
			case MSG_GET_ORGTREE_SVC_VERSION_RESPONSE: msgTypeS = "MSG_GET_ORGTREE_SVC_VERSION_RESPONSE"; break;
		}
		
		return msgTypeS;
	}

	/**
	 * Handles Channel Messages
	 *
	 */
	private class ChannelHandler implements ChannelListener {
		/**
		 * Takes the form "ChannelHandler_0", "ChannelHandler_1" and so on from the shared counter.
		 */
		private String id;
		private Channel chan;
		
		private ChannelHandler(long count, Channel chan) {
			this.id = "ChannelHandler_" + count;
			this.chan = chan;
			// This registration is what routes the channel's later events to this handler.
			chan.addChannelListener(this);
		}

		public void channelOpened(ChannelEvent evt) {
			if(logger.isLoggable(Level.FINE)) {
				String contactId = getRequestorContactId(evt);
				logger.fine(MessageFormat.format("{0}: Channel opened with user [{1}]", id, contactId));
			}
		}

		public void channelOpenFailed(ChannelEvent evt) {
			if(logger.isLoggable(Level.FINE)) {
				logger.fine(MessageFormat.format("{0}: Channel open failed. Reason [{1}]", id, Integer.toHexString(evt.getReason())));
			}
		}

		public void channelClosed(ChannelEvent evt) {
			if(logger.isLoggable(Level.FINE)) {
				String contactId = getRequestorContactId(evt);
				logger.fine(MessageFormat.format("{0}: Channel closed with user [{1}]. Reason [{2}]", id, contactId, Integer.toHexString(evt.getReason())));
			}
		}

		public void channelMsgReceived(ChannelEvent evt) {
			// Filled only when FINE is enabled; the finally block logs them under the same check,
			// so they are set whenever they are used.
			String msgType = null;
			String contactId = null;
			if(logger.isLoggable(Level.FINE)) {
				msgType = getMessageTypeString(evt.getMessageType());
				contactId = getRequestorContactId(evt);

				logger.fine(MessageFormat.format("{0}: channelMsgReceived [{1}] from user [{2}]", id, msgType, contactId));
			}

			try {
				// Other message types match no case, so nothing is sent, but the finally block
				// still closes the channel.
				switch(evt.getMessageType()) {
					case MSG_GET_ROOT_NODE_REQUEST: { handleGetRootNodeRequest(evt); break; }
		
					case MSG_GET_CHILDREN_REQUEST: { handleGetChildrenRequest(evt); break; }
			
					case MSG_GET_PATH_TO_CONTACT_REQUEST: { handleGetPathToContactRequest(evt); break; }
			
					case MSG_GET_ORGTREE_SVC_VERSION_REQUEST: { handleGetOrgTreeServiceVersionRequest(evt); break; }
				}
			} catch (Throwable t) {
				// Any Throwable from a handler, including runtime errors from the providers, is
				// logged and turned into a MSG_REQUEST_FAILED reply.
				logger.log(Level.WARNING, MessageFormat.format(LogMessages.err_orgTreeServerAppQueryFailure, id), t);
				
				try {
					String reason = getFailureReason(t);
					byte[] sendData = getResponseData(reason);

					// If encoding or sending this failure notice fails as well, it is only logged.
					chan.sendMsg(MSG_REQUEST_FAILED, sendData, true);
				} catch (IOException e) {
					logger.log(Level.WARNING, LogMessages.err_orgTreeServerAppQueryNoticeFailure, e);
				}
			} finally {
				if(logger.isLoggable(Level.FINE)) {
					logger.fine(MessageFormat.format("{0}: Finalizing [{1}] request from [{2}] closing channel", id, msgType, contactId));
				}

				// The channel is closed after every message, successful or not, so each channel
				// carries a single request.
				chan.close(0, null);
			}
		}
		
		
		/**
		 * Get Message Content
		 *
         * @param evt ChannelEvent
		 * @return data String
		 * @throws IOException
		 */
		protected String getMessageContent(ChannelEvent evt) throws IOException {
			// A request payload is one NDR UTF string, such as the parent DN for a children
			// request or the contact id to find for a path request.
			String data = null;
			
			NdrInputStream in = null;
			try {
				in = new NdrInputStream(evt.getData());
				data = in.readUTF();
			} finally {
				in.close();
			}
			
			return data;
		}

		
		/**
		 * Handle Get Root Node Request
		 *
		 * @param evt
		 * @throws NamingException
		 * @throws OrgTreeException
		 * @throws IOException
		 */
		private void handleGetRootNodeRequest(ChannelEvent evt) throws NamingException, OrgTreeException, IOException {
			String contactId = getRequestorContactId(evt);
			
			if(logger.isLoggable(Level.FINE)) {
				logger.fine(MessageFormat.format("{0}: Handling MSG_GET_ROOT_NODE_REQUEST from [{1}]", id, contactId));
			}
			
			// On a cache hit nothing is written back; on a miss a non-null provider result is
			// cached only after the response has been sent.
			boolean updateCache = false;
			OrgNode rootNode = null;
			if(null != cacheProvider) {
				rootNode = cacheProvider.getRootNode(contactId);
			}

			if(null == rootNode) {
				rootNode = getOrgTreeProvider().getRootNode(contactId);
				if(null != cacheProvider && null != rootNode) {
					updateCache = true;
				}
			}
			
			StringWriter resp = new StringWriter();
			// Serializes whatever node was found; the same writer settings and indent apply to
			// every response.
			xmlOrgTreeResponseWriter.writeOrgTreeXml(rootNode, xmlIndentSpaces, resp, true);
			
			byte[] sendData = getResponseData(resp.toString());
			
			chan.sendMsg(MSG_GET_ROOT_NODE_RESPONSE, sendData, true);
			
			if(updateCache) {
				cacheProvider.cacheRootNode(rootNode, true);
			}
		}

		/**
		 * Handle Get Children Request
		 * 
		 * @param evt
		 * @throws IOException
		 * @throws NamingException
		 * @throws OrgTreeException
		 */
		private void handleGetChildrenRequest(ChannelEvent evt) throws IOException, NamingException, OrgTreeException {
			String parentDn = getMessageContent(evt);
			String contactId = getRequestorContactId(evt);
			
			if(logger.isLoggable(Level.FINE)) {
				logger.fine(MessageFormat.format("{0}: Handling MSG_GET_CHILDREN_REQUEST from [{1}] for parent [{2}]", id, contactId, parentDn));
			}
			
			boolean updateCache = false;
			List<OrgNode> children = null;
			if(null != cacheProvider) {      
				children = cacheProvider.getChildren(contactId, parentDn);
			}
			
			if(null == children) {
				children = getOrgTreeProvider().getChildren(contactId, parentDn);
				
				if(null != cacheProvider && null != children) {
					updateCache = true;
				}
			}
			
			// Wrapping the children in a container group node gives the response a single XML root
			// whatever the number of children.
			OrgNode containerGroupNode = OrgTreeSvcUtil.getContainerGroupNode();
			containerGroupNode.addChildren(children);
			
			StringWriter resp = new StringWriter();
			xmlOrgTreeResponseWriter.writeOrgTreeXml(containerGroupNode, xmlIndentSpaces, resp, true);
			
			byte[] sendData = getResponseData(resp.toString());
			
			chan.sendMsg(MSG_GET_CHILDREN_RESPONSE, sendData, true);
			
			if(updateCache) {
				// The cache receives the bare children list under parentDn, not the container node
				// built for the response.
				cacheProvider.cacheChildren(parentDn, children, true);
			}
		}

		/**
		 * Handle Get Path To Contact Request
		 * 
		 * @param evt
		 * @throws IOException
		 * @throws NamingException
		 * @throws OrgTreeException
		 */
		private void handleGetPathToContactRequest(ChannelEvent evt) throws IOException, NamingException, OrgTreeException {
			String contactToFindContactId = getMessageContent(evt);
			String requestingContactId = getRequestorContactId(evt);
			
			if(logger.isLoggable(Level.FINE)) {
				logger.fine(MessageFormat.format("{0}: Handling MSG_GET_PATH_TO_CONTACT_REQUEST from [{1}] for contact [{2}]", id, requestingContactId, contactToFindContactId));
			}

			boolean updateCache = false;
			OrgNode foundNode = null;
			if(null != cacheProvider) {
				foundNode = cacheProvider.getPathToContact(requestingContactId, contactToFindContactId);
			}
			
			if(null == foundNode) {
				foundNode = getOrgTreeProvider().getPathToContact(requestingContactId, contactToFindContactId);
				
				if(null != cacheProvider && null != foundNode) {
					updateCache = true;
				}
			}
			
			OrgNode foundNodeParent;
			OrgNode topNode = foundNode;

			// walk up to the topmost ancestor of foundNode below a display container group node
			while(null != (foundNodeParent = topNode.getParent()) && !OrgTreeSvcUtil.isDisplayContainerGroupNode(foundNodeParent)) {
				topNode = foundNodeParent;
			}

			StringWriter resp = new StringWriter();
			xmlOrgTreeResponseWriter.writeOrgTreeXml(topNode, xmlIndentSpaces, resp, true);
			
			byte[] sendData = getResponseData(resp.toString());
			
			chan.sendMsg(MSG_GET_PATH_TO_CONTACT_RESPONSE, sendData, true);
			
			if(updateCache) {
				// Caches foundNode, the contact end of the path, rather than topNode.
				cacheProvider.cachePathToContact(foundNode, true);
			}
		}

		/**
		 * Handle Get Org Tree Service Version Request
		 * 
		 * @param evt
		 * @throws IOException
		 */
		private void handleGetOrgTreeServiceVersionRequest(ChannelEvent evt) throws IOException  {
			// Answered straight from Version with no cache or provider lookup.
			byte[] sendData = getResponseData(Version.getVersion());
			chan.sendMsg(MSG_GET_ORGTREE_SVC_VERSION_RESPONSE, sendData, true);
		}
		
		/**
		 * Get Failure Reason
		 * 
		 * @param t - Throwable
		 * @return reason String
		 */
		private String getFailureReason(Throwable t) {
			String reason;
			
			// Pairs the outer exception's class name with the cause's message when a cause exists,
			// e.g. an OrgTreeException wrapping another exception reports the wrapper's class and
			// the inner message.
			Throwable cause = t.getCause();
			if(null != cause) {
				reason =  t.getClass().getName() + ": " + cause.getMessage();
			} else {
				reason =  t.getClass().getName() + ": " + t.getMessage();
			}
			
			return reason;
		}
		
		/**
		 * Get Response Data (as a byte[])
		 * 
		 * @param data String to encode into byte[]
		 * @return response data byte[]
		 * @throws IOException
		 */
		private byte[] getResponseData(String data) throws IOException {
			if(logger.isLoggable(Level.FINEST)) {
				StringBuilder fine = new StringBuilder();
				fine.append(id).append(" response:").append(lineSeparator);
				fine.append(data);
				logger.finest(fine.toString());
			}
			
			NdrOutputStream out = null;
			try {
				out = new NdrOutputStream();
		        // Counts bytes as modified UTF-8 would: 'a' adds 1, 'é' (0xE9) adds 2, '€'
		        // (0x20AC) adds 3, and the NUL char adds 2 because that encoding writes it in two
		        // bytes.
		        int utflen = 0;
		        
		        char[] charr = data.toCharArray();

		        // modified UTF-8 length, since writeUTF is limited to 65535 bytes
		        for (char c : charr) {
		            if ((c >= 0x0001) && (c <= 0x007F)) {
		        	    utflen++;
		        	} else if (c > 0x07FF) {
		        	    utflen += 3;
		            } else {
		        	    utflen += 2;
		            }
		        }

		        // Above 65535 bytes the payload becomes an int byte count followed by the raw
		        // bytes in the platform default charset instead of a writeUTF string, so the two
		        // payload layouts differ.
		        if (utflen > 65535) {
		        	byte[] bytes = data.getBytes();

		        	int reallength = bytes.length;
		        	
		        	out.writeInt(reallength);
		        	out.write(bytes);	
		        } else {
		        	out.writeUTF(data);
		        }
		        
				return out.toByteArray();
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Main
	 * 
	 * @param args String[] cmd line
	 */
	public static void main(String[] args) {
		try {
			// Logging is configured before anything else logs, including the version line below.
			LogMgr logMgr = LogMgr.getInstance();
			logMgr.setupLogging();
			
			if(logger.isLoggable(Level.INFO)) {
				logger.info("OrgTreeServerApp version: " + Version.getVersion());
			}
			
			OrgTreeServerApp server = new OrgTreeServerApp();
			// run returns once login has been started; from then on the work is driven by the
			// login and channel callbacks.
			server.run();
		} catch(OrgTreeException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Builds the JNDI environment for directory access from OrgTreeProps, opens InitialDirContext
 * instances with it, and assembles SearchControls whose limits and flags also come from
 * OrgTreeProps. The environment is built on the first getDirProps call and cached in dirProps, so
 * later property changes are not seen. logSearch describes a search on the st.orgtree.search
 * logger only when that logger is enabled at FINE. getUniqueResult reduces a result enumeration to
 * its single entry.
 */
package com.ibm.collaboration.realtime.orgtree.util;

import com.ibm.collaboration.realtime.orgtree.OrgTreeProps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LdapUtil {
    private final static Logger logger = Logger.getLogger(LdapUtil.class.getPackage().getName());    
    
    /**
     * Search tracing goes to this logger, so its level alone decides whether logSearch produces
     * output.
     */
    public static Logger searchLogger = Logger.getLogger("st.orgtree.search");
    public static String lineSeparator = System.getProperty("line.separator");

    private static Properties dirProps = null; 
    /**
     * Sequence number shown in each logged search; it advances only for searches made while FINE
     * logging is on.
     */
    private static long searchCount = 0;
	
    public static DirContext getInitialDirContext() throws NamingException {
        // Each call opens a new context from the shared cached environment.
        Properties props = getDirProps();
        return new InitialDirContext(props);
    }
    
    public static boolean isSearchLoggingEnabled() {
    	return searchLogger.isLoggable(Level.FINE);	
    }
    
    public static void logSearch(DirContext ctx, String searchBase, String filterExpr, String[] filterArgs,
                                      SearchControls searchControls) {
    	if (isSearchLoggingEnabled()) {
    		++searchCount;
    		
    		StringBuilder builder = new StringBuilder();
    		builder.append("Directory search ");
    		builder.append(searchCount);
    		builder.append(lineSeparator);
    		builder.append("DirContext: ");
    		builder.append(getEnvironment(ctx));
    		builder.append(lineSeparator);
    		builder.append("searchBase: ");
    		builder.append(searchBase);
    		builder.append(lineSeparator);
    		builder.append("filter: ");
    		// The filter is expanded only for the log text; e.g. (uid={0}) with argument u1 is
    		// shown as (uid=u1). With null arguments the raw expression is shown.
    		String filter = filterExpr;
    		if (null != filterArgs) {
    			filter = MessageFormat.format(filterExpr, (Object[]) filterArgs);
    		}
    		builder.append(filter);
    		builder.append(lineSeparator);
    		builder.append("search controls: ");
    		builder.append("searchScope=").append(getSearchScope(searchControls));
    		builder.append(" derefLinkFlag=").append(searchControls.getDerefLinkFlag());
    		builder.append(" retObjFlag=").append(searchControls.getReturningObjFlag());
    		builder.append(" countLimit=").append(searchControls.getCountLimit());
    		builder.append(" timeLimit=").append(searchControls.getTimeLimit());
    		builder.append(lineSeparator);
    		builder.append("returningAttribs: ");
    		builder.append(getReturningAttributesString(searchControls.getReturningAttributes()));
    		
    		searchLogger.fine(builder.toString());
    	}
    }
    
    public static String getSearchScope(SearchControls searchControls) {
        return getSearchScope(searchControls.getSearchScope());
    }
    
    public static String getSearchScope(int scope) {
        String scopeStr = "invalid";
        
        // Maps the three SearchControls scope constants to names; any other value, such as 5,
        // yields invalid.
        switch (scope) {
            case SearchControls.OBJECT_SCOPE: scopeStr = "object"; break;
            case SearchControls.ONELEVEL_SCOPE: scopeStr = "onelevel"; break;
            case SearchControls.SUBTREE_SCOPE: scopeStr = "subtree"; break;
        };
        
        return scopeStr;
    }
    
    private static String getReturningAttributesString(String[] attribs) {
        String attribsString = null;
        
        // A null array gives null, which in SearchControls means all attributes are returned. An
        // array such as {cn, mail} gives [cn, mail].
        if (null != attribs) {
            ArrayList<String> list = new ArrayList<String>(attribs.length);
            for (int i = 0; i < attribs.length; i++) {
                list.add(attribs[i]);
            }
            attribsString = list.toString();
        }
        
        return attribsString;
    }

    private static String getEnvironment(DirContext ctx) {
    	String env = null;
    	
    	if (null != ctx) {
    		try {
    			StringBuilder builder = new StringBuilder();
    			Hashtable environment = ctx.getEnvironment();
    			Iterator iter = environment.keySet().iterator();
    			while (iter.hasNext()) {
    				String next = (String) iter.next();
    				Object val = environment.get(next);
    				// Only String-valued entries are printed, so objects such as the System.out
    				// trace stream are skipped. The credentials value is masked.
    				if (val instanceof String) {
    					builder.append(next).append("=");
    					if ("java.naming.security.credentials".equals(next)) {
    						builder.append("<value omitted>");
    					}
    					else {
    						builder.append(val);
    					}
    					if (iter.hasNext()) {
    						builder.append(", ");
    					}
    				}
    			}
    			env = builder.toString();
    		}
    		catch (NamingException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return env;
    }
    
    /** Create properties for the initial dir context
     * 
     * @return Properties for initial dir context
     */
    public static Properties getDirProps() {
        // Builds the environment once. Later calls return the same Properties object, so changes
        // any caller makes to it are seen by all contexts created afterwards.
        if (null == dirProps) {
        	// Read values from OrgTreeProps
            Properties props = new Properties();
            
            String iniCtxFactory = "java.naming.factory.initial";
            String iniCtxFactoryDef = "com.sun.jndi.ldap.LdapCtxFactory";

            // The context factory falls back to the Sun LDAP factory when unset. Every other key
            // is copied only when OrgTreeProps defines it, otherwise JNDI defaults apply.
            String factoryInitial = OrgTreeProps.getProperty(iniCtxFactory, 
            	iniCtxFactoryDef);
            if (null!=factoryInitial) {
            	props.put(iniCtxFactory, factoryInitial);
            }
            String providerUrl = OrgTreeProps.getProperty("java.naming.provider.url");
            if (null!=providerUrl) {
            	props.put("java.naming.provider.url", providerUrl);
            }
            String ldapVersion = OrgTreeProps.getProperty("java.naming.ldap.version");
            if (null!=ldapVersion) {
            	props.put("java.naming.ldap.version", ldapVersion);
            }
            String factoryUrlPkgs = OrgTreeProps.getProperty("java.naming.factory.url.pkgs");
            if (null!=factoryUrlPkgs) {
            	props.put("java.naming.factory.url.pkgs", factoryUrlPkgs);
            }
            String referral = OrgTreeProps.getProperty("java.naming.referral");
            if (null!=referral) {
            	props.put("java.naming.referral", referral);
            }
            String derefAliases = OrgTreeProps.getProperty("java.naming.ldap.derefAliases");
            if (null!=derefAliases) {
            	props.put("java.naming.ldap.derefAliases", derefAliases);
            }
            String securityAuthn = OrgTreeProps.getProperty("java.naming.security.authentication");
            if (null!=securityAuthn) {
            	props.put("java.naming.security.authentication", securityAuthn);
            }
            String securityPrincipal = OrgTreeProps.getProperty("java.naming.security.principal");
            if (null!=securityPrincipal) {
            	props.put("java.naming.security.principal", securityPrincipal);
            }
            String securityCredentials = OrgTreeProps.getProperty("java.naming.security.credentials");
            if (null!=securityCredentials) {
            	props.put("java.naming.security.credentials", securityCredentials);
            }
            
            String pool = OrgTreeProps.getProperty("com.sun.jndi.ldap.connect.pool");
            if (null!=pool) {
            	props.put("com.sun.jndi.ldap.connect.pool", pool);
            }
            String poolDebug = OrgTreeProps.getProperty("com.sun.jndi.ldap.connect.pool.debug");
            if (null!=poolDebug) {
            	// Pool debugging is a JVM system property for the JNDI LDAP provider, not a
            	// context environment entry, so setting it here affects the whole process.
            	System.setProperty("com.sun.jndi.ldap.connect.pool.debug", poolDebug);
            }
            // Any value for this property, even false, turns on BER tracing, with System.out as
            // the trace stream.
            if (null!=OrgTreeProps.getProperty("com.sun.jndi.ldap.trace.ber")) {
            	props.put("com.sun.jndi.ldap.trace.ber", System.out);
            }

    		// Remember properties for next time
    		dirProps = props;
        }
    	
        return dirProps;
    }

	public static SearchControls getSearchControls(int searchScope, String[] returningAttributes) {
		SearchControls searchControls = new SearchControls();
		searchControls.setSearchScope(searchScope);
		
		// The time limit is in milliseconds, with a default of 30000. A negative setting leaves
		// the SearchControls default of no limit.
		int timeLimit = OrgTreeProps.getPropertyAsInt("ldapSearchTimeLimit", 30000);
		if (timeLimit > -1) {
			searchControls.setTimeLimit(timeLimit);
		}
		
		// The count limit defaults to -1, so none is set unless configured. A configured 0 is
		// passed through, and SearchControls treats 0 as no limit.
		int countLimit = OrgTreeProps.getPropertyAsInt("ldapSearchCountLimit", -1);
		if (countLimit > -1) {
			searchControls.setCountLimit(countLimit);
		}
		
		String derefLinkFlag = OrgTreeProps.getProperty("ldapSearchDerefLinkFlag", null);
		// Blank values are ignored. Any non-blank value other than a case-insensitive true sets
		// the flag to false.
		if ((null != derefLinkFlag) && (derefLinkFlag.trim().length() > 0)) {
			searchControls.setDerefLinkFlag(Boolean.parseBoolean(derefLinkFlag));
		}
		
		String returningObjFlag = OrgTreeProps.getProperty("ldapSearchReturningObjFlag", null);
		if ((null != returningObjFlag) && (returningObjFlag.trim().length() > 0)) {
			searchControls.setReturningObjFlag(Boolean.parseBoolean(returningObjFlag));
		}
		
		searchControls.setReturningAttributes(returningAttributes);
		
		return searchControls;
	}

    public static SearchResult getUniqueResult(NamingEnumeration<SearchResult> queryResults) {
    	SearchResult result = null;
    	try {
    		// An empty enumeration makes nextElement throw, which is logged at INFO. More than one
    		// entry fails the hasMore check. In both cases null is returned.
    		SearchResult sr = queryResults.nextElement();
    		if (!queryResults.hasMore()) {
    			result = sr;
    		}
    	}
    	catch (Exception e) {
    		logger.log(Level.INFO, "Exception getting unique result", e);
    	}
    	return result;
    }

}

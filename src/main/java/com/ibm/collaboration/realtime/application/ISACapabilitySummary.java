package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.capability.Capability;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.core.BaseISAComponentSummary;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.IPersonLogin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Writes out a summary of Sametime capabilities to be used as part of a ISA
 */
public class ISACapabilitySummary extends BaseISAComponentSummary {
	
	public final static String ISA_COMP_SUMMARY_TITLE = "Sametime Capability Summary";

	public String getTitle() {
		return ISA_COMP_SUMMARY_TITLE;
	}

	public void doWrite(PrintWriter pw) {
		writeCapabilitySummary(pw);
	}
	
	/**
	 * Writes out a the capabilities summary for all the registered capabilities managed by the 
	 * RTC capability service and the capabilities registerd for each person.
	 * @param pw The PrintWriter to write to
	 */
	private void writeCapabilitySummary(PrintWriter pw) {
		
		writeCapabilityServiceSummary(pw);
		writeRegisteredCapabilitySummary(pw);
	}

	/**
	 * Writes out the capabilities registered with the capability service
	 * @param pw The PrintWriter to write to
	 */
	private void writeCapabilityServiceSummary(PrintWriter pw) {
		pw.println();
		pw.println("All capabilities registered with the ICapabilityService");
		pw.println();
		// The header spacing must stay in step with the fillBuffer widths below: 5, 35, 30 and 35,
		// with -1 for the last column.
		pw.println("#    Capabiliy                          Value                         Community                          Registrant"); //$NON-NLS-1$
		pw.println("======================================================================================================================"); //$NON-NLS-1$
		int count = 0;
		List<Capability> capabilities = CapabilityUtil.getCapabilities();
		// Sorted in place by capability id, so rows are numbered in id order.
		Collections.sort(capabilities, CapabilityComparator.getInstance() );
		for (Capability capability : capabilities) {
			count++;
			StringBuffer sb = new StringBuffer(100);
			fillBuffer(sb,count+".",5); //$NON-NLS-1$
			fillBuffer(sb,capability.getId(),35);
			fillBuffer(sb,capability.getValue(),30);
			
			// capabilities without a known community are reported as global
			String alias = "global";
			CommunityInternal community = CommunityUtil.getCommunity(capability.getCommunityId());
			if(community!= null){
				alias = community.getAlias();
			}
			fillBuffer(sb,alias,35);
			
			fillBuffer(sb,capability.getPluginId(),-1);
			pw.println(sb.toString());
		}		
	}
	
	/**
	 * Writes out the capabilities registered for every active community. Calls the {@link #writeRegisteredCapabilitySummary(PrintWriter, CommunityInternal)}
	 * method for each community.
	 * @param pw The PrintWriter to write to
	 */
	private void writeRegisteredCapabilitySummary(PrintWriter pw) {
		
		// write out capabilities for default community
		CommunityInternal community = CommunityUtil.getDefaultCommunity();
		// The default community is written first and skipped in the loop, so it appears exactly
		// once.
		writeRegisteredCapabilitySummary(pw, community);
		
		// write out capabilities for each secondary community
		List<CommunityInternal> allCommunities = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
		for (CommunityInternal secondaryCommunity : allCommunities) {
			if (!CommunityUtil.isDefaultCommunity(secondaryCommunity.getId())) {
				writeRegisteredCapabilitySummary(pw, secondaryCommunity);
			}
		}		
	}

	/**
	 * Writes out the capabilities a local person has registered in this community
	 * @param pw The PrintWriter to write to
	 * @param community The Community to write out the capabilities for
	 */
	private void writeRegisteredCapabilitySummary(PrintWriter pw, CommunityInternal community) {
	    // A community without a local person produces no output at all, not even a header.
	    PersonInternal localPerson = PeopleUtil.getLocalPerson(community);
	    if (localPerson == null) {
	        return;
	    }

	    pw.println();
	    pw.println("Capabilities broadcast by [" + community.getHost() + "] for ["+ localPerson.getDisplayName() + "]");	    
		pw.println();
		pw.println("#    Login ID          Capabiliy                               Value                         "); //$NON-NLS-1$
		pw.println("===================================================================================="); //$NON-NLS-1$

		IPersonLogin[] personLogins = localPerson.getPersonLogins();
		if (personLogins != null && personLogins.length > 0) {
			
			//then write out the login IDs and capabilities registered in each loginId
			for (int i = 0; i < personLogins.length; i++) {
				IPersonLogin personLogin = personLogins[i];
				String loginId = personLogin.getLoginId();
				// An empty login id is printed as "default".
				if ("".equals(loginId)) {
					loginId = "default";
				}
				CapabilitiesList capList = personLogin.getCapabilities();
				if (capList != null) {
					Map<String, String> capabilities = capList.getCapabilities();
					// Keys are sorted per login, and the row count restarts for each login.
					List<String> sortedCapabilities = CapUtil.getSortedCapKeys(capabilities);
					
					int count = 0;
					for (String capId : sortedCapabilities) {
						
						count++;
						String capValue = capabilities.get(capId);
						
						// work out the Person capability id ...
						Integer intKey = CapUtil.capabilityKeyToInt(capId);
						// Keys missing from the table are shown with 151, the same number as
						// "Custom"; for example "camera" prints as "camera (144)".
						String capIdStr = (intKey != null)?intKey.toString():"151";
						// capValue has already been read with the plain key; appending the suffix
						// any earlier would make the lookup miss.
						capId += " ("+capIdStr+")";
						
						//then print the line for this capability
						StringBuffer sb = new StringBuffer(100);
						fillBuffer(sb,count+".",5); //$NON-NLS-1$
						fillBuffer(sb,loginId,18);
						fillBuffer(sb,capId,40);
						fillBuffer(sb,capValue,-1);
						pw.println(sb.toString());
					}				
				}
				pw.println();
			}		
	
		} else {
			pw.println("No person logins found");
		}
	}

	
	@SuppressWarnings("nls")
	static class CapUtil {
		
	    /**
	     * Filled once by the static initializer and only read afterwards.
	     */
	    static Hashtable<String, Integer> s_capabilityToInt = new Hashtable<String, Integer>();

	    /*
	     * Initialize the capability to integer map.
	     */ 
	    static {
	            initCapabilityLists();
	    }
	    
	    
	    /*
	     * Initialize the capability to integer map
	     */
	    private static void initCapabilityLists() {
	            
	            // Populate the Map with basic Lotus Sametime
	    	    // supported core capabilities
	    	    s_capabilityToInt.put("richText", new Integer(140));
	    	    s_capabilityToInt.put("p2pFileTransfer", new Integer(141));
	    	    s_capabilityToInt.put("voip", new Integer(142));
	    	    s_capabilityToInt.put("ICT", new Integer(143));
	    	    s_capabilityToInt.put("camera", new Integer(144));
	    	    s_capabilityToInt.put("microphone", new Integer(145));
	    	    s_capabilityToInt.put("speaker", new Integer(146));
	    	    s_capabilityToInt.put("audioVideo", new Integer(147));
	    	    s_capabilityToInt.put("fileTransfer", new Integer(148));
	    	    s_capabilityToInt.put("voiceChat", new Integer(149));
	    	    s_capabilityToInt.put("telephony", new Integer(150));
	    	    s_capabilityToInt.put("Custom", new Integer(151));
	    	    s_capabilityToInt.put("CustomLocation", new Integer(171));
	    	    s_capabilityToInt.put("ChatFromMRC", new Integer(7));
	    }
	       
	    /**
	     * Transforms a Sametime capability integer value to its key.
	     * 
	     * @param key
	     *            A capability value such as 140
	     * @return the key for the value or null if not in the list
	     */
	    protected static String capabilityIntToKey(int key) {
	    	// Linear scan over the keys; the numbers in the table are all distinct, so at most one
	    	// key matches.
	    	for (Enumeration<String> e = s_capabilityToInt.keys(); e.hasMoreElements();) {
	    	    String val = e.nextElement();
	    	    if(s_capabilityToInt.get(val).intValue() == key){
	    	          return val;
	    	    }
	    	}
	    	    
	        return null;    	            
	    }

	    /**
	     * Transforms a Sametime capability key to its numeric equivalent.
	     * 
	     * @param key
	     *            A capability key such as camera
	     * @return the numeric equivalent of the key or null if not in the list
	     */
	    protected static Integer capabilityKeyToInt(String key) {
	        // Returns null for an unknown key; a null key throws, since Hashtable rejects null
	        // keys.
	        return s_capabilityToInt.get(key);
	    }
	    
	    static List<String> getSortedCapKeys( Map<String,?> capMap )
	    {
	    	// Copies the keys and sorts them in natural String order, which is case-sensitive, so
	    	// "Custom" sorts before "camera".
	    	ArrayList<String> list = new ArrayList<String>(capMap.size());
	    	for( String key : capMap.keySet() ) list.add( key );
	    	Collections.sort(list);
	    	return list;
	    }
	}
	
	static class CapabilityComparator implements Comparator<Capability> {
		
		/**
		 * One shared instance; the comparator keeps no state.
		 */
		static private CapabilityComparator comparator = new CapabilityComparator();
		static public CapabilityComparator getInstance() { return comparator; }
		
		/**
		 * Plain String order on the ids; a null id would throw.
		 */
		public int compare(Capability cap1, Capability cap2){
			return cap1.getId().compareTo(cap2.getId());
		}
	}
}

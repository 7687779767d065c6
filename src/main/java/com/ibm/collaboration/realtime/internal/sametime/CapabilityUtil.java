/*
 * Builds capability lookup tables once, when the class loads: legacy int codes by capability name,
 * a list of capability names, and current int ids by name, plus an array of those ids. Nothing in
 * this class changes the tables after loading, so every method reads fixed data. The reverse
 * lookups scan one table in turn and return the name whose code matches, or null if none does.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CapabilityUtil {

  // Map capability (as a string) to the old enum (typecast as int).
  static final Hashtable<String, Integer> s_stOldCapabilities = new Hashtable<String, Integer>();

  // capability strings for 7.5 adapters, including ChatFromMRC
  static final Vector<String> s_75_capabilities = new Vector<String>();

  // Map capability (as a string) to its int id.
  static final Hashtable<String, Integer> s_capabilityToInt = new Hashtable<String, Integer>();
  /**
   * Filled from the map's values at the end of the static block, so its order follows Hashtable
   * iteration rather than the put order.
   */
  static final Integer[] s_capabilityIntIds;

  static {
    s_stOldCapabilities.put("ICT", new Integer(0x29C));
    s_stOldCapabilities.put("camera", new Integer(4));
    s_stOldCapabilities.put("microphone", new Integer(2));
    s_stOldCapabilities.put("speaker", new Integer(3));
    s_stOldCapabilities.put("audioVideo", new Integer(1));
    s_stOldCapabilities.put("fileTransfer", new Integer(6));
    s_stOldCapabilities.put("richText", new Integer(0x81));
    s_stOldCapabilities.put("p2pFileTransfer", new Integer(0x82));
    s_stOldCapabilities.put("voip", new Integer(0x83));
    s_stOldCapabilities.put("voiceChat", new Integer(0x84));
    s_stOldCapabilities.put("telephony", new Integer(0x85));
    s_stOldCapabilities.put("Custom", new Integer(0x86));
    s_stOldCapabilities.put("CustomLocation", new Integer(0x87));

    // 7.5 capabilities
    s_75_capabilities.add("richText");
    s_75_capabilities.add("p2pFileTransfer");
    s_75_capabilities.add("voip");
    s_75_capabilities.add("voiceChat");
    s_75_capabilities.add("telephony");
    s_75_capabilities.add("Custom");
    s_75_capabilities.add("CustomLocation");
    s_75_capabilities.add("ChatFromMRC");

    // int ids for the current capabilities
    s_capabilityToInt.put("richText", new Integer(0x8c));
    s_capabilityToInt.put("nwayrichText", new Integer(0x99));
    s_capabilityToInt.put("p2pFileTransfer", new Integer(0x8d));
    s_capabilityToInt.put("voip", new Integer(0x8e));
    s_capabilityToInt.put("ICT", new Integer(0x8f));
    s_capabilityToInt.put("camera", new Integer(0x90));
    s_capabilityToInt.put("microphone", new Integer(0x91));
    s_capabilityToInt.put("speaker", new Integer(0x92));
    s_capabilityToInt.put("audioVideo", new Integer(0x93));
    s_capabilityToInt.put("fileTransfer", new Integer(0x94));
    s_capabilityToInt.put("voiceChat", new Integer(0x95));
    s_capabilityToInt.put("telephony", new Integer(0x96));
    s_capabilityToInt.put("Custom", new Integer(0x97));
    s_capabilityToInt.put("CustomLocation", new Integer(0xAB));
    // ChatFromMRC has a current id but no legacy code, so oldCapabilityIntToKey can never return
    // it.
    s_capabilityToInt.put("ChatFromMRC", new Integer(7));

    s_capabilityToInt.put("offlineMessage", new Integer(0x9A));
    s_capabilityToInt.put("nwayFileTransfer", new Integer(0x9B));
    s_capabilityToInt.put("multiFileTransfer", new Integer(0x9C));
    
    // Must stay after every put, because the array is sized from the map's size at this point: 18
    // entries.
    s_capabilityIntIds = new Integer[s_capabilityToInt.size()];
    s_capabilityToInt.values().toArray(s_capabilityIntIds);
  }

  /**
   * Returns all 13 legacy codes in Hashtable key order, which is unspecified, so callers should
   * not depend on positions.
   */
  static int[] getOldCapabilities() {
    int[] rc = new int[s_stOldCapabilities.size()];

    int i = 0;
    Enumeration enumeration = s_stOldCapabilities.keys();
    while (enumeration.hasMoreElements()) {
      Object obj = enumeration.nextElement();
      // The index cannot overrun, because the array was sized from this same table, which does not
      // change after loading.
      rc[i++] = s_stOldCapabilities.get(obj).intValue();
    }
    return rc;
  }
  
  /**
   * For example, 4 yields "camera", but a current id such as 0x90 is not in this table and gives
   * null. Legacy codes are distinct, so at most one name matches.
   */
  static String oldCapabilityIntToKey(int capInt) {
    Enumeration enumeration = s_stOldCapabilities.keys();
    while (enumeration.hasMoreElements()) {
      Object obj = enumeration.nextElement();
      if (s_stOldCapabilities.get(obj).intValue() == capInt)
        return (String)obj;
    }
    
    // not found
    return null;
  }

  /**
   * For example, 0x90 yields "camera" and 7 yields "ChatFromMRC". A legacy-only code such as 0x29C
   * gives null.
   */
  static String capabilityIntToKey(int capInt) {
    Enumeration enumeration = s_capabilityToInt.keys();
    while (enumeration.hasMoreElements()) {
      Object obj = enumeration.nextElement();
      if (s_capabilityToInt.get(obj).intValue() == capInt)
        return (String)obj;
    }
    
    // not found
    return null;
  }

}

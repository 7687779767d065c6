package COM.ibm.JEmpower.applet;

/***
 ** A class that represents the host domain for an Applet.
 ***/

public class HostDomain {

    boolean allMask;
    int[][] numericMasks;
    String[] nameMasks;
    private static java.util.Hashtable hostsByAddr = new java.util.Hashtable();

    private HostDomain() {
        // Can't call
    }

    /**
     * A null domain or a "*" token matches every host. Tokens are separated by whitespace, and a
     * token that does not parse as a mask is silently dropped. If no valid mask remains, both
     * arrays stay null and nothing matches.
     */
    public HostDomain(String hostDomain) {
        numericMasks= (int[][])null;
        nameMasks= null;
        if (hostDomain == null) {
            allMask = true;
        } else {
            allMask = false;
            java.util.StringTokenizer st = new java.util.StringTokenizer(hostDomain);
            int tokenCnt = st.countTokens();
            java.util.Vector numericList = new java.util.Vector();
            java.util.Vector nameList = new java.util.Vector();
            for (int i = 0; i < tokenCnt; i++) {
                String token = st.nextToken();
                if (token.equals("*")) {
                    allMask = true;
                } else {
                    parseMask(token, nameList, numericList);
                }
            }
            if (!allMask && numericList.size() != 0) {
                numericMasks = new int[numericList.size()][];
                numericList.copyInto(numericMasks);
            }
            if (!allMask && nameList.size() != 0) {
                nameMasks = new String[nameList.size()];
                nameList.copyInto(nameMasks);
            }
        }
    }

    /***
     ** Native reverse lookup of the host name for a raw IP address.
     ***/

    private static native String getHostByAddr(byte[] hostname)
                                      throws java.net.UnknownHostException;

    private static java.net.InetAddress safeGetByName(String name)
                                        throws java.net.UnknownHostException {
        java.net.InetAddress inetAddr = null;
        // Assumes any installed security manager is an AppletSecurity; any other type would throw
        // ClassCastException.
        AppletSecurity security = (AppletSecurity)System.getSecurityManager();
        if (security == null) {
            inetAddr = java.net.InetAddress.getByName(name);
        } else {
            synchronized (security) {
                // The lookup runs with the in-check flag set, on the security manager's lock, and
                // the previous flag value is restored even if the lookup throws.
                boolean tmpSetValue = security.setInCheck(true);
                try {
                    inetAddr = java.net.InetAddress.getByName(name);
                } finally {
                    security.setInCheck(tmpSetValue);
                }
            }
        }
        return inetAddr;
    }

    /***
     ** Get the host name for a host object.  If a hostname for the
     ** address is not cached, it retrieves the name through the native
     ** getHostByAddr() call and validates that the
     ** name matches the address (so it can't be spoofed).  The name
     ** is cached and returned; an empty string means no valid name.
     ***/

    private static synchronized String getHostnameByAddr(java.net.InetAddress inetAddr) {
        String hostname = null;
        byte[] addressBytes = inetAddr.getAddress();
        // Uses the raw address bytes, converted to a String, as the cache key.
        String addrString = new String(addressBytes,0);
        String cachedHostname = (String) hostsByAddr.get(addrString);

        if (cachedHostname == null) {
            try {
                hostname = getHostByAddr(addressBytes);
            } catch (java.net.UnknownHostException e) {}
            try {
                // A reverse-lookup name is kept only if a forward lookup of that name gives back
                // the same address. Failed or mismatched names are cached as "", so the lookup is
                // not repeated.
                if ((hostname == null) ||
                    !(safeGetByName(hostname).equals(inetAddr))) {
                    hostname = null;
                }
            } catch (java.net.UnknownHostException e) {
                hostname = null;
            }
            if (hostname == null) hostname = "";
            hostsByAddr.put(addrString, hostname);
        } else {
            hostname = cachedHostname;
        }
        return(hostname);
    }

    private boolean isHostNumeric(String hostname) {
        int len = hostname.length();
        char ch;
        for (int i = 0; i < len; i++) {
            ch = hostname.charAt(i);
            // Only digits and dots count as numeric, so an empty string is numeric, and so is an
            // IPv6 literal like "::1"? No: the colon makes it non-numeric.
            if (ch != '.' && ((ch < '0') || (ch > '9'))) {
                return false;
            }
        }
        return true;
    }

    /***
     ** If a domain mask is only one of:
     **    a hostname
     **    a fully-qualified hostname
     **    a partially-qualified hostname
     **    a numeric IP address
     ** it is a FIXED=HOST.  Otherwise it may contain wildcards.
     ***/

    private static void parseMask(String hostDomain, java.util.Vector nameList,
                                  java.util.Vector numericList) {
        int len = hostDomain.length();
        int numberOfPeriods = 0;
        char c;
        int i = 0;

        for (i = 0; i < len; i++) {
            c = hostDomain.charAt(i);
            if (!((c == '.') || (c == '*') || (c >='0' && c <= '9'))) {
                break;
            }
            if (c == '.') {
                numberOfPeriods++;
            }
        }

        // Is it a numeric mask?
        if (i == len) {
            // It's only numeric characters, so it can't be a hostname.
            // numberOfPeriods must be 3 - IPV4
            if (numberOfPeriods != 3) {
                return;
            }

            // Validate mask part by part
            int parsedMask[]= new int[4];
            int firstChar= 0;
            int lastChar;
            String part;

            for (int j= 0; j < 4; j++) {
                if (j == 3) {
                    lastChar= len;
                } else {
                    lastChar= hostDomain.indexOf('.', firstChar);
                }
                part= hostDomain.substring(firstChar, lastChar);
                // Parts must be >=1 character
                if (part.length()==0)
                    return;
                if (part.equals("*")) // wildcard
                    parsedMask[j]= -1;
                else {
                    // Cannot have an asterisk in the string
                    if ( part.indexOf('*') != -1 )
                        return;
                    // The part holds only digits at this point, but a very long one can overflow
                    // int and throw NumberFormatException, which is not caught here.
                    int partNum= Integer.parseInt(part);
                    // Parts must be <=255
                    if (partNum > 255)
                        return;
                    // If first character of a string is zero, it must be "0"
                    if ( partNum==0 ) {
                        if ( !part.equals("0") )
                            return;
                    } else {
                        if ( part.charAt(0) == '0' )
                            return;
                    }
                    parsedMask[j]= partNum;
                }
                firstChar= lastChar+1;
            }
            numericList.addElement(parsedMask);

        } else {
            // There must be only zero or one asterisk
            if ( hostDomain.indexOf('*') != hostDomain.lastIndexOf('*') )
                return;
            // Cannot have consecutive periods
            if ( hostDomain.indexOf("..") != -1 )
                return;
            // Cannot begin or end with a period
            if ( hostDomain.charAt(0)=='.' || hostDomain.charAt(hostDomain.length()-1)=='.' )
                return;

            // Could be a hostname or a hostmask
            if (hostDomain.indexOf('*') == -1) {
                // If hostDomain doesn't contain an asterisk, it can be
                // represented as a simple literal.  We need to determine
                // whether it is a numeric hostname or a DNS hostname.
                java.net.InetAddress address= null;
                try {
                    // A literal name is resolved now and stored as a numeric mask. If resolution
                    // fails, it is kept as a name and compared as text later.
                    address = safeGetByName(hostDomain);
                } catch (java.net.UnknownHostException e) {
                    nameList.addElement(hostDomain);
                    // If the host address is not known at parse time, treat
                    // the hostDomain as a host name for later validation.
                    return;
                }
                // Convert bytes to unsigned ints which will match what
                // was calculated in the mask string!
                byte[] addressBytes= address.getAddress();
                int[] addressInts= new int[4];
                byte currByte;
                // Assumes a 4-byte IPv4 address. Signed bytes are mapped to 0..255, so -1 becomes
                // 255.
                for (int byteIndex=0; byteIndex<4; byteIndex++ ) {
                    currByte= addressBytes[byteIndex];
                    if ( currByte >= 0 )
                        addressInts[byteIndex]= (int)currByte;
                    else
                        addressInts[byteIndex]= (256+currByte);
                }
                numericList.addElement(addressInts);
            } else {
                // If hostDomain contains an asterisk, then it is a
                // hostmask.
                nameList.addElement(hostDomain);
            }
        }
    }

    /***
     ** Returns true if an IP address matches the passed numeric mask.
     ***/

    private boolean numericMatches(byte[] address, int[] mask) {
        int i = 0;
        int end = address.length;
        if (end != mask.length) {
            return false;
        }
        while ((i < end) && ((mask[i] == -1) || ((byte)mask[i] == address[i]))) {
            i++;
        }
        return (i == end);
    }

    /***
     ** Returns true if a hostname matches the passed name mask.
     ***/

    private boolean nameMatches(String hostname, String mask) {
        // *foo*, ...*foo*bar*, ...foo*bar etc
        int firstStar = mask.indexOf('*');
        if (firstStar == -1)
            return hostname.equalsIgnoreCase(mask);

        int hostLength = hostname.length();
        int maskLength = mask.length();
        // Verify that "hostname" is long enough to match "mask".
        if (hostLength < maskLength-1)
            return(false);

        // Match everything up to the first asterisk.
        if ((firstStar > 0) &&
            !mask.regionMatches(true, 0, hostname, 0, firstStar)) {
            return(false);
        }

        // Match the remainder of the mask.
        if ((firstStar < maskLength-1) &&
            !mask.regionMatches(true, firstStar+1,
               hostname, hostLength-(maskLength-firstStar-1),
               maskLength-firstStar-1)) {
            return(false);
        }
        return(true);
    }

    /***
     ** Returns true if host is within the host domain specified by
     ** the object.  A host name that cannot be resolved is matched
     ** against the name masks only if retryNSlookup is false and the
     ** "trustProxy" system property is set.
     ***/

    public boolean inDomain(String host) {
        return inDomain(host, false);
    }

    /**
     * A numeric host is checked against the IP masks first, then through a verified reverse lookup
     * against the name masks. A named host is checked against the name masks first, then through
     * its resolved address against the IP masks.
     */
    public boolean inDomain(String host, boolean retryNSlookup) {
        boolean result = false;
        if (allMask) {
            result = true;
        } else if (numericMasks == null && nameMasks == null) {
            result = false;
        } else {
            java.net.InetAddress inetAddr = null;
            try {
                inetAddr = safeGetByName(host);
            } catch (java.net.UnknownHostException e) {}

            if (isHostNumeric(host)) {
                // CASE 1:
                // Check if the IP address is contained in the IP address
                // masks of the object.  Otherwise retrieve its hostname by
                // IP address, verify that the hostname found matches
                // the IP address, and check it against the hostname masks.
                if (inetAddr != null) {
                    if (numericMasks != null) {
                        int numIPaddrs = numericMasks.length;
                        byte[] addressBytes = inetAddr.getAddress();
                        for (int i = 0; i < numIPaddrs; i++) {
                            if (numericMatches(addressBytes, numericMasks[i])) {
                                result = true;
                                break;
                            }
                        }
                    }
                    if (!result && nameMasks != null) {
                        String hostname = getHostnameByAddr(inetAddr);
                        if ((hostname != null) && (hostname.length() > 0)) {
                            int numHostnames = nameMasks.length;
                            for (int i = 0; i < numHostnames; i++) {
                                if (nameMatches(hostname, nameMasks[i]))
                                    return true;
                            }
                        }
                    }
                }
            } else {
                // CASE 2:
                // Check if the hostname is contained in the hostname
                // masks of the object, then check its resolved address
                // against the IP address masks.
                if (nameMasks != null
                    && (inetAddr != null ||
                       (!retryNSlookup && Boolean.getBoolean("trustProxy")))
                    ) {
                    int numHostnames = nameMasks.length;
                    for (int i = 0; i < numHostnames; i++) {
                        if (nameMatches(host, nameMasks[i])) {
                            result = true;
                            break;
                        }
                    }
                }
                if (!result && numericMasks != null && inetAddr != null) {
                    int numIPaddrs = numericMasks.length;
                    byte[] addressBytes = inetAddr.getAddress();
                    for (int i = 0; i < numIPaddrs; i++) {
                        if (numericMatches(addressBytes, numericMasks[i])) {
                            return true;
                        }
                    }
                }
            }
        }
        return(result);
    }

    /***
     ** Get the list of host elements for content in the HostDomain
     ***/

    protected String elementsString()
    {
        String cumulative;
        String worker;

        if (allMask)
        {
            return("*");
        }
        else
        {
            cumulative= "";

            boolean firstRound= true;

            // Add numeric (IP address-based) mask specifications
            if (numericMasks != null)
            {
                int numIPaddrs = numericMasks.length;
                for (int i = 0; i < numIPaddrs; i++) {
                    int[] oneIP= numericMasks[i];
                    int IPLen= oneIP.length;
                    if ( firstRound )
                        firstRound= false;
                    else
                    {
                        // Add comma separator element
                        cumulative= cumulative + ",";
                    }
                    int oneOctet;
                    // Now add the set of octet elements for one numeric mask
                    for (int j=0; j < IPLen; j++ )
                    {
                        oneOctet= oneIP[j];
                        // Add period separator
                        if ( j != 0 )
                        {
                            cumulative= cumulative + ".";
                        }
                        // Replace asterisk for wildcard octet
                        if ( oneOctet == -1)
                        {
                            cumulative= cumulative + "*";
                        }
                        else
                        {
                            // Add octet element representation
                            cumulative= cumulative + oneOctet;
                        }
                    }
                }
            }

            // Add mask specifications based on host names
            if (nameMasks != null)
            {
                int numHostnames = nameMasks.length;
                for (int i = 0; i < numHostnames; i++)
                {
                    if (firstRound)
                    {
                        firstRound= false;
                    }
                    else
                    {
                        // Add comma separator element
                        cumulative= cumulative + ",";
                    }
                    worker= nameMasks[i];
                    // Add mask element (fully-qualified name or wildcard
                    // pattern) for one host.
                    cumulative= cumulative + worker;
                }
            }

            return(cumulative);
        }
    }
}

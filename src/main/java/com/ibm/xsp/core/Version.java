/*
 * Represents a version made of major and minor numbers plus an optional micro and qualifier,
 * parsed from dotted text or built directly. A micro of -1 marks an absent micro, and toString
 * then omits both it and the qualifier. Ordering, equality and hashing use only major, minor and
 * micro; compareToWithQualifier adds a plain string comparison of qualifiers as a tiebreak.
 */
package com.ibm.xsp.core;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Version support
 */
public class Version implements Comparable<Version> {

    private final int major;
    private final int minor;
    private final int micro;
    private final String qualifier;
    
    private static final String SEPARATOR = ".";       // $NON-NLS-1$
    
	public static final String APPLICATION_PROP_KEY = "application.version";
 
	public static final Version UnknownVersion = new Version(0,0);
	public static final Version InvalidVersion = new Version(-1,-1);
	
	// Current application version
	public static final Version CurrentApplicationVersion = new Version(3,0);
	
	// Current runtime version
	public static final Version CurrentRuntimeVersion = new Version(9,0,100,"v10");

	public Version(int major, int minor) {
		this.major = major;
		this.minor = minor;
        // -1 marks that no micro was given.
        this.micro = -1;
        this.qualifier = null;
	}

	public Version(int major, int minor, int micro) {
		this.major = major;
		this.minor = minor;
        this.micro = micro;
        this.qualifier = null;
	}

	public Version(int major, int minor, int micro, String qualifier) {
		this.major = major;
		this.minor = minor;
        this.micro = micro;
        this.qualifier = qualifier;
	}

	public Version(String version) {
	    int major;
	    int minor = 0;
	    int micro = -1;
	    String qualifier = null;
        // A missing number after a separator, as in "1.", throws NoSuchElementException, and a
        // non-numeric part, as in "1.x", throws NumberFormatException; both are rethrown as
        // IllegalArgumentException carrying the input.
        try {
            // Delimiters are returned as tokens, so each number after the first is preceded by a
            // separator token that is skipped with nextToken.
            StringTokenizer st = new StringTokenizer(version,SEPARATOR,true);
            // Parse the major - required
            major = Integer.parseInt(st.nextToken());
            if(st.hasMoreTokens()) {
                st.nextToken();
                // Parse the optional minor
                minor = Integer.parseInt(st.nextToken());
                if(st.hasMoreTokens()){
                    st.nextToken();
                    // Parse the optional micro
                    micro = Integer.parseInt(st.nextToken());
                    if(st.hasMoreTokens()) {
                        st.nextToken();
                        // The qualifier is everything after the third separator, dots included,
                        // because separator tokens are appended too; "1.2.3.a.b" gives qualifier
                        // "a.b".
                        StringBuilder s = new StringBuilder();
                        while(st.hasMoreTokens()) {
                            s.append(st.nextToken());
                        }
                        // A trailing separator, as in "1.2.3.", leaves the qualifier null.
                        if(s.length()>0) {
                            qualifier = s.toString();
                        }
                    }
                }
            }
        }catch(NoSuchElementException ex){
            // Invalid version
            throw new IllegalArgumentException(version);
        }catch(NumberFormatException ex){
            // Invalid number format
            throw new IllegalArgumentException(version);            
        }
        this.major = major;
        this.minor = minor;
        this.micro = micro;
        this.qualifier = qualifier;
	}
	
    public static Version parseVersion(String version) {
        if (version == null)
            throw new IllegalArgumentException(version + "");
        // Trimming happens only here; the constructor parses the text as given, so surrounding
        // spaces make Integer.parseInt fail there.
        version = version.trim();
        if (version.length() == 0)
            throw new IllegalArgumentException("\"" + version + "\"");
        return new Version(version);
    }

    public int getMajor() {
        return major;
    }
    
    public int getMinor() {
        return minor;
    }
    
    public int getMicro() {
        return micro;
    }
    
    public String getQualifier() {
        return qualifier;
    }
	
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append(major);
        s.append(SEPARATOR);
        s.append(minor);
        if(-1!=micro) {
            s.append(SEPARATOR);
            s.append(micro);
            if(qualifier!=null) {
                s.append(SEPARATOR);
                s.append(qualifier);
            }
		}
        return s.toString();
    }

    public int hashCode() {
        // Micro is added unshifted, so an absent micro (-1) lowers the hash; the qualifier is left
        // out, matching equals.
        return (major<<24) + (minor<<16) + micro;
    }
    
    public int getVersionInt() {
        // For example, 9.0.100 gives 90000 + 0 + 100 = 90100. A minor or micro above 99 overlaps
        // the next place, and an absent micro subtracts 1, so 3.0 gives 29999.
        return (major*10000) + (minor*100) + micro;
    }
	
    public boolean equals(Object object) {
        if (object == this)
            return true;
        if (!(object instanceof Version))
            return false;
        Version other = (Version) object;
        return (major == other.major) && (minor == other.minor) && (micro == other.micro);
    }

    public int compareTo(Version other) {
        if(other == this)
            return 0;
        
        int d = major - other.major;
        if(d!=0) return d;
        
        d = minor - other.minor;
        if(d!=0) return d;
        
        // An absent micro (-1) sorts before micro 0, so 3.0 is less than 3.0.0.
        return micro - other.micro;
    }
    public int compareToWithQualifier(Version other) {
        if(other == this)
            return 0;
        int d = compareTo(other);
        if(d!=0) return d;
        
        // Compare the qualifiers as strings.
        String q1 = qualifier!=null ? qualifier : "";
        String q2 = other.qualifier!=null ? other.qualifier : "";
        return q1.compareTo(q2);
    }

    public int compareTo(int major, int minor, int micro) {
        int d = this.major - major;
        if(d!=0) return d;
        
        d = this.minor - minor;
        if(d!=0) return d;
        
        return this.micro - micro;
    }
}

/*
 * Holds a file and server pair with named string attributes, and converts it to and from a
 * pipe-separated string of the form file|server|key|value|... . Entries are ordered by a key built
 * from server and file, with ties broken by the attributes.
 */
package com.ibm.xsp.rcp.preferences;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.rcp.util.RcpUtil;

import java.util.HashMap;
import java.util.Map;

public class TableEntry implements Comparable<TableEntry> {
	
	private String server;
	private String file;
	private boolean readonly;
	private final Map<String,String> attributes;
	
	static final String VALUE_SEPARATOR = "|";
	static final String KEY_SEPARATOR = ".";
	
    /**
     * Because String.split drops trailing empty strings, "a|srv|k|v|" yields four parts. A string
     * made only of separators, such as "|", yields none and so returns null.
     */
    public static TableEntry fromString(String s) {
        String[] parts = s.split("\\|");
        if(parts.length>0) {
            String file = parts[0];
            String server = parts.length>1?parts[1]:"";
            TableEntry e = new TableEntry(server,file);
            if(parts.length>2) {
                for(int i=2; i<parts.length; i+=2) {
                    // With an odd number of parts, the last key gets the empty string as its
                    // value.
                    String value = i+1<parts.length ? parts[i+1] : "";
                    e.setAttribute(parts[i], value);
                }
            }
            return e;
        }
        return null;
    }
	
	public TableEntry(String server, String file) {
		this.attributes = new HashMap<String, String>();
		this.readonly = false;
		this.server = server;
		this.file = file;
	}
	
	public void setServer(String server) {
		this.server = server;
	}
	
	public String getServer() {
		return this.server;
	}
	
	public void setFile(String file) {
		this.file = file;
	}
	
	public String getFile() {
		return this.file;
	}
	
	public boolean isReadOnly() {
		return this.readonly;
	}
	
	public void setReadOnly(boolean ro) {
		this.readonly = ro;
	}
	
	public String getAttribute( String name ) {
		return this.attributes.get( name );
	}
	
	/**
	 * A null value removes the attribute, so the map never holds null values.
	 */
	public void setAttribute( String name, String value ) {
		if(value==null) {
			this.attributes.remove( name );
		} else {
			this.attributes.put( name, value );
		}
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		// A separator follows every value, and fromString tolerates this because of how split
		// treats trailing empty parts.
		buf.append( this.file ).append( VALUE_SEPARATOR );
		buf.append( this.server ).append( VALUE_SEPARATOR );
		
		if( this.attributes.size()>0 ) {
			for( Map.Entry<String,String> e: this.attributes.entrySet() ) {
				buf.append( e.getKey() ).append( VALUE_SEPARATOR );
				buf.append( e.getValue() ).append( VALUE_SEPARATOR );
			}
		}
		
		return buf.toString();
	}
	
	private String clean(String s) {
		return s.replace('=','_');
	}
	
	public String getKey() {
		String k;
		if( StringUtil.isNotEmpty(this.server) ) {
			// For example, server "srv" and file "db.nsf" give "srv.db.nsf" before normalization.
			k = this.server + KEY_SEPARATOR + this.file;
		} else {
			k = this.file;
		}
		return RcpUtil.normalizeServerKey(k);
	}

	@Override
	public int compareTo(TableEntry te) {
		int cmp = StringUtil.compareTo(this.getKey(), te.getKey());
		if(cmp==0) {
			// The tie-break uses the map's string form, which follows HashMap iteration order.
			cmp = StringUtil.compareTo(this.attributes.toString(), te.attributes.toString());
		}
		return cmp;
	}
}

/*
 * Holds one query-string parameter, parsed from "key=value" text and written back with a leading
 * '&' so it can be appended to a query.
 */
package com.ibm.xsp.rcp.util;

public class URLParameter {
	String key;
	String value;
	
	URLParameter(String key, String value){
		this.key = key;
		this.value = value;
	}
	
	public URLParameter(String parameter){
		// With no '=', the whole text becomes the key and the value stays null. "a=" gives value
		// "", and "a=b=c" splits into "a" and "b=c".
		int pos = parameter.indexOf('=');
		if(pos == -1){
			key = parameter;
		}
		else{
			key = parameter.substring(0,pos);
			if(pos + 1 < parameter.length()){
				value = parameter.substring(pos + 1);
			}
			else{
				value = "";
			}
		}
	}
	
	@Override
	public String toString(){
		return "&" + key + "=" + value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

/*
 * Builds the XML text of a lifecycle request: a request element holding one managecalifecycle
 * child. The child's attributes carry either an application name plus an event type, or an
 * enableCACache flag. The constructor creates both elements, the addLifecycleRequest overloads add
 * attributes to the child, and toString renders the whole tree. getURLString reduces a URL to
 * protocol, host, path and a fixed set of query parameters, and that string becomes the name
 * attribute.
 */
package com.ibm.workplace.noteswc.cahandler;

import com.ibm.workplace.notes.ipc.xml.util.XMLElement;
import com.ibm.workplace.notes.ipc.xml.util.XMLText;

import java.net.URL;

public class LifecycleRequest {
		
	private static String REQUEST_ELEMENT="request";
	private static String CA_REQUEST_ELEMENT="managecalifecycle";
	private static String NAME_ELEMENT="name";
	private static String LIFECYCLE_EVENT_ELEMENT="event";
	private static String ENABLE_CACACHE_ELEMENT="enableCACache";
	private static String ENABLE_CACACHE_VALUE="true";
	private static String DISABLE_CACACHE_VALUE="false";
	private XMLText xmlRequest=null;
	private XMLElement executeLifecycleRequest=null;
	public LifecycleRequest() {
		xmlRequest = new XMLText(REQUEST_ELEMENT);
		executeLifecycleRequest=xmlRequest.addChild(CA_REQUEST_ELEMENT);
		return;
	}
	
	public String toString(){
		return xmlRequest.toString();
	}
	
	/**
	 * Adds name and event together, or adds neither when the URL reduces to an empty string, which
	 * happens only for a null URL.
	 */
	public void addLifecycleRequest(URL notesUrl,String type)
	{
		String name=getURLString(notesUrl);
	  if (name.length() != 0) {
		  executeLifecycleRequest.addAttr(NAME_ELEMENT, name);
		  executeLifecycleRequest.addAttr(LIFECYCLE_EVENT_ELEMENT, type);
	  } 
		
	}
	
	public void addLifecycleRequest(boolean bEnableCACache)
	{
		if (bEnableCACache == true)
		{
			executeLifecycleRequest.addAttr(ENABLE_CACACHE_ELEMENT, ENABLE_CACACHE_VALUE);	
		}
		else
		{
			executeLifecycleRequest.addAttr(ENABLE_CACACHE_ELEMENT, DISABLE_CACACHE_VALUE);	
		}
	  
		
	}
	
	/**
	 * Returns the text from the first occurrence of param up to, but not including, the next '&',
	 * or null if param is absent. Example: query "a=1&unid=AB&x=2" with "unid=" gives
	 * "unid=AB&x=2", then "unid=AB".
	 */
	private static String extractParam(String query,String param){
		String val=null;
		int index=query.indexOf(param);
		if(index>=0){
			if(index==0){
				val=new String(query);
			}else{
				val=query.substring(index);
			}
			index=val.indexOf("&");
			if(index>0){
				val=val.substring(0,index);
			}
		}		
		return val;
	}
	
	public static String getURLString(URL url ){
		StringBuffer buffer=new StringBuffer();
		
		if(url==null) return buffer.toString();
        buffer.append(url.getProtocol());
        buffer.append("://");
        if(url.getHost()!=null){
        	buffer.append(url.getHost());
        }
        buffer.append(url.getPath());

        if(url.getQuery()!=null){
        	String query=url.getQuery();
        	boolean added=false;
        	// Parameters appear in the result in this order, not in their order in the query.
        	String[] params=new String[]{"name=","unid=","value=","replicaID=","file="};
        	
        	for(int i=0;i<params.length;i++){
	        	String val=extractParam(query,params[i]);
				if(val!=null){
					// The first parameter found is preceded by '?' and each later one by '&'.
					if(!added){
						buffer.append("?");
					}else{
						buffer.append("&");
					}
					added=true;
					buffer.append(val);
				}    	
        	}
        }
		return buffer.toString();
	}
}

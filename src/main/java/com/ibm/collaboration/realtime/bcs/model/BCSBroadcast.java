package com.ibm.collaboration.realtime.bcs.model;

import com.ibm.collaboration.realtime.bcs.pubsub.BCSBroadcastParser;

public class BCSBroadcast {

	// the backfire list includes any addresses that should receive an update that failed to be sent to the community
	String backfire = "";
	// The blast list includes any addresses that should receive the payload
	String blast;
	String sender;
	// The string representation of the payload
	String payload = "";
	// the address of the proxy that actually sent this message
	String proxy = "";
	// The address of the original sender (not nessesarily the sender of proxy)
	String publisher = "";
	// The raw xml string 
	String xml;
	// The topic name for this community
	String topic;
	// The name for this community 
	String communityQueue;
	// The name of the application that owns this community
	String applicationQueue;
	
	public BCSBroadcast(){}
	/**
	 * Parses the broadcast xml and fills every field from it; the queue names are only set when a
	 * non-empty topic is present.
	 */
	public BCSBroadcast(String xmlString) throws Exception {
		xml = xmlString;
		BCSBroadcastParser parser = new BCSBroadcastParser(xmlString);
		
		if(parser.parseXML()){
			blast = parser.getBlast();
			topic = parser.getTopic();
			backfire = parser.getBackfire();
			payload = parser.getPayload();
			proxy = parser.getProxy();
			publisher = parser.getPublisher();
			// Proxy wins whenever it is non-empty, otherwise the publisher is the sender. A null
			// proxy from the parser would throw here.
			sender = proxy.equals("") ? publisher : proxy;
			if(topic != null && !"".equals(topic)){
				// Takes the text between the first and last slash, so "/app/comm" gives "app" and
				// "a/b/c" gives "b". A topic with fewer than two slashes makes the end index
				// smaller than the start and throws.
				applicationQueue = topic.substring(topic.indexOf("/")+1, topic.lastIndexOf("/"));
				// Everything after the last slash, so "/app/comm" gives "comm"; with no slash at
				// all the whole topic is used.
				communityQueue = topic.substring(topic.lastIndexOf("/")+1);
			}
		}else{
			// A failed parse never yields a half-filled object; the parser's last error becomes
			// the exception message.
			throw new Exception(parser.getLastError());
		}
	}
	
	public String getBackfire() {
		return backfire;
	}
	/**
	 * Get the addresses that should receive this broadcast
	 */
	public String getBlast(){
		return blast;
	}
	public String getCommunityQueue(){
		return communityQueue;
	}
	/**
	 * Get the xml string format of this broadcast
	 */
	public String getXML() {
		return xml;
	}
	/**
	 * Get the message that was contained in this broadcast
	 * @return
	 */
	public String getPayload() {
		return payload;
	}
	/**
	 * Get the proxy of this broadcast (who took it from the publisher to the receivers)
	 * @return
	 */
	public String getProxy() {
		return proxy;
	}
	/**
	 * Get the publisher of this broadcast (who sent it)
	 * @return
	 */
	public String getPublisher() {
		return publisher;
	}
	/**
	 * Get the sender of this broadcast. This will be the direct sender (Proxy) unless there is no proxy then
	 * it will be the publisher
	 * @return
	 */
	public String getSender() {
		return sender;
	}

	/**
	 * Get the topic that this broadcast was published to
	 * @return
	 */
	public String getTopic() {
		return topic;
	}
	public String getApplicationQueue() {
		return applicationQueue;
	}
	public void setApplicationQueue(String applicationQueue) {
		this.applicationQueue = applicationQueue;
	}
	public void setBackfire(String backfire) {
		this.backfire = backfire;
	}

	public void setBlast(String blast) {
		this.blast = blast;
	}

	public void setCommunityQueue(String communityQueue) {
		this.communityQueue = communityQueue;
	}
	public void setPayload(String payload) {
		this.payload = payload;
	}
	public void setProxy(String proxy) {
		this.proxy = proxy;
		// Keeps sender in step with the proxy-over-publisher rule; a null proxy throws here.
		this.sender = proxy.equals("") ? publisher : proxy;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
		// Recomputes sender the same way, so setting the publisher has no effect on sender while a
		// proxy is set.
		this.sender = proxy.equals("") ? publisher : proxy;
	}
	/**
	 * Overrides the derived sender directly; a later setProxy or setPublisher will recompute it.
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	/**
	 * Generate the xml envelope around the broadcast payload
	 */
	public String getXMLEnvelope() {
		StringBuilder envelope = new StringBuilder();
		
		envelope
			.append("<shotgun>\n")
			.append("<blast><![CDATA[").append(getBlast()).append("]]></blast>\n")
			.append("<payload><![CDATA[").append(getPayload()).append("]]></payload>\n")
			.append("<backfire><![CDATA[").append(getBackfire()).append("]]></backfire>\n")
			.append("<proxy>").append(getProxy()).append("</proxy>\n")
			.append("</shotgun>");	
		return envelope.toString();
	}
	@Override
	public String toString(){
		return getXMLEnvelope();
	}
}

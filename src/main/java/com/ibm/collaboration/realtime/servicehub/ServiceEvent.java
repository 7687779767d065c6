package com.ibm.collaboration.realtime.servicehub;

public class ServiceEvent {

	/**
	 * TYPE_SVC_LOADED is the same value, so code may test for either constant.
	 */
	public static final int TYPE_SERVICE_LOADED = 1;
	
	/**
     * Same value as TYPE_SERVICE_LOADED.
     */
    public static final int TYPE_SVC_LOADED = 1;
    
	private final Object svc;
	private final String svcType;
	private final int eventType;

	/**
	 * Create a service event.
	 */
	public ServiceEvent(String svcType, Object svc, int eventType) {
		this.eventType = eventType;
		this.svcType = svcType;
		this.svc = svc;
	}

	/**
	 * Get the service object.
	 */
	public Object getService() {
		return svc;
	}

	/**
	 * Get the type for the service object.
	 * 
	 * @return String - the service type.
	 */
	public String getServiceType() {
		return svcType;
	}

	/**
	 * Return the type of event. Currently only
	 * ServiceEvent.TYPE_SERVICE_LOADED can be returned.
	 */
	public int getType() {
		return eventType;
	}
}

package com.ibm.collaboration.realtime.telephony.tcspi.provisioning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The video meeting rooms provisioned for the user, by community, and the room the user prefers
 * with each conference service.
 */
public class VMProvisioningManager {
	private static final VMProvisioningManager INSTANCE = new VMProvisioningManager();

	private final Map<String, List<VMRoom>> _rooms = new LinkedHashMap<String, List<VMRoom>>();
	/**
	 * Keyed by conference service: a later room for the same service replaces the earlier one.
	 */
	private final Map<String, String> _preferred = new HashMap<String, String>();

	public static VMProvisioningManager getInstance() {
		return INSTANCE;
	}

	/** The rooms of each community (copies of the lists). */
	public synchronized Map<String, List<VMRoom>> getAllCommunityRooms() {
		// Each list is copied, so callers may change the result without touching the stored rooms;
		// the VMRoom objects are shared.
		Map<String, List<VMRoom>> copy = new LinkedHashMap<String, List<VMRoom>>();
		for (Map.Entry<String, List<VMRoom>> e : _rooms.entrySet())
			copy.put(e.getKey(), new ArrayList<VMRoom>(e.getValue()));
		return copy;
	}

	/** The room (by id or name) the user prefers with the conference service. */
	public synchronized void addPreferredVMRoom(String room, String serviceProvider) {
		_preferred.put(serviceProvider, room);
	}

	private VMProvisioningManager() {
	}
}

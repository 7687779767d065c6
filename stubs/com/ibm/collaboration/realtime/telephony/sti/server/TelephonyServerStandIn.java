/*
 * Stand-in for the unified-telephony (STI) server, which cannot be had: a server application of the
 * in-process community that takes the STI channels (service type 38203) the clients open, opens one
 * to each user who logs in (for clients that wait for the server, the default), and answers
 * the wire-format commands from their content. Per user it keeps the devices, the named device lists
 * (lists of devices that call rules ring), the preferred target, the call rules and the call log; a call made through the server (makeCall) is logged for each callee as a missed call, as
 * there are no phones, and the callee's client is sent its updated call history. A call from outside
 * ({@link #offerCall}) rings at the user's first device: answered or deflected to a device, it is
 * connected; dropped by the user or the caller ({@link #hangUp}), it ends. A user's call that another
 * number is conferenced into (pbxConference) becomes a conference the user moderates; users of it that
 * a user mutes or unmutes (muteUsersConference, unmuteUsersConference) are marked so. {@link Startup} starts it with the program, on the community of the
 * log-in settings.
 */
package com.ibm.collaboration.realtime.telephony.sti.server;

import com.ibm.collaboration.realtime.telephony.sti.ChannelFactory;
import com.ibm.collaboration.realtime.telephony.sti.callhistory.ServerCallLog;
import com.ibm.collaboration.realtime.telephony.sti.command.CommCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.STICommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.MakeCallCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.STIRemoteCommandFactory;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.SetDeviceListCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.SetNamedDeviceListCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.SetRuleCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListImpl;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.DeviceInfoEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.DeviceListEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.DeviceListSetEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.NamedDeviceListSetEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.NamedDeviceListsEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.RulesClearedEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.RulesEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.ServiceEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.UpdateCallHistoryEventStub;
import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageInternal;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.community.ServerAppService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class TelephonyServerStandIn implements ChannelListener {
	public static final int STI_SERVICE_TYPE = 38203;

	private final STIRemoteCommandFactory commands = new STIRemoteCommandFactory();
	private final Map<Channel, String> users = new HashMap<Channel, String>();
	private final Map<String, DeviceInternal[]> devices = new HashMap<String, DeviceInternal[]>();
	private final Map<String, Map<String, NamedDeviceListInternal>> namedLists = new HashMap<String, Map<String, NamedDeviceListInternal>>();
	private final Map<String, Map<String, Rule>> rules = new HashMap<String, Map<String, Rule>>();
	private final Map<String, List<ServerCallLog>> callLogs = new HashMap<String, List<ServerCallLog>>();
	/** The users' preferred targets: {target id, target type}. */
	private final Map<String, String[]> targets = new HashMap<String, String[]>();
	private int nextCallId = 1;
	/** The server that {@link Startup} started. */
	private static TelephonyServerStandIn running;

	public static TelephonyServerStandIn getRunning() {
		return running;
	}

	/** Starts the server on the community host of the log-in settings when the workbench starts. */
	public static class Startup implements org.eclipse.ui.IStartup {
		public void earlyStartup() {
			String host = org.eclipse.core.runtime.Platform.getPreferencesService().getString(
					"com.ibm.collaboration.realtime.login", "communityHost", "localhost", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			try {
				STSession session = new STSession("sti-server"); //$NON-NLS-1$
				session.loadComponents(new String[] { "com.lotus.sametime.community.STBase" }); //$NON-NLS-1$
				session.start();
				running = new TelephonyServerStandIn(session, host);
			} catch (Exception e) {
				java.util.logging.Logger.getLogger(TelephonyServerStandIn.class.getName()).log(java.util.logging.Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/** Logs the session in as the server application of the host and takes STI channels. */
	public TelephonyServerStandIn(STSession session, String host) {
		commands.init(new Properties());
		((ServerAppService) session.getCompApi("com.lotus.sametime.community.STBase")) //$NON-NLS-1$
				.loginAsServerApp(host, (short) 0, "sti", new int[] { STI_SERVICE_TYPE }); //$NON-NLS-1$
		ChannelFactory.getInstance().establishChannel(session, STI_SERVICE_TYPE, this, null, ChannelFactory.USER_LOGIN_SERVER_BINDING_TYPE);
	}

	/** A client's channel is taken: the service is available to it. */
	public void channelOpened(ChannelEvent event) {
		send(event.getChannel(), available());
	}

	public void channelOpenFailed(ChannelEvent event) {
	}

	public synchronized void channelClosed(ChannelEvent event) {
		users.remove(event.getChannel());
	}

	public void channelMsgReceived(ChannelEvent event) {
		STICommandInternal command = commands.createCommand(event);
		if (command == null)
			return;
		Channel channel = event.getChannel();
		String user = command instanceof CommCommandInternal ? ((CommCommandInternal) command).getCommUserId() : null;
		STIMessageInternal answer;
		synchronized (this) {
			answer = answer(channel, user, command);
		}
		if (answer != null)
			send(channel, answer);
	}

	private static void send(Channel channel, STIMessageInternal message) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			message.writeTo(out);
		} catch (IOException e) {
			return;
		}
		channel.sendMsg((short) 0xC8, out.toByteArray(), true);
	}

	private STIMessageInternal answer(Channel channel, String user, STICommandInternal command) {
		String type = command.getType();
		if ("attachComm".equals(type)) { //$NON-NLS-1$
			users.put(channel, user);
			return available();
		}
		if ("getDeviceInfo".equals(type)) { //$NON-NLS-1$
			DeviceInfoEventStub info = new DeviceInfoEventStub();
			info.setDevices(devicesOf(user));
			return info;
		}
		if ("getDeviceList".equals(type)) { //$NON-NLS-1$
			DeviceListEventStub list = new DeviceListEventStub();
			list.setDevices(devicesOf(user));
			return list;
		}
		if ("setDeviceList".equals(type)) { //$NON-NLS-1$
			SetDeviceListCommandStub set = (SetDeviceListCommandStub) command;
			List<DeviceInternal> list = new ArrayList<DeviceInternal>();
			if (set.getDevices() != null)
				for (Object d : set.getDevices())
					list.add((DeviceInternal) d);
			devices.put(user, list.toArray(new DeviceInternal[list.size()]));
			DeviceListSetEventStub done = new DeviceListSetEventStub();
			done.setRequestId(set.getRequestId());
			return done;
		}
		if ("getNamedDeviceLists".equals(type)) //$NON-NLS-1$
			return namedListsEvent(user);
		if ("setNamedDeviceList".equals(type)) { //$NON-NLS-1$
			SetNamedDeviceListCommandStub set = (SetNamedDeviceListCommandStub) command;
			NamedDeviceListInternal list = (NamedDeviceListInternal) set.getNamedDeviceList();
			Map<String, NamedDeviceListInternal> lists = namedListsOf(user);
			String id = list.getId() == null || list.getId().length() == 0 ? "list" + (lists.size() + 1) : list.getId(); //$NON-NLS-1$
			lists.put(id, new NamedDeviceListImpl(id, list.getName(), list.getDeviceList()));
			NamedDeviceListSetEventStub done = new NamedDeviceListSetEventStub();
			done.setRequestId(set.getRequestId());
			done.setId(id);
			return done;
		}
		if ("setRule".equals(type)) { //$NON-NLS-1$
			Rule rule = ((SetRuleCommandStub) command).getRule();
			rulesOf(user).put(rule.getName(), rule);
			return rulesEvent(user);
		}
		if ("setPreferredTarget".equals(type)) { //$NON-NLS-1$
			com.ibm.collaboration.realtime.telephony.sti.command.stub.SetPreferredTargetCommandStub set = (com.ibm.collaboration.realtime.telephony.sti.command.stub.SetPreferredTargetCommandStub) command;
			targets.put(user, new String[] { set.getTargetId(), set.getTargetType() });
			return null;
		}
		if ("getPreferredTarget".equals(type)) { //$NON-NLS-1$
			com.ibm.collaboration.realtime.telephony.sti.event.stub.PreferredTargetEventStub target = new com.ibm.collaboration.realtime.telephony.sti.event.stub.PreferredTargetEventStub();
			String[] t = targets.get(user);
			if (t != null) {
				target.setTargetId(t[0]);
				target.setTargetType(t[1]);
			}
			return target;
		}
		if ("getRules".equals(type)) //$NON-NLS-1$
			return rulesEvent(user);
		if ("clearRules".equals(type)) { //$NON-NLS-1$
			rulesOf(user).clear();
			return new RulesClearedEventStub();
		}
		if ("makeCall".equals(type)) { //$NON-NLS-1$
			MakeCallCommandStub call = (MakeCallCommandStub) command;
			String callId = "call" + nextCallId++; //$NON-NLS-1$
			String number = call.getPreferredDeviceAddressUri();
			String caller = call.getUserId() != null ? call.getUserId() : user;
			if (number == null) {
				DeviceInternal[] callerDevices = devicesOf(caller);
				number = callerDevices.length > 0 ? callerDevices[0].getNumber() : ""; //$NON-NLS-1$
			}
			List<String> callees = new ArrayList<String>();
			if (call.getUserIds() != null)
				callees.addAll(Arrays.asList(call.getUserIds()));
			if (call.getAddressUris() != null)
				callees.addAll(Arrays.asList(call.getAddressUris()));
			{
				for (String callee : callees) {
					logsOf(callee).add(new ServerCallLog(callId, new STId(caller, ""), caller, number, System.currentTimeMillis(), ServerCallLog.MISSED)); //$NON-NLS-1$
					for (Map.Entry<Channel, String> e : users.entrySet())
						if (callee.equals(e.getValue()))
							send(e.getKey(), historyEvent(callee));
				}
			}
			return null;
		}
		if ("startCall".equals(type)) //$NON-NLS-1$
			return startCall(channel, user, (com.ibm.collaboration.realtime.telephony.sti.command.stub.StartCallCommandStub) command);
		if ("answer".equals(type) || "deflect".equals(type)) //$NON-NLS-1$ //$NON-NLS-2$
			return answer(channel, ((com.ibm.collaboration.realtime.telephony.sti.command.stub.CallCommandStub) command).getCallId(),
					command instanceof com.ibm.collaboration.realtime.telephony.sti.command.stub.DeflectCommandStub
							? ((com.ibm.collaboration.realtime.telephony.sti.command.stub.DeflectCommandStub) command).getAddressUri() : null);
		if ("pbxConference".equals(type)) //$NON-NLS-1$
			return conference(channel, user, (com.ibm.collaboration.realtime.telephony.sti.command.stub.PBXConferenceCommandStub) command);
		if ("muteUsersConference".equals(type)) //$NON-NLS-1$
			return mute(channel, user, ((com.ibm.collaboration.realtime.telephony.sti.command.stub.MuteUsersCommandStub) command).getConferenceId(),
					((com.ibm.collaboration.realtime.telephony.sti.command.stub.MuteUsersCommandStub) command).getParticipants(), true);
		if ("unmuteUsersConference".equals(type)) //$NON-NLS-1$
			return mute(channel, user, ((com.ibm.collaboration.realtime.telephony.sti.command.stub.UnmuteUsersCommandStub) command).getConferenceId(),
					((com.ibm.collaboration.realtime.telephony.sti.command.stub.UnmuteUsersCommandStub) command).getParticipants(), false);
		if ("dropCall".equals(type)) //$NON-NLS-1$
			return dropCall(channel, ((com.ibm.collaboration.realtime.telephony.sti.command.stub.DropCallCommandStub) command).getCallId());
		if ("holdCall".equals(type) || "retrieveCall".equals(type)) //$NON-NLS-1$ //$NON-NLS-2$
			return hold(((com.ibm.collaboration.realtime.telephony.sti.command.stub.CallCommandStub) command).getCallId(), "holdCall".equals(type)); //$NON-NLS-1$
		if ("transfer".equals(type)) //$NON-NLS-1$
			return transfer(channel, (com.ibm.collaboration.realtime.telephony.sti.command.stub.TransferCallCommandStub) command);
		if ("deleteCallHistory".equals(type)) { //$NON-NLS-1$
			logsOf(user).clear();
			return historyEvent(user);
		}
		return null;
	}

	/** Calls placed by the users (startCall): call id to {the caller's device, the called address}. */
	private final Map<String, String[]> calls = new HashMap<String, String[]>();

	/**
	 * A user's call from a device (the preferred one, else the user's first) to an address: the call
	 * is started; there are no phones, so after a ring of {@link #RING_MILLIS} the caller's device
	 * and then the called party answer.
	 */
	private STIMessageInternal startCall(Channel channel, String user,
			com.ibm.collaboration.realtime.telephony.sti.command.stub.StartCallCommandStub start) {
		String device = start.getPreferredDeviceAddressUri();
		if (device == null && devicesOf(user).length > 0)
			device = devicesOf(user)[0].getNumber();
		String callee = start.getAddressUris() == null || start.getAddressUris().length == 0 ? null : start.getAddressUris()[0];
		String callId = "call" + nextCallId++; //$NON-NLS-1$
		calls.put(callId, new String[] { device, callee });
		final com.ibm.collaboration.realtime.telephony.sti.event.stub.CallStartedEventStub started = new com.ibm.collaboration.realtime.telephony.sti.event.stub.CallStartedEventStub();
		started.setRequestId(start.getRequestId());
		started.setCallId(callId);
		started.setNormalizedCalledAddressUri(callee);
		final com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub mine = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub();
		mine.setCallId(callId);
		mine.setAddressUri(device);
		mine.setIsMyConnection(true);
		mine.setIsOriginator(true);
		final com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub theirs = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub();
		theirs.setCallId(callId);
		theirs.setAddressUri(callee);
		final Channel to = channel;
		rings.schedule(new java.util.TimerTask() {
			public void run() {
				send(to, mine);
				send(to, theirs);
			}
		}, RING_MILLIS);
		// the answer comes after a round trip, as from a server on the network: the client keeps the
		// request's id once the command is sent
		rings.schedule(new java.util.TimerTask() {
			public void run() {
				send(to, started);
			}
		}, ROUND_TRIP_MILLIS);
		return null;
	}

	private static final long ROUND_TRIP_MILLIS = 100;

	/**
	 * A call from the caller's address to a user, as from a phone outside: it rings at the user's
	 * first device (else at the user's id), and the user's clients are told it is alerting there.
	 * Returns the server's call id.
	 */
	public synchronized String offerCall(String user, String callerUri, String callerName) {
		String callId = "call" + nextCallId++; //$NON-NLS-1$
		String device = devicesOf(user).length > 0 ? devicesOf(user)[0].getNumber() : user;
		calls.put(callId, new String[] { device, callerUri });
		com.ibm.collaboration.realtime.telephony.sti.event.stub.AlertingEventStub alerting = new com.ibm.collaboration.realtime.telephony.sti.event.stub.AlertingEventStub();
		alerting.setCallId(callId);
		alerting.setAddressUri(device);
		alerting.setIsMyConnection(true);
		alerting.setCallingAddressUri(callerUri);
		alerting.setCallingDisplayName(callerName);
		for (Map.Entry<Channel, String> e : users.entrySet())
			if (user.equals(e.getValue()))
				send(e.getKey(), alerting);
		return callId;
	}

	/**
	 * A ringing call answered where it rings, or deflected to another of the user's devices: that
	 * device answers (there are no phones), and the user and the caller are connected.
	 */
	private STIMessageInternal answer(Channel channel, String callId, String device) {
		String[] call = calls.get(callId);
		if (call == null)
			return null;
		if (device != null)
			call[0] = device;
		com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub mine = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub();
		mine.setCallId(callId);
		mine.setAddressUri(call[0]);
		mine.setIsMyConnection(true);
		send(channel, mine);
		com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub theirs = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub();
		theirs.setCallId(callId);
		theirs.setAddressUri(call[1]);
		theirs.setIsOriginator(true);
		return theirs;
	}

	/** The caller of a call offered to a user hangs up before it is answered: the call ends at the user's device. */
	public synchronized void hangUp(String user, String callId) {
		for (Map.Entry<Channel, String> e : users.entrySet())
			if (user.equals(e.getValue())) {
				STIMessageInternal mine = dropCall(e.getKey(), callId);
				if (mine != null)
					send(e.getKey(), mine);
			}
	}

	/** Whether the server has the call (ringing or connected), else it ended or never was. */
	public synchronized boolean hasCall(String callId) {
		return calls.containsKey(callId);
	}

	private static final long RING_MILLIS = 1000;
	private final java.util.Timer rings = new java.util.Timer("telephony server rings", true); //$NON-NLS-1$

	/**
	 * A user's PBX conference: the call it names becomes a conference that the user moderates, and the
	 * participant's number is dialled into it; it answers after a ring.
	 */
	private STIMessageInternal conference(Channel channel, String user,
			com.ibm.collaboration.realtime.telephony.sti.command.stub.PBXConferenceCommandStub pbx) {
		final String callId = pbx.getCallId();
		String[] call = calls.get(callId);
		if (call == null)
			return null;
		List<String> parties = new ArrayList<String>(Arrays.asList(call));
		parties.add(pbx.getAddressUri());
		calls.put(callId, parties.toArray(new String[parties.size()]));
		com.ibm.collaboration.realtime.telephony.sti.event.stub.ExpansionConferenceEventStub expanded = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ExpansionConferenceEventStub();
		expanded.setCallId(callId);
		expanded.setConferenceCallId("conference-" + callId); //$NON-NLS-1$
		expanded.setModeratorId(user);
		final com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub added = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub();
		added.setCallId(callId);
		added.setAddressUri(pbx.getAddressUri());
		final Channel to = channel;
		rings.schedule(new java.util.TimerTask() {
			public void run() {
				send(to, added);
			}
		}, RING_MILLIS);
		return expanded;
	}

	/** The muted parties (user id, else address) of each conference. */
	private final Map<String, java.util.Set<String>> muted = new HashMap<String, java.util.Set<String>>();

	/** Whether the party (user id, else address) is muted in the conference of the call. */
	public synchronized boolean isMuted(String callId, String party) {
		java.util.Set<String> parties = muted.get("conference-" + callId); //$NON-NLS-1$
		return parties != null && parties.contains(party);
	}

	/**
	 * Users of a conference muted, or unmuted, by a user of it: their connections are marked so, and
	 * the user's clients are told of each (by the moderator where another user asked).
	 */
	private STIMessageInternal mute(Channel channel, String user, String conferenceId,
			com.ibm.collaboration.realtime.telephony.sti.participant.Participant[] parties, boolean mute) {
		if (conferenceId == null || !calls.containsKey(conferenceId.substring(conferenceId.indexOf('-') + 1)) || parties == null)
			return null;
		java.util.Set<String> set = muted.get(conferenceId);
		if (set == null)
			muted.put(conferenceId, set = new java.util.HashSet<String>());
		for (com.ibm.collaboration.realtime.telephony.sti.participant.Participant party : parties) {
			String id = party.getUserId() != null && party.getUserId().length() > 0 ? party.getUserId() : party.getAddressUri();
			if (mute ? !set.add(id) : !set.remove(id))
				continue;
			if (mute) {
				com.ibm.collaboration.realtime.telephony.sti.event.stub.UserMutedEventStub event = new com.ibm.collaboration.realtime.telephony.sti.event.stub.UserMutedEventStub();
				event.setUserId(id);
				event.setConferenceId(conferenceId);
				event.setByModerator(!id.equalsIgnoreCase(user));
				send(channel, event);
			} else {
				com.ibm.collaboration.realtime.telephony.sti.event.stub.UserUnmutedEventStub event = new com.ibm.collaboration.realtime.telephony.sti.event.stub.UserUnmutedEventStub();
				event.setUserId(id);
				event.setConferenceId(conferenceId);
				event.setByModerator(!id.equalsIgnoreCase(user));
				send(channel, event);
			}
		}
		return null;
	}

	/** A call dropped by its user: the other parties' connections end, then the caller's. */
	private STIMessageInternal dropCall(Channel channel, String callId) {
		String[] call = calls.remove(callId);
		if (call == null)
			return null;
		muted.remove("conference-" + callId); //$NON-NLS-1$
		for (int i = 1; i < call.length; i++) {
			com.ibm.collaboration.realtime.telephony.sti.event.stub.TerminatedEventStub theirs = new com.ibm.collaboration.realtime.telephony.sti.event.stub.TerminatedEventStub();
			theirs.setCallId(callId);
			theirs.setAddressUri(call[i]);
			theirs.setReason("normal"); //$NON-NLS-1$
			send(channel, theirs);
		}
		com.ibm.collaboration.realtime.telephony.sti.event.stub.TerminatedEventStub mine = new com.ibm.collaboration.realtime.telephony.sti.event.stub.TerminatedEventStub();
		mine.setCallId(callId);
		mine.setAddressUri(call[0]);
		mine.setIsMyConnection(true);
		mine.setReason("normal"); //$NON-NLS-1$
		return mine;
	}

	/** A call its user holds, or retrieves: the user's connection is held, or connected again. */
	private STIMessageInternal hold(String callId, boolean hold) {
		String[] call = calls.get(callId);
		if (call == null)
			return null;
		com.ibm.collaboration.realtime.telephony.sti.event.stub.CallEventStub mine = hold
				? new com.ibm.collaboration.realtime.telephony.sti.event.stub.HeldEventStub()
				: new com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub();
		mine.setCallId(callId);
		mine.setAddressUri(call[0]);
		mine.setIsMyConnection(true);
		return mine;
	}

	/**
	 * A call its user transfers: to one of the user's own devices (ONS) the user's connection moves
	 * to that device, which rings and answers after a ring; to another address the user's
	 * connection ends and the called party stays with that address.
	 */
	private STIMessageInternal transfer(Channel channel, com.ibm.collaboration.realtime.telephony.sti.command.stub.TransferCallCommandStub transfer) {
		String[] call = calls.get(transfer.getCallId());
		if (call == null)
			return null;
		if (!transfer.isONS()) {
			calls.remove(transfer.getCallId());
			com.ibm.collaboration.realtime.telephony.sti.event.stub.TerminatedEventStub mine = new com.ibm.collaboration.realtime.telephony.sti.event.stub.TerminatedEventStub();
			mine.setCallId(transfer.getCallId());
			mine.setAddressUri(call[0]);
			mine.setIsMyConnection(true);
			mine.setReason("singleStepTransfer"); //$NON-NLS-1$
			return mine;
		}
		com.ibm.collaboration.realtime.telephony.sti.event.stub.AlertingEventStub ringing = new com.ibm.collaboration.realtime.telephony.sti.event.stub.AlertingEventStub();
		ringing.setCallId(transfer.getCallId());
		ringing.setAddressUri(transfer.getAddressUri());
		ringing.setCausingAddressUri(call[0]);
		ringing.setCallingAddressUri(call[1]);
		ringing.setCallingDisplayName(call[1]);
		ringing.setInvitedConferenceId(""); //$NON-NLS-1$
		ringing.setIsMyConnection(true);
		call[0] = transfer.getAddressUri();
		final com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub answered = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub();
		answered.setCallId(transfer.getCallId());
		answered.setAddressUri(transfer.getAddressUri());
		answered.setIsMyConnection(true);
		final Channel to = channel;
		rings.schedule(new java.util.TimerTask() {
			public void run() {
				send(to, answered);
			}
		}, RING_MILLIS);
		return ringing;
	}

	private static ServiceEventStub available() {
		ServiceEventStub available = new ServiceEventStub();
		available.setIsAvailable(true);
		available.setConfiguration(new Properties());
		return available;
	}

	private DeviceInternal[] devicesOf(String user) {
		DeviceInternal[] d = devices.get(user);
		return d == null ? new DeviceInternal[0] : d;
	}

	private Map<String, NamedDeviceListInternal> namedListsOf(String user) {
		Map<String, NamedDeviceListInternal> l = namedLists.get(user);
		if (l == null)
			namedLists.put(user, l = new LinkedHashMap<String, NamedDeviceListInternal>());
		return l;
	}

	private NamedDeviceListsEventStub namedListsEvent(String user) {
		NamedDeviceListsEventStub event = new NamedDeviceListsEventStub();
		event.setDeviceLists(namedListsOf(user).values().toArray(new NamedDeviceListInternal[0]));
		return event;
	}

	private Map<String, Rule> rulesOf(String user) {
		Map<String, Rule> r = rules.get(user);
		if (r == null)
			rules.put(user, r = new LinkedHashMap<String, Rule>());
		return r;
	}

	private List<ServerCallLog> logsOf(String user) {
		List<ServerCallLog> l = callLogs.get(user);
		if (l == null)
			callLogs.put(user, l = new ArrayList<ServerCallLog>());
		return l;
	}

	private RulesEventStub rulesEvent(String user) {
		RulesEventStub event = new RulesEventStub();
		event.setRules(rulesOf(user).values().toArray(new Rule[0]));
		return event;
	}

	private UpdateCallHistoryEventStub historyEvent(String user) {
		UpdateCallHistoryEventStub event = new UpdateCallHistoryEventStub();
		event.setServerCallLogs(logsOf(user).toArray(new ServerCallLog[0]));
		return event;
	}
}

/*
 * Stand-in for the unified-telephony (STI) server, which cannot be had: a server application of the
 * in-process community that takes the STI channels (service type 38203) the clients open, opens one
 * to each user who logs in (for clients that wait for the server, the default), and answers
 * the wire-format commands from their content. Per user it keeps the devices, the named device lists
 * (lists of devices that call rules ring), the preferred target, the call rules (these four, where {@link Startup} gives it a file of
 * the instance area, across the program's runs: {@link #restore}) and the call log: a call made through the server (makeCall) is logged for each callee as a missed call, as
 * there are no phones; a user's own call as received, one offered to the user as ringing, then received
 * when answered or missed when it ends unanswered; the user's client is sent each updated call history. A call from outside
 * ({@link #offerCall}, or a line typed at the terminal the program runs in, {@link #console}) rings at the user's first device (else the soft phone): answered or deflected to a device, it is
 * connected; dropped by the user or the caller ({@link #hangUp}), it ends. A user's call that another
 * number is conferenced into (pbxConference) becomes a conference the user moderates, as does one the user starts with
 * its parties (startConferenceCall), which rings the user first; users of it that
 * a user mutes or unmutes (muteUsersConference, unmuteUsersConference) are marked so. {@link Startup} starts it with the program, on the community of the
 * log-in settings.
 * <p>
 * It is also the users' soft-phone (computer) server, SIP over UDP (a subset of RFC 3261, no
 * retransmissions, no authentication challenge) on a socket of the community host: a registrar
 * (REGISTER: 200 OK, the Contact kept per address of record, Expires 0 removes it), whose address and
 * the user's address of record ("sip:&lt;user&gt;@&lt;host&gt;") the "service available" event tells the user
 * (sti-SIPProxy, sti-SoftphoneRegistration, sti-AuthenticationHeaderUsername); each user's device list
 * ends with the user's softphone device, which the server owns. A call the user starts from the
 * softphone is not rung: the server sends an auto-answer INVITE to the registered Contact (no Contact:
 * it rings as a desk phone), and on the soft phone's 200 OK acknowledges it and connects the call.
 * The call ending at the server (drop, transfer, the caller) sends the soft phone BYE (CANCEL while it
 * is not answered); the soft phone's BYE ends the call; DTMF the soft phone sends in it (INFO,
 * application/dtmf-relay) is kept per call ({@link #getDtmf}). Where the host has no address to bind,
 * there is no SIP side and no softphone device.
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
import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceImpl;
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
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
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
	private int nextDeviceId = 1;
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
				// what it keeps per user, in the instance area (the workspace), across the program's runs
				running.restore(new java.io.File(org.eclipse.core.runtime.Platform.getStateLocation(
						org.eclipse.core.runtime.Platform.getBundle("com.ibm.collaboration.realtime.telephony.sti")).toFile(), "users.dat")); //$NON-NLS-1$ //$NON-NLS-2$
				if (System.console() != null) { // started from a terminal: its lines are calls from outside
					Thread console = new Thread(running::console, "telephony server console"); //$NON-NLS-1$
					console.setDaemon(true);
					console.start();
				}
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
		try {
			sip = new DatagramSocket(0, InetAddress.getByName(host));
			sipHost = host;
			Thread receiver = new Thread(this::receiveSip, "telephony server SIP"); //$NON-NLS-1$
			receiver.setDaemon(true);
			receiver.start();
		} catch (IOException e) {
			java.util.logging.Logger.getLogger(TelephonyServerStandIn.class.getName()).log(java.util.logging.Level.WARNING, "no SIP side: " + e, e); //$NON-NLS-1$
		}
	}

	/**
	 * A client's channel is taken. The client attaches its user on each channel that opens, and the
	 * attach is answered with the service available (a second one would have it ask twice for its
	 * device information, and wait for a second answer).
	 */
	public void channelOpened(ChannelEvent event) {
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
			if (command.getType().startsWith("set") || "clearRules".equals(command.getType())) //$NON-NLS-1$ //$NON-NLS-2$
				keep();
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
		// a server's log of what it is asked, so that a person sees each request (-consoleLog)
		java.util.logging.Logger.getLogger(TelephonyServerStandIn.class.getName()).info(user + ": " + type); //$NON-NLS-1$
		if ("attachComm".equals(type)) { //$NON-NLS-1$
			users.put(channel, user);
			return available(user);
		}
		if ("getDeviceInfo".equals(type)) { //$NON-NLS-1$
			// all that the client caches at once: the devices, the named device lists and the preferred target
			DeviceInfoEventStub info = new DeviceInfoEventStub();
			info.setDevices(deviceListOf(user));
			info.setNamedDeviceLists(namedListsOf(user).values().toArray(new NamedDeviceListInternal[0]));
			info.setTargetId(targetOf(user)[0]);
			info.setTargetType(targetOf(user)[1]);
			return info;
		}
		if ("getDeviceList".equals(type)) { //$NON-NLS-1$
			DeviceListEventStub list = new DeviceListEventStub();
			list.setDevices(deviceListOf(user));
			return list;
		}
		if ("setDeviceList".equals(type)) { //$NON-NLS-1$
			SetDeviceListCommandStub set = (SetDeviceListCommandStub) command;
			List<DeviceInternal> list = new ArrayList<DeviceInternal>();
			if (set.getDevices() != null)
				for (Object d : set.getDevices())
					if (!((DeviceInternal) d).isSoftphone() && !((DeviceInternal) d).isQueue()) { // the server's own, which it keeps
						if (((DeviceInternal) d).getId() == null || ((DeviceInternal) d).getId().length() == 0)
							((DeviceInternal) d).setId("device" + nextDeviceId++); // a new device: the server names it //$NON-NLS-1$
						list.add((DeviceInternal) d);
					}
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
			final NamedDeviceListSetEventStub done = new NamedDeviceListSetEventStub();
			done.setRequestId(set.getRequestId());
			done.setId(id);
			// after a round trip, as startCall's: the client keeps the request's id once the command is sent
			final Channel to = channel;
			rings.schedule(new java.util.TimerTask() {
				public void run() {
					send(to, done);
				}
			}, ROUND_TRIP_MILLIS);
			return null;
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
			target.setTargetId(targetOf(user)[0]);
			target.setTargetType(targetOf(user)[1]);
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
				for (String callee : callees)
					logCall(callee, callId, caller, number, ServerCallLog.MISSED);
			}
			return null;
		}
		if ("startCall".equals(type)) //$NON-NLS-1$
			return startCall(channel, user, (com.ibm.collaboration.realtime.telephony.sti.command.stub.StartCallCommandStub) command);
		if ("startConferenceCall".equals(type)) //$NON-NLS-1$
			return startConference(channel, user, (com.ibm.collaboration.realtime.telephony.sti.command.stub.StartConferenceCallCommandStub) command);
		if ("answer".equals(type) || "deflect".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$
			com.ibm.collaboration.realtime.telephony.sti.command.stub.DeflectCommandStub deflect = command instanceof com.ibm.collaboration.realtime.telephony.sti.command.stub.DeflectCommandStub
					? (com.ibm.collaboration.realtime.telephony.sti.command.stub.DeflectCommandStub) command : null;
			if (deflect != null && !deflect.isONS()) // to a number not the user's (forward, voicemail): the call goes there and the user's leg ends
				return handOn(channel, deflect.getCallId());
			return answer(channel, ((com.ibm.collaboration.realtime.telephony.sti.command.stub.CallCommandStub) command).getCallId(),
					deflect != null ? deflect.getAddressUri() : null);
		}
		if ("pbxConference".equals(type)) //$NON-NLS-1$
			return conference(channel, user, (com.ibm.collaboration.realtime.telephony.sti.command.stub.PBXConferenceCommandStub) command);
		if ("dialUsersConference".equals(type)) { //$NON-NLS-1$
			com.ibm.collaboration.realtime.telephony.sti.command.stub.DialUsersCommandStub dial = (com.ibm.collaboration.realtime.telephony.sti.command.stub.DialUsersCommandStub) command;
			return dialInto(channel, dial.getConferenceId(), dial.getParticipants());
		}
		if ("mergeCalls".equals(type)) //$NON-NLS-1$
			return merge(channel, user, (com.ibm.collaboration.realtime.telephony.sti.command.stub.MergeCallsCommandStub) command);
		if ("muteUsersConference".equals(type)) //$NON-NLS-1$
			return mute(channel, user, ((com.ibm.collaboration.realtime.telephony.sti.command.stub.MuteUsersCommandStub) command).getConferenceId(),
					((com.ibm.collaboration.realtime.telephony.sti.command.stub.MuteUsersCommandStub) command).getParticipants(), true);
		if ("unmuteUsersConference".equals(type)) //$NON-NLS-1$
			return mute(channel, user, ((com.ibm.collaboration.realtime.telephony.sti.command.stub.UnmuteUsersCommandStub) command).getConferenceId(),
					((com.ibm.collaboration.realtime.telephony.sti.command.stub.UnmuteUsersCommandStub) command).getParticipants(), false);
		if ("destroyConferenceCall".equals(type)) { // the moderator ends the conference for all //$NON-NLS-1$
			String conference = ((com.ibm.collaboration.realtime.telephony.sti.command.stub.DestroyConferenceCommandStub) command).getConferenceId();
			return conference == null ? null : dropCall(channel, conference.substring(conference.indexOf('-') + 1));
		}
		if ("lockConference".equals(type) || "unlockConference".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$
			// the client's lock command is the one of type unlockConference, and its unlock the other
			boolean lock = command instanceof com.ibm.collaboration.realtime.telephony.sti.command.stub.LockConferenceCommandStub;
			String conference = lock ? ((com.ibm.collaboration.realtime.telephony.sti.command.stub.LockConferenceCommandStub) command).getConferenceId()
					: ((com.ibm.collaboration.realtime.telephony.sti.command.stub.UnlockConferenceCommandStub) command).getConferenceId();
			if (conference == null || !calls.containsKey(conference.substring(conference.indexOf('-') + 1)))
				return null;
			if (lock ? !locked.add(conference) : !locked.remove(conference))
				return null;
			if (lock) {
				com.ibm.collaboration.realtime.telephony.sti.event.stub.ConferenceLockedEventStub event = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ConferenceLockedEventStub();
				event.setConferenceId(conference);
				return event;
			}
			com.ibm.collaboration.realtime.telephony.sti.event.stub.ConferenceUnlockedEventStub event = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ConferenceUnlockedEventStub();
			event.setConferenceId(conference);
			return event;
		}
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
	 * A user's call from a device (the preferred one, else the user's first, the soft phone where the user has none
	 * of their own) to an address: the call
	 * is started; from the user's registered soft phone, it is invited (auto-answer) and the call is
	 * connected when it answers; there are no other phones, so after a ring of {@link #RING_MILLIS}
	 * the caller's device and then the called party answer.
	 */
	private STIMessageInternal startCall(Channel channel, String user,
			com.ibm.collaboration.realtime.telephony.sti.command.stub.StartCallCommandStub start) {
		String device = start.getPreferredDeviceAddressUri();
		if ((device == null || device.length() == 0) && deviceListOf(user).length > 0) // none named ("" where the user has no preferred device)
			device = deviceListOf(user)[0].getNumber();
		String callee = start.getAddressUris() == null || start.getAddressUris().length == 0 ? null : start.getAddressUris()[0];
		String callId = "call" + nextCallId++; //$NON-NLS-1$
		calls.put(callId, new String[] { device, callee });
		logCall(user, callId, callee, callee, ServerCallLog.RECEIVED);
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
		final String contact = softphoneContact(user, device);
		final String aor = "sip:" + user + "@" + sipHost; //$NON-NLS-1$ //$NON-NLS-2$
		if (contact == null)
			sendAfterRing(to, mine, theirs);
		// the answer comes after a round trip, as from a server on the network: the client keeps the
		// request's id once the command is sent; then the soft phone is invited
		rings.schedule(new java.util.TimerTask() {
			public void run() {
				send(to, started);
				if (contact != null)
					synchronized (TelephonyServerStandIn.this) {
						if (calls.containsKey(started.getCallId()))
							invite(new Dialog(started.getCallId(), aor, contact, to, mine, theirs));
					}
			}
		}, ROUND_TRIP_MILLIS);
		return null;
	}

	private static final long ROUND_TRIP_MILLIS = 100;

	/** Conferences their users started (startConferenceCall): call id to the participants dialled into it. */
	private final Map<String, com.ibm.collaboration.realtime.telephony.sti.participant.Participant[]> conferences = new HashMap<String, com.ibm.collaboration.realtime.telephony.sti.participant.Participant[]>();

	/**
	 * A user's conference (startConferenceCall), which the user moderates: after a round trip the server
	 * tells its id, then calls the moderator's number (else the user's first device) into it; answered or
	 * deflected there, the moderator joins, and the participants, dialled at their numbers, join after a ring.
	 */
	private STIMessageInternal startConference(final Channel channel, String user,
			com.ibm.collaboration.realtime.telephony.sti.command.stub.StartConferenceCallCommandStub start) {
		String callId = "call" + nextCallId++; //$NON-NLS-1$
		String number = start.getModerator().getAddressUri(); // the user's unified number, empty where the user has none
		String device = number.length() > 0 ? number : devicesOf(user).length > 0 ? devicesOf(user)[0].getNumber() : user;
		List<String> parties = new ArrayList<String>(Arrays.asList(device));
		for (com.ibm.collaboration.realtime.telephony.sti.participant.Participant party : start.getParticipants())
			parties.add(party.getAddressUri());
		calls.put(callId, parties.toArray(new String[parties.size()]));
		conferences.put(callId, start.getParticipants());
		final com.ibm.collaboration.realtime.telephony.sti.event.stub.ConferenceStartedEventStub started = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ConferenceStartedEventStub();
		started.setUserId(user);
		started.setRequestId(start.getRequestId());
		started.setConferenceId("conference-" + callId); //$NON-NLS-1$
		final com.ibm.collaboration.realtime.telephony.sti.event.stub.AlertingEventStub ringing = new com.ibm.collaboration.realtime.telephony.sti.event.stub.AlertingEventStub();
		ringing.setCallId(callId);
		ringing.setAddressUri(device);
		ringing.setIsMyConnection(true);
		ringing.setConferenceCall(true);
		ringing.setInvitedConferenceId(started.getConferenceId());
		ringing.setInvitedConferenceModerator(user);
		ringing.setConferenceParticipantIds(new ArrayList<String>());
		ringing.setConferenceParticipantIndexes(new ArrayList<Integer>());
		ringing.setModeratorAddressUri(device);
		ringing.setCallingAddressUri(device);
		ringing.setCallingDisplayName(user);
		rings.schedule(new java.util.TimerTask() {
			public void run() {
				send(channel, started);
				send(channel, ringing);
			}
		}, ROUND_TRIP_MILLIS);
		return null;
	}

	/** The parties, dialled into the conference of that call, joined. */
	private static STIMessageInternal[] joins(String callId, com.ibm.collaboration.realtime.telephony.sti.participant.Participant[] parties) {
		STIMessageInternal[] joins = new STIMessageInternal[parties.length];
		for (int i = 0; i < parties.length; i++)
			joins[i] = joined(callId, parties[i].getUserId() != null && parties[i].getUserId().length() > 0 ? parties[i].getUserId()
					: parties[i].getAddressUri(), parties[i].getAddressUri(), false);
		return joins;
	}

	/**
	 * Parties dialled into a conference by its user (dialUsersConference, the call window's invite):
	 * each number is called into it, answers after a ring and joins.
	 */
	private STIMessageInternal dialInto(Channel channel, String conferenceId, com.ibm.collaboration.realtime.telephony.sti.participant.Participant[] parties) {
		String callId = conferenceId == null ? null : conferenceId.substring(conferenceId.indexOf('-') + 1);
		String[] call = callId == null ? null : calls.get(callId);
		if (call == null || parties == null || locked.contains(conferenceId))
			return null;
		List<String> all = new ArrayList<String>(Arrays.asList(call));
		for (com.ibm.collaboration.realtime.telephony.sti.participant.Participant party : parties)
			all.add(party.getAddressUri());
		calls.put(callId, all.toArray(new String[all.size()]));
		sendAfterRing(channel, joins(callId, parties));
		return null;
	}

	/**
	 * A user's two calls merged (mergeCalls): the call named becomes a conference the user moderates,
	 * the other call's parties join it, and the user's connection to the other call ends;
	 * the user's connection to the conference is connected (retrieved, where it was held).
	 */
	private STIMessageInternal merge(Channel channel, String user, com.ibm.collaboration.realtime.telephony.sti.command.stub.MergeCallsCommandStub merge) {
		String callId = merge.getCallId();
		String[] call = calls.get(callId);
		String[] from = calls.get(merge.getMergeFromCallId());
		if (call == null || from == null || callId.equals(merge.getMergeFromCallId()))
			return null;
		calls.remove(merge.getMergeFromCallId());
		endSoftphoneLeg(merge.getMergeFromCallId());
		List<String> parties = new ArrayList<String>(Arrays.asList(call));
		parties.addAll(Arrays.asList(from).subList(1, from.length));
		calls.put(callId, parties.toArray(new String[parties.size()]));
		send(channel, myConnectionEnded(merge.getMergeFromCallId(), from[0], "conference")); //$NON-NLS-1$
		for (int i = 1; i < from.length; i++) { // each of its parties conferenced in, at its number (a new connection, as a call's parties are told)
			com.ibm.collaboration.realtime.telephony.sti.event.stub.NewConnectionEventStub conferenced = new com.ibm.collaboration.realtime.telephony.sti.event.stub.NewConnectionEventStub();
			conferenced.setCallId(callId);
			conferenced.setAddressUri(from[i]);
			conferenced.setReason("conference"); //$NON-NLS-1$
			send(channel, conferenced);
		}
		com.ibm.collaboration.realtime.telephony.sti.event.stub.ExpansionConferenceEventStub expanded = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ExpansionConferenceEventStub();
		expanded.setCallId(callId);
		expanded.setConferenceCallId("conference-" + callId); //$NON-NLS-1$
		expanded.setModeratorId(user);
		send(channel, expanded);
		send(channel, hold(callId, false));
		for (int i = 1; i < from.length; i++)
			send(channel, joined(callId, from[i], from[i], false));
		return null;
	}

	/** A party joined to the conference of that call. */
	private static STIMessageInternal joined(String callId, String user, String addressUri, boolean moderator) {
		com.ibm.collaboration.realtime.telephony.sti.event.stub.UserJoinedEventStub joined = new com.ibm.collaboration.realtime.telephony.sti.event.stub.UserJoinedEventStub();
		joined.setConferenceId("conference-" + callId); //$NON-NLS-1$
		joined.setUserId(user);
		joined.setAddressUri(addressUri);
		joined.setIsModerator(moderator);
		return joined;
	}

	/**
	 * A call from the caller's address to a user, as from a phone outside: it rings at the first
	 * device the user is told of (the soft phone where the user has no phone of their own; with no
	 * devices, at the user's id), and the user's clients are told it is alerting there.
	 * Returns the server's call id.
	 */
	public synchronized String offerCall(String user, String callerUri, String callerName) {
		String callId = "call" + nextCallId++; //$NON-NLS-1$
		String device = deviceListOf(user).length > 0 ? deviceListOf(user)[0].getNumber() : user;
		calls.put(callId, new String[] { device, callerUri });
		logCall(user, callId, callerName, callerUri, ServerCallLog.RINGING);
		com.ibm.collaboration.realtime.telephony.sti.event.stub.AlertingEventStub alerting = new com.ibm.collaboration.realtime.telephony.sti.event.stub.AlertingEventStub();
		alerting.setCallId(callId);
		alerting.setAddressUri(device);
		alerting.setIsMyConnection(true);
		alerting.setCallingAddressUri(callerUri);
		alerting.setCallingDisplayName(callerName);
		// the caller's name, where one is known beside the number, is told a ring later (looked up while it rings): the
		// remote side's display, which the client takes for the call it made of the alerting
		com.ibm.collaboration.realtime.telephony.sti.event.stub.DisplayInfoChangedEventStub name = new com.ibm.collaboration.realtime.telephony.sti.event.stub.DisplayInfoChangedEventStub();
		name.setCallId(callId);
		name.setAddressUri(callerUri);
		name.setDisplayName(callerName);
		for (Map.Entry<Channel, String> e : users.entrySet())
			if (user.equals(e.getValue())) {
				send(e.getKey(), alerting);
				if (callerName != null && !digits(callerUri).equals(digits(callerName)))
					sendAfterRing(e.getKey(), name);
			}
		return callId;
	}

	/**
	 * The lines typed at the program's terminal, as phones outside: "call USER NUMBER [NAME]" offers
	 * a call from that number to the user and prints its id; "hangup USER ID" is the caller hanging up.
	 */
	private void console() {
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
		try {
			for (String line; (line = in.readLine()) != null;) {
				String[] words = line.trim().split("\\s+", 4); //$NON-NLS-1$
				if (words.length >= 3 && "call".equals(words[0])) //$NON-NLS-1$
					System.console().printf("%s%n", offerCall(words[1], "tel:" + words[2], words.length > 3 ? words[3] : words[2])); //$NON-NLS-1$ //$NON-NLS-2$
				else if (words.length == 3 && "hangup".equals(words[0])) //$NON-NLS-1$
					hangUp(words[1], words[2]);
			}
		} catch (IOException e) {
			// the terminal is gone
		}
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
		logCall(users.get(channel), callId, null, null, ServerCallLog.RECEIVED);

		com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub mine = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub();
		mine.setCallId(callId);
		mine.setAddressUri(call[0]);
		mine.setIsMyConnection(true);
		com.ibm.collaboration.realtime.telephony.sti.participant.Participant[] dialled = conferences.get(callId);
		String contact = dialled == null ? softphoneContact(users.get(channel), call[0]) : null;
		if (contact == null)
			send(channel, mine);
		if (dialled != null) { // the moderator joins the conference; the participants answer and join after a ring
			sendAfterRing(channel, joins(callId, dialled));
			return joined(callId, users.get(channel), call[0], true);
		}
		com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub theirs = new com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub();
		theirs.setCallId(callId);
		theirs.setAddressUri(call[1]);
		theirs.setIsOriginator(true);
		if (contact == null)
			return theirs;
		// at the user's registered soft phone: it is invited, and the call connects when it answers
		invite(new Dialog(callId, "sip:" + users.get(channel) + "@" + sipHost, contact, channel, mine, theirs)); //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}

	/** The registered Contact of the user's soft phone where the device is that soft phone, else null. */
	private String softphoneContact(String user, String device) {
		if (sip == null || user == null || device == null || !digits(device).equals(digits(softphoneOf(user).getNumber())))
			return null;
		return contacts.get("sip:" + user + "@" + sipHost); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A ringing call deflected to another number: the caller is connected there, and the user's connection ends. */
	private STIMessageInternal handOn(Channel channel, String callId) {
		String[] call = calls.remove(callId);
		if (call == null)
			return null;
		logCall(users.get(channel), callId, null, null, ServerCallLog.MISSED);
		return myConnectionEnded(callId, call[0], "deflect"); //$NON-NLS-1$
	}

	/** The user's connection to the call at that device ended, for the reason. */
	private static STIMessageInternal myConnectionEnded(String callId, String device, String reason) {
		com.ibm.collaboration.realtime.telephony.sti.event.stub.TerminatedEventStub mine = new com.ibm.collaboration.realtime.telephony.sti.event.stub.TerminatedEventStub();
		mine.setCallId(callId);
		mine.setAddressUri(device);
		mine.setIsMyConnection(true);
		mine.setReason(reason);
		return mine;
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

	/** The messages go to the channel after a ring, as a phone answers. */
	private void sendAfterRing(final Channel to, final STIMessageInternal... messages) {
		rings.schedule(new java.util.TimerTask() {
			public void run() {
				for (STIMessageInternal message : messages)
					send(to, message);
			}
		}, RING_MILLIS);
	}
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
		sendAfterRing(channel, added);
		return expanded;
	}

	/** The muted parties (user id, else address) of each conference. */
	private final Map<String, java.util.Set<String>> muted = new HashMap<String, java.util.Set<String>>();

	/** The locked conferences (no one else may join). */
	private final java.util.Set<String> locked = new java.util.HashSet<String>();

	/** Whether the conference of the call is locked. */
	public synchronized boolean isLocked(String callId) {
		return locked.contains("conference-" + callId); //$NON-NLS-1$
	}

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
		conferences.remove(callId);
		endSoftphoneLeg(callId);
		muted.remove("conference-" + callId); //$NON-NLS-1$
		locked.remove("conference-" + callId); //$NON-NLS-1$
		logCall(users.get(channel), callId, null, null, ServerCallLog.MISSED);
		for (int i = 1; i < call.length; i++) {
			com.ibm.collaboration.realtime.telephony.sti.event.stub.TerminatedEventStub theirs = new com.ibm.collaboration.realtime.telephony.sti.event.stub.TerminatedEventStub();
			theirs.setCallId(callId);
			theirs.setAddressUri(call[i]);
			theirs.setReason("normal"); //$NON-NLS-1$
			send(channel, theirs);
		}
		return myConnectionEnded(callId, call[0], "normal"); //$NON-NLS-1$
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
		endSoftphoneLeg(transfer.getCallId());
		if (!transfer.isONS()) {
			calls.remove(transfer.getCallId());
			return myConnectionEnded(transfer.getCallId(), call[0], "singleStepTransfer"); //$NON-NLS-1$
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
		sendAfterRing(channel, answered);
		return ringing;
	}

	/** The service is available; to a known user, with the user's unified number, and soft-phone settings where the server has a SIP side. */
	private ServiceEventStub available(String user) {
		ServiceEventStub available = new ServiceEventStub();
		available.setIsAvailable(true);
		Properties config = new Properties();
		config.setProperty("sti-Timezone", java.util.TimeZone.getDefault().getID()); // the server's time zone, in which call rules' times are kept //$NON-NLS-1$
		String[] entry = com.lotus.sametime.core.comparch.StandInServer.forHost(sipHost).findUser(user); // the community's directory
		if (entry != null && entry[4].length() > 0)
			config.setProperty("sti-ONS", entry[4]); // the user's unified number: the directory's telephone number //$NON-NLS-1$
		if (sip != null && user != null) {
			config.setProperty("sti-SIPProxy", sipHost + ":" + sip.getLocalPort()); //$NON-NLS-1$ //$NON-NLS-2$
			config.setProperty("sti-SoftphoneRegistration", "sip:" + user + "@" + sipHost); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			config.setProperty("sti-AuthenticationHeaderUsername", user); //$NON-NLS-1$
		}
		available.setConfiguration(config);
		return available;
	}

	/** The user's own devices (the first is the one a call rings or starts at). */
	private DeviceInternal[] devicesOf(String user) {
		DeviceInternal[] d = devices.get(user);
		return d == null ? new DeviceInternal[0] : d;
	}

	/**
	 * The devices the user is told of: the user's own, then, where the server has a SIP side, the
	 * softphone and the queue device that call rules name for the computer (it rings the softphone).
	 */
	private DeviceInternal[] deviceListOf(String user) {
		List<DeviceInternal> list = new ArrayList<DeviceInternal>(Arrays.asList(devicesOf(user)));
		if (sip != null && user != null) {
			list.add(softphoneOf(user));
			list.add(new DeviceImpl("queue-" + user, "Computer", softphoneOf(user).getNumber(), Device.TYPE_QUEUE, false)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return list.toArray(new DeviceInternal[list.size()]);
	}

	/** The users' softphone devices, numbered 5559001, 5559002, ... in the order the users are first seen. */
	private final Map<String, DeviceInternal> softphones = new HashMap<String, DeviceInternal>();

	private DeviceInternal softphoneOf(String user) {
		DeviceInternal d = softphones.get(user);
		if (d == null)
			softphones.put(user, d = new DeviceImpl("softphone-" + user, "Computer", //$NON-NLS-1$ //$NON-NLS-2$
					String.format("tel:5559%03d", softphones.size() + 1), Device.TYPE_PHONE, true)); //$NON-NLS-1$
		return d;
	}

	/** A number's digits, by which the server knows its devices. */
	private static String digits(String number) {
		return number.replaceAll("[^0-9*#]", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// ----- SIP: the soft phones' registrar and the calls to them -----

	/** The SIP socket on the community host, or null. */
	private DatagramSocket sip;
	private String sipHost;
	/** Registered soft phones: address of record to its Contact URI. */
	private final Map<String, String> contacts = new HashMap<String, String>();
	/** Calls at a soft phone: STI call id to the SIP dialog. */
	private final Map<String, Dialog> dialogs = new HashMap<String, Dialog>();
	/** The DTMF digits each soft phone's call carried: STI call id to digits. */
	private final Map<String, StringBuilder> dtmf = new HashMap<String, StringBuilder>();
	private static final java.util.Random RANDOM = new java.util.Random();

	/** The server's INVITE to a soft phone and the dialog it makes; the events that connect the call when it answers. */
	private static class Dialog {
		final String stiCallId, aor, callId = Long.toHexString(RANDOM.nextLong()) + "@sti", tag = Integer.toHexString(RANDOM.nextInt()), //$NON-NLS-1$
				branch = "z9hG4bK" + Long.toHexString(RANDOM.nextLong()); //$NON-NLS-1$
		/** Where requests go: the Contact, then the soft phone's Contact in its answer. */
		String target, remoteTag;
		boolean answered;
		final Channel channel;
		final STIMessageInternal mine, theirs;

		Dialog(String stiCallId, String aor, String target, Channel channel, STIMessageInternal mine, STIMessageInternal theirs) {
			this.stiCallId = stiCallId;
			this.aor = aor;
			this.target = target;
			this.channel = channel;
			this.mine = mine;
			this.theirs = theirs;
		}
	}

	/** The DTMF digits the soft phone sent in the call ("" if none). */
	public synchronized String getDtmf(String stiCallId) {
		StringBuilder digits = dtmf.get(stiCallId);
		return digits == null ? "" : digits.toString(); //$NON-NLS-1$
	}

	private void receiveSip() {
		byte[] buffer = new byte[65536];
		while (!sip.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				sip.receive(packet);
				String message = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
				synchronized (this) {
					sipReceived(message, packet.getSocketAddress());
				}
			} catch (Exception e) {
				java.util.logging.Logger.getLogger(TelephonyServerStandIn.class.getName()).log(java.util.logging.Level.WARNING, e.toString(), e);
			}
		}
	}

	/**
	 * A SIP message from a soft phone: a registration, a request in a call (BYE, INFO, ACK), or the
	 * answer to the server's INVITE.
	 */
	private void sipReceived(String message, SocketAddress from) {
		String first = message.substring(0, message.indexOf("\r\n")); //$NON-NLS-1$
		Dialog dialog = null;
		for (Dialog d : dialogs.values())
			if (d.callId.equals(header(message, "Call-ID"))) //$NON-NLS-1$
				dialog = d;
		if (first.startsWith("SIP/2.0 ")) { //$NON-NLS-1$
			int code = Integer.parseInt(first.substring(8, 11));
			// A 2xx that comes again after the answer is dropped here without a second ACK. Under
			// RFC 3261 the caller acknowledges every 2xx it receives for an INVITE.
			if (dialog == null || code < 200 || !header(message, "CSeq").endsWith("INVITE") || dialog.answered) //$NON-NLS-1$ //$NON-NLS-2$
				return;
			dialog.remoteTag = tagOf(header(message, "To")); //$NON-NLS-1$
			if (code >= 300) { // declined or failed: acknowledged, and the call ends
				request(dialog, "ACK", dialog.branch); //$NON-NLS-1$
				dialogs.remove(dialog.stiCallId);
				STIMessageInternal mine = dropCall(dialog.channel, dialog.stiCallId);
				if (mine != null)
					send(dialog.channel, mine);
				return;
			}
			dialog.answered = true;
			// Only the Contact is taken from the answer. A Record-Route in it is not kept, so
			// later requests go straight to the soft phone. RFC 3261 would route them through the
			// recorded proxies.
			if (header(message, "Contact") != null) //$NON-NLS-1$
				dialog.target = uriOf(header(message, "Contact")); //$NON-NLS-1$
			request(dialog, "ACK", "z9hG4bK" + Long.toHexString(RANDOM.nextLong())); //$NON-NLS-1$ //$NON-NLS-2$
			send(dialog.channel, dialog.mine);
			send(dialog.channel, dialog.theirs);
			return;
		}
		String method = first.substring(0, first.indexOf(' '));
		if ("ACK".equals(method)) //$NON-NLS-1$
			return;
		if ("REGISTER".equals(method)) { //$NON-NLS-1$
			String contact = header(message, "Contact"); //$NON-NLS-1$
			String expires = header(message, "Expires"); //$NON-NLS-1$
			if (contact != null && contact.contains(";expires=")) //$NON-NLS-1$
				expires = contact.substring(contact.indexOf(";expires=") + 9).split("[;,\\s]")[0]; //$NON-NLS-1$ //$NON-NLS-2$
			String aor = uriOf(header(message, "To")); //$NON-NLS-1$
			if ("0".equals(expires)) //$NON-NLS-1$
				contacts.remove(aor);
			else if (contact != null)
				contacts.put(aor, uriOf(contact));
			respond(message, from, "200 OK", contacts.containsKey(aor) //$NON-NLS-1$
					? "Contact: <" + contacts.get(aor) + ">;expires=" + (expires == null ? "3600" : expires) + "\r\n" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		} else if ("BYE".equals(method)) { // the soft phone hangs up: the call ends //$NON-NLS-1$
			respond(message, from, "200 OK", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (dialog != null) {
				dialogs.remove(dialog.stiCallId);
				STIMessageInternal mine = dropCall(dialog.channel, dialog.stiCallId);
				if (mine != null)
					send(dialog.channel, mine);
			}
		} else if ("INFO".equals(method)) { //$NON-NLS-1$
			respond(message, from, dialog == null ? "481 Call/Transaction Does Not Exist" : "200 OK", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String type = header(message, "Content-Type"); //$NON-NLS-1$
			if (dialog != null && type != null && type.startsWith("application/dtmf-relay")) //$NON-NLS-1$
				for (String line : message.substring(message.indexOf("\r\n\r\n") + 4).split("\r?\n")) //$NON-NLS-1$ //$NON-NLS-2$
					if (line.trim().startsWith("Signal=")) //$NON-NLS-1$
						dtmf.get(dialog.stiCallId).append(line.trim().substring(7).trim());
		} else
			respond(message, from, "501 Not Implemented", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The soft phone is invited to the call (auto-answer), offering PCMU audio. */
	private void invite(Dialog dialog) {
		dialogs.put(dialog.stiCallId, dialog);
		dtmf.put(dialog.stiCallId, new StringBuilder());
		request(dialog, "INVITE", dialog.branch); //$NON-NLS-1$
	}

	/** The soft phone's leg of a call that ends at the server: BYE once it answered, else the INVITE is cancelled. */
	private void endSoftphoneLeg(String stiCallId) {
		Dialog dialog = dialogs.remove(stiCallId);
		// CANCEL is sent whether or not a provisional answer has come. A 200 that crosses it is
		// then ignored, because the dialog is gone. RFC 3261 waits for a provisional answer before
		// cancelling, and ends such a call with ACK and BYE.
		if (dialog != null)
			request(dialog, dialog.answered ? "BYE" : "CANCEL", dialog.answered ? "z9hG4bK" + Long.toHexString(RANDOM.nextLong()) : dialog.branch); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** A request of the server in a soft phone's dialog: INVITE (with SDP), ACK, CANCEL or BYE. */
	private void request(Dialog dialog, String method, String branch) {
		String local = sip.getLocalAddress().getHostAddress();
		String sdp = !"INVITE".equals(method) ? "" : "v=0\r\no=sti 1 1 IN IP4 " + local + "\r\ns=call\r\nc=IN IP4 " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ local + "\r\nt=0 0\r\nm=audio " + (sip.getLocalPort() + 2) + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		StringBuilder sb = new StringBuilder(method).append(' ').append(dialog.target).append(" SIP/2.0\r\n") //$NON-NLS-1$
				.append("Via: SIP/2.0/UDP ").append(local).append(':').append(sip.getLocalPort()).append(";branch=").append(branch) //$NON-NLS-1$ //$NON-NLS-2$
				.append("\r\nMax-Forwards: 70\r\nFrom: <sip:sti@").append(sipHost).append(">;tag=").append(dialog.tag) //$NON-NLS-1$ //$NON-NLS-2$
				.append("\r\nTo: <").append(dialog.aor).append('>').append(dialog.remoteTag == null ? "" : ";tag=" + dialog.remoteTag) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append("\r\nCall-ID: ").append(dialog.callId) //$NON-NLS-1$
				.append("\r\nCSeq: ").append("BYE".equals(method) ? 2 : 1).append(' ').append(method).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (sdp.length() > 0)
			sb.append("Contact: <sip:sti@").append(local).append(':').append(sip.getLocalPort()) //$NON-NLS-1$
					.append(">\r\nAlert-Info: <about:blank>;info=alert-autoanswer\r\nContent-Type: application/sdp\r\n"); //$NON-NLS-1$
		// The host is used as written, with 5060 where no port is given. The RFC 3263 lookups
		// (NAPTR, SRV) that a full SIP stack makes for a domain are not done.
		String uri = dialog.target.substring(dialog.target.indexOf('@') + 1).split("[;>?]")[0]; //$NON-NLS-1$
		int colon = uri.lastIndexOf(':');
		sendSip(sb.append("Content-Length: ").append(sdp.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n").append(sdp), //$NON-NLS-1$ //$NON-NLS-2$
				new InetSocketAddress(colon < 0 ? uri : uri.substring(0, colon), colon < 0 ? 5060 : Integer.parseInt(uri.substring(colon + 1))));
	}

	/** The server's answer to a soft phone's request: its Via, From, To (with a tag), Call-ID and CSeq. */
	private void respond(String request, SocketAddress to, String status, String headers) {
		StringBuilder sb = new StringBuilder("SIP/2.0 ").append(status).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Only the first Via header is copied into the answer, where RFC 3261 copies all of them
		// in order. The two agree only when a soft phone sends straight here, with a single Via.
		for (String name : new String[] { "Via", "From", "To", "Call-ID", "CSeq" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			String value = header(request, name);
			if ("To".equals(name) && tagOf(value) == null) //$NON-NLS-1$
				value += ";tag=" + Integer.toHexString(RANDOM.nextInt()); //$NON-NLS-1$
			sb.append(name).append(": ").append(value).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sendSip(sb.append(headers).append("Content-Length: 0\r\n\r\n"), to); //$NON-NLS-1$
	}

	private void sendSip(CharSequence message, SocketAddress to) {
		byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
		try {
			sip.send(new DatagramPacket(bytes, bytes.length, to));
		} catch (IOException e) {
			java.util.logging.Logger.getLogger(TelephonyServerStandIn.class.getName()).log(java.util.logging.Level.WARNING, e.toString(), e);
		}
	}

	/** A header's value in a SIP message's head (full name), or null. */
	private static String header(String message, String name) {
		int end = message.indexOf("\r\n\r\n"); //$NON-NLS-1$
		// Compact header names that RFC 3261 allows (i for Call-ID, m for Contact, t for To, v for
		// Via) are not matched. A value folded onto continuation lines is cut at its first line.
		for (String line : (end < 0 ? message : message.substring(0, end)).split("\r\n")) { //$NON-NLS-1$
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
				return line.substring(colon + 1).trim();
		}
		return null;
	}

	/** The URI of a From, To or Contact value: in angle brackets, else up to its parameters. */
	private static String uriOf(String value) {
		return value.indexOf('<') >= 0 ? value.substring(value.indexOf('<') + 1, value.indexOf('>')) : value.split(";")[0].trim(); //$NON-NLS-1$
	}

	/** The tag parameter of a From or To value, or null. */
	private static String tagOf(String value) {
		int tag = value == null ? -1 : value.indexOf(";tag="); //$NON-NLS-1$
		return tag < 0 ? null : value.substring(tag + 5).split("[;\\s]")[0]; //$NON-NLS-1$
	}

	private Map<String, NamedDeviceListInternal> namedListsOf(String user) {
		Map<String, NamedDeviceListInternal> l = namedLists.get(user);
		if (l == null) {
			namedLists.put(user, l = new LinkedHashMap<String, NamedDeviceListInternal>());
			// each user has a preferred device list, at first the computer (where the server has a
			// SIP side), else empty (the client puts its default device in)
			l.put("preferred", new NamedDeviceListImpl("preferred", "preferredDeviceNameList", //$NON-NLS-1$ //$NON-NLS-2$
					sip != null && user != null ? new String[] { "queue-" + user } : new String[0])); //$NON-NLS-1$
		}
		return l;
	}

	/** The user's preferred target {id, type}: at first the preferred device list, which the server keeps for each user. */
	private String[] targetOf(String user) {
		String[] t = targets.get(user);
		return t != null ? t : new String[] { namedListsOf(user).get("preferred").getId(), "NAMED_DEVICE_LIST" }; //$NON-NLS-1$ //$NON-NLS-2$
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

	/**
	 * A call in the user's log: a new one is added (a call the user starts as received, one offered as
	 * ringing, one made to the user by makeCall as missed); a ringing one becomes received (answered) or
	 * missed (ended). The user's clients are sent the updated history.
	 */
	private void logCall(String user, String callId, String caller, String number, int type) {
		ServerCallLog log = null;
		for (ServerCallLog l : logsOf(user))
			if (l.getCallId().equals(callId))
				log = l;
		if (log == null && caller != null)
			logsOf(user).add(new ServerCallLog(callId, new STId(caller, ""), caller, number, System.currentTimeMillis(), type)); //$NON-NLS-1$
		else if (log != null && log.getType() == ServerCallLog.RINGING)
			log.setType(type);
		else
			return;
		for (Map.Entry<Channel, String> e : users.entrySet())
			if (user.equals(e.getValue()))
				send(e.getKey(), historyEvent(user));
	}

	/** The file that keeps the users' devices, device lists, preferred targets and rules across runs; null: this run only. */
	private java.io.File store;

	/** Reads what the file keeps (none at the first run), which each change then writes again. */
	public synchronized void restore(java.io.File file) {
		store = file;
		if (file.exists())
			try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(new java.io.FileInputStream(file)))) { // buffered: a rule reads its conditions with mark and reset
				nextDeviceId = in.readInt();
				for (int n = in.readInt(); n > 0; n--) {
					String user = in.readUTF();
					DeviceInfoEventStub info = new DeviceInfoEventStub();
					info.readFrom(in);
					devices.put(user, (DeviceInternal[]) info.getDevices());
					for (com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList list : info.getNamedDeviceLists())
						namedListsOf(user).put(list.getId(), (NamedDeviceListInternal) list);
					if (info.getTargetType().length() > 0)
						targets.put(user, new String[] { info.getTargetId(), info.getTargetType() });
					RulesEventStub kept = new RulesEventStub();
					kept.readFrom(in);
					for (Rule rule : kept.getRules())
						rulesOf(user).put(rule.getName(), rule);
				}
			} catch (IOException e) {
				java.util.logging.Logger.getLogger(TelephonyServerStandIn.class.getName()).log(java.util.logging.Level.WARNING, file.toString(), e);
			}
	}

	/** Writes the users' devices (their own), device lists, preferred targets and rules to the file, where there is one. */
	private void keep() {
		if (store == null)
			return;
		java.util.Set<String> all = new java.util.TreeSet<String>(devices.keySet());
		all.addAll(namedLists.keySet());
		all.addAll(targets.keySet());
		all.addAll(rules.keySet());
		try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(store))) {
			out.writeInt(nextDeviceId);
			out.writeInt(all.size());
			for (String user : all) {
				out.writeUTF(user);
				DeviceInfoEventStub info = new DeviceInfoEventStub();
				info.setDevices(devicesOf(user));
				info.setNamedDeviceLists(namedListsOf(user).values().toArray(new NamedDeviceListInternal[0]));
				if (targets.containsKey(user)) {
					info.setTargetId(targets.get(user)[0]);
					info.setTargetType(targets.get(user)[1]);
				}
				info.writeTo(out);
				rulesEvent(user).writeTo(out);
			}
		} catch (IOException e) {
			java.util.logging.Logger.getLogger(TelephonyServerStandIn.class.getName()).log(java.util.logging.Level.WARNING, store.toString(), e);
		}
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

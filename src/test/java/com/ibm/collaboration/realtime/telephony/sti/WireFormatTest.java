/*
 * Round-trips each command and event family through its byte form on the channel. Each message is
 * built with setters and written by writeTo into a ChannelEvent. The shared factories then rebuild
 * it from those bytes, and the test compares it field by field. The two factories are static and
 * are initialised once with empty Properties before any test runs. Commands that carry only a user
 * go through the command helper, and each event goes through the answer helper, which checks that
 * its type survives the trip.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.telephony.sti.callhistory.ServerCallLog;
import com.ibm.collaboration.realtime.telephony.sti.command.CommCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.HangupUsersCommand;
import com.ibm.collaboration.realtime.telephony.sti.command.STICommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.MakeCallCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.STIRemoteCommandFactory;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.SetPreferredDeviceCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.SetRulesCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceImpl;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceCallDroppedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferencesListEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.FailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RulesEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UpdateCallHistoryEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.ConferenceCallDroppedEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.ConferencesListEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.DeviceListEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.FailedEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.RulesEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.STIEventFactoryImpl;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.UpdateCallHistoryEventStub;
import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageInternal;
import com.ibm.collaboration.realtime.telephony.sti.rules.MatchDateTimeCondition;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;
import com.ibm.collaboration.realtime.telephony.sti.rules.RouteToDeviceListActionImpl;
import com.ibm.collaboration.realtime.telephony.sti.rules.RuleImpl;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.core.types.STId;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * For each command family (call, device, rules, conference, call history): the client's command
 * written to the channel and read by the server's factory, and the server's answer read by the
 * client's event factory.
 */
public class WireFormatTest {
	/**
	 * Builds commands both by type name and from a received ChannelEvent; shared by all tests and
	 * usable only after setUp has called init.
	 */
	private static STIRemoteCommandFactory commands;
	private static STIEventFactoryImpl events;

	/**
	 * Runs once per class, so both factories are initialised before any test calls them.
	 */
	@BeforeClass
	public static void setUp() {
		commands = new STIRemoteCommandFactory();
		commands.init(new Properties());
		events = new STIEventFactoryImpl();
		events.init(new Properties());
	}

	/**
	 * Every message gets the same source class, null, 0 and (short) 0. The factories can therefore
	 * tell messages apart only by the bytes that writeTo produced.
	 */
	private static ChannelEvent sent(STIMessageInternal message) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		return new ChannelEvent(WireFormatTest.class, null, 0, (short) 0, out.toByteArray());
	}

	/**
	 * Round-trips a command whose only payload is the comm user id. The cast means the type must
	 * produce a CommCommandInternal, otherwise a ClassCastException fails the test. The rebuilt
	 * command is returned so callers can check more fields.
	 */
	private static STICommandInternal command(String type, String user) throws Exception {
		STICommandInternal c = commands.createCommand(type);
		((CommCommandInternal) c).setCommUserId(user);
		STICommandInternal read = commands.createCommand(sent(c));
		assertEquals(type, read.getType());
		assertEquals(user, ((CommCommandInternal) read).getCommUserId());
		return read;
	}

	/**
	 * Only the type is checked here. Callers cast the result to the expected event interface, so a
	 * wrong mapping in the factory fails as a ClassCastException.
	 */
	private static STIEvent answer(STIMessageInternal event) throws Exception {
		STIEvent read = events.createEvent(sent(event));
		assertEquals(event.getType(), read.getType());
		return read;
	}

	@Test
	public void callFamily() throws Exception {
		// Created by name so the setters of the stub are available; the cast fixes which class the
		// factory must return for "makeCall".
		MakeCallCommandStub make = (MakeCallCommandStub) commands.createCommand("makeCall");
		make.setCommUserId("alice");
		make.setUserId("alice");
		make.setAddressUris(new String[] { "tel:+15550100" });
		make.setUserIds(new String[] { "bob" });
		MakeCallCommandStub read = (MakeCallCommandStub) commands.createCommand(sent(make));
		assertEquals("alice", read.getUserId());
		// No preferred device was set, so an absent field must read back as null rather than as
		// some default value.
		assertNull(read.getPreferredDeviceAddressUri());
		assertArrayEquals(new String[] { "tel:+15550100" }, read.getAddressUris());
		assertArrayEquals(new String[] { "bob" }, read.getUserIds());

		// The operation is set to "makeCall", the name of the command that failed, and must come
		// back unchanged.
		FailedEventStub failed = new FailedEventStub();
		failed.setCallId("c1");
		failed.setAddressUri("tel:+15550100");
		failed.setReason("busy");
		failed.setOperation("makeCall");
		FailedEvent f = (FailedEvent) answer(failed);
		assertEquals("c1", f.getCallId());
		assertEquals("busy", f.getReason());
		assertEquals("makeCall", f.getOperation());
	}

	@Test
	public void deviceFamily() throws Exception {
		command("getDeviceList", "alice");
		DeviceListEventStub list = new DeviceListEventStub();
		// Two devices are sent so that order is checked: index 1 must be "Mobile", the second one.
		list.setDevices(new DeviceInternal[] { new DeviceImpl("d1", "Desk", "tel:+15550101"), new DeviceImpl("d2", "Mobile", "tel:+15550102") });
		DeviceListEvent e = (DeviceListEvent) answer(list);
		assertEquals(2, e.getDevices().length);
		assertEquals("Mobile", e.getDevices()[1].getName());
		assertEquals("tel:+15550102", e.getDevices()[1].getNumber());
	}

	/** The server application's preferred device for a user names that user. */
	@Test
	public void preferredDeviceForAUser() throws Exception {
		// A one-element array lets the anonymous subclass store the command it is handed, since an
		// anonymous class can only capture effectively final locals.
		final STICommandInternal[] sentCommand = new STICommandInternal[1];
		// Constructed with null and with sendCommand overridden, so setPreferredDevice builds the
		// command but nothing leaves the process. The test then checks that the user passed in
		// ("carol") becomes the comm user id.
		new STIServiceSAImpl(null) {
			@Override
			protected void sendCommand(STICommandInternal command) {
				sentCommand[0] = command;
			}
		}.setPreferredDevice("carol", "tel:+15550101");
		// The captured command is round-tripped like any other before its fields are checked.
		SetPreferredDeviceCommandStub read = (SetPreferredDeviceCommandStub) commands.createCommand(sent(sentCommand[0]));
		assertEquals("carol", read.getCommUserId());
		assertEquals("tel:+15550101", read.getDevice().getNumber());
	}

	@Test
	public void rulesFamily() throws Exception {
		SetRulesCommandStub set = (SetRulesCommandStub) commands.createCommand("setRules");
		set.setCommUserId("alice");
		set.setRuleNames(new String[] { "vacation" });
		set.setLocation("office");
		// The request id is a boxed Integer, compared by equals after the trip.
		set.setRequestId(Integer.valueOf(7));
		SetRulesCommandStub read = (SetRulesCommandStub) commands.createCommand(sent(set));
		assertArrayEquals(new String[] { "vacation" }, read.getRuleNames());
		assertEquals("office", read.getLocation());
		assertEquals(Integer.valueOf(7), read.getRequestId());

		RuleImpl rule = new RuleImpl();
		rule.setName("vacation");
		rule.setAction(new RouteToDeviceListActionImpl("mobile"));
		// The condition is built from this spec string, and the same string must read back
		// verbatim at the end.
		rule.getConditionList().addCondition(new MatchDateTimeCondition("1MTWHFXX09001730"));
		RulesEventStub rules = new RulesEventStub();
		rules.setRules(new Rule[] { rule });
		// Only one rule was sent, so index 0 is the vacation rule.
		Rule r = ((RulesEvent) answer(rules)).getRules()[0];
		assertEquals("vacation", r.getName());
		assertEquals("1MTWHFXX09001730", ((MatchDateTimeCondition) r.getConditionList().getConditions()[0]).getDateSpec());
	}

	@Test
	public void conferenceFamily() throws Exception {
		command("getConferences", "alice");
		// Every field is set, yet only the service id, title and participants are asserted after
		// the trip.
		ConferenceInfo info = new ConferenceInfo();
		info.setConferenceId("conf1");
		info.setConferenceServiceId("svc");
		info.setCreator("alice");
		info.setDescription("weekly");
		info.setState("active");
		info.setParticipants(new String[] { "alice", "bob" });
		info.setTitle("Weekly call");
		ConferencesListEventStub list = new ConferencesListEventStub();
		list.setConferenceServiceId("svc");
		list.setConferences(new ConferenceInfo[] { info });
		ConferencesListEvent e = (ConferencesListEvent) answer(list);
		assertEquals("svc", e.getConferenceServiceId());
		assertEquals("Weekly call", e.getConferences()[0].getTitle());
		assertArrayEquals(new String[] { "alice", "bob" }, e.getConferences()[0].getParticipants());
	}

	@Test
	public void conferenceControl() throws Exception {
		// Only the mapping from the name to HangupUsersCommand is checked; this command is not
		// serialized.
		assertTrue(commands.createCommand("hangupUsersConference") instanceof HangupUsersCommand);
		ConferenceCallDroppedEventStub dropped = new ConferenceCallDroppedEventStub();
		dropped.setCallId("c1");
		assertEquals("c1", ((ConferenceCallDroppedEvent) answer(dropped)).getCallId());
	}

	@Test
	public void callHistoryFamily() throws Exception {
		command("deleteCallHistory", "alice");
		UpdateCallHistoryEventStub history = new UpdateCallHistoryEventStub();
		// One log entry is sent, carrying an STId, a time of 1000L and the MISSED type.
		history.setServerCallLogs(new ServerCallLog[] {
				new ServerCallLog("c1", new STId("bob", "community"), "bob", "tel:+15550102", 1000L, ServerCallLog.MISSED) });
		ServerCallLog log = ((UpdateCallHistoryEvent) answer(history)).getServerCallLogs()[0];
		assertEquals("c1", log.getCallId());
		assertEquals("bob", log.getSametimeUserId().getId());
		assertEquals(ServerCallLog.MISSED, log.getType());
		// The time must survive the trip as exactly 1000.
		assertTrue(log.getTime() == 1000L);
	}
}

/*
 * Builds a call rule whose condition combines a date range, a daily time frame and an expiry. The
 * rule is written to bytes and read back into a new RuleImpl, so every check runs against the
 * restored copy. The restored condition is then matched at UTC instants inside the frame, on both
 * edges of it, and after the end date. A weekday mask and the preference page's text rendering of
 * condition strings are checked as well.
 */
package com.ibm.collaboration.realtime.telephony.sti.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import com.ibm.collaboration.realtime.servicehub.ServiceHubTest;
import com.ibm.collaboration.realtime.telephony.sti.preferences.ConditionsPreferencePage;
import com.ibm.collaboration.realtime.ui.UiPlugin;

import org.junit.Test;

/**
 * A call rule with a date range, a time frame and an expiry: written in the wire form the server
 * stores, read back, then matched inside and outside its frame and after it expired.
 */
public class CallRuleTest {
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * The month argument is 1-based, so 1 is subtracted for Calendar's 0-based month; clear()
	 * zeroes the seconds and milliseconds the setter leaves untouched.
	 */
	private static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance(UTC);
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis();
	}

	@Test
	public void ruleWithTimeFrameAndExpirySavedMatchedAndExpired() throws Exception {
		RuleImpl rule = new RuleImpl();
		rule.setName("vacation");
		rule.setAction(new RouteToDeviceListActionImpl("mobile"));
		// The string is a style digit "3", a start and an end date as yyyyMMdd, then start and end
		// times as HHmm; style 3 is the one asserted as STYLE_BY_DATES_WITH_EXPIRE below.
		rule.getConditionList().addCondition(new MatchDateTimeCondition("3" + "20261201" + "20261215" + "0900" + "1730"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		rule.writeTo(out);
		RuleImpl saved = new RuleImpl();
		// Reading into a fresh rule means the name, action and condition assertions test the
		// write/read round trip rather than the original object.
		saved.readFrom(new ByteArrayInputStream(out.toByteArray()));

		assertEquals("vacation", saved.getName());
		assertEquals("mobile", ((RouteToDeviceListActionImpl) saved.getAction()).getNamedDeviceListId());
		MatchDateTimeCondition c = (MatchDateTimeCondition) saved.getConditionList().getConditions()[0];
		assertEquals(MatchDateTimeCondition.STYLE_BY_DATES_WITH_EXPIRE, c.getStyle());
		assertTrue(c.matches(at(2026, 12, 10, 10, 0), UTC));
		assertFalse("before the time frame", c.matches(at(2026, 12, 10, 8, 59), UTC));
		// 17:30 matches but 17:31 does not, so the frame's end minute is inclusive.
		assertTrue("end minute included", c.matches(at(2026, 12, 10, 17, 30), UTC));
		assertFalse("after the time frame", c.matches(at(2026, 12, 10, 17, 31), UTC));
		// 16 December falls after the 15 December end date, so a time inside the daily frame still
		// fails to match.
		assertFalse("expired", c.matches(at(2026, 12, 16, 10, 0), UTC));
	}

	@Test
	public void weekdayRuleMatchesOnlyItsDays() {
		// Monday-first mask: weekdays only
		MatchDateTimeCondition c = new MatchDateTimeCondition("1MTWHFXX");
		assertTrue(c.matches(at(2026, 12, 11, 12, 0), UTC)); // a Friday
		assertFalse(c.matches(at(2026, 12, 12, 12, 0), UTC)); // a Saturday
	}

	@Test
	public void timeFrameReadsAsDaysAndHours() throws Exception {
		// the message bundles ask the UI plug-in for branding overrides in the registry
		ServiceHubTest.extensionRegistry();
		if (UiPlugin.getDefault() == null) {
			new UiPlugin();
		}
		// The X positions of the mask are left out of the text, and the times are shown as HH:mm.
		assertEquals("Sat Sun 09:00-17:00", ConditionsPreferencePage.parseTimespan("1XXXXXSU09001700"));
		// Style 3 renders its dates as MM/dd/yyyy, joined by a dash and followed by the time
		// range.
		assertEquals("12/01/2026-12/15/2026 09:00-17:30", ConditionsPreferencePage.parseTimespan("3" + "20261201" + "20261215" + "0900" + "1730"));
	}
}

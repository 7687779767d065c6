/*
 * Checks the escape forms of org-tree resource ids on a name containing slash, colon, percent and
 * angle brackets: the old and new forms each round-trip, decodeUnk accepts either, and the
 * underscore form only encodes.
 */
package com.ibm.collaboration.realtime.orgtree.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Org-tree resource ids: special characters are escaped so that the ids survive as RDNs and file names. */
public class EncoderDecoderTest {

	@Test
	public void percentAndXFormsRoundTrip() {
		String name = "Sales/EMEA: 100% <new>";
		// Each special character becomes '%' plus two lower-case hex digits: '/' → %2f, ':' → %3a,
		// '%' → %25, '<' → %3c, '>' → %3e; spaces stay.
		assertEquals("Sales%2fEMEA%3a 100%25 %3cnew%3e", EncoderDecoder.encodeOld(name));
		assertEquals(name, EncoderDecoder.decodeOld(EncoderDecoder.encodeOld(name)));
		assertEquals(name, EncoderDecoder.decodeNew(EncoderDecoder.encodeNew(name)));
		assertEquals(name, EncoderDecoder.decodeUnk(EncoderDecoder.encodeNew(name)));
		assertEquals(name, EncoderDecoder.decodeUnk(EncoderDecoder.encodeOld(name)));
		// a '%' followed by the text of another code stays as it was
		assertEquals("100%2f", EncoderDecoder.decodeOld(EncoderDecoder.encodeOld("100%2f")));
		// The same rule is checked against the EncoderDecoder in
		// com.ibm.collaboration.realtime.util.
		assertEquals("100%2f", com.ibm.collaboration.realtime.util.EncoderDecoder.decodeOld(com.ibm.collaboration.realtime.util.EncoderDecoder.encodeOld("100%2f")));
	}

	@Test
	public void underscoreFormIsOneWay() {
		// Both '/' and '?' become '_', so the original cannot be told back.
		assertEquals("a_b_c", EncoderDecoder.encodeUnd("a/b?c"));
	}
}

/*
 * Covers broadcasts and the rules that filter them. BCSBroadcast parses the pubsub envelope built
 * by envelope() into publisher, queues, sender, blast and payload. AdaptiveFilter counts words
 * into include and exclude buckets, passes everything while learning, and judges blasts
 * afterwards. BCSFilterStore saves filters as XML and loads them back, and ManualFilter holds back
 * blasts that contain listed terms. The class setup prepares the extension registry and the UI
 * plug-in, which the message bundles query when run outside the platform.
 */
package com.ibm.collaboration.realtime.bcs.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.wizard.ICTWizard;
import com.ibm.collaboration.realtime.servicehub.ServiceHubTest;
import com.ibm.collaboration.realtime.ui.UiPlugin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A broadcast is parsed from its pub/sub envelope and passed or held back by a community's
 * adaptive filter rule; a list of communities is copied.
 */
public class BroadcastFilterTest {

	@BeforeClass
	public static void messageBundlesOutsideThePlatform() throws Exception {
		// the message bundles ask the UI plug-in for branding overrides in the registry
		ServiceHubTest.extensionRegistry();
		// A plug-in instance is created only when none is already the default.
		if (UiPlugin.getDefault() == null) {
			new UiPlugin();
		}
	}

	private static String envelope(String blast) {
		// The blast sits in a CDATA section, so its text needs no escaping; the topic's two path
		// parts come back as the application and community queues.
		return "<pubsub><publisher>bcs@example.org</publisher><topic>/skilltap/helpdesk</topic><message><shotgun>"
				+ "<proxy>user01@example.org</proxy><blast><![CDATA[" + blast + "]]></blast>"
				+ "<payload><REQ_ID>8809</REQ_ID></payload><backfire>sash://req/8809</backfire></shotgun></message></pubsub>";
	}

	@Test
	public void broadcastParsedAndFilteredByRule() throws Exception {
		BCSBroadcast broadcast = new BCSBroadcast(envelope("Cheap watches for sale today"));
		assertEquals("bcs@example.org", broadcast.getPublisher());
		assertEquals("skilltap", broadcast.getApplicationQueue());
		assertEquals("helpdesk", broadcast.getCommunityQueue());
		assertEquals("user01@example.org", broadcast.getSender());
		assertEquals("Cheap watches for sale today", broadcast.getBlast());
		assertEquals("<REQ_ID>8809</REQ_ID>", broadcast.getPayload());

		AdaptiveFilter filter = new AdaptiveFilter("skilltap/helpdesk", true, true);
		// while learning, everything passes
		assertTrue(filter.checkValid(broadcast.getBlast()));
		// The word "watches" goes into the exclude bucket twice, which toXML shows below as count
		// 2.
		filter.addToExcludeBucket("cheap watches for sale");
		filter.addToExcludeBucket("watches on sale today");
		filter.addToIncludeBucket("where do i get new drivers for my wireless card");
		filter.addToIncludeBucket("printer drivers needed today");
		filter.setLearning(false);

		// With learning off, the sale blast is held back, while one that shares drivers, wireless
		// and card with the include bucket passes.
		assertFalse(filter.checkValid(broadcast.getBlast()));
		assertTrue(filter.checkValid(new BCSBroadcast(envelope("New drivers for wireless card")).getBlast()));
		// words never seen score zero in both buckets: the tie passes
		assertTrue(filter.checkValid("quarterly results"));
		// A disabled filter passes every blast.
		filter.setEnabled(false);
		assertTrue(filter.checkValid(broadcast.getBlast()));
		assertTrue(filter.toXML().contains("<word count=\"2\">watches</word>"));
	}

	@Test
	public void indentedPayloadKeepsItsFields() throws Exception {
		// A newline and indent after the payload tag must not lose the REQ_ID field; trim strips
		// the whitespace that stays in the payload text.
		BCSBroadcast broadcast = new BCSBroadcast(envelope("Printer down").replace("<payload>", "<payload>\n  "));
		assertEquals("<REQ_ID>8809</REQ_ID>", broadcast.getPayload().trim());
	}

	@Test
	public void communitiesAddedTogetherAreCopiedWithTheList() {
		BCSListModel list = new BCSListModel();
		list.addAllItems(Arrays.asList(new Community("helpdesk", "open", "", "bob", null, true)), true);
		// The clone must equal the list after communities were added in one call.
		assertEquals(list, list.clone());
	}

	@Test
	public void ruleReloadedFromItsFileFiltersAsBefore() throws Exception {
		AdaptiveFilter filter = new AdaptiveFilter("skilltap/helpdesk", false, true);
		filter.addToIncludeBucket("printer is down");
		filter.addToExcludeBucket("printer for sale");
		filter.addToExcludeBucket("printer down for sale today");
		BCSFilterStore store = new BCSFilterStore();
		store.addFilter(filter);
		File file = File.createTempFile("filters", ".xml");
		file.deleteOnExit();
		// The store's XML is written as UTF-8 and read back by path into a fresh store.
		Files.write(file.toPath(), store.toXML().getBytes(StandardCharsets.UTF_8));
		BCSFilterStore reloaded = new BCSFilterStore();
		reloaded.loadFromXMLFile(file.getPath());
		assertTrue(filter.checkValid("Printer down"));
		// The reloaded rule is looked up by application and community queue, the two parts of its
		// name.
		assertTrue(reloaded.getFilter("skilltap", "helpdesk").checkValid("Printer down"));
	}

	@Test
	public void manualRuleEndingInACommaHoldsBackOnlyItsTerms() {
		// The trailing ", " leaves an empty last term, yet the rule must still hold back only
		// lunch and parking.
		ManualFilter rule = new ManualFilter("skilltap/helpdesk", "lunch, parking, ", true);
		rule.setFilterSpec(ManualFilter.EXCLUDE_FILTER);
		assertFalse(rule.checkValid("Free lunch in the lobby"));
		assertTrue(rule.checkValid("Printer on floor 3 is down"));
	}

	@Test
	public void malformedBroadcastIsRefused() {
		try {
			// The root element is never closed, so parsing fails, and the error message starts
			// with a prefix followed by the input.
			new BCSBroadcast("<pubsub><topic>/a/b</topic>");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error parsing xml: <pubsub>"));
		}
	}

	@Test
	public void filterTermsPageOpens() {
		// The wizard page is built in a throwaway shell, which is disposed even when construction
		// throws.
		Shell shell = new Shell(Display.getDefault());
		try {
			// the page splits its terms label in two at the blank line: the label and the list's name
			new ICTWizard(shell, SWT.NONE).addPage(new FilterRuleWizardPage2());
		} finally {
			shell.dispose();
		}
	}
}

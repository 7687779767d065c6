/*
 * Parses embedded-experience XML with EEDataModelParser and checks which url and gadget text it
 * keeps. Only the url directly under the root counts, not one nested in context. The root must be
 * embed, in lower or upper case.
 */
package com.ibm.workplace.noteswc.ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;

/** An embedded-experience data model in a mail is read for the URLs it embeds. */
public class EEDataModelParserTest {

	private static EEDataModelParser parse(String xml) throws Exception {
		EEDataModelParser p = new EEDataModelParser(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		p.Parse();
		return p;
	}

	@Test
	public void urlsAreReadWithoutLineBreaksOrTabs() throws Exception {
		EEDataModelParser p = parse("<embed><context><url>ignored</url></context>"
				+ "<url>\n\thttp://127.0.0.1/app?\nid=1 </url><gadget>http://127.0.0.1/g.xml</gadget></embed>");
		// Line breaks, tabs and the trailing space are dropped, which joins the two lines into one
		// URL.
		assertEquals("http://127.0.0.1/app?id=1", p.getUrl());
		assertEquals("http://127.0.0.1/g.xml", p.getGadgetUrl());
	}

	@Test
	public void onlyTheGadgetMayBeGiven() throws Exception {
		EEDataModelParser p = parse("<EMBED><gadget>http://127.0.0.1/g.xml</gadget></EMBED>");
		assertNull(p.getUrl());
		assertEquals("http://127.0.0.1/g.xml", p.getGadgetUrl());
	}

	@Test(expected = ParserException.class)
	public void anotherRootIsRefused() throws Exception {
		parse("<html><url>http://127.0.0.1/</url></html>");
	}

	@Test(expected = ParserException.class)
	public void markupInsideTheUrlIsRefused() throws Exception {
		// An element inside url is an error rather than being skipped.
		parse("<embed><url><b>http://127.0.0.1/</b></url></embed>");
	}
}

package com.ibm.designer.domino.scripting.scriplets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/** Script templates of the script assistant: read from their file, parameters filled in. */
public class ScriptletUtilTest {

	@Test
	public void templatesAreReadAndFilled() {
		// The name "%greet" is looked up as key "greet" in the bundle, which gives "Greeting".
		String xml = "<scriplets><scriplet name='%greet' category='Text/Hello'>"
				+ "<description>Says hello</description>"
				+ "<script>'Hello ' + [[who]] + [[mark]] + [[who]]</script>"
				+ "<property name='mark' type='integer' default='1'/></scriplet></scriplets>";
		Properties bundle = new Properties();
		bundle.setProperty("greet", "Greeting");
		List<?> list = ScriptletUtil.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), bundle);
		assertEquals(1, list.size());
		Scriptlet s = (Scriptlet) list.get(0);
		assertEquals("Greeting", s.getName());
		assertEquals("Text/Hello", s.getCategory());

		// the declared property comes first, then the placeholders not declared (each once)
		Scriptlet.Property[] props = s.getProperties();
		assertEquals(2, props.length);
		assertEquals("mark", props[0].getName());
		// The type "integer" is read as 1.
		assertEquals(1, props[0].getType());
		assertEquals("who", props[1].getName());

		Map<String, String> values = new HashMap<String, String>();
		values.put("who", "'Ann'");
		// "who" is replaced at both places. "mark" has no value and becomes nothing, despite its
		// default of 1, which leaves two spaces.
		assertEquals("'Hello ' + 'Ann' +  + 'Ann'", s.replaceProperties(values));

		// a scriptlet without context is offered everywhere, one with contexts only there
		assertTrue(s.matchContext("button"));
		s.setContext("button, link");
		assertTrue(s.matchContext("link"));
		assertFalse(s.matchContext("panel"));

		// Unreadable input gives an empty list, not an exception. A null bundle is accepted there.
		assertTrue(ScriptletUtil.read(new ByteArrayInputStream("<broken".getBytes(StandardCharsets.UTF_8)), null).isEmpty());
	}
}

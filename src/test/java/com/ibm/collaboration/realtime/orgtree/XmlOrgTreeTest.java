/*
 * Writes a three-level XML org tree to a temporary file, selects the XML provider through
 * OrgTreeProps, and checks validation, direct children, a full walk, a path lookup by contact id
 * and writing the tree back as XML. settings builds the shared configuration also used by
 * OrgTreeServerAppTest, and a second test shows that a missing tree file makes provider creation
 * throw.
 */
package com.ibm.collaboration.realtime.orgtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** An org tree read from XML through the configured provider, validated, walked and written back. */
public class XmlOrgTreeTest {

	/** the settings of an XML org tree of root o=acme */
	static Properties settings(File xml) {
		// The root DN o=acme matches the id of the top orgNode in every XML file written by these
		// tests.
		Properties p = new Properties();
		// OrgTreeProviderFactory reads this class name to choose which provider to build.
		p.setProperty(OrgTreeProps.PROP_ORGTREE_PROVIDER, XmlOrgTreeProvider.class.getName());
		p.setProperty(OrgTreeProps.PROP_XML_ORGTREE_PATH, xml.getPath());
		p.setProperty(OrgTreeProps.PROP_ROOT_DN, "o=acme");
		p.setProperty(OrgTreeProps.PROP_PERSON_DISPLAY_NAME_ATTRIB, "cn");
		p.setProperty(OrgTreeProps.PROP_PERSON_OBJ_CLASSES, "person");
		p.setProperty(OrgTreeProps.PROP_GROUP_OBJ_CLASSES, "organizationalUnit");
		return p;
	}

	@Test
	public void readValidateWalkAndWriteBack() throws Exception {
		File xml = File.createTempFile("orgtree", ".xml");
		xml.deleteOnExit();
		FileWriter w = new FileWriter(xml);
		w.write("<orgNodes><orgNode id=\"o=acme\" type=\"1\" name=\"Acme\">"
				+ "<orgNode id=\"ou=dev,o=acme\" type=\"1\" name=\"Dev\">"
				+ "<orgNode id=\"cn=alice,ou=dev,o=acme\" cid=\"alice\" type=\"2\" name=\"Alice\"/></orgNode>"
				+ "<orgNode id=\"cn=bob,o=acme\" cid=\"bob\" type=\"2\" name=\"Bob\"/></orgNode></orgNodes>");
		w.close();
		final Properties p = settings(xml);
		// Same effect as p::getProperty; every lookup goes to the Properties built by settings.
		OrgTreeProps.setOrgTreePropertyProvider(new OrgTreePropertyProvider() {
			public String getProperty(String name) {
				return p.getProperty(name);
			}
		});

		OrgTreeProvider provider = OrgTreeProviderFactory.createOrgTreeProvider();
		// An empty result from validate means no problems were found with the configured tree.
		assertTrue(((Validatable) provider).validate().isEmpty());
		List<OrgNode> children = provider.getChildren("viewer", "o=acme");
		// Only direct children count: Dev and Bob, not Alice, who sits under Dev.
		assertEquals(2, children.size());

		final StringBuilder walked = new StringBuilder();
		((OrgTreeWalker) provider).walkOrgTree("viewer", "o=acme", new OrgTreeWalkerHandler() {
			public void handleRootNode(OrgNode rootNode) {
				walked.append(rootNode.getName());
			}
			public void handleOrgNode(OrgNode node, List<OrgNode> kids, int level) {
				// Each node is recorded as its name followed by its level, so the string starts
				// with Acme and ends with the '.' added when the walk completes.
				walked.append(' ').append(node.getName()).append(level);
			}
			public void handleChildrenRetrievalErrors(OrgNode parentNode, List<SearchResultError> errors) {
			}
			public void handleOrgTreeWalkComplete() {
				walked.append('.');
			}
		}, null);
		assertTrue(walked.toString(), walked.toString().startsWith("Acme") && walked.toString().endsWith("."));
		assertTrue(walked.toString(), walked.toString().contains("Alice"));

		// Looked up by cid, not by id; the returned node carries its parent chain, so its parent
		// is Dev.
		OrgNode alice = provider.getPathToContact("viewer", "alice");
		assertEquals("Dev", alice.getParent().getName());
		StringWriter out = new StringWriter();
		assertTrue(new XmlOrgTreeWriter().writeOrgTreeXml(provider.getRootNode("viewer"), 0, out, false));
		assertTrue(out.toString(), out.toString().contains("name=\"Acme\""));
	}

	@Test
	public void anOrgTreeFileThatCannotBeReadFailsTheStart() throws Exception {
		// Points at a file that should not exist in the temp directory, so the provider cannot
		// load its tree.
		final Properties p = settings(new File(System.getProperty("java.io.tmpdir"), "no-such-orgtree.xml"));
		OrgTreeProps.setOrgTreePropertyProvider(p::getProperty);
		try {
			// Expected to throw OrgTreeException; the empty catch below is the passing path.
			OrgTreeProviderFactory.createOrgTreeProvider();
			fail("a provider without its tree was made");
		} catch (OrgTreeException e) {
		}
	}
}

/*
 * Publishes a view data source to the script editor as an object with an XML definition, a fixed
 * binding language, a JavaScript type and a list of insertable methods. The definition is built
 * lazily from the element's "context" attribute, its namespace context and a schema set whose root
 * schema is generated for the view named on the element. Server and database come from the element
 * when it names a database, otherwise from the project, and "Local" is used when no server is
 * known.
 */
package com.ibm.designer.domino.xsp.published;

import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.NamespaceContext;
import com.ibm.commons.xsd.xml.XmlDefinition;
import com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.published.XmlPublishedObject;
import com.ibm.designer.domino.xsp.data.XSPDataUtil;
import com.ibm.designer.domino.xsp.dominoutils.DominoImportException;
import com.ibm.designer.domino.xsp.dominoutils.SchemaGeneratorHelper;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.types.FBSType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.xsd.XSDSchema;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DominoViewPublishedObject extends XmlPublishedObject {

	public static final String PROPERTY_CURRENTXPATH = "context"; //$NON-NLS-1$

	/**
	 * Built on the first getXmlDefinition call and reused on every later call.
	 */
	XmlDefinition _xmlDef;

	public DominoViewPublishedObject(String project) {
		super(project);
	}

	public XmlDefinition getXmlDefinition() {
		// If getNode() is null on the first call, an empty definition is cached and returned on
		// later calls as well.
		if (_xmlDef == null) {
			_xmlDef = new XmlDefinition();
			Element currentNode = (Element) getNode();
			if (currentNode != null) {
				_xmlDef.setCurrentXpath(currentNode.getAttribute(PROPERTY_CURRENTXPATH));
				// "project" is none of the three keys handled here, so getProperty passes it to
				// the superclass.
				IDominoDesignerProject project = (IDominoDesignerProject) getProperty("project"); //$NON-NLS-1$
				XSDSchemaSet schemaSet = new XSDSchemaSet();
				// May yield null when a name is empty or computed, or when the schema import
				// fails.
				XSDSchema doc = createDominoSchema(getNode(), project);
				schemaSet.addRootSchema(doc);
				NamespaceContext nsContext = XSPDataUtil.getNamespaceContext(currentNode);
				_xmlDef.setNamespaceContext(nsContext);
				_xmlDef.setSchemaSet(schemaSet);
			}			
		}
		return _xmlDef;
	}

	/**
	 * Answers "binding", "jstype" and "methods" directly and hands every other key to the
	 * superclass.
	 */
	public Object getProperty(String property) {
		if ("binding".equals(property)) { //$NON-NLS-1$
			return "com.ibm.designer.domino.scripting.el"; //$NON-NLS-1$
		}
		if ("jstype".equals(property)) { //$NON-NLS-1$
			return FBSType.getType(DesignerRuntime.getJSContext(), "lotus.domino.View"); //$NON-NLS-1$
		}
		if ("methods".equals(property)) { //$NON-NLS-1$
			// Keys are the signatures shown to the user; values are the text inserted, where "{0}"
			// marks where the argument goes. A new HashMap is built on each call, so its iteration
			// order is not the order of the put calls.
			Map<String, String> map = new HashMap<String, String>();
			map.put("getChildCount()", "getChildCount()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put(
				"getColumnIndentLevel()", "getColumnIndentLevel()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put(
				"getColumnValue(String name)", "getColumnValue(\"{0}\")");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			map.put("getColumnValues()", "getColumnValues()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put(
				"getColumnValuesEx()", "getColumnValuesEx()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put(
				"getDescendantCount()", "getDescendantCount()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put("getDocument()", "getDocument()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put(
				"getFTSearchScore()", "getFTSearchScore()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put("getId()", "getId()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put(
				"getIndentLevel()", "getIndentLevel()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put(
				"getNoteID()", "getNoteID()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put("getParent()", "getParent()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put("getPosition()", "getPosition()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put("getPosition(char arg0)", "getPosition(char arg0)");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put("getRead()", "getRead()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put(
				"getRead(String onBehalfOf)", "getRead(\"{0}\")");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			map.put(
				"getSiblingCount()", "getSiblingCount()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put("getUniversalID()", "getUniversalID()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put("isCategory()", "isCategory()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put("isConflict()", "isConflict()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put("isDocument()", "isDocument()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put("isValid()", "isValid()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put("isTotal()", "isTotal()");  //$NON-NLS-1$ //$NON-NLS-2$
			map.put(
				"toString()", "toString()");  //$NON-NLS-1$ //$NON-NLS-2$
			return map;
		}

		return super.getProperty(property);
	}

	/**
	 * Resolves server, database and view names for the node and asks the schema generator for that
	 * view's schema, returning null when it cannot.
	 */
	private XSDSchema createDominoSchema(Node node, IDominoDesignerProject project) {
		String serverName;
		String dbName = XSPDataUtil.getDominoDatabaseName(node);
		if (dbName == null) {
			dbName = project.getDatabaseName();
			serverName = project.getServerName();
			if (StringUtil.isEmpty(serverName)) {
				serverName = "Local";
			}
		} else {
			// the database name may carry the server as "server!!database"
			int i = dbName.indexOf("!!");
			// With no "!!" the whole value is the database, and the server comes from the project,
			// or "Local" if the project has none.
			if (i == -1) {
				if (StringUtil.isNotEmpty(project.getServerName())) {
					serverName = project.getServerName();
				} else {
					serverName = "Local";
				}
			} else {
				// For example "srv!!apps/db.nsf" splits at index 3 into server "srv" and database
				// "apps/db.nsf".
				serverName = dbName.substring(0, i);
				dbName = dbName.substring(i + 2, dbName.length());
			}
		}
		String viewName = XSPDataUtil.getDominoViewName(node);
		XSDSchema viewSchema = null;
		if (StringUtil.isNotEmpty(serverName) && StringUtil.isNotEmpty(dbName) && StringUtil.isNotEmpty(viewName)) {
			// Only literal names reach the generator; if any of the three is empty or a computed
			// expression, no schema is built and null is returned.
			if (!ComputedValueUtils.isStringComputed(serverName) && !ComputedValueUtils.isStringComputed(dbName) 
			  && !ComputedValueUtils.isStringComputed(viewName)) {
				try {
					viewSchema	= SchemaGeneratorHelper.getViewSchema(serverName, dbName, viewName);
				} catch (DominoImportException e) {
					String message= StringUtil.format(
							ResourceHandler.getLoggingString("err.DominoDocumentPublishedObject.Errorcreatingschemaforview0indata"), //$NON-NLS-1$
							 new Object[] {viewName, dbName, serverName.toString() });
					DesignerLoggerAdapter.XPAGES_LOG.error(e, message, new Object[] {});
				}			
			}
		}
		return viewSchema;
	}

}

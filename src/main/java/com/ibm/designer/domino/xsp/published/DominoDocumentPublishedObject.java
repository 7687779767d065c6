/*
 * Script-visible object for a dominoDocument data source, exposing an XML schema of the bound form
 * plus a JavaScript type and method templates. getXmlDefinition builds its definition once and
 * caches it. The definition's path comes from the node's context attribute, its namespaces from
 * the node, and its schema from createDominoSchema. createDominoSchema resolves server and
 * database from the node or the owning project and, when all names are literal and non-blank, asks
 * SchemaGeneratorHelper for the form schema. getProperty answers binding, jstype and methods
 * itself and passes every other name to the parent.
 */
package com.ibm.designer.domino.xsp.published;

import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.NamespaceContext;
import com.ibm.commons.xsd.xml.XmlDefinition;
import com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ide.resources.util.NsfUtil;
import com.ibm.designer.domino.xsp.api.published.XmlPublishedObject;
import com.ibm.designer.domino.xsp.data.XSPDataUtil;
import com.ibm.designer.domino.xsp.dominoutils.SchemaGeneratorHelper;
import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.types.FBSType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.xsd.XSDSchema;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Published object for a dominoDocument<br> 
 * It sets an xmlDefinition with a schema
 */
public class DominoDocumentPublishedObject extends XmlPublishedObject {
	/**
	 * the property which has the current context
	 */
	public static final String PROPERTY_CURRENTXPATH = "context";
	/**
	 * Cached definition, null until the first getXmlDefinition call.
	 */
	XmlDefinition _xmlDef = null;
	
	public DominoDocumentPublishedObject(String varName) {
		super(varName);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.designer.domino.xsp.api.published.XmlPublishedObject#getXmlDefinition()
	 */
	@Override
	public XmlDefinition getXmlDefinition() {
		// Once created, the definition is never rebuilt; if the node is null at the first call, an
		// empty definition without schema or namespaces is cached for good.
		if (null == _xmlDef) {
			_xmlDef = new XmlDefinition();
			Element element = (Element) getNode();
			if (element != null) {
				_xmlDef.setCurrentXpath(element.getAttribute(PROPERTY_CURRENTXPATH));
				// The project is read from the "project" property, which this class does not
				// handle and passes on to the parent.
				IDominoDesignerProject ddProject = (IDominoDesignerProject) getProperty("project");
				XSDSchemaSet schemaSet = new XSDSchemaSet();
				schemaSet.addRootSchema(createDominoSchema(getNode(), ddProject));
				NamespaceContext ctx = XSPDataUtil.getNamespaceContext(element);
				_xmlDef.setNamespaceContext(ctx);
				_xmlDef.setSchemaSet(schemaSet);
			}
		}
		return _xmlDef;
	}

	@Override
	public Object getProperty(String name){
		// The binding is always EL, which makes DataTablePublishedProvider join child paths with
		// "." rather than "/".
		if ("binding".equals(name)) {
			return "com.ibm.designer.domino.scripting.el";
		} else if ("jstype".equals(name)){
			// The type is looked up in the current JS context on each call.
			return FBSType.getType(DesignerRuntime.getJSContext(), "com.ibm.xsp.model.domino.wrapped.DominoDocument");
		} else if ("methods".equals(name)){
			// A new map is built on each call; each key is a method signature, and each value is
			// an insertion template in which only methods taking a field name carry a {0}
			// placeholder.
			Map<String, String> map = new HashMap<String, String>();
			map.put("getDocument()","getDocument()");
			map.put("getForm()","getForm()");
			map.put("isEditable()","isEditable()");
			map.put("getParentId()","getParentId()");
			map.put("getItemValue(String name)","getItemValue(\"{0}\")");
			map.put("getItemValueInteger(String name)","getItemValueInteger(\"{0}\")");
			map.put("getItemValueDouble(String name)","getItemValueDouble(\"{0}\")");
			map.put("getItemValueDateTime(String name)","getItemValueDateTime(\"{0}\")");
			map.put("getItemValueDate(String name)","getItemValueDate(\"{0}\")");
			map.put("getNoteID()","getNoteID()");
			map.put("getParentDatabase()","getParentDatabase()");
			map.put("hasItem(String fieldName)","hasItem(\"{0}\")");
			map.put("isNewNote()","isNewNote()");
			map.put("isResponse()","isResponse()");
			map.put("removeItem(String fieldName)","removeItem(\"{0}\")");
			map.put("replaceItemValue(String fieldName, Object value)","replaceItemValue(\"{0}\", value)");
			map.put("save()","save()");
			map.put("getValue(Object fieldName)","getValue(\"{0}\")");
			map.put("setValue(Object fieldName, Object value)","setValue(\"{0}\", value)");
			map.put("getAttachmentList(String fieldName)","getAttachmentList(\"{0}\")");
			map.put("removeAttachment(String fieldName, String attachmentName)","removeAttachment(\"{0}\", attachmentName)");
			map.put("removeAllAttachments(String fieldName)","removeAllAttachments(\"{0}\")");
			return map;
		}
		return super.getProperty(name);
	}
	
	/**
	 * Builds the schema of the form that the given dominoDocument node is bound to.
	 * 
	 * @param node the dominoDocument node
	 * @param ddproject the project containing the node
	 * @return the form schema, or null if server, database or form cannot be resolved
	 */
	private XSDSchema createDominoSchema(Node node, IDominoDesignerProject ddproject) {

		String dbName = XSPDataUtil.getDominoDatabaseName(node);
		String serverName = null;
		IDominoDesignerProject currentProject = null;
		// XPages code defaults to same local database when the database name is null
		if (dbName == null) {
			dbName = ddproject.getDatabaseName();
			serverName = ddproject.getServerName();
			if (StringUtil.isEmpty(serverName)) {
				serverName = "Local";
			}
			currentProject = ddproject;
		} else {
			// "!!" splits server from database, so "srv!!apps/db.nsf" gives server "srv" and
			// database "apps/db.nsf"; without it, the project's server or "Local" is used.
			int idx = dbName.indexOf("!!");
			if (idx == -1) {
				if (StringUtil.isNotEmpty(ddproject.getServerName())) {
					serverName = ddproject.getServerName();
				} else {
					serverName = "Local";
				}
			} else {
				serverName = dbName.substring(0, idx);
				dbName = dbName.substring(idx + 2, dbName.length());
			}
			// If no project matches, or the lookup throws NsfException, currentProject stays null
			// and is passed on as null.
			IProject proj = NsfUtil.getDominoProject(serverName, dbName);
			if (proj != null) {
				try {
					currentProject = DominoResourcesPlugin.getDominoDesignerProject(proj);
				} catch (NsfException e) {
				}
			}
		}
		String formName = XSPDataUtil.getDominoFormName(node);
		XSDSchema schema = null;
		// A schema is requested only when server, database and form are all non-empty, not blank
		// after trimming and not computed expressions; otherwise null is returned.
		if (StringUtil.isNotEmpty(serverName) && StringUtil.isNotEmpty(dbName) && StringUtil.isNotEmpty(formName)
				&& !ComputedValueUtils.isStringComputed(serverName) && !ComputedValueUtils.isStringComputed(dbName)
				&& !ComputedValueUtils.isStringComputed(formName) && StringUtil.isNotEmpty(serverName.trim())
				&& StringUtil.isNotEmpty(dbName.trim()) && StringUtil.isNotEmpty(formName.trim())) {
			schema = SchemaGeneratorHelper.getFormSchema(currentProject, ddproject, serverName, dbName, formName);
		}
		return schema;
	}
}

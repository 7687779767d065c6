/*
 * Editor panel for deleting a document: a form combo for the next page, a "message" confirmation
 * field and a data-source variable combo. A data-node listener and setPropertyNode both keep the
 * "name" attribute in the markup as an empty string when it is blank, instead of letting it drop.
 * validate returns null for any input.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.DataNodeAdapter;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DeleteDocumentPanel extends SimpleActionPanel {
	public DeleteDocumentPanel(Composite parent) {
		super(parent);
	}

	protected void createContents(Composite parent) {
		createLabel(ResourceHandler.getString("DeleteDocumentPanel.Nameofthepagetoopennext"), null); //$NON-NLS-1$
		createFormCombo();
		createLabel(ResourceHandler.getString("DeleteDocumentPanel.Confirmationtext"), null); //$NON-NLS-1$
		createDCCompositeText("message"); //$NON-NLS-1$

		createLabel(ResourceHandler.getString("DeleteDocumentPanel.Datasourcename"), null); //$NON-NLS-1$
		createVarComboBox(parent);
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
		// Keep the "name" attribute written out when it is set to an
		// empty string
		if (getDataNode() != null) {
			DataNodeAdapter listener = new DataNodeAdapter() {
				public void onValueChanged(DataNode node, int command,
						Object dataObject, IAttribute childAttr) {
					// Acts only on changes to the "name" attribute; changes to other attributes go
					// straight to the base handler.
					if (childAttr != null
							&& StringUtil.equals(childAttr.getName(), "name")
							&& node != null) {
						try {
							// When the new value is empty, name="" is written directly on the DOM
							// element so the attribute stays in the markup.
							if (StringUtil.isEmpty(node
									.getValue(childAttr))
									&& dataObject instanceof Element) {
								// force an empty "name" attribute
								((Element) dataObject).setAttribute("name",
										"");
							}
						} catch (NodeException e) {
							// If reading the value fails, the error is printed and the change
							// still reaches the base handler below.
							e.printStackTrace();
						}
					}
					// Runs on every path, so the adapter's own handling always follows the fix-up.
					super.onValueChanged(node, command, dataObject, childAttr);
				}
			};
			getDataNode().addDataNodeListener(listener);
		}

	}

	@Override
	public String[] validate() {
		// Returns null in every case, whatever the field contents.
		return null;
	}

	@Override
	public void setPropertyNode(Node propertyNode) {
		// Keep the "name" attribute written out when it is empty
		if (propertyNode != null && propertyNode instanceof Element) {
			String nameAtt = FormModelUtil.getAttribute(
					(Element) propertyNode, "name");
			// isEmpty treats both null and "" as blank, so either one is rewritten as name=""
			// before the base class receives the node.
			if (StringUtil.isEmpty(nameAtt)) {
				((Element) propertyNode).setAttribute("name", "");
			}
		}

		// The attribute is set first, so the base class already sees it when it takes the node.
		super.setPropertyNode(propertyNode);
	}
}

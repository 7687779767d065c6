/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.service;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ibm.rcp.propertybroker.property.Action;
import com.ibm.rcp.propertybroker.property.Parameter;
import com.ibm.rcp.propertybroker.property.PropertyController;

/** Hands out the broker and registers the actions a WSDL file describes. */
public class PropertyBrokerFactory {
	private static final PropertyBroker BROKER = new PropertyBroker();

	public static PropertyBroker getBroker() {
		return BROKER;
	}

	/**
	 * Registers for owner one action per operation of the WSDL's port type, each taking its input
	 * message parts as IN properties, run by handler.
	 */
	public static void loadWSDL(URL wsdl, IHandler handler, Object context, String owner) throws PropertyBrokerException {
		try (InputStream in = wsdl.openStream()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
			String ns = root.getAttribute("targetNamespace");
			NodeList ops = root.getElementsByTagNameNS("*", "operation");
			List<Action> acts = new ArrayList<Action>();
			for (int i = 0; i < ops.getLength(); i++) {
				Element op = (Element) ops.item(i);
				if (!"portType".equals(op.getParentNode().getLocalName()))
					continue;
				List<Parameter> params = new ArrayList<Parameter>();
				NodeList inputs = op.getElementsByTagNameNS("*", "input");
				String msg = inputs.getLength() > 0 ? ((Element) inputs.item(0)).getAttribute("message") : "";
				msg = msg.substring(msg.indexOf(':') + 1);
				NodeList messages = root.getElementsByTagNameNS("*", "message");
				for (int m = 0; m < messages.getLength(); m++) {
					Element me = (Element) messages.item(m);
					if (!me.getAttribute("name").equals(msg))
						continue;
					NodeList parts = me.getElementsByTagNameNS("*", "part");
					for (int p = 0; p < parts.getLength(); p++) {
						Element part = (Element) parts.item(p);
						PropertyController prop = new PropertyController();
						prop.setName(part.getAttribute("name"));
						prop.setNamespace(ns);
						String type = part.getAttribute("type");
						prop.setType(type.substring(type.indexOf(':') + 1));
						prop.setDirection(PropertyController.IN);
						params.add(new Parameter(prop, "request-attribute"));
					}
				}
				acts.add(new Action(owner, op.getAttribute("name"), params.toArray(new Parameter[params.size()]), handler));
			}
			BROKER.registerActions(owner, acts.toArray(new Action[acts.size()]));
		} catch (Exception e) {
			throw new PropertyBrokerException("cannot read " + wsdl + ": " + e.getMessage());
		}
	}
}

/*
 * Builds a script type for the compositeData object of a custom control from the
 * composite-component node of its faces-config document. Members come from XPath queries on that
 * node. Each "property" child becomes a field typed by its class name. Each "property-type" child
 * becomes a nested group of the same kind. Either becomes an array type when its
 * collection-property flag is set. Lookup failures return invalidType or no members, so they are
 * never passed on to the caller.
 */
package com.ibm.designer.domino.xsp.api.published;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMAccessor;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.Descriptor;
import com.ibm.jscript.types.FBSType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CompositeDataType {

	/**
	 * Shared behaviour for the root type and for nested groups. The node may be null, and then the
	 * type has no members.
	 */
	private static abstract class FBSBase extends FBSType {
		private Node node;

		FBSBase(Node node) {
			this.node = node;
		}

		public boolean isAdvanced() {
			return false;
		}

		public String getJSName() {
			return "any";
		}

		public String getDescString() {
			return "any";
		}

		public boolean isMethod() {
			return false;
		}

		/**
		 * Equality and assignability are both by identity, so two wrappers of the same node are
		 * still distinct types.
		 */
		public boolean equals(Object o) {
			return this == o ? true : false;
		}

		public final boolean isAssignableFrom(FBSType fbstype) {
			return fbstype == this ? true : false;
		}

		/**
		 * These types can be neither called nor constructed; both calls yield invalidType.
		 */
		public FBSType getCallType(JSContext jsContext, FBSType[] fbstype) {
			return invalidType;
		}

		public Class<?> getJavaClass() {
			return null;
		}

		protected FBSType getNewType(JSContext context, FBSType[] fbstype) {
			return invalidType;
		}

		/**
		 * Properties are searched before groups, and the first child whose property-name equals
		 * the requested name wins. No match, or any exception during the XPath lookups, gives
		 * invalidType.
		 */
		public FBSType getMemberType(JSContext context, String name) {
			try {
				if (node != null) {
					{ // Look in the properties
						Iterator<Node> it = DOMUtil.evaluateXPath(node,
								"property").getNodeIterator();
						while (it.hasNext()) {
							Node child = it.next();
							String sname = DOMAccessor.getStringValue(child,
									"property-name");
							if (StringUtil.equals(name, sname)) {
								return getPropertyType(context, child);
							}
						}
					}
					{ // Look in the subgroups
						Iterator<Node> it = DOMUtil.evaluateXPath(node,
								"property-type").getNodeIterator();
						while (it.hasNext()) {
							Node child = it.next();
							String sname = DOMAccessor.getStringValue(child,
									"property-name");
							if (StringUtil.equals(name, sname)) {
								return getPropertyGroup(context, child);
							}
						}
					}
				}
			} catch (Exception ex) {
				// Ignore
			}
			return invalidType;
		}

		/**
		 * Every property and group child becomes a field, with properties listed first. The result
		 * is null when the node is null or any lookup throws.
		 */
		protected Descriptor.Member[] getTypeMembers(JSContext context) {
			if (node != null) {
				try {
					List<Descriptor.Member> members = new ArrayList<Descriptor.Member>();
					{ // Look in the properties
						Iterator<Node> it = DOMUtil.evaluateXPath(node,
								"property").getNodeIterator();
						while (it.hasNext()) {
							Node child = it.next();
							String sname = DOMAccessor.getStringValue(child,
									"property-name");
							FBSType ftype = getPropertyType(context, child);
							members.add(new Descriptor.Field(context, sname, ftype, false));
						}
					}
					{ // Look in the subgroups
						Iterator<Node> it = DOMUtil.evaluateXPath(node,
								"property-type").getNodeIterator();
						while (it.hasNext()) {
							Node child = it.next();
							String sname = DOMAccessor.getStringValue(child,
									"property-name");
							FBSType ftype = getPropertyGroup(context, child);
							members.add(new Descriptor.Field(context, sname, ftype, false));
						}
					}
					return members.toArray(new Descriptor.Member[members.size()]);
				} catch (Exception ex) {
					// Ignore
				}
			}
			return null;
		}

		/**
		 * When collection-property is true, the type is an array of the property-item-class type.
		 * Otherwise it is the property-class type. Both are resolved through getType.
		 */
		private FBSType getPropertyType(JSContext context, Node propertyNode)
				throws Exception {
			// Check for a collection
			FBSType propertyType;
			if (DOMAccessor.getBooleanValue(propertyNode,
					"property-extension/collection-property")) {
				String itemType = DOMAccessor.getStringValue(propertyNode,
						"property-extension/property-item-class");
				propertyType = FBSType.getArrayType(getType(context, itemType));
			} else {
				String type = DOMAccessor.getStringValue(propertyNode,
						"property-class");
				propertyType = getType(context, type);
			}
			return propertyType;
		}

		private FBSType getPropertyGroup(JSContext context, Node propertyNode)
				throws Exception {
			// A group wraps its own property-type node, so its members come from that node's
			// nested property and property-type children.
			FBSType propertyType = new FBSGroup(propertyNode);
			// Check for a collection
			if (DOMAccessor.getBooleanValue(propertyNode,
					"property-extension/collection-property")) {
				propertyType = FBSType.getArrayType(propertyType);
			}
			return propertyType;
		}

	}

	private static class FBSComposite extends FBSBase {

		public FBSComposite(Node node) {
			super(node);
		}

		/**
		 * The composite is its own instance type.
		 */
		protected FBSType getInstanceType(JSContext context) {
			return this;
		}
	}

	private static class FBSGroup extends FBSBase {

		public FBSGroup(Node node) {
			super(node);
		}

		/**
		 * Like the composite root, a group is its own instance type.
		 */
		protected FBSType getInstanceType(JSContext context) {
			return this;
		}

	}

	public static FBSType getCompositeDataType(Document configDocument) {
		FBSType fbsType = FBSType.invalidType;
		try {
			// The XPath is absolute, so the node is searched from the document root whichever node
			// the document is.
			Node node = (Node) DOMUtil.node(configDocument, "/faces-config/composite-component");
			fbsType = new FBSComposite(node);
		} catch (Exception ex) {
		}
		return fbsType;
	}
}

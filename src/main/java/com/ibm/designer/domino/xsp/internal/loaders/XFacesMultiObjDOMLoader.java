/*
 * Routes property reads and writes for a multi-selection to the attributes shared by the listed
 * nodes. Objects not in the list, and any call while the source editor is active, go to the
 * superclass. Common attributes come from SelectionUtil and are cached, but the cache is dropped
 * before each read, after each write and whenever the list changes, so every read recomputes them.
 * Writes are issued as a SetAttributeCommand through EditorUtils instead of the single-object
 * path.
 */
package com.ibm.designer.domino.xsp.internal.loaders;

import com.ibm.commons.css.CSSUtils;
import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.xsp.commands.SetAttributeCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.XSPDropToSourceUtils;
import com.ibm.designer.domino.xsp.utils.SelectionUtil;

import java.util.List;
import java.util.Map;

public class XFacesMultiObjDOMLoader extends XFacesDOMLoader {
	/**
	 * Selected objects; a null list sends every call down the multi-object path.
	 */
	private List _nodeList;
	/**
	 * Cache of common attribute names to values; null means it must be recomputed.
	 */
	private Map _attributes;

	public XFacesMultiObjDOMLoader(DesignerProject designerProject) {
		super(designerProject);
	}

	@Override
	public String getValue(Object object, IAttribute attribute) throws NodeException {
		//if not in the list, use super to handle the request.
		if (_nodeList != null && !_nodeList.contains(object)) {
			return super.getValue(object, attribute);
		}
		//The source is visible in a WYSWYG vignette, ignore.
		if (XSPDropToSourceUtils.isSourceEditorActive()) {
			return super.getValue(object, attribute);
		}
		clearAttributesCache();
		return getAttribute(attribute.getName());
	}

	@Override
	public void setValue(Object object, IAttribute attribute, String value, DataChangeNotifier notifier) throws NodeException {
		//if not in the list, use super to handle the request.
		if (_nodeList != null && !_nodeList.contains(object)) {
			super.setValue(object, attribute, value, notifier);
			return;
		}

		//The source is visible in a WYSWYG vignette, ignore.
		if (XSPDropToSourceUtils.isSourceEditorActive()) {
			super.setValue(object, attribute, value, notifier);
			return;
		}

		String name = attribute.getName();
		if ("style".equals(name)) {
			// The new style is compared with the common style; an empty result means there is
			// nothing to set, so no command is run.
			value = CSSUtils.compareProperties(getAttribute("style"), value);
			if (StringUtil.isEmpty(value)) {
				return;
			}
		}
		EditorUtils.executeCommand(new SetAttributeCommand(name, value), null);
		clearAttributesCache();
	}

	private Map getAttributesInternal() {
		if (_attributes == null) {
			_attributes = SelectionUtil.getCommonAttributes(_nodeList, null);
		}
		return _attributes;
	}

	private void clearAttributesCache() {
		if (_attributes != null) {
			_attributes.clear();
			_attributes = null;
		}
	}

	private String getAttribute(String name) {
		return (String) getAttributesInternal().get(name);
	}

	/**
	 * A different previous list is emptied in place, so anyone else holding it also sees it empty.
	 */
	public void setObjectList(List objectList) {
		if (_nodeList != null && _nodeList != objectList) {
			_nodeList.clear();
		}
		_nodeList = objectList;
		clearAttributesCache();
	}

	public List getObjectList() {
		return _nodeList;
	}

	/**
	 * Both collections are emptied but their references are kept.
	 */
	public void pageClosed() {
		if (_nodeList != null) {
			_nodeList.clear();
		}
		if (_attributes != null) {
			_attributes.clear();
		}
	}
}

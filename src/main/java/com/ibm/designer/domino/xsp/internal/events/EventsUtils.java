/*
 * Static helpers for the events UI: icons for events with and without script, conversion between
 * comma-separated id strings and lists or arrays, and checks on whether an XML node is an
 * eventHandler tag, a page event or a data source event according to the faces registry.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesMethodBindingProperty;
import com.ibm.xsp.registry.FacesProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Node;

@SuppressWarnings("nls")
public class EventsUtils {
	private static final String EMPTY_IMG_PATH = "icons/EventFormulaEmpty.gif";
	private static final String NON_EMPTY_IMG_PATH = "icons/EventFormula.gif";
	private static final String SERVER_EMPTY_IMG_PATH = "icons/events/server_d0.gif";
	private static final String SERVER_NON_EMPTY_IMG_PATH = "icons/events/server_d1.gif";

	/**
	 * The two server images are created on first request and then shared; getEmptyImg and
	 * getNonEmptyImg create a new SWT Image on each call, which the caller must dispose.
	 */
	private static Image _serverNonImg = null;
	private static Image _serverEmptyImg = null;
	
	private static ImageDescriptor _emptyImgDescriptor = XFacesEditorPlugin
			.getImageDescriptor(EMPTY_IMG_PATH);
	private static ImageDescriptor _nonEmptyImgDescriptor = XFacesEditorPlugin
			.getImageDescriptor(NON_EMPTY_IMG_PATH);
	private static ImageDescriptor _serverEmptyImgDescriptor = XFacesEditorPlugin
			.getImageDescriptor(SERVER_EMPTY_IMG_PATH);
	private static ImageDescriptor _serverNonEmptyImgDescriptor = XFacesEditorPlugin
			.getImageDescriptor(SERVER_NON_EMPTY_IMG_PATH);

	public static Image getEmptyImg() {
		return _emptyImgDescriptor.createImage();
	}

	public static Image getNonEmptyImg() {
		return _nonEmptyImgDescriptor.createImage();
	}

	public static Image getServerNonEmptyImg() {
		if (_serverNonImg == null) {
			_serverNonImg = _serverNonEmptyImgDescriptor.createImage();
		}
		return _serverNonImg;
	}

	public static Image getServerEmptyImg() {
		if (_serverEmptyImg == null) {
			_serverEmptyImg = _serverEmptyImgDescriptor.createImage();
		}
		return _serverEmptyImg;
	}

	public static ImageDescriptor getEmptyImgDescriptor() {
		return _emptyImgDescriptor;
	}

	public static ImageDescriptor getNonEmptyImgDescriptor() {
		return _nonEmptyImgDescriptor;
	}

	/**
	 * StringTokenizer skips empty tokens and does not trim, so "a,,b" gives [a, b] and "a, b"
	 * gives [a, " b"]. Null or empty input gives an immutable empty list.
	 */
	public static List<String> getListFromIds(String idString) {
		List<String> list = null; 
		if(StringUtil.isNotEmpty(idString)) {
			list = new ArrayList<String>();
			StringTokenizer tokens = new StringTokenizer(idString, ",");
			while(tokens.hasMoreTokens()) {
				String itemId = tokens.nextToken();
				list.add(itemId);
			}
		}else {
			list = Collections.emptyList();
		}
		return list;
	}
	
	/**
	 * Checks every list item against the array by equals; an empty list gives true. Array entries
	 * must not be null.
	 */
	public static boolean arrayContainsAll(String[] array, List<String> list) {
		for(String item : list) {
			boolean found = false;
			for(int j=0; j < array.length; j++) {
				if(array[j].equals(item)) {
					found = true;
					break;
				}
			}
			if(!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Joins with commas and no trailing separator, so {"a","b"} gives "a,b" and an empty array
	 * gives "".
	 */
	public static String getStringFromArray(String[] array) {
		StringBuffer buff = new StringBuffer();
		for(int i=0; i < array.length; i++) {
			buff.append(array[i]);
			if(i < (array.length - 1)) {
				buff.append(",");
			}
		}
		return buff.toString();
	}
	
	public static boolean isEventHandler(Node node){
		return FormModelUtil.isTag(node, "eventHandler", FormModelUtil.getNamespaceUri());
	}
	
	/**
	 * The node must have a local name. For "this.x", property "x" must be a method binding
	 * property, and the definition must be the view tag in the form namespace.
	 */
	public static boolean isPageEvent(FacesDefinition definition, Node node) {
		if (node != null) {
			String name = node.getLocalName();
			if (name.startsWith("this.")) {
				String methodName = name.substring("this.".length());
				FacesProperty property = definition.getProperty(methodName);
				if (property instanceof FacesMethodBindingProperty) {
					if (StringUtil.equals(definition.getNamespaceUri(), FormModelUtil.getNamespaceUri())
							&& StringUtil.equals(definition.getTagName(), "view")) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Same name and property test as isPageEvent, but the definition's tag and namespace are not
	 * checked.
	 */
	public static boolean isDataSourceEvent(FacesDefinition definition, Node node) {
		if (node != null) {
			String name = node.getLocalName();
			if (name.startsWith("this.")) {
				String methodName = name.substring("this.".length());
				FacesProperty property = definition.getProperty(methodName);
				if (property instanceof FacesMethodBindingProperty) {
					return true;
				}
			}
		}
		return false;
	}
}

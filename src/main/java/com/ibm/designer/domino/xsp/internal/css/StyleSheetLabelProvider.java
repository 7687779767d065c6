/*
 * Supplies the tree's text and icons: a style sheet shows its name, a style class its full name,
 * and the two group header strings from StyleSheetContentProvider are recognised by value to
 * choose their icons. Anything else falls back to the default LabelProvider behaviour.
 */
package com.ibm.designer.domino.xsp.internal.css;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.util.StyleClass;
import com.ibm.designer.domino.xsp.util.XSPIconRegistry;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the style sheet editor.
 * 
 */
public class StyleSheetLabelProvider extends LabelProvider {

	/**
	 * Loaded once when the class is initialised, so every instance shares these images.
	 */
	public static final Image RECENT_STYLES_ICON = XFacesEditorPlugin
			.getImage("icons/recentStyles.gif"); //$NON-NLS-1$
	public static final Image STYLE_ON_PAGE_ICON = XFacesEditorPlugin
			.getImage("icons/styleOnPage.gif"); //$NON-NLS-1$
	private static final Image STYLE_CLASS_ICON = XFacesEditorPlugin
			.getImage("icons/styleClass.gif"); //$NON-NLS-1$

	@Override
	public String getText(Object element) {
		if (element instanceof StyleSheetElement) {
			return ((StyleSheetElement) element).getName();
		}
		if (element instanceof StyleClass) {
			return ((StyleClass) element).getFullName();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof StyleClass) {
			return STYLE_CLASS_ICON;
		}
		if (element instanceof StyleSheetElement) {
			// A sheet's icon is looked up in the registry by the styleSheet tag in the form
			// namespace.
			XPagesKey key = new XPagesKey(FormModelUtil.getNamespaceUri(),
					"styleSheet");
			return XSPIconRegistry.getInstance().getSmallIcon(key, false, null);
		}

		// The group headers are plain strings, so they are compared by value, not by type.
		if (StringUtil.equals(element, StyleSheetContentProvider.EXTERNAL_STYLES)) {
			return STYLE_ON_PAGE_ICON;
		}

		if (StringUtil.equals(element, StyleSheetContentProvider.RECENT_STYLES)) {
			return RECENT_STYLES_ICON;
		}
		return super.getImage(element);
	}

}

/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette.internal.model;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.jface.resource.ImageDescriptor;

import com.ibm.etools.xve.palette.PaletteItemInfo;

/** A palette tool entry that creates its item (the template is the item info). */
public class XVEPaletteEntry extends CombinedTemplateCreationEntry {

	private final PaletteItemInfo info;

	public XVEPaletteEntry(final PaletteItemInfo info, ImageDescriptor small, ImageDescriptor large) {
		super(info.getLabel(), info.getDescription(), info, new SimpleFactory(null) {
			@Override
			public Object getNewObject() {
				return info;
			}
		}, small, large);
		this.info = info;
		setId(info.getId());
		setVisible(info.isVisible());
	}

	public XVEPaletteEntry(String label, String description, final PaletteItemInfo info, CreationFactory factory, ImageDescriptor small, ImageDescriptor large) {
		super(label, description, info, factory != null ? factory : new SimpleFactory(null) {
			@Override
			public Object getNewObject() {
				return info;
			}
		}, small, large);
		this.info = info;
		setId(info.getId());
	}

	public PaletteItemInfo getItemInfo() {
		return info;
	}
}

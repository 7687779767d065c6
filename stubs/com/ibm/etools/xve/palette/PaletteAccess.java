/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

import com.ibm.etools.xve.palette.internal.model.XVEPaletteDrawer;
import com.ibm.etools.xve.palette.internal.model.XVEPaletteEntry;

/** Adds drawers and items to an editor's palette and tells listeners when it is (re)built. */
public class PaletteAccess {

	private final PaletteRoot root;
	private final List<PaletteChangeListener> listeners = new CopyOnWriteArrayList<PaletteChangeListener>();

	public PaletteAccess(PaletteRoot root) {
		this.root = root;
	}

	public PaletteRoot getPaletteRoot() {
		return root;
	}

	public void addPaletteChangeListener(PaletteChangeListener l) {
		listeners.add(l);
		l.contentsInitialized();
	}

	public void removePaletteChangeListener(PaletteChangeListener l) {
		listeners.remove(l);
	}

	/** Tells the listeners to fill the palette again. */
	public void fireContentsInitialized() {
		for (PaletteChangeListener l : listeners) {
			l.contentsInitialized();
		}
	}

	private static ImageDescriptor icon(String bundle, String path) {
		if (bundle == null || path == null || !Platform.isRunning()) {
			return null;
		}
		Bundle b = Platform.getBundle(bundle);
		return b != null && b.getEntry(path) != null ? ImageDescriptor.createFromURL(b.getEntry(path)) : null;
	}

	public PaletteEntry addLocalDrawer(PaletteDrawerInfo info, PaletteEntry parent) {
		PaletteDrawer d = new XVEPaletteDrawer(info.getLabel());
		d.setSmallIcon(icon(info.getBundleName(), info.getSmallIconName()));
		d.setId(info.getId());
		d.setDescription(info.getDescription());
		d.setVisible(info.isVisible());
		container(parent).add(d);
		return d;
	}

	public PaletteEntry addLocalItem(PaletteItemInfo info, PaletteEntry parent) {
		XVEPaletteEntry e = new XVEPaletteEntry(info, icon(info.getBundleName(), info.getSmallIconName()), icon(info.getBundleName(), info.getLargeIconName()));
		container(parent).add(e);
		return e;
	}

	/**
	 * Where an entry is added: the parent when it is in this palette, else this palette's root (the editor's
	 * palette, also when the parent given is the root of another palette of its edit domain, e.g. the Images view's).
	 */
	private PaletteContainer container(PaletteEntry parent) {
		for (PaletteEntry e = parent; e != null; e = e.getParent()) {
			if (e == root) {
				return (PaletteContainer) parent;
			}
		}
		return root;
	}

	/** The entry with this id anywhere in the palette, or null. */
	public PaletteEntry findEntry(String id) {
		return find(root, id);
	}

	private static PaletteEntry find(PaletteContainer c, String id) {
		for (Object o : c.getChildren()) {
			PaletteEntry e = (PaletteEntry) o;
			if (id.equals(e.getId())) {
				return e;
			}
			if (e instanceof PaletteContainer) {
				PaletteEntry f = find((PaletteContainer) e, id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}

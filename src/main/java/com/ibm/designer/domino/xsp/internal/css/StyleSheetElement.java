package com.ibm.designer.domino.xsp.internal.css;

import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ui.dialog.DesignElementUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.model.util.ElementModel;
import com.ibm.designer.domino.xsp.util.StyleClass;
import com.ibm.designer.domino.xsp.util.StyleSheetUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.designer.prj.resources.commons.IDesignElement;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.w3c.dom.Element;

/**
 * The model element representing a style sheet {@link IDesignElement} .
 * 
 * 
 */
@SuppressWarnings("serial")
public class StyleSheetElement extends ElementModel {

	private IDesignElement sheet;
	private List<StyleClass> classes = null;
	private IResourceChangeListener _listener;

	public StyleSheetElement(Element styleSheetNode,
			IDominoDesignerProject project) {

		super(styleSheetNode);

		try {
			IDesignElement[] sheets = DesignElementUtil.getStyleSheets(project);
			// Get the path value
			sheet = DesignElementUtil.findDesignElement(getHref(), sheets);
			// Only a sheet that resolves to a project design element is watched; an unresolved
			// href keeps an empty class list.
			if (sheet != null) {
				// classes are read lazily when first requested

				// Listen for IResource changes to the underlying CSS
				hookResourceListener();

			}
		} catch (DesignerProjectException e) {
			// A project lookup failure leaves sheet null, so the element still shows its
			// href-based name with no classes.
			e.printStackTrace();
		}
	}

	private void readClasses() {
		if (sheet != null) {
			classes = StyleSheetUtil
					.getStyleClasses(sheet.getFile());
			// Each class gets this element as parent so tree navigation can go from a class back
			// to its sheet.
			for (StyleClass sc : classes) {
				sc.setParent(this);
			}
		} else {
			classes = Collections.emptyList();
		}
	}

	/**
	 * Perform clean up when the element is disposed of
	 */
	@Override
	public void dispose() {
		super.dispose();
		unhookResourceListener();
	}

	/**
	 * If the underlying design file changes, handle the change.
	 */
	private void hookResourceListener() {
		if (_listener == null) {
			_listener = new IResourceChangeListener() {
				public void resourceChanged(IResourceChangeEvent event) {
					// Any delta touching the sheet file clears the cache; the next getClasses
					// rereads it and listeners are told to refresh.
					if (event.getDelta() != null && event.getDelta().findMember(
							sheet.getFile().getFullPath()) != null) {
						if (classes != null) {
							classes = null;
						}

						getRoot().notifyListenersModelUpdated(
								StyleSheetElement.this);
					}
				}
			};
			ResourcesPlugin.getWorkspace().addResourceChangeListener(_listener);
		}
	}

	private void unhookResourceListener() {
		if (_listener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(
					_listener);
			_listener = null;
		}
	}

	@Override
	public boolean isComputed() {
		return ComputedValueUtils.isStringComputed(getHref());
	}

	/**
	 * @return the style sheets name
	 */
	public String getName() {
		String name = null;
		if (sheet == null) {
			if (!StringUtil.isEmpty(getHref())) {
				name = DesignElementUtil.getNameBasedOnPath(getHref());
			}
		} else {
			name = sheet.getName();
		}
		if (name == null) {
			// Fallback when neither a design element nor a non-empty href gives a name.
			name = ResourceHandler.getString("StyleSheetElement.Emptystylesheet");
		}
		return name;
	}
	/**
	 * @return the style sheet's path
	 */
	public String getPath() {
		if (sheet != null) {
			IFile file = sheet.getFile();
			if (file != null) {
				return file.getProjectRelativePath().toOSString();
			}
		}
		// Unresolved sheets, including computed hrefs, show the raw href as their path.
		return getHref();
	}

	/**
	 * @return the style classes in the style sheet.
	 */
	public List<StyleClass> getClasses() {
		if (classes == null) {
			this.readClasses();
		}
		return classes;
	}

	/**
	 * @return the style sheets href.
	 */
	public String getHref() {
		return FormModelUtil.getAttribute(getElement(), "href");
	}

	/**
	 * Set the href of the style sheet
	 * 
	 * @param href
	 *            value set to the style sheet href. href - path to the style
	 *            sheet resource.
	 */
	public void setHref(String href) {

		// Notification is deferred so the attribute change fires one update for this element.
		boolean resume = checkNotify();

		FormModelUtil.setAttribute(getElement(), "href", href);

		finishNotify(resume, this);
	}

	@Override
	public int delete(ElementModel e) {
		// Detaching the listener here stops events from reaching a sheet that is no longer in the
		// model.
		if (equals(e)) {
			unhookResourceListener();
		}
		return super.delete(e);
	}

	@Override
	protected void delete() {
		unhookResourceListener();
		super.delete();
	}
}

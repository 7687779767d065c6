package com.ibm.commons.swt.data.controls;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.views.DataNodeBinding;
import com.ibm.commons.swt.data.editors.support.ICompositeEditorOptions;

import org.eclipse.swt.widgets.Control;

/**
 * Finds, along a control's parents, the data node its data controls edit and the editor options
 * that apply to them.
 */
public class DCUtils {

	/** The data key of the data node (or its binding) of a composite. */
	public static final String DATANODE = "com.ibm.commons.ui.datanode"; //$NON-NLS-1$

	/** The data key of the editor options of a composite. */
	public static final String EDITOR_OPTIONS = "com.ibm.commons.ui.editoroptions"; //$NON-NLS-1$

	/**
	 * The nearest binding on the control or a parent; with create, a new one (over a new data
	 * node) is put on the control when none is found, else null.
	 */
	public static DataNodeBinding findDataNodeBinding(Control control, boolean create) {
		for (Control c = control; c != null; c = c.getParent()) {
			Object data = c.getData(DATANODE);
			if (data instanceof DataNodeBinding) {
				return (DataNodeBinding) data;
			}
			if (data instanceof DataNode) {
				DataNodeBinding binding = new DataNodeBinding((DataNode) data);
				c.setData(DATANODE, binding);
				return binding;
			}
		}
		if (create && control != null) {
			DataNodeBinding binding = new DataNodeBinding(new DataNode());
			control.setData(DATANODE, binding);
			return binding;
		}
		return null;
	}

	public static DataNode findDataNode(Control control, boolean create) {
		DataNodeBinding binding = findDataNodeBinding(control, create);
		return binding != null ? binding.getDataNode() : null;
	}

	/** Sets the editor options of the data controls inside control. */
	public static void initCompositeEditorOptions(Control control, ICompositeEditorOptions options) {
		control.setData(EDITOR_OPTIONS, options);
	}

	/** The nearest editor options on the control or a parent, or null. */
	public static ICompositeEditorOptions findCompositeEditorOptions(Control control) {
		for (Control c = control; c != null; c = c.getParent()) {
			Object data = c.getData(EDITOR_OPTIONS);
			if (data instanceof ICompositeEditorOptions) {
				return (ICompositeEditorOptions) data;
			}
		}
		return null;
	}

	/** Makes a control (with grid layout data) that many characters wide. */
	static void setWidthInChars(org.eclipse.swt.widgets.Control control, int cols) {
		Object ld = control.getLayoutData();
		if (ld instanceof org.eclipse.swt.layout.GridData) {
			org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(control);
			try {
				((org.eclipse.swt.layout.GridData) ld).widthHint = (int) (gc.getFontMetrics().getAverageCharacterWidth() * cols);
			} finally {
				gc.dispose();
			}
		}
	}
}

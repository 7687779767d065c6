package com.ibm.commons.swt.data.editors.api;

import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.swt.data.editors.support.ICompositeEditorOptions;
import com.ibm.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Edits one value with a property editor: the editor's control, its dialog button when it has
 * one, and, for a computable value, a button that opens the script dialog of the editor options.
 * Changes made in the control or through a button are given to the value listeners.
 */
public class CompositeEditor extends Composite {

	/** An image drawn on first use (on the current display) and kept. */
	public static class SharedImage {
		private final int kind;
		private final boolean highContrast;
		private Image image;

		SharedImage(int kind, boolean highContrast) {
			this.kind = kind;
			this.highContrast = highContrast;
		}

		public synchronized Image getImage() {
			if (image == null || image.isDisposed()) {
				Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
				image = new Image(display, 12, 12);
				GC gc = new GC(image);
				gc.setBackground(display.getSystemColor(highContrast ? SWT.COLOR_BLACK : SWT.COLOR_WIDGET_BACKGROUND));
				gc.fillRectangle(0, 0, 12, 12);
				gc.setBackground(display.getSystemColor(highContrast ? SWT.COLOR_WHITE : kind == 0 ? SWT.COLOR_DARK_GRAY : kind == 1 ? SWT.COLOR_DARK_BLUE : SWT.COLOR_DARK_GREEN));
				if (kind == 0) {
					// browse: three dots
					for (int x = 1; x < 12; x += 4) {
						gc.fillRectangle(x, 8, 2, 2);
					}
				} else {
					// computed / value binding: a diamond
					gc.fillPolygon(new int[] { 6, 1, 11, 6, 6, 11, 1, 6 });
				}
				gc.dispose();
			}
			return image;
		}
	}

	public static final SharedImage IMG_BROWSEBUTTON = new SharedImage(0, false);
	public static final SharedImage IMG_BROWSEBUTTON_HC = new SharedImage(0, true);
	public static final SharedImage IMG_COMPUTED = new SharedImage(1, false);
	public static final SharedImage IMG_VALUEBINDING = new SharedImage(2, false);

	/** Told each time the user changes the value. */
	public interface ValueListener {
		void valueChanged(CompositeEditor editor, String value);
	}

	private PropertyEditor propertyEditor;
	private Control editorControl;
	private String value;
	private boolean computable;
	private boolean updating;
	private boolean isCreating;
	private String id;
	private final List<ValueListener> listeners = new ArrayList<ValueListener>();

	public CompositeEditor(Composite parent) {
		this(parent, SWT.NONE);
	}

	public CompositeEditor(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		setLayout(layout);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The options of the nearest parent that has some (DCUtils.initCompositeEditorOptions). */
	protected ICompositeEditorOptions getEditorOptions() {
		return DCUtils.findCompositeEditorOptions(this);
	}

	public PropertyEditor getPropertyEditor() {
		return propertyEditor;
	}

	/** A computable value gets the button of the script dialog. */
	public void setIsComputable(boolean computable) {
		if (this.computable != computable) {
			this.computable = computable;
			if (propertyEditor != null && !isCreating) {
				setPropertyEditor(propertyEditor);
				setValue(value);
			}
		}
	}

	public Control getEditorControl() {
		return editorControl;
	}

	/** Sets the property editor and whether its value may be computed by a script. */
	public void initPropertyEditor(PropertyEditor editor, boolean computable) {
		this.computable = computable;
		setPropertyEditor(editor);
	}

	/** Makes the controls of the property editor (replacing those of a previous one). */
	public void setPropertyEditor(PropertyEditor editor) {
		for (Control c : getChildren()) {
			c.dispose();
		}
		this.propertyEditor = editor;
		isCreating = true;
		try {
			editorControl = editor.createControl(this);
		} finally {
			isCreating = false;
		}
		editorControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (editorControl instanceof Text) {
			((Text) editorControl).addModifyListener(e -> controlChanged());
		} else if (editorControl instanceof Combo) {
			((Combo) editorControl).addModifyListener(e -> controlChanged());
		}
		int columns = 1;
		if (editor.hasDialogButton(this)) {
			Button button = new Button(this, SWT.PUSH);
			Image image = editor.getDialogButtonImage(this);
			if (image != null) {
				button.setImage(image);
				button.setToolTipText(editor.getDialogButtonAltText(this));
			} else {
				button.setText(editor.getDialogButtonText(this));
			}
			button.addListener(SWT.Selection, e -> userChanged(propertyEditor.callDialog(this, value != null ? value : ""))); //$NON-NLS-1$
			columns++;
		}
		if (computable) {
			Button script = new Button(this, SWT.PUSH);
			script.setImage(IMG_COMPUTED.getImage());
			script.addListener(SWT.Selection, e -> {
				ICompositeEditorOptions options = getEditorOptions();
				if (options != null) {
					userChanged(options.callScriptDialog(this, value != null ? value : "")); //$NON-NLS-1$
				}
			});
			columns++;
		}
		((GridLayout) getLayout()).numColumns = columns;
		layout(true);
	}

	public String getValue() {
		return value;
	}

	/** Shows a value (not a change of the user: the listeners are not told). */
	public void setValue(String value) {
		this.value = value;
		if (propertyEditor != null && editorControl != null && !editorControl.isDisposed()) {
			updating = true;
			try {
				propertyEditor.initControlValue(this, value);
			} finally {
				updating = false;
			}
		}
	}

	/** "valuebinding" or "computed" for a value computed by a script, else null. */
	public String getPropertyEditorScriptMode() {
		if (value != null) {
			String v = value.trim();
			if (v.startsWith("#{")) { //$NON-NLS-1$
				return "valuebinding"; //$NON-NLS-1$
			}
			if (v.startsWith("${")) { //$NON-NLS-1$
				return "computed"; //$NON-NLS-1$
			}
		}
		return null;
	}

	public void addValueListener(ValueListener listener) {
		listeners.add(listener);
	}

	/** A value the user chose: shown and given to the listeners. */
	protected void userChanged(String newValue) {
		if (!StringUtil.equals(newValue, value)) {
			setValue(newValue);
			fireValueChanged();
		}
	}

	private void controlChanged() {
		if (!updating) {
			value = propertyEditor.getControlValue(this);
			fireValueChanged();
		}
	}

	private void fireValueChanged() {
		for (ValueListener l : new ArrayList<ValueListener>(listeners)) {
			l.valueChanged(this, value);
		}
	}
}

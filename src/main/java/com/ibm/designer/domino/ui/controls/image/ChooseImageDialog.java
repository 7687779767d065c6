package com.ibm.designer.domino.ui.controls.image;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ide.resources.util.DesignElementLookup;
import com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Chooses one of the project's images; its path is "/" and the image's name. With place-holder
 * support, an empty entry chooses no image (an empty path).
 */
public class ChooseImageDialog extends AbstractDesignDomainDialog {

	private final DesignElementLookup images;
	private final boolean supportsPlaceHolder;
	private List list;
	private String selectedPath;

	public ChooseImageDialog(Shell shell, IDominoDesignerProject project, boolean supportsPlaceHolder) {
		super(shell);
		this.images = new DesignElementLookup(project, "metamodel.images"); //$NON-NLS-1$
		this.supportsPlaceHolder = supportsPlaceHolder;
	}

	@Override
	protected void fillClientArea(Composite parent) {
		list = new List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setLayoutData(createListGD());
		if (supportsPlaceHolder) {
			// The place holder takes index 0, so image i then sits at list index i + 1.
			list.add(""); //$NON-NLS-1$
		}
		for (int i = 0; i < images.size(); i++) {
			list.add(images.getLabel(i));
		}
		list.addListener(SWT.Selection, e -> validateDialog());
		// Double-click or Enter confirms at once, through the same path as OK.
		list.addListener(SWT.DefaultSelection, e -> okPressed());
	}

	@Override
	protected void validateDialog() {
		// With nothing selected, OK stays disabled. Before fillClientArea has run, the list is
		// null and validation goes to the base class.
		if (list != null && list.getSelectionIndex() < 0) {
			invalidateDialog(null);
		} else {
			super.validateDialog();
		}
	}

	@Override
	protected boolean performDialogOperation(org.eclipse.core.runtime.IProgressMonitor monitor) {
		String name = list.getSelectionIndex() >= 0 ? list.getItem(list.getSelectionIndex()) : null;
		// The label becomes the path: "logo.png" gives "/logo.png", and the empty place holder
		// gives "".
		selectedPath = name == null || name.length() == 0 ? "" : "/" + name; //$NON-NLS-1$ //$NON-NLS-2$
		return true;
	}

	/** The path of the image chosen (empty for the place holder), or null before OK. */
	public String getSelectedImageFilePath() {
		return selectedPath;
	}
}

package com.ibm.rcp.ca.utils.dialogs;

import com.ibm.rcp.ca.utils.CompositeApplicationHelper;
import com.ibm.rcp.ca.utils.Messages;
import com.ibm.rcp.ca.utils.internal.caapi.editor.CAEditorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog used by the Composite Application Browser to enter information for creating a new
 * Composite Application.
 * 
 */
public class NewCompositeAppDialog extends Dialog {

	/**
	 * Path of the properties file that holds the editor-launch choice.
	 * getInstallLocationForProperties sets it before each read or write, and it is null until
	 * then.
	 */
	private String STATE_FILE;
	private static final String OPEN_FILE_STATE = "FILE_STATE";
	private static final String BUNDLE_ID = "com.ibm.rcp.ca.utils";

	// Controls for field data
	//
	private String path;
	private String fileName;
	private Text pathText;
	private Text fileNameText;
	private Button launchCAE;
	private boolean launchEditor = true;

	// Miscellaneous
	//
	private Shell shell;
	/**
	 * Static, so a folder picked with Browse is offered again by later instances in the same
	 * session. A null or empty value falls back to the workspace compApps folder.
	 */
	private static String lastNewLocation = null;

	/**
	 * Constructor, calling the superclass
	 * 
	 * @param parentShell
	 *            shell to display this dialog under
	 */
	public NewCompositeAppDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Configure the dialog window
	 * 
	 * @param newShell
	 *            the shell of this dialog
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		shell = newShell;
		shell.setText(Messages.NewCompositeAppTitle);

		// Set the shell location
		//
		setShellLocation();
	}

	/**
	 * Create the dialog area
	 * 
	 * @param parent
	 *            The SWT parent
	 */
	protected Control createDialogArea(Composite parent) {
		Label l;

		// Create a new composite and set the layout properties
		//
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);

		// Add a label for the section
		//
		new Label(composite, SWT.NONE).setText(Messages.CreateNewResource);

		// Now layout the actual data - use a new composite
		//
		Composite workComp = new Composite(composite, SWT.NONE);
		GridLayout grid = new GridLayout();
		grid.numColumns = 3;
		workComp.setLayout(grid);

		// Path and filename area
		//
		l = new Label(workComp, SWT.NONE);
		l.setText(Messages.PathText);
		pathText = new Text(workComp, SWT.BORDER);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = 350;
		pathText.setLayoutData(gd);
		String initNewLocation;
		if (lastNewLocation == null || lastNewLocation.equals(""))
			initNewLocation = getWorkspacePath();
		else
			initNewLocation = lastNewLocation;
		pathText.setText(initNewLocation);
		Button b = new Button(workComp, SWT.FLAT);
		b.setText(Messages.BrowseText);
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Set defaults
				//
				String pathName = null;
				if (lastNewLocation == null || lastNewLocation.equals(""))
					pathName = getWorkspacePath();
				else
					pathName = lastNewLocation;

				// Get the selected file
				//
				DirectoryDialog dd = new DirectoryDialog(shell);
				dd.setMessage(Messages.NewAppDirectoryChooser);
				dd.setText(Messages.NewAppDirectoryTitle);
				dd.setFilterPath(pathName);
				String name = dd.open();
				if (name != null) {
					lastNewLocation = name;
					pathText.setText(name);
				}
			}
		});

		// Create the file name label and text
		//
		l = new Label(workComp, SWT.NONE);
		l.setText(Messages.FileNameText);
		fileNameText = new Text(workComp, SWT.BORDER);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = 350;
		fileNameText.setLayoutData(gd);
		fileNameText.setFocus();

		new Label(workComp, SWT.NONE).setText("");

		// readState runs before the check box is built, so the stored launchEditor value decides
		// its initial selection. If no state file exists, the field keeps its default of true.
		readState();

		// Check box to launch the CAE
		//
		launchCAE = new Button(workComp, SWT.CHECK);
		launchCAE.setText(Messages.NewApp_LaunchCAE);
		gd = new GridData();
		gd.horizontalSpan = 2;
		launchCAE.setLayoutData(gd);

		if (this.launchEditor)
			launchCAE.setSelection(true);
		// Keeps launchEditor in step with the check box, because okPressed reads the field and not
		// the widget.
		launchCAE.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				if (launchCAE.getSelection())
					launchEditor = true;
				else
					launchEditor = false;
			}
		});
		return composite;
	}

	/**
	 * Upon completion of the dialog
	 */
	protected void okPressed() {
		path = pathText.getText();
		fileName = fileNameText.getText();
		// The launch choice is saved before the file name check, so it persists even when OK is
		// refused for an empty name.
		saveState();

		// Make sure something was entered in the file name
		//
		if (fileName == null || fileName.equals("")) {
			MessageBox confirmDialog = new MessageBox(shell, SWT.ICON_WARNING);
			confirmDialog.setText(Messages.NewCompositeAppTitle);
			confirmDialog.setMessage(Messages.NoFileNameSpecifiedError);
			confirmDialog.open();
			// Returning without calling super.okPressed leaves the dialog open so a name can be
			// entered.
			return;

		}

		// Create the file and open in editor if necessary
		//
		File caFile = CompositeApplicationHelper.createCompositeApplicationFile(path, fileName);
		// A null file means creation did not succeed, and the dialog stays open.
		if (caFile == null)
			return;
		// The dialog closes before the editor or the application is opened.
		super.okPressed();
		// If the editor was requested but is not available, the application is opened directly
		// instead.
		if (this.launchEditor && CAEditorUtil.isCAEAvailable()) {
			try {
				if (caFile != null)
					CAEditorUtil.editApplication(caFile.toURI().toURL(), true);
			} catch (MalformedURLException e) { /* Doesn't happen */
			}
		} else
			CompositeApplicationHelper.openApplication(caFile, CompositeApplicationHelper.deleteExisting());
	}

	/**
	 * Set the location of the shell so that it appears just offset from the parent. If no parent is
	 * available, then use the active shell.
	 */
	protected void setShellLocation() {

		// Get the parent shell
		//
		Composite parent = shell.getParent();

		// If no parent was found, get the active shell.
		//
		if (parent == null) {
			// With no parent composite, the dialog is centred over the active workbench window,
			// which must exist here.
			parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}

		// Determine the location
		//
		Point p = parent.getLocation();
		Point size = parent.getSize();
		// Centres the dialog over the parent. For example, a parent at x=100 with width 800 and a
		// dialog of width 400 gives x = (800-400)/2 + 100 = 300.
		int x = ((size.x - shell.getSize().x) / 2) + p.x;
		int y = ((size.y - shell.getSize().y) / 2) + p.y;
		shell.setLocation(x, y);
	}

	private String getWorkspacePath() {
		// Get the workspace from the installed location
		//
		File workspaceDir = null;
		// The URL path has a leading slash, for example "/C:/ws/" on Windows, and substring(1)
		// drops it to give "C:/ws/compApps". On other systems the slash is put back, so
		// "/home/u/ws/" becomes "/home/u/ws/compApps". This relies on the path ending with a
		// slash.
		String pathName = Platform.getInstanceLocation().getURL().getPath();
		pathName = pathName.substring(1) + "compApps";
		if (!System.getProperty("os.name").startsWith("Win"))
			pathName = "/" + pathName;
		workspaceDir = new File(pathName);
		// mkdir creates only the last level and its result is ignored, so an existing folder is
		// not an error.
		workspaceDir.mkdir();
		return pathName;
	}

	private void saveState() {
		getInstallLocationForProperties();
		java.util.Properties props = new java.util.Properties();
		props.setProperty(OPEN_FILE_STATE, (Boolean.toString(launchEditor)));
		try {
			FileOutputStream os = new FileOutputStream(STATE_FILE);
			props.store(os, null);
		} catch (Exception e) {
			// Unable to save state, ignore the error.
		}
	}

	private void readState() {
		getInstallLocationForProperties();
		java.util.Properties props = new java.util.Properties();
		try {
			FileInputStream is = new FileInputStream(STATE_FILE);
			props.load(is);
			is.close();
			// A missing key yields null, which Boolean.valueOf turns into false.
			launchEditor = Boolean.valueOf((String) props.get(OPEN_FILE_STATE)).booleanValue();
		} catch (FileNotFoundException e1) {
			// File doesn't exist, so do nothing.
		} catch (IOException e) { // Unable to read state, so do nothing
		}

	}

	private void getInstallLocationForProperties() {
		// The file lives in this bundle's state area under the platform's metadata, and the name
		// is rebuilt on every call.
		IPath propsPath = Platform.getStateLocation(Platform.getBundle(BUNDLE_ID));
		String absolutePathName = propsPath.toString() + "/";
		STATE_FILE = absolutePathName + "openHistory";
	}

}

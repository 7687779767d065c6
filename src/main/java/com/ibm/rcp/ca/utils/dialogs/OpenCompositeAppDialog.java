package com.ibm.rcp.ca.utils.dialogs;

import com.ibm.rcp.ca.utils.Messages;
import com.ibm.rcp.ca.utils.UtilsPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog used by the Composite Application Browser to enter information for opening a Composite
 * Application.
 * 
 */
public class OpenCompositeAppDialog extends Dialog {

	private static final String CLASSNAME = OpenCompositeAppDialog.class.getName();
	private static final Logger logger = Logger.getLogger("com.ibm.rcp.ca.utils");
	// Miscellaneous
	//
	private Shell shell;

	// Control for the file fields
	//
	private Label fileLabel;
	private Combo fileCombo;
	/**
	 * Static, so all instances share it for the session. Entries are unique strings kept in
	 * insertion order.
	 */
	private static List fileHistory = new ArrayList();
	private String HISTORY_FILE;
	private static final String OPEN_FILE_HISTORY = "FILE_HISTORY";
	private static final String BUNDLE_ID = "com.ibm.rcp.ca.utils";
	/**
	 * Becomes true only after a read that found the history key. A missing file or key leaves it
	 * false, so the next dialog tries again.
	 */
	private static boolean historyRead = false;
	private static String lastOpenDirectory = null;

	/**
	 * Constructor, calling the superclass
	 * 
	 * @param parentShell
	 *            shell to display this dialog under
	 */
	public OpenCompositeAppDialog(Shell parentShell) {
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
		shell.setText(Messages.OpenCompositeAppTitle);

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

		// Create a new composite and set the layout properties
		//
		Composite name = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		name.setLayout(layout);
		GridData nil = new GridData(GridData.FILL_BOTH);
		name.setLayoutData(nil);

		// Add a label for the section
		//
		Composite instruComp = new Composite(name, SWT.NONE);
		GridLayout instructionLayout = new GridLayout();
		instructionLayout.numColumns = 1;
		instruComp.setLayout(instructionLayout);
		GridData igd = new GridData(GridData.FILL_BOTH);
		instruComp.setLayoutData(igd);
		Label l = new Label(instruComp, SWT.NONE);
		l.setText(Messages.InstructionText);

		// Now layout the actual data - use a new composite to control this
		//
		//
		Composite mainComp = new Composite(name, SWT.NONE);
		GridLayout mainCompLayout = new GridLayout();
		mainCompLayout.numColumns = 5;
		mainComp.setLayout(mainCompLayout);
		igd = new GridData(GridData.FILL_BOTH);
		mainComp.setLayoutData(igd);

		// Create the file name label
		//
		fileLabel = new Label(mainComp, SWT.NONE);
		GridData gd = new GridData();
		fileLabel.setLayoutData(gd);
		fileLabel.setText(Messages.FileOpenText);

		// Create the file name combobox
		//
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		fileCombo = new Combo(mainComp, SWT.DROP_DOWN);
		fileCombo.setLayoutData(gd);

		// Create the browse button
		//
		Button b = new Button(mainComp, SWT.PUSH);
		gd = new GridData();
		b.setLayoutData(gd);
		b.setText(Messages.BrowseText);
		if (!historyRead) {
			historyRead = readHistory();
		}
		// The combo is rebuilt from the shared history each time the dialog opens.
		fileCombo.removeAll();
		Iterator itr = fileHistory.iterator();
		while (itr.hasNext()) {
			fileCombo.add((String) itr.next());
		}
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Set up a filter
				//
				String filters[] = new String[] { "*.ca" };

				// Set defaults
				//
				String pathName = null;
				// A null or empty last selection starts the browser in the workspace compApps
				// folder.
				if (lastOpenDirectory == null || lastOpenDirectory == "")
					pathName = getWorkspacePath();
				else
					pathName = lastOpenDirectory;

				// Get the selected file
				//
				FileDialog fd = new FileDialog(shell);
				fd.setFilterExtensions(filters);
				fd.setFilterPath(pathName);

				String name = fd.open();
				// Cancel sets this to null, so the next Browse starts in the workspace again.
				// Otherwise it holds the chosen file path rather than its folder.
				lastOpenDirectory = name;
				if (name != null) {
					// A browsed file is put at the top of the combo and selected. It reaches the
					// history only when OK is pressed.
					fileCombo.add(name, 0);
					fileCombo.select(0);
				}
			}
		});
		return name;
	}

	private void saveHistory() {
		getInstallLocationForProperties();
		java.util.Properties props = new java.util.Properties();
		StringBuffer history = new StringBuffer();
		Iterator itr = fileHistory.iterator();
		while (itr.hasNext())
			history.append((String) itr.next() + ",");
		props.setProperty(OPEN_FILE_HISTORY, history.toString());
		try {
			FileOutputStream os = new FileOutputStream(HISTORY_FILE);
			props.store(os, null);
		} catch (Exception e) {
			// Unable to save state, ignore the error.
		}
	}

	private boolean readHistory() {
		getInstallLocationForProperties();
		boolean propsRead = false;
		java.util.Properties props = new java.util.Properties();
		try {
			FileInputStream is = new FileInputStream(HISTORY_FILE);
			props.load(is);
			is.close();
			String historyString = (String) props.get(OPEN_FILE_HISTORY);
			if (historyString != null) {
				String[] historyArray = historyString.split(",");
				for (int i = 0; i < historyArray.length; i++) {
					// Entries already in memory are not duplicated when the file is merged in.
					if (!fileHistory.contains(historyArray[i]))
						fileHistory.add(historyArray[i]);
				}
				propsRead = true;
			}

		} catch (FileNotFoundException e1) {
			// File doesn't exist, so do nothing.
		} catch (IOException e) { // Unable to read state, so do nothing
		}
		return propsRead;
	}

	/**
	 * Upon completion of the dialog
	 */
	protected void okPressed() {
		String location = fileCombo.getText();
		URL appURL = null;

		// Save location
		//
		addToHistory(location);

		// The text is tried first as a URL. If it is not a valid URL, it is treated as a file
		// path. If that also fails, appURL stays null and is passed on as null.
		try {
			appURL = new URL(location);
		} catch (MalformedURLException e) {
			try {
				File appFile = new File(location);
				appURL = appFile.toURI().toURL();
			} catch (Exception ex) {
			}
		}

		// Any failure to show the application is only logged, and the dialog closes regardless.
		try {
			UtilsPlugin.getCaiUIService().showApplication(appURL, null, null);
		} catch (Throwable e) {
			logger.logp(Level.WARNING, CLASSNAME, "okPressed", Messages.ExceptionShowingCompApplication, e);
		}
		super.okPressed();
	}

	/**
	 * Set the location of the shell so that it appears just offset from the parent. If no parent is
	 * available then use the active shell.
	 */
	protected void setShellLocation() {

		// Get the parent shell
		//
		Composite parent = shell.getParent();

		// If no parent was found then get the active shell.
		//
		if (parent == null) {
			parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}

		// Determine the location
		//
		Point p = parent.getLocation();
		Point size = parent.getSize();
		int x = ((size.x - shell.getSize().x) / 2) + p.x;
		int y = ((size.y - shell.getSize().y) / 2) + p.y;

		shell.setLocation(x, y);

	}

	/**
	 * Utility to set the absolute path of the history file in the bundle's state location
	 */
	private void getInstallLocationForProperties() {
		IPath propsPath = Platform.getStateLocation(Platform.getBundle(BUNDLE_ID));
		String absolutePathName = propsPath.toString() + "/";
		HISTORY_FILE = absolutePathName + "openHistory";
	}

	public String getWorkspacePath() {
		File workspaceDir = null;
		// Get the workspace directory from installed location
		//
		String pathName = Platform.getInstanceLocation().getURL().getPath();
		pathName = pathName.substring(1) + "compApps";
		if (!System.getProperty("os.name").startsWith("Win"))
			pathName = "/" + pathName;
		workspaceDir = new File(pathName);
		workspaceDir.mkdir();
		return pathName;
	}

	public void addToHistory(String newEntry) {
		// Duplicates are ignored, and the history file is rewritten only when a new entry is
		// added.
		if (!fileHistory.contains(newEntry)) {
			fileHistory.add(newEntry);
			saveHistory();
		}
	}

	public List getHistoryList() {
		// Returns the shared static list itself, so callers' changes affect every dialog.
		return fileHistory;
	}

}

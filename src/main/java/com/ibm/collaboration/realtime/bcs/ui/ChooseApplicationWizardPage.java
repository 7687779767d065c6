/*
 * A wizard step that lists the applications from a BCSListModel in a one-column table and
 * remembers which one the user picked in choosenApplication. The table selection, a double-click
 * and preparePage all write that field. getPageResults reads it to give the application to
 * BroadcastWizard and to pick the next page from it. A double-click stores the row and then
 * advances the wizard at once. The header's link opens a help browser window.
 */
package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.wizard.ICTWizardPage;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.help.internal.server.WebappManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TableColumn;

public class ChooseApplicationWizardPage extends ICTWizardPage {

	/**
	 * Source of the table rows, and possibly null; preparePage checks for null before it reads the
	 * first element.
	 */
	BCSListModel applicationListModel = null;
	private TableViewer table;

	/**
	 * getPageResults dereferences this, so it must hold an application before the wizard asks for
	 * the page results.
	 */
	Application choosenApplication;

	public ChooseApplicationWizardPage(BCSListModel listModel) {
		super(Messages.chooseApp);
		this.applicationListModel = listModel;
	}

	/**
	 * Stacks the header, the link and the table from top to bottom with FormData attachments,
	 * which take effect only under a FormLayout on the parent; the table also stretches down to
	 * the bottom edge.
	 */
	public void createControls(Composite parent) {

		//Label header
		final Label headerLabel = new Label(parent, SWT.NONE);
		headerLabel.setText(Messages.chooseApp);
		headerLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		//Learn More Link
		final Link learnMoreLink = new Link(parent, SWT.NONE);
		learnMoreLink.setText(Messages.learnMore);
		learnMoreLink.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// Both kinds of selection open the same window, because widgetSelected delegates to
		// widgetDefaultSelected.
		learnMoreLink.addSelectionListener(new org.eclipse.swt.events.SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				int width = 800;
				int height = 600;

				final int port = WebappManager.getPort();
				String url = "http://localhost:" + port
						+ "/help/topic/com.ibm.collaboration.realtime.help/c_stadv_uim_whatis_bcomms.html";

				// A non-blank preference replaces the built-in help address on the local help
				// server's port; a value of only spaces is ignored, so the built-in address stays.
				final String defaultUrl = Platform.getPreferencesService().getString(
						"com.ibm.collaboration.realtime.application", "helpUrl", null, null);
				if (defaultUrl != null && defaultUrl.trim().length() > 0)
					url = defaultUrl;

				int callback = 1264;

				// Opens an 800 by 600 browser shell titled with the help window title.
				ExplorerWindow.displayBrowserInShell(callback, width, height, url, Messages.learnMoreHelpWindowTitle, null,
						new String[] { "view-content", "mainTable", "mainDiv" });
			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				widgetDefaultSelected(arg0);
			}

		});

		//TableViewer	
		table = new TableViewer(parent, SWT.BORDER);
		table.setContentProvider(new ChooseListableContentProvider());
		table.setLabelProvider(new ChooseListableLabelProvider());

		final TableColumn col = new TableColumn(table.getTable(), SWT.LEFT);

		table.getTable().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				col.setWidth(table.getTable().getClientArea().width); // Fix column width to take full width of table
			}
		});

		table.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection) {
					StructuredSelection sSelection = (StructuredSelection) selection;

					// An empty selection leaves the previous choice in place, so this listener
					// never resets the field to null.
					if (sSelection.size() > 0) {
						choosenApplication = (Application) sSelection.getFirstElement();						
					}
				}
			}
		});

		table.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection) {
					StructuredSelection sSelection = (StructuredSelection) selection;

					if (sSelection.size() > 0) {
						choosenApplication = (Application) sSelection.getFirstElement();
						// The clicked row is stored before the flip, so any page-result read
						// during the transition sees that application.
						getWizard().flipToNextPage();
						getWizard().setButtonVisibility();						
					}
				}

			}
		});

		// The input is set after the listeners are attached; the content provider turns the model
		// into the row array.
		table.setInput(applicationListModel);

		//Layout wizard page
		//Label 
		FormData fd1 = new FormData();
		fd1.top = new FormAttachment(0, 0);
		fd1.left = new FormAttachment(0, 0);
		fd1.right = new FormAttachment(100, 0);
		headerLabel.setLayoutData(fd1);
		//Learn more
		fd1 = new FormData();
		fd1.top = new FormAttachment(headerLabel, 10);
		fd1.left = new FormAttachment(0, 0);
		fd1.right = new FormAttachment(100, 0);
		learnMoreLink.setLayoutData(fd1);
		//Table		
		fd1 = new FormData();
		fd1.top = new FormAttachment(learnMoreLink, 10);
		fd1.left = new FormAttachment(0, 0);
		fd1.right = new FormAttachment(100, 0);
		fd1.bottom = new FormAttachment(100, 0);
		table.getTable().setLayoutData(fd1);
		
		if ( OSUtils.isMacYosemite() ) table.getTable().pack();
	}

	/**
	 * Resets the wizard's application to null and preselects the first entry each time the page is
	 * shown. Focus is deferred with asyncExec so it runs after the current event has been handled.
	 */
	public void preparePage(Object elem) {

		getWizard().setWizardTitle(Messages.broadcastSuite);
		getWizard().setWizardWindowTitle(Messages.productName);

		getWizard().setImages(BroadcastSuitePlugIn.getBroadcastSuiteIconImages());
		getWizard().setWizardTitleLeft(BroadcastSuitePlugIn.getBroadcastSuiteIconImage48());

		getWizard().setSubtitle(((BroadcastWizard) getWizard()).getCommunity().getDisplayName());

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				table.getTable().setFocus();
			}
		});

		// This table has no comparator, so row 0 is the model's first element and the highlighted
		// row matches the field set just below. On an empty table the call selects nothing.
		table.getTable().setSelection(0);

		((BroadcastWizard) getWizard()).setApplication(null);
		// With an empty or null model the field keeps its earlier value, which may be null.
		if (applicationListModel != null && applicationListModel.size() > 0)
			choosenApplication = (Application) applicationListModel.toArray()[0];
	}

	/**
	 * Returns nothing; the result is written to the wizard as a side effect. If no application was
	 * ever chosen, the call on choosenApplication throws a NullPointerException.
	 */
	public Object getPageResults() {
		((BroadcastWizard) getWizard()).setApplication(choosenApplication);
		((BroadcastWizard) getWizard()).setNextPage(choosenApplication.getBroadcastWizardPage());
		return null;
	}

	public void setPageResults() {
	}

	public boolean canFinish() {
		return false;
	}

	/**
	 * Back is enabled only when the wizard reports earlier pages.
	 */
	public boolean canGoBack() {
		return getWizard().pagesBefore();
	}

	/**
	 * Next is always enabled, even when the list is empty.
	 */
	public boolean canGoNext() {
		return true;
	}
}

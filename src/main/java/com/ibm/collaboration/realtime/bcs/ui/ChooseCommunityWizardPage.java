/*
 * A wizard step that lists communities in a two-column table (name and description), sorted by
 * display name, and tracks the pick in choosenCommunity. preparePage preselects the top sorted
 * row. getPageResults passes the community to BroadcastWizard and routes to the application's own
 * page only when an application is already set. canGoNext and handleControlEvent enable Next only
 * while a community is held.
 */
package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.wizard.ICTWizardPage;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableColumn;

public class ChooseCommunityWizardPage extends ICTWizardPage {

	BCSListModel communityListModel = null;
	private TableViewer table;

	/**
	 * Null until a row is selected or preparePage finds a non-empty table; while it is null, Next
	 * stays disabled.
	 */
	Community choosenCommunity;

	public ChooseCommunityWizardPage(BCSListModel communityListModel) {
		super(Messages.chooseComm);
		this.communityListModel = communityListModel;
	}

	public void createControls(Composite parent) {

		table = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setContentProvider(new ChooseListableContentProvider());
		table.setLabelProvider(new ChooseListableLabelProvider());

		// Hash lookup maps elements to table items, so equal or unstable hash codes among
		// communities would confuse the viewer's lookups.
		table.setUseHashlookup(true);
		table.getTable().setHeaderVisible(true);
		final TableColumn col1 = new TableColumn(table.getTable(), SWT.LEFT);

		col1.setText(Messages.community);
		final TableColumn col2 = new TableColumn(table.getTable(), SWT.LEFT);
		col2.setText(Messages.description);

		// Sorting by display name makes the row order differ from the model order, which is why
		// preparePage reads row 0 from the table.
		table.setComparator(new ChooseListableViewerComparator());

		// Screen readers announce the table by the community label.
		table.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.community;
			};
		});

		table.getTable().addControlListener(new ControlAdapter() {
			public void controlResized(final ControlEvent e) {
				// Each column gets half the client width, rounded down; for example, a width of
				// 301 gives two columns of 150 and leaves one pixel spare.
				col1.setWidth(table.getTable().getClientArea().width / 2);
				col2.setWidth(table.getTable().getClientArea().width / 2);
			}
		});

		table.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection) {
					StructuredSelection sSelection = (StructuredSelection) selection;

					// An empty selection keeps the previous community rather than clearing it.
					if (sSelection.size() > 0) {							
							choosenCommunity = (Community) sSelection.getFirstElement();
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
						choosenCommunity = (Community) sSelection.getFirstElement();
						// The community is stored before the flip, so the transition sees the
						// clicked row.
						getWizard().flipToNextPage();
					}
				}

			}
		});

		table.setInput(communityListModel);

		//Layout wizard page		
		FormData fd1 = new FormData();
		fd1.top = new FormAttachment(0, 0);
		fd1.left = new FormAttachment(0, 0);
		fd1.right = new FormAttachment(100, 0);
		fd1.bottom = new FormAttachment(100, 0);
		table.getTable().setLayoutData(fd1);
		
		if ( OSUtils.isMacYosemite() ) table.getTable().pack();

	}

	/**
	 * Sets the window title, images and focus, then preselects the first sorted row.
	 */
	public void preparePage(Object elem) {

		getWizard().setWizardTitle(Messages.broadcastSuite);
		getWizard().setWizardWindowTitle(Messages.broadcastSuite);

		getWizard().setImages(BroadcastSuitePlugIn.getBroadcastSuiteIconImages());
		getWizard().setWizardTitleLeft(BroadcastSuitePlugIn.getBroadcastSuiteIconImage48());

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				table.getTable().setFocus();
			}
		});

		// Row 0 in the sorted table may not be the model's first element, so the field is taken
		// from the highlighted row.
		table.getTable().setSelection(0);
		// An empty table leaves choosenCommunity unchanged, possibly null, and canGoNext then
		// keeps Next disabled.
		if (table.getTable().getItemCount() > 0)
			choosenCommunity = (Community) table.getElementAt(0);
	}

	/**
	 * The community is passed on even when it is null.
	 */
	public Object getPageResults() {
		((BroadcastWizard) getWizard()).setCommunity(choosenCommunity);

		// only if application is known
		Application application = ((BroadcastWizard) getWizard()).getApplication();
		// With no application set, the wizard's next page is left as it was.
		if (application != null)
			((BroadcastWizard) getWizard()).setNextPage(application.getBroadcastWizardPage());

		return null;
	}

	public void setPageResults() {
	}

	public boolean canFinish() {
		return false;
	}

	public boolean canGoBack() {
		// Back is never offered here.
		return false;
	}

	/**
	 * Returns true only while a community is held.
	 */
	public boolean canGoNext() {
		if (choosenCommunity != null)
			return true;
		else
			return false;
	}

	/**
	 * Pushes the same rule as canGoNext to the wizard whenever a control event arrives.
	 */
	public void handleControlEvent(Event event) {

		if (choosenCommunity != null)
			getWizard().setCanGoNext(true);
		else
			getWizard().setCanGoNext(false);
	}
}

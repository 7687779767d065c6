/* Stand-in for the page-designer property-sheet framework (outside code): called members only. */
package com.ibm.etools.attrview.sdk;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import com.ibm.etools.attrview.AVContents;
import com.ibm.etools.attrview.AttributesView;

/** The contents of the attributes view as tabs, one per page. */
public abstract class AVFolder implements AVContents {

	private AttributesView view;
	private CTabFolder tabs;
	private int initialIndex;
	private AVPage activePage;

	public void setView(AttributesView view) {
		this.view = view;
	}

	public AttributesView getAttributesView() {
		return view;
	}

	protected abstract AVPage[] getPages();

	public void setInitialIndex(int index) {
		this.initialIndex = index;
	}

	public AVPage getActivePage() {
		return activePage;
	}

	public void createContents(Composite parent) {
		tabs = new CTabFolder(parent, SWT.BOTTOM | SWT.FLAT);
		tabs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectTab(tabs.getSelectionIndex());
			}
		});
		createContents();
	}

	/** (Re)builds the tabs from the pages and shows the initial one. */
	public void createContents() {
		if (tabs == null || tabs.isDisposed()) {
			return;
		}
		for (CTabItem i : tabs.getItems()) {
			i.dispose();
		}
		AVPage[] pages = getPages();
		for (AVPage p : pages) {
			CTabItem item = new CTabItem(tabs, SWT.NONE);
			item.setText(p.getName() != null ? p.getName() : ""); //$NON-NLS-1$
			item.setImage(p.getImage());
			item.setData(p);
		}
		if (pages.length > 0) {
			selectTab(Math.max(0, Math.min(initialIndex, pages.length - 1)));
		}
	}

	public void selectTab(int index) {
		if (tabs == null || tabs.isDisposed() || index < 0 || index >= tabs.getItemCount()) {
			return;
		}
		tabs.setSelection(index);
		showPage((AVPage) tabs.getItem(index).getData());
	}

	protected void showPage(AVPage page) {
		activePage = page;
		page.createContents(tabs);
		tabs.getItem(tabs.getSelectionIndex()).setControl(page.getPageContainer());
	}

	public String getHelpId() {
		return activePage != null ? activePage.getHelpId() : null;
	}

	/** Takes out the pages' tabs; the tab folder stays in the view (the view disposes it), to show the next pages. */
	public void dispose() {
		if (tabs != null && !tabs.isDisposed()) {
			for (CTabItem i : tabs.getItems()) {
				i.dispose();
			}
		}
		activePage = null;
	}
}

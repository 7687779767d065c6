/*
 * Lets the user attach either no filter or a manual term filter to one application and community
 * pair, and edits an existing filter the same way. createControls must run first, because
 * preparePage and the listeners use the widgets it builds. preparePage then reads a Hashtable
 * input, looks up any stored filter for the pair, and sets the radio buttons and template text to
 * match it. Every radio selection and every keystroke in the template goes through setActiveChoice
 * or canFinish, which keep the enabled state and the wizard's finish flag current. getPageResults
 * turns the final selections into a Hashtable holding the filter and the pair's names.
 */
package com.ibm.collaboration.realtime.bcs.filters;

import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.bcs.wizard.ICTWizardPage;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

/**
 * This is the second page in the filter creation wizard. It provides the
 * choices for filter creation: no filter or manual. This page is also used for
 * editing an existing filter.
 */
public class FilterRuleWizardPage2 extends ICTWizardPage {
	/**
	 * These fields are copied out of the input table by preparePage, which must run before
	 * getPageResults or canFinish can give meaningful results.
	 */
	BCSListModel appList;
	BCSListModel commList;
	BCSFilterStore filterStore;
	/**
	 * The filter already stored for the pair, or null when a new one is being created;
	 * getPageResults changes this object in place when it is a ManualFilter.
	 */
	BCSFilter filter;
	String applicationName;
	String communityName;
	/**
	 * The Hashtable passed to preparePage, kept as received.
	 */
	Hashtable table;

	Button manualFilter;
	Button noFilter;
	Button chatText;
	Button manMatch;
	Button manInclude;
	Button manExclude;
	Text manualFilterTemplate;

	Text descriptionLbl;
	Text scopeLabel;
	Label manualFilterTemplateLabel;
	Text showMe;

	/**
	 * These are read once from Messages when the class loads, so they are not looked up again
	 * later.
	 */
	static String description = Messages.filterSelectTypeOptions;
	static String defaultInstructions = Messages.filterSelectRuleType;
	static String manualTooltip = Messages.filterManualToolTip;
	static String adaptiveInstructions = Messages.filterAdaptiveDescript;

	public FilterRuleWizardPage2() {
		// The page description text also serves as the title handed to the base page.
		super(FilterRuleWizardPage2.description);

	}

	/**
	 * Form layout
	 */
	public Layout getPageLayout() {
		return new FormLayout();
	}

	public void createControls(final Composite container) {

		// Create root composite for page
		final Composite comp = createScrolledPage(container);
		final ScrolledPage scrolledPage = getScrolledPage();

		// Tell the wizard not to use themes
		getWizard().setNotUsingTheme(true);

		// Set stock background color
		Color grayColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		scrolledPage.setBackground(BCSActionUtil.getAccessibleBackgroundColor(
				comp, grayColor));
		comp.setBackground(BCSActionUtil.getAccessibleBackgroundColor(comp,
				grayColor));

		this.descriptionLbl = new Text(comp, SWT.WRAP | SWT.READ_ONLY);
		this.descriptionLbl.setText(FilterRuleWizardPage2.description);
		this.descriptionLbl
				.setLayoutData(this.getLayoutData(null, 0, null, 0, true, false));
		this.descriptionLbl.setBackground(comp.getBackground());
		this.descriptionLbl.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						// Screen readers announce the full description, not the wrapped visual
						// text.
						event.result = FilterRuleWizardPage2.description;
					}

				});

		this.scopeLabel = new Text(comp, SWT.WRAP | SWT.READ_ONLY);
		this.scopeLabel.setBackground(comp.getBackground());

		FormData data = this.getLayoutData(this.descriptionLbl, 14, null, 0,
				true, false);
		// A fixed preferred width makes the scope text wrap instead of widening the page.
		data.width = 300;
		this.scopeLabel.setLayoutData(data);
		if (getWizard() != null) {
			this.scopeLabel.setFont(getWizard().getTitleFont());
		}

		// noFilter and manualFilter share this parent, so SWT treats them as one mutually
		// exclusive radio group.
		Composite c = new Composite(comp, SWT.NONE);
		c.setBackground(comp.getBackground());
		c.setLayout(new FormLayout());
		c
				.setLayoutData(this.getLayoutData(this.scopeLabel, 15, null, 0,
						true, false));

		this.noFilter = new Button(c, SWT.RADIO);
		this.noFilter.setBackground(comp.getBackground());
		this.noFilter.setText(Messages.filterNone);
		this.noFilter.setLayoutData(this.getLayoutData(null, 0, null, 0, true,
				false));
		this.noFilter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActiveChoice();
			}
		});

		this.manualFilter = new Button(c, SWT.RADIO);
		this.manualFilter.setBackground(comp.getBackground());

		this.manualFilter.setText(Messages.filterManual);
		this.manualFilter.setLayoutData(this.getLayoutData(this.noFilter, 10,
				null, 0, true, false));
		this.manualFilter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActiveChoice();
			}
		});

		// The indent and offsets below place the manual options under the manual radio button.
		Composite manualComposite = new Composite(c, SWT.NONE);
		manualComposite.setBackground(comp.getBackground());

		manualComposite.setLayout(new FormLayout());
		manualComposite.setLayoutData(this.getLayoutData(this.manualFilter, 10,
				null, 17, true, false));

		this.showMe = new Text(manualComposite, SWT.WRAP | SWT.READ_ONLY);
		this.showMe.setBackground(comp.getBackground());
		this.showMe.setText(Messages.filterShowMeAlertsIf);
		this.showMe.setLayoutData(this.getLayoutData(manualComposite, 0, null,
				0, true, false));

		// The three spec radios live in their own composite, so they form a separate radio group;
		// choosing a spec does not clear the manualFilter choice.
		Composite manOptions = new Composite(manualComposite, SWT.NONE);
		manOptions.setBackground(comp.getBackground());
		manOptions.setLayoutData(this.getLayoutData(this.showMe, 0, null, 0,
				true, false));

		this.manExclude = new Button(manOptions, SWT.RADIO);
		this.manExclude.setBackground(comp.getBackground());
		this.manExclude.setText(Messages.filterNoIncludeWords);
		this.manExclude.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActiveChoice();
			}
		});

		this.manInclude = new Button(manOptions, SWT.RADIO);
		this.manInclude.setBackground(comp.getBackground());
		this.manInclude.setText(Messages.filterIncludeWords);
		this.manInclude.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActiveChoice();
			}
		});

		this.manMatch = new Button(manOptions, SWT.RADIO);
		this.manMatch.setBackground(comp.getBackground());
		this.manMatch.setText(Messages.filterMatchRegex);
		this.manMatch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActiveChoice();
			}
		});

		this.manualFilterTemplateLabel = new Label(manOptions, SWT.WRAP);
		this.manualFilterTemplateLabel.setBackground(comp.getBackground());

		this.manualFilterTemplateLabel.setText(Messages.filterList);

		this.manualFilterTemplate = new Text(manOptions, SWT.MULTI | SWT.WRAP
				| SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		this.manualFilterTemplate.setToolTipText(FilterRuleWizardPage2.manualTooltip);
		// The label text is split at its first blank line into two parts for the accessible name.
		final String messages[] = Messages.filterList.split("\n\n");
		// strip the mnemonic marker from the label part used for the
		// accessible name
		if (messages != null && messages[1] != null) {
			if (messages[1].startsWith("&")) {
				messages[1] = messages[1].substring(1);
			}
		}

		this.manualFilterTemplate.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {

					public void getName(AccessibleEvent event) {
						if (messages != null && messages[0] != null
								&& messages[1] != null) {
							// For a label "A\n\n&B", the mnemonic is stripped at this point and
							// the name becomes "B, A".
							event.result = messages[1] + ", " + messages[0];
						}
					}

				});

		this.manualFilterTemplate.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// In a multi-line Text a Tab would otherwise insert a tab character, so it is
				// consumed and focus moves to the next control.
				if (e.keyCode == SWT.TAB) {
					e.doit = false;
					FilterRuleWizardPage2.this.manualFilterTemplate
							.traverse(SWT.TRAVERSE_TAB_NEXT);
				} else {
					// SWT reports keyPressed before the text changes, so the finish state is
					// computed after the event, once the new character is in the text.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (FilterRuleWizardPage2.this.getWizard() != null) {
								FilterRuleWizardPage2.this.getWizard()
										.setCanFinish(
												FilterRuleWizardPage2.this
														.canFinish());
							} else {
								// With no wizard attached the result is computed but not used.
								FilterRuleWizardPage2.this.canFinish();
							}
						}
					});
				}
			}
		});

		FormLayout optLayout = new FormLayout();
		// Leaves room on the right so the stretched template field does not touch the edge.
		optLayout.marginRight = 10;
		manOptions.setLayout(optLayout);

		FormData data1 = new FormData();
		data1.left = new FormAttachment(0, 0);
		data1.top = new FormAttachment(0, 0);
		this.showMe.setLayoutData(data1);

		FormData data2 = new FormData();
		data2.left = new FormAttachment(0, 0);
		// Each spec radio is attached 10 pixels below the control above it, giving a single
		// left-aligned column.
		data2.top = new FormAttachment(this.showMe, 10);
		this.manExclude.setLayoutData(data2);

		FormData data3 = new FormData();
		data3.left = new FormAttachment(0, 0);
		data3.top = new FormAttachment(this.manExclude, 10);
		this.manInclude.setLayoutData(data3);

		FormData data4 = new FormData();
		data4.left = new FormAttachment(0, 0);
		data4.top = new FormAttachment(this.manInclude, 10);
		this.manMatch.setLayoutData(data4);

		// measure the widest of the prompt and the option buttons
		GC gc = new GC(this.showMe);
		gc.setFont(this.showMe.getFont());
		int maxWidth = 0;

		Point p = gc.textExtent(this.showMe.getText());
		maxWidth = p.x;

		p = gc.textExtent(this.manExclude.getText());
		if (maxWidth < p.x + 17) {
			maxWidth = p.x + 17;
		}
		p = gc.textExtent(this.manInclude.getText());
		if (maxWidth < p.x + 17) {
			maxWidth = p.x + 17;
		}
		p = gc.textExtent(this.manMatch.getText());
		if (maxWidth < p.x + 17) {
			maxWidth = p.x + 17;
		}

		gc.dispose();

		FormData data5 = new FormData();
		data5.left = new FormAttachment(0, 0);
		// The left and right attachments stretch the label across the options composite, while
		// width 100 only sets its preferred size, so the wrapping label cannot force the page
		// wider.
		data5.right = new FormAttachment(100, 0);
		data5.top = new FormAttachment(this.manMatch, 10);
		data5.width = 100;
		this.manualFilterTemplateLabel.setLayoutData(data5);

		FormData data6 = new FormData();
		data6.left = new FormAttachment(0, 0);
		data6.right = new FormAttachment(100, 0);
		data6.top = new FormAttachment(this.manualFilterTemplateLabel, 5);
		// A small preferred size, combined with the left and right attachments, lets the field
		// fill the available width without widening the page.
		data6.height = 50;
		data6.width = 50;

		this.manualFilterTemplate.setLayoutData(data6);

	}

	/**
	 * Updates the finish state and enables or disables the manual filter
	 * options according to the selected choice.
	 */
	void setActiveChoice() {
		// Every radio listener ends up here, so the finish button follows the current selection.
		if (this.getWizard() != null) {
			this.getWizard().setCanFinish(this.canFinish());
		} else {
			this.canFinish();
		}

		// If neither top-level radio is selected, both blocks are skipped and the enabled state
		// stays as it was.
		if (this.manualFilter.getSelection()) {
			this.manMatch.setEnabled(true);
			this.manInclude.setEnabled(true);
			this.manExclude.setEnabled(true);
			this.showMe.setEnabled(true);
			this.manualFilterTemplateLabel.setEnabled(true);
			this.manualFilterTemplate.setEnabled(true);
		}

		if (this.noFilter.getSelection()) {
			this.manMatch.setEnabled(false);
			this.manInclude.setEnabled(false);
			this.manExclude.setEnabled(false);
			this.showMe.setEnabled(false);
			this.manualFilterTemplateLabel.setEnabled(false);
			this.manualFilterTemplate.setEnabled(false);
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.bcs.wizard.ICTWizardPage#preparePage(java.lang.Object)
	 */
	public void preparePage(Object input) {
		// The page can be shown again for another pair, so all manual controls are cleared and
		// disabled before the new input is applied.
		this.manMatch.setEnabled(false);
		this.manInclude.setEnabled(false);
		this.manExclude.setEnabled(false);
		this.showMe.setEnabled(false);
		this.manualFilterTemplateLabel.setEnabled(false);
		this.manualFilterTemplate.setEnabled(false);
		this.manualFilter.setSelection(false);
		this.manMatch.setSelection(false);
		this.manInclude.setSelection(false);
		this.manExclude.setSelection(false);
		this.manualFilterTemplate.setText("");

		// The input must be a Hashtable with the keys read below; filterStore must be present,
		// since it is dereferenced at once.
		this.table = (Hashtable) input;
		this.appList = (BCSListModel) this.table.get("appList");
		this.commList = (BCSListModel) this.table.get("commList");
		this.filterStore = (BCSFilterStore) this.table.get("filterStore");
		this.applicationName = (String) this.table.get("applicationName");
		this.communityName = (String) this.table.get("communityName");
		// A null result here means no filter exists yet for the pair, and the page goes down the
		// create branch.
		this.filter = this.filterStore.getFilter(this.applicationName, this.communityName);
		String scopeText = (String) this.table.get("scopeText");
		this.scopeLabel.setText(scopeText);

		if (this.filter != null) {
			if (this.filter instanceof ManualFilter) {
				this.noFilter.setSelection(false);
				this.manualFilter.setSelection(true);
				// setActiveChoice runs before the template is filled in, so it only enables the
				// controls here; the finish state is updated again by later events.
				this.setActiveChoice();
				this.manualFilterTemplate.setText(((ManualFilter) this.filter).getFilterTemplate());
				// A spec that is neither exclude nor match, null included, is shown as include.
				if (ManualFilter.EXCLUDE_FILTER.equals(((ManualFilter) this.filter).getFilterSpec())) {
					this.manExclude.setSelection(true);
				} else if (ManualFilter.MATCH_FILTER.equals(((ManualFilter) this.filter).getFilterSpec())) {
					this.manMatch.setSelection(true);
				} else {
					// default to include regardless of the filter spec
					this.manInclude.setSelection(true);
				}
			}

			// A disabled filter of any type is shown as "no filter", overriding the manual
			// selection made above. When no spec radio is set, the exclude radio is preselected so
			// a later switch to manual already has a spec.
			if (!this.filter.isEnabled()) {
				// Example: a disabled ManualFilter with spec MATCH first selects manual and match,
				// then ends here with noFilter selected, match still selected and the manual
				// controls disabled.
				this.noFilter.setSelection(true);
				this.manualFilter.setSelection(false);
				if (!this.manInclude.getSelection() && !this.manMatch.getSelection()) {
					this.manExclude.setSelection(true);
				}
				this.setActiveChoice();
			}

		} else {// if creating a new one mark no filter
			// A new filter starts as "no filter", with exclude preselected so switching to manual
			// already satisfies the spec check in canFinish.
			this.noFilter.setSelection(true);
			this.manualFilter.setSelection(false);
			this.manExclude.setSelection(true);
			// make sure the manual filters don't appear active
			this.setActiveChoice();
		}

		// The scope text changes for each input, so the wrapped label and the shell are laid out
		// again to fit its new length.
		this.scopeLabel.getParent().layout();
		this.getWizard().getShell().layout();

		// Set the initial focus
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				FilterRuleWizardPage2.this.descriptionLbl.setFocus();

			}
		});

	}

	/**
	 * @see com.ibm.collaboration.realtime.bcs.wizard.ICTWizardPage#getPageResults()
	 */
	public Object getPageResults() {

		Object rFilter = null;
		BCSFilter f = null;

		if (this.manualFilter.getSelection()) {
			ManualFilter mf = null;
			// Reusing the stored object means the store sees the edited template and spec without
			// a new filter having to be added.
			if (this.filter != null && this.filter instanceof ManualFilter) {// if editing a filter reuse the same object
				mf = (ManualFilter) this.filter;
			} else {
				// The key joins the pair's names, e.g. "chat" and "sales" give "chat/sales".
				mf = new ManualFilter(this.applicationName + "/"
						+ this.communityName, null, true);

			}
			mf.setEnabled(true);
			// Leading and trailing whitespace is dropped, matching the trimmed check in canFinish.
			mf.setFilterTemplate(this.manualFilterTemplate.getText().trim());

			if (this.manExclude.getSelection()) {
				mf.setFilterSpec(ManualFilter.EXCLUDE_FILTER);
			} else if (this.manMatch.getSelection()) {
				mf.setFilterSpec(ManualFilter.MATCH_FILTER);
			} else {
				// Include is the fallback when neither exclude nor match is selected, the same
				// default preparePage uses.
				mf.setFilterSpec(ManualFilter.INCLUDE_FILTER);
			}
			f = mf;
		} else if (this.noFilter.getSelection()) {
			// Choosing no filter disables the stored filter instead of removing it, so its
			// template and spec survive for later editing.
			f = this.filter;
			if (f != null) {
				f.setEnabled(false);
			}
		}

		// Hashtable rejects null values, so the filter entry is added only when one exists; with
		// no stored filter and "no filter" chosen, the result has no "filter" key.
		Hashtable h = new Hashtable(3);
		if (f != null) {
			h.put("filter", f);
		}

		h.put("communityName", this.communityName);
		h.put("applicationName", this.applicationName);

		rFilter = h;

		return rFilter;
	}

	public void setPageResults() {

	}

	/***************************************************************************
	 * Determines whether or not the finish button should be enabled.
	 * 
	 * @return
	 */
	public boolean canFinish() {
		// Manual needs non-blank terms and a chosen spec: a template of "  " trims to length 0 and
		// gives false, while "spam" with include selected gives true.
		if ((this.manualFilter.getSelection())
				&& (this.manualFilterTemplate.getText().trim().length() > 0)
				&& ((this.manExclude.getSelection())
						|| (this.manInclude.getSelection())
						|| (this.manMatch.getSelection()))) {
			return true;
		}
		// "No filter" needs no further input.
		if (this.noFilter.getSelection()) {
			return true;
		}

		return false;
	}

	/**
	 * @see com.ibm.collaboration.realtime.bcs.wizard.ICTWizardPage#canGoBack()
	 */
	public boolean canGoBack() {
		return true;
	}

	/**
	 * @see com.ibm.collaboration.realtime.bcs.wizard.ICTWizardPage#canGoNext()
	 */
	public boolean canGoNext() {
		// No page follows this one, so the wizard can only finish or go back from here.
		return false;
	}

}

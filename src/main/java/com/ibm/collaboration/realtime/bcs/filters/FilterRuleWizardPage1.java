/*
 * The first wizard page chooses a filter scope: either a new application/community pair taken from
 * two combos, or an existing rule taken from a list whose entries can also be deleted.
 * createControls builds the widgets with every scope control disabled. preparePage then fills the
 * combos and the list from the wizard's shared init Hashtable and selects the new-rule radio.
 * setActiveChoice switches which group is enabled. canGoNext rebuilds the instruction text through
 * getInstructions and setValues, and those two store applicationName and communityName.
 * getPageResults writes those names and the scope text into the same Hashtable for the next page.
 */
package com.ibm.collaboration.realtime.bcs.filters;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.bcs.util.BCSApplication;
import com.ibm.collaboration.realtime.bcs.util.CustomMessageDialog;
import com.ibm.collaboration.realtime.bcs.wizard.ICTWizardPage;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class FilterRuleWizardPage1
	extends ICTWizardPage
{

	Button newFilter, existingFilter;
	Combo appCombo, commCombo;
	Label application, community, helpIcon;
	List ruleList;
	Text dummyTxt;
	Text descriptionLbl, instructions;
	BCSListModel appList, commList;
	BCSFilterStore filterStore;
	/**
	 * Written by setValues each time getInstructions runs; getPageResults uses whatever values
	 * were stored last.
	 */
	String applicationName, communityName;
	/**
	 * This is the wizard's init table, assigned in preparePage, so preparePage must run before
	 * getPageResults writes into it.
	 */
	Hashtable table;
	private static final String ARABIC_LOCALE = "ar";
	private Button deleteFilter;


	static String description = Messages.filterSelectScope;

	public FilterRuleWizardPage1()
	{
		super(description);
	}
	
	public Layout getPageLayout() {
		return new FormLayout();
	}
	
	

	public void createControls(Composite parent) {
		Composite sarea = super.createScrolledPage(parent);
		ScrolledPage sp = getScrolledPage();
		
		
		sarea.setBackgroundMode(SWT.INHERIT_DEFAULT);
		sp.setBackgroundMode(SWT.INHERIT_DEFAULT);

		this.getWizard().setNotUsingTheme(true);
		
		parent.setBackground(BCSActionUtil.getAccessibleBackgroundColor(parent, Display.getDefault().getSystemColor(SWT.COLOR_WHITE)));
		sp.setBackground(BCSActionUtil.getAccessibleBackgroundColor(sp, Display.getDefault().getSystemColor(SWT.COLOR_WHITE)));
		sarea.setBackground(BCSActionUtil.getAccessibleBackgroundColor(sarea, Display.getDefault().getSystemColor(SWT.COLOR_WHITE)));
		
		
		//-- main instruction text
		
		descriptionLbl = new Text(sarea, SWT.WRAP | SWT.READ_ONLY);
		descriptionLbl.setText(description);
		descriptionLbl.setLayoutData(getLayoutData(null, 0, null, 0, false, false));
		
		descriptionLbl.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			public void getName(AccessibleEvent e){
				e.result = description;
			}
		});
		
		
		//-- help icon
		
		helpIcon = new Label(sarea,SWT.NO_BACKGROUND);
		// The language code is cut to two letters and compared with "ar"; only Arabic gets the _bi
		// help image, every other language gets the plain one.
		String localeLang = Locale.getDefault().getLanguage();	
		if (localeLang == null) localeLang = "";		
		if (localeLang.length()>2) localeLang = localeLang.substring(0, 2);
		if (localeLang.equals(ARABIC_LOCALE)) helpIcon.setImage(BroadcastSuitePlugIn.getImage("images/Help12_bi.png",null));		
		else helpIcon.setImage(BroadcastSuitePlugIn.getImage("images/Help12.png",null));
		FormData helpIconLayoutData = new FormData();
		helpIconLayoutData.top = new FormAttachment(descriptionLbl,5);
		helpIconLayoutData.left = new FormAttachment(0,2);
		helpIcon.setLayoutData(helpIconLayoutData);
		
		helpIcon.setToolTipText(Messages.filterHelp);

		// A read-only Text to the left of the help icon whose accessible name is the help text, so
		// assistive tools can read the tooltip content from a Text control beside the icon.
		dummyTxt = new Text(sarea,SWT.READ_ONLY);
		FormData dummyTxtLayoutData = new FormData();
		dummyTxtLayoutData.top = new FormAttachment(descriptionLbl, 5);
		dummyTxtLayoutData.right = new FormAttachment(helpIcon,0);
		dummyTxt.setLayoutData(dummyTxtLayoutData);
		dummyTxt.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			public void getName(AccessibleEvent e){
				e.result = Messages.filterHelp;
			}
		});
		

		
		//-- comp to hold the radiobuttons
		
		Composite radiosComp = new Composite(sarea, SWT.NULL);
		radiosComp.setLayout(new FormLayout());
		
		FormData radiosCompLayoutData = new FormData();
		radiosCompLayoutData.top = new FormAttachment(helpIcon,14);
		radiosComp.setLayoutData(radiosCompLayoutData);
		
				
		newFilter = new Button(radiosComp, SWT.RADIO );	
		existingFilter = new Button(radiosComp, SWT.RADIO);
		
		newFilter.setBackground(radiosComp.getBackground());
		newFilter.setText(Messages.filterCreateNewRule);
		
		newFilter.setLayoutData(getLayoutData(null, 0, null, 0, false, false));
		
		newFilter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				setActiveChoice();
			}
		});
		

		
		
		application = new Label(radiosComp, SWT.NONE);
		application.setBackground(radiosComp.getBackground());
		application.setText(Messages.applicationColon);
		application.setLayoutData(getLayoutData(newFilter,14,null,17,false,false));
		
		appCombo = new Combo(radiosComp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		appCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent paramSelectionEvent){
				// Next is re-evaluated only when the combo shows a non-empty choice.
				if (appCombo.getText().trim().length() > 0) {
					getWizard().setCanGoNext(canGoNext());
				}
			}
		});
		
	
		community = new Label(radiosComp, SWT.NONE);
		community.setBackground(radiosComp.getBackground());
		community.setText(Messages.communityColon);
		community.setLayoutData(getLayoutData(appCombo,14,null,17,false,false));
	
		commCombo = new Combo(radiosComp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		commCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent paramSelectionEvent){
				if (commCombo.getText().trim().length() > 0) {
					getWizard().setCanGoNext(canGoNext());
				}
			}
		});
			
		
		// The GC measures both label strings in the community label's font; the wider label
		// becomes the left anchor for both combos so they line up past the longer text. For
		// example, if "Community:" measures 70 pixels and "Application:" 80, both combos attach to
		// the application label.
		GC gc = new GC(community);
		gc.setFont(community.getFont());
		
		Label alignMe;
		
		if (gc.textExtent(Messages.communityColon).x > gc.textExtent(Messages.applicationColon).x){
			alignMe = community;
		} else alignMe = application;
		
		// The GC holds a native graphics resource, so it is disposed once the measuring is done.
		gc.dispose();
		
		// These layouts are set only here, after alignMe is known; commCombo sits below appCombo.
		commCombo.setLayoutData(getLayoutData(appCombo,10,alignMe,10,false,false));
		appCombo.setLayoutData(getLayoutData(newFilter,10,alignMe,10,false,false));
	
	
		existingFilter.setBackground(radiosComp.getBackground());
		existingFilter.setText(Messages.filterUpdateFilter);
		
		existingFilter.setLayoutData(getLayoutData(commCombo,20,null,0,true,false));
		
		existingFilter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				setActiveChoice();
			}
		});
	
	
		
		ruleList = new List(radiosComp,SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		
		FormData ruleListLayoutData = getLayoutData(existingFilter,10,null,17,true,false);
		// A fixed 50x100 size hint keeps the scrolling list small inside the form.
		ruleListLayoutData.height = 50;
		ruleListLayoutData.width = 100;
		
		ruleList.setLayoutData(ruleListLayoutData);
		
		ruleList.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent paramSelectionEvent)
			{
				if (ruleList.getSelection().length > 0) {
					getWizard().setCanGoNext(canGoNext());
				}
			}
		});
		
		// The Delete key runs the same confirm-and-remove path as the Delete button.
		ruleList.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				if (e.keyCode == SWT.DEL){
					deleteSelectedFilter();
				}
			}
		});
		
		
		deleteFilter = new Button(radiosComp,SWT.NONE);
		deleteFilter.setText(Messages.delete_filter_rule);
		FormData deleteFilterLayoutData = getLayoutData(ruleList,10,null,17,false,false);
		deleteFilter.setLayoutData(deleteFilterLayoutData);
		
		deleteFilter.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				deleteSelectedFilter();
			}
		});
		
		
		// All scope controls start disabled; setActiveChoice enables one group once preparePage
		// has selected a radio.
		commCombo.setEnabled(false);
		community.setEnabled(false);
		appCombo.setEnabled(false);
		application.setEnabled(false);
		ruleList.setEnabled(false);
		deleteFilter.setEnabled(false);
		
		
		instructions = new Text(sarea,SWT.WRAP | SWT.READ_ONLY);
		instructions.setBackground(sarea.getBackground());
		// No radio is selected yet, so setValues falls into its last branch and the first text
		// describes all applications and all communities.
		instructions.setText(getInstructions());
		
		FormData instructionsLayoutData = getLayoutData(radiosComp,20,null,0,true,false);
		instructionsLayoutData.width = 200;

		instructions.setLayoutData(instructionsLayoutData);
		
		instructions.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			public void getName(AccessibleEvent e){
				// The accessible name is recomputed on every query, and each computation also
				// rewrites applicationName and communityName through setValues.
				e.result = getInstructions();
			}
		});
		
	}
	
	
	/**
	 * After the user confirms (return code 0), the selected entry is split at its first "/". For
	 * example, "Sales/Team A" gives the application "Sales" and the community "Team A". The
	 * application display name is mapped back to its queue name, and if no application matches,
	 * the display text itself is used as the key. The rule is removed from the filter store and
	 * from the list, and the store is saved to XML at once. An entry without "/" makes substring
	 * throw, and the catch below prints the exception.
	 */
	private void deleteSelectedFilter() {
		String filterKey;
		
		try {
			if (ruleList.getSelectionCount() == 1) {
				
				CustomMessageDialog cmd = new CustomMessageDialog(this.getWizard().getShell(),Messages.delete_filter_msgtitle, Messages.are_you_sure_delete_filter_rule, IDialogConstants.OK_LABEL, true);		
				cmd.open();
				if (cmd.getReturnCode() == 0) {
					
					filterKey = ruleList.getSelection()[0];

					int sepIndex = filterKey.indexOf("/");
					String applFromKeyDisplayName = filterKey.substring(0, sepIndex);
					String applFromKey = applFromKeyDisplayName;
					// Walks a sorted copy of appList; the first application whose display name
					// matches supplies the queue name.
					TreeSet sTemp = new TreeSet<BCSApplication>(appList);
					Iterator it = sTemp.iterator();


					while(it.hasNext()) {

						BCSApplication anApplication = (BCSApplication)it.next();
						if (anApplication.getDisplayName().equals(applFromKeyDisplayName)) {
							applFromKey = anApplication.getIctQueue();		
							break;
						}
					}
					
					String commFromKey = filterKey.substring(sepIndex+1);

					filterStore.removeFilter(applFromKey, commFromKey);
					ruleList.remove(filterKey);	
					// The deletion is already persisted below, so Finish is allowed even though
					// the page's own canFinish returns false.
					this.getWizard().setCanFinish(true);
					
					BroadcastSuitePlugIn.getDefault().getView().storeFilterXML();

					// Once the last rule is gone, the page switches back to new-rule mode and
					// disables the existing-rule radio so the empty list cannot be chosen.
					if (ruleList.getItemCount() < 1) {
						
						newFilter.setSelection(true);
						existingFilter.setSelection(false);
						existingFilter.setEnabled(false);
						setActiveChoice();
						
					} else  ruleList.select(0);

				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Next is updated before the controls are toggled. Without a wizard, canGoNext is still called
	 * for its side effect of refreshing the instruction text. New-rule mode clears any list
	 * selection and disables the list and the Delete button. Existing-rule mode does the reverse.
	 */
	void setActiveChoice()
	{
		if (getWizard()!= null) getWizard().setCanGoNext(canGoNext());
		else this.canGoNext();
				
		
		if(newFilter.getSelection()) {
			
			commCombo.setEnabled(true);
			community.setEnabled(true);
			appCombo.setEnabled(true);
			application.setEnabled(true);
			
			if (ruleList.getSelectionCount() > 0) ruleList.deselectAll();				
			ruleList.setEnabled(false);
			deleteFilter.setEnabled(false);
				
			
		} else if (existingFilter.getSelection()) {
			
			commCombo.setEnabled(false);
			community.setEnabled(false);
			appCombo.setEnabled(false);
			application.setEnabled(false);
			ruleList.setEnabled(true);
			deleteFilter.setEnabled(true);
		
		}
		
	}



	public void preparePage(Object paramData)
	{
		
		getWizard().setWizardTitle(Messages.filterWizardTitle1);

		table = (Hashtable) getWizard().getInitParameters();
		appList = (BCSListModel) table.get("appList");
		commList = (BCSListModel) table.get("commList");
		filterStore = (BCSFilterStore) table.get("filterStore");

		TreeSet tSorted = new TreeSet<BCSCommunity>(commList);
		
		// The combos are filled only while their text is empty, so a later preparePage call does
		// not append the entries again. The "all" entry is added first and preselected.
		// Communities are added only when active and are listed by queue name.
		if (commCombo.getText().equals("")) {	
			commCombo.add(Messages.all_communities);
			commCombo.setText(Messages.all_communities);
			
			Iterator it = tSorted.iterator();
			while(it.hasNext()) {
				BCSCommunity aCommunity = (BCSCommunity) it.next();
				if (aCommunity.isActive()) commCombo.add(aCommunity.getIctQueue());		
			}
		}


		if (appCombo.getText().equals("")) {
			appCombo.add(Messages.all_applications);
			appCombo.setText(Messages.all_applications);
			
			// Applications are listed by display name in the sort order of the TreeSet;
			// getPageResults maps the chosen name back to a queue name.
			TreeSet aSorted = new TreeSet<BCSApplication>(appList);
			Iterator it = aSorted.iterator();

			while(it.hasNext()) {
				BCSApplication anApplication = (BCSApplication) it.next();
				appCombo.add(anApplication.getDisplayName());		
			}

		}


		// The list is rebuilt on each preparation. Each key becomes "application/community", with
		// the application queue replaced by its display name when one matches.
		// deleteSelectedFilter splits this form at the first "/".
		ruleList.removeAll();

		Iterator it = filterStore.getFilterKeySet().iterator();
		while(it.hasNext()) {
			
			String aFilterKey = (String) it.next();
			String applFromKey = BCSFilterStore.getApplicationFromKey(aFilterKey);
			String commFromKey = BCSFilterStore.getCommunityFromKey(aFilterKey);
			

			TreeSet sTemp = new TreeSet<BCSApplication>(appList);
			Iterator it2 = sTemp.iterator();

			while(it2.hasNext()) {
				BCSApplication anApplication = (BCSApplication)it2.next();
				if (anApplication.getIctQueue().equals(applFromKey)) {
					applFromKey = anApplication.getDisplayName();
					break;
				}
			}
			
			ruleList.add(applFromKey + "/" + commFromKey);		
		}		

		// Each preparation resets the page to new-rule mode.
		newFilter.setSelection(true);
		existingFilter.setSelection(false);
	
		setActiveChoice();

		// The placeholder text is added after setActiveChoice, so it stays in a disabled list; the
		// existing-rule radio is also disabled, so the placeholder cannot be picked.
		if (filterStore.getFilterKeySet().size() == 0) {
			existingFilter.setEnabled(false);
			ruleList.add(Messages.filterNoRules);
		}
		
		// The focus call is queued with asyncExec, so it runs after the current UI work and focus
		// lands on the description once the page is shown.
		Display.getDefault().asyncExec(
				new Runnable(){
					public void run(){
						descriptionLbl.setFocus();
					}}
		);
			
	}


	/**
	 * The application name is stored as shown and then replaced by its queue name when a display
	 * name matches; names such as the "all applications" text stay as they are. The community
	 * combo already lists queue names. The returned object is the same shared table that the
	 * wizard and the next page read.
	 */
	public Object getPageResults()
	{
	
		table.put("applicationName", applicationName);
		
		TreeSet sTemp = new TreeSet<BCSApplication>(appList);
		Iterator it = sTemp.iterator();

		while(it.hasNext()) {
			BCSApplication anApplication = (BCSApplication)it.next();
			if (anApplication.getDisplayName().equals(applicationName)) {
				table.put("applicationName", anApplication.getIctQueue());	
				break;
			}
		}

		table.put("communityName", communityName);
		table.put("scopeText", getScopeText());
		
		return table;
	}

	public void setPageResults(){
		
	}

	/**
	 * This page only picks a scope, so it never finishes and, being the first page, never goes
	 * back.
	 */
	public boolean canFinish()
	{
		return false;
	}

	public boolean canGoBack()
	{
		return false;
	}

	/**
	 * As a side effect, the instruction text is refreshed, and the parent is laid out again only
	 * when that text changed. The result is true when existing-rule mode has a list selection, or
	 * when new-rule mode has non-blank text in both combos.
	 */
	public boolean canGoNext()
	{
		String instruction = instructions.getText();
		String temp = getInstructions();
		instructions.setText(temp);
		
		if (!instruction.equals(temp)) {
			instructions.getParent().layout();
		}
		
		if (existingFilter.getSelection() && ruleList.getSelection().length > 0) {
			return true;
		} else if (newFilter.getSelection() && (commCombo.getText().trim().length() > 0) && (appCombo.getText().trim().length() > 0)){
			return true;
		} else return false;
	}
	
	/**
	 * NLS.bind puts the application into {0} and the community into {1}; a blank line and the
	 * scope sentence follow.
	 */
	public String getInstructions(){
		setValues();
		
		String instructions = NLS.bind(Messages.click_next_to_specify_rule, new Object[] {applicationName, communityName});
		instructions = instructions + "\n\n";
		instructions = instructions + getScopeText();
				
		return instructions;
	}

	private void setValues(){
	
		// In existing-rule mode with no selection, the first entry is selected so that
		// getSelection()[0] has an element to read.
		if (existingFilter.getSelection()) {
			if (ruleList.getSelection().length < 1) {
				ruleList.select(0);
			}
			applicationName = BCSFilterStore.getApplicationFromKey(ruleList.getSelection()[0]);
			communityName = BCSFilterStore.getCommunityFromKey(ruleList.getSelection()[0]);
		} else if (newFilter.getSelection()) {
			applicationName = appCombo.getText();
			communityName = commCombo.getText();
		} else {
			applicationName = Messages.all_applications;
			communityName = Messages.all_communities;
		}	
	}
	
	private String getScopeText(){
		String instructions;
		
		// Four templates are chosen by whether each name equals its "all" message text. The last
		// template gets the community as {0} and the application as {1}.
		if (Messages.all_applications.equals(applicationName) && Messages.all_communities.equals(communityName)) {
			instructions = Messages.filterRuleAllAnyComm;
		} else if (Messages.all_applications.equals(applicationName)){
			instructions = NLS.bind(Messages.filterRuleAllOneComm, communityName);
		} else if (Messages.all_communities.equals(communityName)){
			instructions = NLS.bind(Messages.filterRuleOneAppAll, applicationName);
		} else 
			instructions = NLS.bind(Messages.filterRuleOneAppOneComm, communityName, applicationName);
	
		
		return instructions;
	}
	
}

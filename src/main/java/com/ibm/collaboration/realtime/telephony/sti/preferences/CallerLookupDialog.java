/*
 * Provides a dialog for choosing exactly one caller, either by quick-finding an existing contact
 * or by typing a new name, label and number, and stores the choice as a caller ID string in the
 * plugin preferences under "temp_pref_callerID". The Add button checks the typed input,
 * setNewPerson packs it into a "name;label;number" string, and createIPerson turns that string
 * into a Person and places it in the participants table. createIPerson also records the number's
 * menu text in two hashtables keyed by display name, and getTelephone consults those tables first
 * when listing a person's numbers. The beforePersonAdded and beforePersonRemoved hooks keep the
 * table to at most one participant and switch the add controls off and on, while okPressed reads
 * the single participant and closes the dialog itself.
 */
package com.ibm.collaboration.realtime.telephony.sti.preferences;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.invitations.InviteDialogQuickFindWidget;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTable;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTableEvent;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CallerLookupDialog extends BasicInviteDialog {
    private Text _newName;
    private Combo _newPhoneLbl;
    private Text _newPhoneNumber;
    private Button _saveToAddressBook;
    private Button _addContact;
    /**
     * Holds the packed "name;label;number" string from setNewPerson until createIPerson parses it;
     * the Add handler resets it to null once the person has been added.
     */
    String newPerson;
    private CallerQuickFindWidget _quickFindText;
    private Button _removeSelectedButton;
    private Font font;
    /**
     * Maps a display name to the menu text of the number most recently entered for it in
     * createIPerson; getTelephone checks for a key here before trying any other source, and
     * Hashtable rejects null keys and values.
     */
    Hashtable<String, String> offlineUsersNumbers;
    /**
     * createIPerson appends to the entry for a name, and getTelephone overwrites the entry with
     * the list it builds.
     */
    Hashtable<String, String[]> offlineUsersAllNumbersList; // Contains all numbers for all users
    
    final DynamicTableExtension ext = new DynamicTableExtension();
    /**
     * Set only in okPressed, either to a display name or to "pid:" plus the person's id.
     */
    private String callerID = null;
    /**
     * Directory-info key that createIPerson sets when the number was not saved to the phone book;
     * okPressed uses its presence to store the display name, not a pid, as the caller ID.
     */
    private static final String EXTERNAL_NUMBER = "External Number:";
    
    public CallerLookupDialog(Shell parentShell, int style, String topic)
    {
    	this(parentShell, style, topic, SwtUtils.removeMnemonic(Messages.routing_calls));
    }
    
    /**
     * When topic is null, the topic text is built from the default username; otherwise the topic
     * is set to defaultCallerLabel (not to topic) and the topic area is disabled.
     */
    public CallerLookupDialog(Shell parentShell, int style, String topic, String defaultCallerLabel)
    {
    	super(parentShell, CommunityUtil.getDefaultCommunity());    	
        // Closing on OK is turned off because okPressed stores the caller ID first and then calls
        // close itself.
        super.setCloseOnOk(false);
        setAllowExternal(true);
        setImage(ImageCache.getImage(TelephonyUIPlugin.getDefault(), "images/icon.png"));
        
        if (topic == null)
        {
        	setTopicInitialText(NLS.bind(Messages.please_join_me, CommunityUtil.getDefaultUsername()));
        }
        else
        {
        	_topic = defaultCallerLabel; 
            super.EnableTopicTextArea(false);
        }
        
        this.setMode(6);
        setInviterName(CommunityUtil.getDefaultUsername());
        
        setCheckForOffline(false);
        setAllowExternal(true);
        
        setText(defaultCallerLabel);
        setOkButtonText(Messages.ok);
        // Both tables start empty for each dialog, so numbers typed in one dialog instance are not
        // seen by another.
        offlineUsersNumbers = new Hashtable<String, String>();
        offlineUsersAllNumbersList = new Hashtable<String, String[]>();
        
    	FontColorUtils.populateFontCache();
    }
    
    /**
     * Creates a new CallerLookupDialog- calls the other constructor with topic=null
     * @param parentShell	 
     * @param style
     */
    public CallerLookupDialog(Shell parentShell, int style)
    {
        this(parentShell, style, null);
        FontColorUtils.populateFontCache();
    }

    /**
     * createContents casts this result to CallerQuickFindWidget, so an override must keep
     * returning that type; the dialog is passed in as the widget's owner.
     */
    protected InviteDialogQuickFindWidget createQuickFindWidget(
            Composite parent) {
            // Creates the quick find control used to look up existing contacts.
            return new CallerQuickFindWidget(parent, 0,
                null, this);
        }
    
    /** 
     * Adds the selected number to the specified person
     * @param person
     * @param phoneNumber
     */
    public void selectNumberForPerson(Person person, String phoneNumber)
    {
    	// A null person, or a null or blank number, leaves the table unchanged.
    	if (person == null || phoneNumber == null || phoneNumber.trim().equals("")) return;
    	
    	// getTelephone also rewrites offlineUsersAllNumbersList for this person as a side effect.
    	String[] numbers = getTelephone(person);
        	// Every candidate that contains the trimmed number replaces phoneNumber, so the last
        	// match wins; for example, typing "1234" against the candidates "Office: 555 1234" and
        	// "Home: 555 9876" picks the first full entry. With no match, the argument is kept as
        	// passed, untrimmed.
        	for (int i = 0; i < numbers.length; i++)
        	{
        		if (numbers[i].contains(phoneNumber.trim()))
        		{
        			phoneNumber = numbers[i];
        		}
        	}
    	
    	if (phoneNumber != null)
    	{
    		 // Each table row holding an equal person gets the chosen number and is marked valid,
    		 // and the viewer refreshes that row so the new attributes are shown.
    		 TablePerson[] persons =  this._participantsTable.getPersonSTable().getPersons();
	        	for (int i = 0; i < persons.length; i++)
	        	{
	        		if (person.equals(persons[i].getPerson()))
	        		{
	        			persons[i].addAttribute("phonenumber", phoneNumber);
	        			persons[i].addAttribute("phonenumbervalid", "true");
	        			this._participantsTable.getPersonSTable().getTableViewer().refresh(persons[i]);
	        		}
	        	}
    	}
    }
    
   @Override
    protected void doQuickFindSelection(Person person)
    {
    	// Whether the add is accepted is left to the table's listener hooks registered in
    	// createContents, which allow only one participant.
    	_participantsTable.addPerson(person, true);
        Button okButton = getButton(IDialogConstants.OK_ID);
    	okButton.setEnabled(true);
    }
    
    @Override
	protected void configureShell(Shell shell) {
		// Shell images are applied after the superclass has configured the shell.
		super.configureShell(shell);
		SwtUtils.resizeAndSetImages(ImageCache.getImage(TelephonyUIPlugin
				.getDefault(), "images/icon.png"), shell);

	}
    
    /**
     * Builds a two-column page: the left column holds the find-contact and new-contact groups, and
     * the right column holds the participants table, the remove button, a tip and a button bar
     * created here rather than by the superclass. Every field used by the listeners and helpers is
     * assigned in this method, so it must run before any of them.
     */
    protected Control createContents(Composite parent){
    	
    	
    	font= FontCache.getCachedFont("BOLD_FONT");
    	ScrolledPage page = new ScrolledPage(parent);
		Composite root = page.getBody();	
		GridLayout layout;
		GridData gdata;
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		root.setLayout(layout);
		page.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite left = new Composite(root,SWT.NONE);
		left.setLayout(new GridLayout(1,false));
		left.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite right = new Composite(root, SWT.NONE);
		right.setLayout(new GridLayout(1,false));
		right.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		
		Label findExistingContactLabel;
    	gdata = new GridData( GridData.FILL_HORIZONTAL );
        gdata.grabExcessHorizontalSpace = true;
        gdata.horizontalAlignment = SWT.FILL;
        
        Group findExistingPersonGroup = new Group(left,SWT.NONE);
        findExistingPersonGroup.setLayout(new GridLayout(1,false));
        gdata.widthHint = 300;
        findExistingPersonGroup.setLayoutData(gdata);
        
    	findExistingContactLabel = new Label(findExistingPersonGroup, SWT.WRAP);
    	findExistingContactLabel.setText(Messages.find_existing_contact);
    	 // The bold font is skipped only when high contrast is on under macOS; the same check
    	 // appears for the new-contact label.
    	 if (!(SwtUtils.usingHighContrast() && OSUtils.isMac())) {
             findExistingContactLabel.setFont(font);
    		}
    	GridData fecgdata = new GridData( GridData.FILL_HORIZONTAL );
        fecgdata.widthHint = 400;
    	findExistingContactLabel.setLayoutData(fecgdata);
    	Text findExistingContactText = new Text(findExistingPersonGroup, SWT.WRAP | SWT.READ_ONLY);
    	// Ampersands are removed so the read-only text shows no mnemonic markers.
    	findExistingContactText.setText(Messages.find_existing_contact_txt.replace("&",""));
    	GridData fectgdata = new GridData( GridData.FILL_HORIZONTAL );
        fectgdata.widthHint = 400;
        findExistingContactText.setLayoutData(fectgdata);
    	_quickFindText = (CallerQuickFindWidget) this.createQuickFindWidget(findExistingPersonGroup);
        _quickFindText.setBackground(findExistingPersonGroup.getBackground());
        _quickFindText.setCheckForOffline(false);

        _quickFindText.setAllowExternal(true);
        GridData qfgdata = new GridData( GridData.FILL_HORIZONTAL );
        qfgdata.widthHint = 400;
        _quickFindText.setLayoutData(qfgdata);
        
    	Group createNewContactGroup = new Group(left,SWT.NONE);
    	createNewContactGroup.setLayout(new GridLayout(1,false));
    	createNewContactGroup.setLayoutData(new GridData( GridData.FILL_HORIZONTAL ));
    	
    	Label createNewContactLabel = new Label(createNewContactGroup, SWT.WRAP);
    	createNewContactLabel.setText(Messages.create_new_contact);
	   	if (!(SwtUtils.usingHighContrast() && OSUtils.isMac())) {
	   		createNewContactLabel.setFont(font);
	   	}
    	createNewContactLabel.setLayoutData(new GridData( GridData.FILL_HORIZONTAL ));
    	
    	Text createNewContactText = new Text(createNewContactGroup, SWT.WRAP| SWT.READ_ONLY);
    	createNewContactText.setText(Messages.create_new_contact_txt2);
    	// This one GridData instance is also given to _newName and _newPhoneNumber below, so each
    	// later widthHint assignment changes it for all three controls, and the value in effect at
    	// layout time is the last one set.
    	GridData gd =  new GridData(GridData.FILL_BOTH );
    	gd.widthHint = 400;
    	createNewContactText.setLayoutData(gd);
    	
    	Composite composite = new Composite(createNewContactGroup, SWT.NONE);
    	composite.setLayout(new GridLayout(2,false));
    	Label nameLabel = new Label(composite, SWT.NONE);
    	nameLabel.setText(Messages.name);
    	nameLabel.setBackground(createNewContactGroup.getBackground());
    	_newName = new Text(composite, SWT.BORDER);
    	gd.widthHint = 200;
    	_newName.setLayoutData(gd);
    	
    	Composite newComposite = new Composite(createNewContactGroup, SWT.NONE);
    	newComposite.setLayout(new GridLayout(2,false));
    	// DROP_DOWN lets the user type a label of their own besides the three offered; Office is
    	// preselected.
    	_newPhoneLbl = new Combo(newComposite, SWT.DROP_DOWN);
    	String[] items = new String[] { Messages.office, Messages.mobile, Messages.home };
        _newPhoneLbl.setItems(items);
        _newPhoneLbl.select(0);
        _newPhoneNumber = new Text(newComposite, SWT.BORDER);
        gd.widthHint = 100;
    	_newPhoneNumber.setLayoutData(gd);
      
        _saveToAddressBook = new Button(createNewContactGroup, SWT.CHECK);
        if(TelephonyUIPlugin.isHidePhoneBook()){
        	_saveToAddressBook.setText(Messages.save_new_contact_info);
        }else{
        	_saveToAddressBook.setText(Messages.save_to_st_phonebook);
        }
        // The initial check state comes from the plugin setting, and createWidgetPrefList ties
        // this checkbox to the "saveToPhoneBook" preference.
        _saveToAddressBook.setSelection(TelephonyUIPlugin.isSaveToPhoneBook());
        
        Composite addButtonComp = new Composite(createNewContactGroup,SWT.NONE);
        addButtonComp.setLayout(new GridLayout(1,false));
        GridData addLayout = new GridData();
        addLayout.horizontalAlignment = GridData.END;
        addButtonComp.setLayoutData(addLayout);
    	_addContact = new Button(addButtonComp, SWT.PUSH);
    	_addContact.setText(Messages.add_button_lbl);
    	// Starts disabled; refreshAddButton enables it once the required fields hold text.
    	_addContact.setEnabled(false);
    	addButtonComp.setBackground(createNewContactGroup.getBackground());
    	_addContact.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	
            	// With saving turned on, both name and number are required; otherwise only the
            	// number is, because setNewPerson replaces the name with the number.
            	if (_saveToAddressBook.getSelection())
            	{
            		if (_newName.getText().trim().equals("") || _newPhoneNumber.getText().trim().equals(""))
            		{
            			return;
            		}
            	}
            	else
            	{
            		if (_newPhoneNumber.getText().trim().equals(""))
            		{
            			return;
            		}
            	}
            	
            	// The number is rejected if it is not a phone number or if it is a SIP URI;
            	// ampersands are doubled in the warning text so the dialog shows them literally.
            	if (!TelephonyCoreUtil.isPhoneNumber(_newPhoneNumber.getText().trim()) || TelephonyCoreUtil.isSipUri(_newPhoneNumber.getText().trim()))
            	{
            		String pn = _newPhoneNumber.getText().trim().replaceAll("&", "&&"); // Avoid auto-mnemonic
            		MessageDialog.openWarning(null, Messages.invalid_number, NLS.bind(Messages.invalid_number_msg, pn));
            		return;
            	}
            	
            	// setNewPerson must run before createIPerson, which parses newPerson.
            	CallerLookupDialog.this.setNewPerson(_newName.getText(), _newPhoneLbl.getText(), _newPhoneNumber.getText());
            	_participantsTable.addPerson(CallerLookupDialog.this.createIPerson(newPerson), false);
            	// Adding a caller disables the entry controls, since the table allows one
            	// participant.
            	enableAddCaller(false);
            	newPerson = null;
            	_newName.setText("");
            	_newPhoneLbl.select(0);
            	_newPhoneNumber.setText("");
            	// enableAddCaller calls refreshAddButton while the fields still hold text, which
            	// could leave the button enabled, so it is disabled again after the fields are
            	// cleared.
            	_addContact.setEnabled(false);
            	
            }
        });
    	
    	_saveToAddressBook.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {   
            	// Toggling save changes which fields are required, so the Add state is rechecked,
            	// and name and label are editable only while saving is on.
            	refreshAddButton(_addContact);
            	_newName.setEnabled(_saveToAddressBook.getSelection());
            	_newPhoneLbl.setEnabled(_saveToAddressBook.getSelection());
            }
        });
    	// The check runs on key release so the text already includes the keystroke.
    	_newName.addKeyListener(new KeyListener(){
    		public void keyPressed(KeyEvent e) {
    		}
    		public void keyReleased(KeyEvent e) {
    			refreshAddButton(_addContact);
    		}
    	});
    	_newPhoneNumber.addKeyListener(new KeyListener(){
    		public void keyPressed(KeyEvent e) {
    		}
    		public void keyReleased(KeyEvent e) {
    			refreshAddButton(_addContact);
    		}
    	});
    	
    	Text participantTableLabel = new Text(right, SWT.READ_ONLY);
    	participantTableLabel.setText(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.person_rule_label);
  	    GridData ptlgdata = new GridData();
  	    ptlgdata.widthHint = 400;
    	participantTableLabel.setLayoutData(ptlgdata);
    	
    	this._participantsTable = new ParticipantsTable(right, SWT.NONE);
    	GridData partTabgdata= new GridData();
    	partTabgdata.heightHint = 220;
    	partTabgdata.widthHint = 400;
    	_participantsTable.setLayoutData(partTabgdata);
    	this.createRemoveButton(right);
    	
    	Text tip = new Text(right, SWT.WRAP | SWT.READ_ONLY);
    	tip.setText(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.person_rule_tip);
    	GridData tipgdata = new GridData();
    	tipgdata.widthHint = 400;
    	tip.setLayoutData(tipgdata);
    	
    	Composite buttonComposite = new Composite(right, SWT.NONE);
    	// The layout starts with zero columns because JFace's button creation adds a column for
    	// each button it creates.
    	buttonComposite.setLayout( new GridLayout(0, true) );
    	gdata = new GridData();
    	gdata.horizontalAlignment = GridData.END;
    	buttonComposite.setLayoutData( gdata );
    	createButtonsForButtonBar(buttonComposite);
    	Control[] buttons = buttonComposite.getChildren();
    	// Each button is widened by 30 pixels; this assumes every child carries a GridData, as
    	// JFace's button creation sets.
    	for (int i = 0; i < buttons.length; i++) {
    		GridData data = (GridData)buttons[i].getLayoutData();
    		data.widthHint = data.widthHint + 30;
    	}
    	
    	final Table participantsTable = _participantsTable.getPersonSTable().getTableViewer().getTable();
    	// Sets the first column of the participants table to 38 pixels.
    	participantsTable.getColumn(0).setWidth(38);
    	 
    	
    	// Registers the dialog so its beforePersonAdded and beforePersonRemoved hooks take part in
    	// table changes.
    	_participantsTable.addPLListener(this);
    	
    	// Passes the checkbox and its preference key to the managed preference store.
    	TelephonyUIPlugin.getDefault().getManagedPreferenceStore().setEditable(createWidgetPrefList());
    	
    	return page;
    }

	/**
     * Sets the values that will be added to the participants table. 
     * @param name
     * @param label
     * @param number
     */
    public void setNewPerson(String name,String label, String number ){
    	if (!_saveToAddressBook.getSelection()){
    		name = number;
    	}
    	newPerson = name + ";" + label + ";" + number;
    }
    
	/**
	 * Builds the remove button and ties it, and the OK button, to the table's selection and
	 * contents; it also registers the dialog as a table listener.
	 */
	private void createRemoveButton(Composite top) {
		
       
        _removeSelectedButton = new Button(top, SWT.NONE);
        _removeSelectedButton.setEnabled(false);
        _removeSelectedButton.setText(Messages.remove_selected);
        _removeSelectedButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {            
                TableItem[] items = _participantsTable.getPersonSTable().
                                        getTableViewer().getTable().getSelection();
                // The row data objects are collected and handed to the table for removal.
                List persons = new ArrayList(items.length);
                for (int i = 0; i < items.length; i++) {
                    persons.add(items[i].getData());
                }
                int result = _participantsTable.removeParticipants(persons, true);
                // Any result other than 32 leaves every button state as it was.
                if (result != 32) {
                    return;
                }
                if (_participantsTable.getParticipants().length == 0)
                	_removeSelectedButton.setEnabled(false);
                else
                	_removeSelectedButton.setEnabled(true);
		    	// An empty table disables OK, since okPressed reads the first participant, and
		    	// re-enables the controls for adding a caller.
		    	if (_participantsTable.isEmpty()) {
		    		Button okButton = getButton(IDialogConstants.OK_ID);
		    		okButton.setEnabled(false);
		    		enableAddCaller(true);
		    	}else{
		    		Button okButton = getButton(IDialogConstants.OK_ID);
		    		okButton.setEnabled(true);
		    	}
                
            }
        });

		_participantsTable.getPersonSTable().getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection sel = (IStructuredSelection) event.getSelection();
                // Remove is enabled only while rows are selected, and OK only while the table
                // holds a participant.
                _removeSelectedButton.setEnabled(sel.size() > 0);
		    	if (!_participantsTable.isEmpty()) {
		    		Button okButton = getButton(IDialogConstants.OK_ID);
		    		okButton.setEnabled(true);
		    	}else{
		    		Button okButton = getButton(IDialogConstants.OK_ID);
		    		okButton.setEnabled(false);
		    	}
			}
		});
        _participantsTable.addListener(this);

	}
	
	/**
	 * Enables Add when the number is not blank and either saving is off or the name is not blank;
	 * a null button is ignored.
	 */
	private void refreshAddButton(Button addButton)
	{
		if (addButton == null)
			return;
		
		if ((_saveToAddressBook.getSelection() == false) && _newPhoneNumber.getText().trim().length() > 0)
		{
			addButton.setEnabled(true);
		}
		else if (_newName.getText().trim().length() > 0 && _newPhoneNumber.getText().trim().length() > 0)
		{
			addButton.setEnabled(true);
		}
		else
		{
			addButton.setEnabled(false);
		}
	}
    @Override
    protected void okPressed()
    {        
    	// Reads the first participant, so the table must not be empty; the listeners keep OK
    	// disabled while it is.
    	Person user = _participantsTable.getParticipants()[0];
    	// A person made from a typed, unsaved number carries the external-number key, and its
    	// display name (which is the number) becomes the caller ID; any other person is stored as
    	// "pid:" plus its id.
    	if (user.getDirectoryInfo() != null && user.getDirectoryInfo().get(EXTERNAL_NUMBER) != null)
    	{
    		callerID = user.getDisplayName();
    	}
    	else
    	{
    		callerID = "pid:" + user.getId();
    	}
    	    	
    	// Put callerID=value in preferences
		TelephonyUIPlugin.getDefault().getPluginPreferences().setValue("temp_pref_callerID", callerID);	
		
    	this.close(); 	
    	
    }
    
    @Override
    protected void cancelPressed() {

        super.cancelPressed();
    }

	/**
	 * The add is allowed only while the table is empty, so it never holds more than one
	 * participant; the add controls are switched off even when the add is refused.
	 */
	public void beforePersonAdded(ParticipantsTableEvent ptEvent) {
        ptEvent.doit = _participantsTable.getParticipants().length < 1;
        enableAddCaller(false);
	}

	/**
	 * Re-enables the controls for adding a caller once a participant is about to be removed.
	 */
	public void beforePersonRemoved(ParticipantsTableEvent ptEvent) {
    	enableAddCaller(true);
	}

	/**
	 * Parses "name;label;number"; an input with fewer than two semicolons makes substring throw.
	 * For "Ann;Mobile;5551234", the name "Ann" is looked up in contact storage, and a stored
	 * contact is converted to a person; otherwise a new external-number person is created and
	 * given "Ann" as its display name.
	 */
	public Person createIPerson(String participant) {
		ContactStorage cs = new ContactStorage();
		int delimiter = participant.indexOf(';');
		PersonInternal p = null;
		String name = participant.substring(0, delimiter);
		// Contact storage is used only when it holds at least one number under this name.
		if (cs.getPhoneNumbers(name) != null && !cs.getPhoneNumbers(name).isEmpty()) {
			p = cs.convertContactToPerson(name);
		}
		if (p == null){
			p = TelephonyCoreUtil.getPersonForContact(TelephonyCoreUtil.createExternalNumberContactId(), CommunityUtil.getDefaultCommunityId(), true);
			p.setDisplayName(name);
		}

		participant = participant.substring(delimiter+1);
		delimiter = participant.indexOf(';');
		PhoneNumber number = new PhoneNumber();
		// An empty or blank label is replaced by the generic phone-number label.
		number.setLabel(participant.substring(0,delimiter));
		if (number.getLabel().trim().equals("")){
			number.setLabel(Messages.phone_number);
		}
		// The value keeps any surrounding spaces; only the endpoint display value is trimmed.
		number.setValue(participant.substring(delimiter+1));
		// The number is written to contact storage only while saving is on.
		if (_saveToAddressBook.getSelection()){
			cs.addPhoneNumber(p, number);
		}
		EndpointDescriptor ed = CallFactory.getInstance().createEndpointDescriptor();
		ed.setIsTelephone(true);
		ed.setLabel(number.getLabel());
		ed.setDisplayValue(number.getValue().trim());
		// The display name must not be null, because Hashtable rejects null keys.
		offlineUsersNumbers.put(p.getDisplayName(), EndpointManager.getEndpointMenuText(ed));
		
		// Earlier entries are trimmed and the new menu text is added at the end, so repeated adds
		// for the same name build up a list in entry order.
		if (offlineUsersAllNumbersList.get(p.getDisplayName()) != null) {
			// append new number
			String[] previouslyStoredNumbers = offlineUsersAllNumbersList.get(p.getDisplayName());
			List<String> list = new ArrayList<String>();
			for (int i = 0; i <  previouslyStoredNumbers.length; i++) {
				list.add(previouslyStoredNumbers[i].trim());
			}
			list.add(EndpointManager.getEndpointMenuText(ed));			
			offlineUsersAllNumbersList.put(p.getDisplayName(), list.toArray(new String[list.size()]));
		} else {
			// first number
			offlineUsersAllNumbersList.put(p.getDisplayName(), new String[] { EndpointManager.getEndpointMenuText(ed) });
		}
		
		// Directory info is created only when the person has none; the external-number key is set
		// only when saving is off, which is what okPressed checks.
		if (p.getDirectoryInfo() == null){
			DirectoryInfo di = new DirectoryInfoImpl();
			di.put("Name", name);
			if (!_saveToAddressBook.getSelection()){
				di.put("External Number:", name);
			}							
			p.setDirectoryInfo(di);
		}
		return p;
	}

	
	  @Override
	    public boolean close() {
	        return super.close();
	        
	    }

	  /**
	   * Lists a person's numbers as menu text. Numbers entered in this dialog come first, then the
	   * directory "Telephone" value, then contact storage, and last the contact id of a
	   * telephone-number person. When nothing is found, a one-entry array with the prompt message
	   * is returned. The person must be a PersonInternal, because the checks below cast it.
	   */
	  private String[] getTelephone(Person person)
	    {
		  
	    	ArrayList<String> list = new ArrayList<String>();
	    	if (person != null)
	    	{
	    		// The lookup is keyed by display name, so two people with the same display name
	    		// share these entries.
	    		if (offlineUsersNumbers.containsKey(person.getDisplayName()))
	    		{
	    			String[] previouslyEnteredNumbers = this.offlineUsersAllNumbersList.get(person.getDisplayName());
	    			if (previouslyEnteredNumbers != null && previouslyEnteredNumbers.length > 0) {
	    				return previouslyEnteredNumbers;
	    			} else {				
		    			String tempEnteredNumber = this.offlineUsersNumbers.get(person.getDisplayName());
		    			if (tempEnteredNumber != null)
		    			{    				
		    				// fall back to the single number entered earlier
		    				list.add(tempEnteredNumber.trim());
		    				return list.toArray(new String[list.size()]);
		    			}
	    			}
	    		}
	    		// For a person that is not a bare telephone number, a "Telephone" value is taken
	    		// as one entry; without it, the numbers stored under the display name are used.
	    		if ((!(((PersonInternal)person).isTelephoneNumber())) && (person.getDirectoryInfo() != null))
			{	    	
	    			String phones = (String) person.getDirectoryInfo().get("Telephone");
	    			if (phones != null)
	    			{
	    				list.add(phones.trim());
	    			}
	    			else
	    			{    		
		    			//Try to get numbers for precreated contacts.
		    			ContactStorage cs = new ContactStorage();
		    			List pl = cs.getPhoneNumbers(person.getDisplayName());
		    			if (pl != null && pl.size()>=1)
		    			{
		    				for (int i=0;i<pl.size();i++)
		    				{
		    					EndpointDescriptor ed = CallFactory.getInstance().createEndpointDescriptor();
		        				ed.setIsTelephone(true);
		        				ed.setLabel(((PhoneNumber) pl.get(i)).getLabel());
		        				ed.setDisplayValue(((PhoneNumber) pl.get(i)).getValue().trim());
		    					list.add(EndpointManager.getEndpointMenuText(ed));
		    				}
		    			}
	    			}
			}
	    		else if(person.getDirectoryInfo() != null)
	    		{
	    			String phones = (String) person.getDirectoryInfo().get("Telephone");
	    			if (phones != null)
	    			{
	    				// For a telephone-number person, "Telephone" is split on "/"; for example,
	    				// "555 1234/555 9876" gives two tokens. Each token is replaced by its
	    				// matching stored numbers when any exist, and otherwise is added as typed,
	    				// trimmed.
	    				StringTokenizer st = new StringTokenizer(phones, "/");
	    				
	        			ContactStorage cs = new ContactStorage();
		    			while (st.hasMoreTokens())
		    			{	        			
		    				EndpointDescriptor ed = CallFactory.getInstance().createEndpointDescriptor();
		    				ed.setIsTelephone(true);		    				
		    				String tempNumber = st.nextToken();
		    				List pl = cs.getAllMatchingPhoneNumbers(person.getDisplayName(), tempNumber, true);
		        			if (pl != null && pl.size()>=1)
		        			{
		        				for (int i=0;i<pl.size();i++)
		        				{		        					
		        					ed.setLabel(((PhoneNumber) pl.get(i)).getLabel());
		            				ed.setDisplayValue(((PhoneNumber) pl.get(i)).getValue().trim());
		        					list.add(EndpointManager.getEndpointMenuText(ed));
		        				}	        				
		        			}
		        			else
		        			{
		        				// maybe no exact match
		        				list.add(tempNumber.trim());
		        			}
		    			}
	    			}
	    			
	    		}
	    		else
	    		{
	    			//Try to get numbers for precreated contacts.
	    			ContactStorage cs = new ContactStorage();
	    			// With no directory info, only numbers stored under the display name are used.
	    			List pl = cs.getPhoneNumbers(person.getDisplayName());
	    			if (pl != null && pl.size()>=1)
	    			{
	    				for (int i=0;i<pl.size();i++)
	    				{
	    					EndpointDescriptor ed = CallFactory.getInstance().createEndpointDescriptor();
	        				ed.setIsTelephone(true);
	        				ed.setLabel(((PhoneNumber) pl.get(i)).getLabel());
	        				ed.setDisplayValue(((PhoneNumber) pl.get(i)).getValue().trim());
	    					list.add(EndpointManager.getEndpointMenuText(ed));
	    				}
	    			}
	    		}
	    		
	    		if (list.size() == 0 && ((PersonInternal)person).isTelephoneNumber()) {
	    			// no number stored for id, just put the number in the list
	    			list.add(person.getContactId().trim());
	    		}
	    		
	    		// The list is cached before the prompt placeholder is added, so an empty result is
	    		// stored as an empty array; the cache is consulted only for names that also appear
	    		// in offlineUsersNumbers.
	    		offlineUsersAllNumbersList.put(person.getDisplayName(), list.toArray(new String[list.size()]));
	    	}
	    	if (list.size()==0) 
	    	{
	    		list.add(Messages.click_enter_num);
	    		return list.toArray(new String[list.size()]);
	    	}
	    	return list.toArray(new String[list.size()]);
	    }
	  
	  /**
	   * Name and label are enabled only while saving is on; the Add button is then reset through
	   * refreshAddButton so that enabling never leaves it on with empty fields.
	   */
	  protected void enableAddCaller(boolean enabled){
		  _quickFindText.setEnabled(enabled);
		  _saveToAddressBook.setEnabled(enabled);
		  _newName.setEnabled(enabled && _saveToAddressBook.getSelection());
		  _newPhoneLbl.setEnabled(enabled && _saveToAddressBook.getSelection());
		  _newPhoneNumber.setEnabled(enabled);
		  _addContact.setEnabled(enabled);
		  refreshAddButton(_addContact);
	  }
	  
    /**
     * Pairs the save checkbox with the "saveToPhoneBook" preference key for the managed preference
     * store.
     */
    private List<UIPreferencePair> createWidgetPrefList(){
    	List<UIPreferencePair> list = new ArrayList<UIPreferencePair>();
    	
    	list.add(new UIPreferencePair(_saveToAddressBook, "saveToPhoneBook"));

    	return list;
    }
}

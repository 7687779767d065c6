/*
 * Drives an SWT invite dialog that gathers people and phone numbers, then starts, extends,
 * forwards or transfers a telephone, audio or video call. Callers set the mode flags (voice chat,
 * video, transfer, persons, header) before the dialog opens, because createContents reads them to
 * choose a one- or two-column layout and to decide whether the phone-number column and the
 * new-contact form exist. getTelephone collects numbers from numbers chosen in this dialog,
 * directory info and contact storage, and caches them in two hashtables; a dynamic table column
 * shows them, and its cells open an editable combo. On OK, handleOkSelected checks Do Not Disturb
 * invitees, participant limits and numbers, calls the call handlers and closes the dialog. Close
 * and cancel remove the person listeners registered along the way.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.invitations.InviteDialogQuickFindWidget;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTable;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTableEvent;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.tableextension.TableCellSelectionListener;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

/**
 * Invite dialog built on BasicInviteDialog that handles OK itself: the constructor turns off
 * close-on-OK, and okPressed never calls the base implementation, so handleOkSelected decides
 * whether the dialog closes.
 */
public class TelephonyInviteDialog extends BasicInviteDialog {
    // -----------------------------------------------------------------------------------------------------------------
    // Class data
    // -----------------------------------------------------------------------------------------------------------------
    private static final Logger   logger             = Logger
                                                             .getLogger(TelephonyInviteDialog.class.getPackage().getName());

    // -----------------------------------------------------------------------------------------------------------------
    // Instance data
    // -----------------------------------------------------------------------------------------------------------------
    private PersonAdapter         personAdapter;

    /**
     * Invitees kept by setPersons after filtering; each carries personAdapter as a property
     * listener until close or cancel removes it.
     */
    private Person[]              persons;

    /**
     * Topic returned by getTopic and set by setTopic; it is separate from the _topic field the
     * constructor fills for the banner.
     */
    private String                topic;

    /**
     * Identifier of an existing call, or null when the dialog creates a new call; the constructor,
     * setPersons, getCommunityId and handleOkSelected all branch on it.
     */
    private String                callID;

    /**
     * Bold copy of the system font built in createContents; okPressed and cancelPressed dispose
     * it.
     */
    private Font                  font;

    /**
     * Entry from the new-contact form in the form name;label;number, built by setNewPerson, parsed
     * by createIPerson and cleared by the Add handler right after.
     */
    private String                newPerson;

    /**
     * Maps a person id to the number string chosen or typed for that person in this dialog;
     * getTelephone, getTelephoneToDisplay and getTelephoneNumber prefer it over looked-up numbers.
     */
    private Hashtable<String, String> offlineUsersNumbers;

    /**
     * Maps a display name to every known number string for that person; getTelephone replaces it,
     * createIPerson and doFocusLostProcessing append to it, and saveUpdatedNumbers writes it back
     * to contact storage. Because it is keyed by name rather than id, two invitees with the same
     * display name share one entry.
     */
    private Hashtable<String, String[]> offlineUsersAllNumbersList;

    /**
     * Extension that supplies the phone-number column, its label provider and its cell editor;
     * addExtraColumn fills it once and attaches it to the person table.
     */
    final DynamicTableExtension   ext                = new DynamicTableExtension();

    /**
     * Widgets of the new-contact form; createContents builds them only when _voiceChat is false,
     * so in voice chat mode they stay null.
     */
    private Text                  _newName;
    private Combo                 _newPhoneLbl;
    private Text                  _newPhoneNumber;
    private Button                _saveToAddressBook;
    /**
     * Quick-find search field returned by createQuickFindWidget, whose prompt text depends on
     * _voiceChat at the time the dialog opens.
     */
    private InviteQuickFindWidget _quickFindText;

    // The button to remove the selected persons from the invitation persons list.
    private Button                _removeSelectedButton;

    // Determine if transferring a call to another target
    private boolean               _transferCall;

    // Determine if a voice chat instead of a telephone call
    private boolean               _voiceChat           = false;

    //Can be canceled to stop the call invite
    private boolean               _continueInviteCall  = true;

    //Keep the invite dialog open when the call invite is stopped
    private boolean               _keepInviteOpen      = false;

    /**
     * Newline-separated display names of invitees in Do Not Disturb, rebuilt on every OK press
     * before the warning dialog is shown.
     */
    private String                _listOfDNDUsers      = null;

    //Is this dialog was closed by clicking 'ok'
    private boolean               _isOKClosed          = false;

    // Determine if a video call or a voice call.
    private boolean               _isVideo             = false;

    /**
     * One modify listener shared by every combo that addListenerToScrollBar registers; it writes
     * into whatever _currentItem and _col hold when it fires.
     */
    private ModifyListener        _comboModifyListener;

    /**
     * Optional text shown in a wrapped label across the top of the form; null means no header area
     * is built.
     */
    private String                _headerMsg;

    /**
     * Persons that validatePhoneNumbers tagged with an "addressUri" data value;
     * clearDataAddressURIs resets the tag on each of them after OK or cancel.
     */
    private List<PersonInternal>  _updatedPeople       = new ArrayList<PersonInternal>();

    /**
     * Listeners that getTelephone registers with the people service during lookups; close
     * unregisters every one and empties the list.
     */
    private List<PersonListener>  _personListeners     = new CopyOnWriteArrayList<PersonListener>();

    /**
     * Clears the flag handleOkSelected reads after the Do Not Disturb warning; while it is false
     * no call is placed, and handleOkSelected sets it back to true at the end of its run.
     */
    public void stopCallInvite() {
        _continueInviteCall = false;
    }

    /**
     * Keeps the invite dialog open when the call invite is stopped.
     */
    public void keepInviteOpen() {
        // Matters only once stopCallInvite has been called: handleOkSelected then removes the Do
        // Not Disturb invitees and leaves the dialog open instead of closing it, and resets this
        // flag afterwards.
        _keepInviteOpen = true;
    }

    public String getListOfDNDCallers() {
        // Null before the first OK press, and an empty string when no invitee is in Do Not
        // Disturb.
        return _listOfDNDUsers;
    }

    public void setTransferCall(boolean transferCall) {
        // When true, an existing call is transferred to the single invitee instead of having the
        // invitees added to it.
        this._transferCall = transferCall;
    }

    public void setVoiceChat(boolean voiceChat) {
        // Voice chat hides the phone-number column and new-contact form, skips number validation
        // and starts an audio or video chat instead of a telephone call; it must be set before the
        // dialog opens to change the layout.
        this._voiceChat = voiceChat;
    }

    /**
     * Set if a video call.
     */
    public void setIsVideoCall(boolean isVideo) {
        // A video call is always a voice chat, and isTelephonyPossible answers false once this is
        // set, so a later setPersons call keeps voice chat on.
        this._isVideo = isVideo;

        if (isVideo) {
            setVoiceChat(true);
        }
    }

    /**
     * Sets the community used for the search
     */
    public void setCommunity(String id) {
        // Searches go to the community with this id, and the base class is told to check that one
        // community only.
        super.setCommunity(CommunityUtil.getCommunity(id));
        super.setCheckOneCommunityOnly(true);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Constructor(s)
    // -----------------------------------------------------------------------------------------------------------------
    public TelephonyInviteDialog(Shell parentShell, int mode, String callID) {
        // Uses the generic invite-to-call string as the banner topic.
        this(parentShell, mode, callID, Messages.dialog_invite_to_call);
    }

    /**
     * Main constructor that the others delegate to; it starts from the default community, which
     * setCommunity can narrow later.
     */
    public TelephonyInviteDialog(Shell parentShell, int mode, String callID, String topic) {
        super(parentShell, CommunityUtil.getDefaultCommunity());
        // The base class must not close on OK, since handleOkSelected decides whether to close,
        // for example staying open when a number is missing or a limit is exceeded.
        super.setCloseOnOk(false);
        setAllowExternal(true);
        setImage(ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png"));
        this.callID = callID;
        personAdapter = new PersonAdapter();
        // A new call gets an editable topic prefilled with the default user's name; an existing
        // call shows its topic in the banner and locks the topic area.
        if (callID == null) {
            // There is a generic topic pane, and this message will be
            // pre-loaded
            setTopicInitialText(NLS.bind(Messages.please_join_me, CommunityUtil.getDefaultUsername()));
        } else {
            this._topic = topic;
            super.EnableTopicTextArea(false);
        }
        setMode(6);
        setInviterName(CommunityUtil.getDefaultUsername());
        setCheckForOffline(false);
        setAllowExternal(true);

        setText(Messages.ibm_sametime);
        setOkButtonText(Messages.Send);

        // Both number caches start empty for every dialog instance, so numbers chosen in one
        // dialog are not reused by the next.
        offlineUsersNumbers = new Hashtable<String, String>();
        offlineUsersAllNumbersList = new Hashtable<String, String[]>();

        // Populate the font cache to set colors according to the system colors
        FontColorUtils.populateFontCache();

        // With an existing call, voice chat is chosen when that call is audio or video but not a
        // telephone call. Without one, it depends on isTelephonyPossible, judged here before any
        // persons are set; setPersons judges again once invitees are known.
        Call call = CallHandler.getCall(callID);
        if (call != null) {
            // Video or chat call
            if ((call.isAudioCall() || call.isVideoCall()) && (!call.isTelephoneCall())) {
                setVoiceChat(true);
            }
        } else {
            setVoiceChat(!isTelephonyPossible());
        }
    }

    public TelephonyInviteDialog(Shell parentShell, int mode) {
        // Delegates with a null call id, which builds the dialog for a new call.
        this(parentShell, mode, null);
        // Populate the font cache to set colors according to the system colors
        FontColorUtils.populateFontCache();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Public Methods
    // -----------------------------------------------------------------------------------------------------------------
    /**
     * Creates the quick find widget used to search for invitees.
     * 
     * @param parent
     * @return An instance of InviteDialogQuickFindWidget.
     */
    @Override
    protected InviteDialogQuickFindWidget createQuickFindWidget(Composite parent) {
        // The prompt mentions numbers only outside voice chat, the only mode in which the number
        // column and new-contact form exist.
        String typePrompt = Messages.type_name_number;
        if (_voiceChat) {
            typePrompt = Messages.type_to_find_name;
        }
        return new InviteQuickFindWidget(parent, SWT.BORDER, null, this, typePrompt);
    }

    /**
     * Select the phone number for a person
     * 
     * @param person
     *            person to select
     * @param number
     *            number to select
     */
    public void selectNumberForPerson(Person person, String number) {
        // Null person or a blank number leaves the table untouched.
        if (person == null || number == null || number.trim().equals(""))
            return;
        // Any known number string containing the trimmed input replaces it, and the last match in
        // the list wins; for example input "123" against ["Office: 5123", "Home: 999"] picks
        // "Office: 5123". With no match the input is stored as it was passed.
        String[] telephoneNums = getTelephone(person);
        for (int i = 0; i < telephoneNums.length; i++) {
            if (telephoneNums[i].contains(number.trim()))
                number = telephoneNums[i];
        }
        // Every table row whose person equals the argument gets the number and the valid flag, so
        // getTelephoneNumber treats the row as resolved and skips any lookup; the row is then
        // refreshed.
        if (number != null) {
            TablePerson[] persons = _participantsTable.getPersonSTable().getPersons();
            for (int i = 0; i < persons.length; i++) {
                if (person.equals(persons[i].getPerson())) {
                    persons[i].addAttribute("phonenumber", number);
                    persons[i].addAttribute("phonenumbervalid", "true");
                    _participantsTable.getPersonSTable().getTableViewer().refresh(persons[i]);
                }
            }
        }
        return;
    }

    @Override
    protected void doQuickFindSelection(Person person) {
        // Adding a person from quick find always enables the OK button.
        _participantsTable.addPerson(person, true);

        getButton(IDialogConstants.OK_ID).setEnabled(true);
    }

    /**
     * Sets the person adapter
     * 
     * @param personAdapter
     */
    public void setPersonAdapter(PersonAdapter personAdapter) {
        // Replaces the listener that setPersons attaches; removePropertyChangeListener removes
        // whichever adapter is current, so it should be set before setPersons.
        this.personAdapter = personAdapter;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        // Same title image as the constructor sets, resized for the shell's icon set.
        Image image = ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png");
        SwtUtils.resizeAndSetImages(image, shell);
    }

    @Override
    protected Control createContents(Composite parent) {

        // Fills the font and color caches before any widget below is colored.
        FontColorUtils.populateAllCaches();

        // Derives a bold font from the first FontData of the system font; this dialog owns it and
        // disposes it on OK or cancel.
        FontData[] fontDatas = Display.getCurrent().getSystemFont().getFontData();
        fontDatas[0].setStyle(SWT.BOLD);
        font = new Font(Display.getCurrent(), fontDatas[0]);

        // The top banner appears only when a topic was given for an existing call.
        if (_topic != null)
            TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent, _topic, 40);

        // High-contrast mode keeps the system widget background; otherwise the cached pop-up color
        // is used, and each composite below copies this background.
        if (SwtUtils.usingHighContrast())
            parent.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        else
            parent.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));

        ScrolledPage page = new ScrolledPage(parent);
        page.setBackground(parent.getBackground());

        Composite composite = page.getBody();

        GridLayout layout_top = new GridLayout();
        layout_top.marginHeight = 0;
        layout_top.marginWidth = 0;
        // Outside voice chat the find pane and invite pane sit side by side in two columns; in
        // voice chat a single column stacks them.
        if (!_voiceChat)
            layout_top.numColumns = 2;
        composite.setLayout(layout_top);
        page.setLayoutData(new GridData(GridData.FILL_BOTH));

        if (_headerMsg != null) {
            // Create the information area.
            Composite headerComposite = new Composite(composite, SWT.NONE);
            headerComposite.setBackground(parent.getBackground());

            GridData gridData3 = new GridData();
            // The header spans every column of the body; with one column its width hint is 360
            // pixels, with two it is 680.
            gridData3.horizontalSpan = ((GridLayout)composite.getLayout()).numColumns;
            if (gridData3.horizontalSpan < 2)
                gridData3.widthHint = 360;
            else
                gridData3.widthHint = 680;
            headerComposite.setLayoutData(gridData3);

            GridLayout gridlayout3 = new GridLayout(1, false);
            gridlayout3.marginTop = 10;
            headerComposite.setLayout(gridlayout3);

            Label msgLabel = new Label(headerComposite, SWT.WRAP);
            msgLabel.setText(_headerMsg);
        }

        // The find pane is created before the invite pane, so in two columns search sits on the
        // left and invitees on the right.
        Composite outerFindComposite = new Composite(composite, SWT.NONE);
        outerFindComposite.setLayout(new GridLayout(1, false));
        outerFindComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        outerFindComposite.setBackground(parent.getBackground());

        Composite outerInviteComposite = new Composite(composite, SWT.NONE);
        outerInviteComposite.setLayout(new GridLayout(1, false));
        outerInviteComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        outerInviteComposite.setBackground(parent.getBackground());

        // Create the quick find text widget.
        GridData gridData_quick = new GridData(GridData.FILL_HORIZONTAL);
        gridData_quick.grabExcessHorizontalSpace = true;

        gridData_quick.horizontalAlignment = GridData.FILL;

        Label quickLabel = new Label(outerFindComposite, SWT.NONE);
        quickLabel.setText(Messages.label_search_invitees);
        GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
        gridData1.widthHint = 300;
        quickLabel.setLayoutData(gridData1);
        quickLabel.setBackground(parent.getBackground());

        // The cast holds because createQuickFindWidget here returns an InviteQuickFindWidget; an
        // override must keep that type.
        _quickFindText = (InviteQuickFindWidget)createQuickFindWidget(outerFindComposite);
        _quickFindText.setBackground(outerFindComposite.getBackground());

        _quickFindText.setToolTipText(Messages.label_type_find_person);

        // Like the dialog itself, the search ignores offline state and accepts external entries.
        _quickFindText.setCheckForOffline(false);
        _quickFindText.setAllowExternal(true);
        GridData gridData_findText = new GridData(GridData.FILL_HORIZONTAL);
        gridData_findText.widthHint = 300;
        _quickFindText.setLayoutData(gridData_findText);

        // The new-contact form and its Add button exist only outside voice chat.
        if (!_voiceChat) {
            // new contact label
            final Label addContactLbl = new Label(outerFindComposite, SWT.WRAP);
            addContactLbl.setText(Messages.label_create_new_contact);
            addContactLbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            addContactLbl.setBackground(outerFindComposite.getBackground());

            final Composite addContactComposite = new Composite(outerFindComposite, SWT.NONE);
            addContactComposite.setLayout(new GridLayout(2, false));
            // One GridData object is shared by the name field, type combo and number field, so the
            // Thai width hint of 130 set below applies to all three.
            final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.grabExcessHorizontalSpace = true;
            addContactComposite.setLayoutData(gridData);
            addContactComposite.setBackground(parent.getBackground());

            final Label nameLbl = new Label(addContactComposite, SWT.NONE);
            nameLbl.setText(Messages.name);
            nameLbl.setBackground(outerFindComposite.getBackground());

            _newName = new Text(addContactComposite, SWT.BORDER);
            if (TelephonyUtil.isThai()) {
                gridData.widthHint = 130;
            }
            _newName.setLayoutData(gridData);

            final Label newPhoneLbl = new Label(addContactComposite, SWT.NONE);
            newPhoneLbl.setText(Messages.phone_type_w_hotkey);
            newPhoneLbl.setBackground(addContactComposite.getBackground());

            // Read-only drop-down of the types from getNumberTypes; index 0 is the office type,
            // which the Add handler selects again after each add.
            _newPhoneLbl = new Combo(addContactComposite, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
            _newPhoneLbl.setItems(getNumberTypes());
            _newPhoneLbl.select(0);
            _newPhoneLbl.setLayoutData(gridData);

            final Label newPhoneNumLbl = new Label(addContactComposite, SWT.NONE);
            newPhoneNumLbl.setText(Messages.phone_number2);
            newPhoneNumLbl.setBackground(addContactComposite.getBackground());

            _newPhoneNumber = new Text(addContactComposite, SWT.BORDER);
            _newPhoneNumber.setLayoutData(gridData);

            _saveToAddressBook = new Button(outerFindComposite, SWT.CHECK);
            _saveToAddressBook.setText(Messages.save_new_contact_info);
            _saveToAddressBook.setBackground(outerFindComposite.getBackground());

            // The checkbox starts from the plugin's save-to-phone-book setting and is linked to
            // that preference through createWidgetPrefList.
            _saveToAddressBook.setSelection(TelephonyUIPlugin.isSaveToPhoneBook());

            // Add button
            Composite buttonsComposite = new Composite(outerFindComposite, SWT.NONE);
            buttonsComposite.setLayout(new GridLayout(1, false));

            GridData gridData4 = new GridData();
            gridData4.horizontalAlignment = GridData.END;
            buttonsComposite.setLayoutData(gridData4);

            final Button addContact = new Button(buttonsComposite, SWT.PUSH);
            addContact.setText(Messages.add);
            // Starts disabled; refreshAddButton enables it as the name, number and checkbox
            // change.
            addContact.setEnabled(false);
            addContact.getAccessible().addAccessibleListener(new AccessibleAdapter()
            {
                @Override
                public void getName(AccessibleEvent e) {
                    e.result = Messages.add_button_acc;
                }
            });
            buttonsComposite.setBackground(outerFindComposite.getBackground());
            addContact.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Require a name when saving to the address book, and always a number
                    if (_saveToAddressBook.getSelection()) {
                        // Saving to the address book needs both a name and a number; without
                        // saving only a number is needed.
                        if (_newName.getText().trim().equals("") || _newPhoneNumber.getText().trim().equals(""))
                            return;
                    } else if (_newPhoneNumber.getText().trim().equals(""))
                        // We do not need to validate a name if not saved to address book
                        return;

                    // Validate the new phone number
                    boolean isPhone = false;
                    String newPhone = _newPhoneNumber.getText().trim();
                    // A SIP or H.323 type gets its scheme added when missing and then the matching
                    // URI check; for example "user@host" with the SIP type becomes
                    // "sip:user@host". Every other type must pass the plain phone-number check.
                    if (Messages.sip.equals(_newPhoneLbl.getText().trim())) {
                        if (newPhone != null && !newPhone.startsWith("sip:") && !newPhone.startsWith("sips:")) {
                            newPhone = "sip:" + newPhone;
                        }
                        isPhone = TelephonyCoreUtil.isSipUri(newPhone);
                    }
                    else if (Messages.h323.equals(_newPhoneLbl.getText().trim())) {
                        if (newPhone != null && !newPhone.startsWith("h323:")) {
                            newPhone = "h323:" + newPhone;
                        }
                        isPhone = TelephonyCoreUtil.isH323Uri(newPhone);
                    } else {
                        isPhone = TelephonyCoreUtil.isPhoneNumber(newPhone);
                    }
                    if (!isPhone) {
                        // Ampersands are doubled so the message shows them literally instead of as
                        // mnemonics.
                        String escaped = _newPhoneNumber.getText().trim().replaceAll("&", "&&");
                        MessageDialog.openWarning(null, Messages.invalid_number, NLS.bind(Messages.invalid_number_msg, escaped));
                        return;
                    }

                    // The validated value, with any scheme added, is what gets stored, while the
                    // text field still holds what was typed.
                    setNewPerson(_newName.getText(), _newPhoneLbl.getText(), newPhone);

                    // createIPerson parses the newPerson string built just above, and newPerson is
                    // cleared right after so a stale entry is not reused.
                    _participantsTable.addPerson(createIPerson(newPerson), false);

                    newPerson = null;
                    _newName.setText("");
                    // The form is reset so the next contact starts empty with the office type
                    // selected.
                    _newPhoneLbl.select(0);
                    _newPhoneNumber.setText("");

                    addContact.setEnabled(false);

                    // A full refresh renders the new row, including its number column.
                    _participantsTable.getPersonSTable().getTableViewer().refresh();

                }
            });

            _saveToAddressBook.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Toggling the checkbox changes whether a name is required, so the Add button
                    // state is recomputed.
                    refreshAddButton(addContact);

                }

            });

            _newName.addKeyListener(new KeyListener() {

                @Override
                public void keyPressed(KeyEvent e) {

                }

                @Override
                public void keyReleased(KeyEvent e) {
                    // Each key release in the name field recomputes whether Add is allowed.
                    refreshAddButton(addContact);

                }

            });

            _newPhoneNumber.addKeyListener(new KeyListener() {

                @Override
                public void keyPressed(KeyEvent e) {

                }

                @Override
                public void keyReleased(KeyEvent e) {
                    // Each key release in the number field recomputes whether Add is allowed.
                    refreshAddButton(addContact);

                }

            });

        }

        Label participantsLabel = new Label(outerInviteComposite, SWT.NONE);
        participantsLabel.setText(Messages.label_send_invitation);
        participantsLabel.setBackground(parent.getBackground());
        GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
        gridData2.widthHint = 300;
        participantsLabel.setLayoutData(gridData2);

        _participantsTable = new ParticipantsTable(outerInviteComposite, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // High-contrast mode gets a taller table, 380 pixels instead of 237.
        if (!SwtUtils.usingHighContrast())
            gd.heightHint = 237;
        else
            gd.heightHint = 380;
        if (_voiceChat) {
            gd.widthHint = 300;
        } else {
            gd.widthHint = 300;
        }
        _participantsTable.setLayoutData(gd);

        // The phone-number column, and with it the cell editor, exists only outside voice chat;
        // validatePhoneNumbers, which reads the number from column 2, likewise runs only outside
        // voice chat.
        if (!_voiceChat) {
            addExtraColumn();
        }

        // Built after the table so it sits below it; it also hooks table selection to the Remove
        // and OK button states.
        createRemoveButton(outerInviteComposite);

        // Add the cancel/OK buttons.
        Composite buttonComposite = new Composite(outerInviteComposite, SWT.NONE);

        // The grid starts with zero columns; JFace increments the column count for each button
        // that createButtonsForButtonBar adds.
        GridLayout layout = new GridLayout(0, true);
        buttonComposite.setLayout(layout);

        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.END;
        buttonComposite.setLayoutData(gridData);

        createButtonsForButtonBar(buttonComposite);
        buttonComposite.setBackground(parent.getBackground());

        // Increase the widthHint of all buttons by 30
        Control controls[] = buttonComposite.getChildren();
        // Each button's width hint grows by 30 pixels, for example 80 becomes 110; the cast relies
        // on JFace giving every button a GridData.
        for (int i = 0; i < controls.length; i++) {
            boolean isGridData = controls[i].getLayoutData() instanceof GridData;
            GridData grid = (GridData)controls[i].getLayoutData();
            grid.widthHint += 30;
        }

        // Close the dialog on escape
        getShell().addListener(SWT.Traverse, new Listener() {
            @Override
            public void handleEvent(Event e) {
                switch (e.detail) {
                    case SWT.TRAVERSE_ESCAPE:
                        getShell().close();
                        e.detail = SWT.TRAVERSE_NONE;
                        e.doit = false;
                        break;
                    default:
                        break;
                }
            }
        });

        // Column 0 is narrowed to 38 pixels; in voice chat column 1 becomes a 270-pixel,
        // left-aligned invitee column with its own heading.
        _participantsTable.getPersonSTable().getTableViewer().getTable().getColumn(0).setWidth(38);
        if (_voiceChat) {
            _participantsTable.getPersonSTable().getTableViewer().getTable().getColumn(1).setWidth(270);
            _participantsTable.getPersonSTable().getTableViewer().getTable().getColumn(1).setText(Messages.invitees_heading);
            _participantsTable.getPersonSTable().getTableViewer().getTable().getColumn(1).setAlignment(SWT.LEFT);
        }

        // Persons set before the dialog opened are added only now, because setPersons skips the
        // table while it does not exist yet.
        if (persons != null)
            _participantsTable.addPersons(persons);

        // Pack the table on Mac OS X Yosemite
        if (OSUtils.isMacYosemite())
            _participantsTable.pack();

        // Update the preferences associated with widgets
        TelephonyUIPlugin.getDefault().getManagedPreferenceStore().setEditable(createWidgetPrefList());

        // The scrolled page is returned as the dialog contents, with the OK and Cancel buttons
        // placed inside the invite pane.
        return page;
    }

    // Set the new person after clicking add to list
    public void setNewPerson(String newNme, String newLbl, String newNum) {
        /*
         * if name isn't specified and not saving to the address book, use phone number for name
         */
        if ((!_saveToAddressBook.getSelection()) && newNme.length() == 0) {
            // For example an empty name with the checkbox clear and number "12345" of type Home
            // gives "12345;Home;12345". It reads _saveToAddressBook, so it needs the new-contact
            // form to exist.
            newNme = newNum;
        }
        // Fields are joined with semicolons in the order createIPerson parses them.
        newPerson = newNme + ";" + newLbl + ";" + newNum;
    }

    /**
     * Creates the 'Remove' button. The 'Remove' button removes the selected persons from the invitation persons list.
     * 
     * @param parent
     */
    private void createRemoveButton(Composite parent) {
        // Starts disabled; the selection listener below enables it when rows are selected.
        _removeSelectedButton = new Button(parent, SWT.NONE);
        _removeSelectedButton.setEnabled(false);
        _removeSelectedButton.setText(Messages.remove_selected);

        _removeSelectedButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // Get the selected TablePersons.
                TableItem[] tableItems = _participantsTable.getPersonSTable().getTableViewer().getTable().getSelection();
                // Each selected item's data is its TablePerson, which is the form
                // removeParticipants takes.
                final List<TablePerson> selectedTablePersons = new ArrayList<TablePerson>(tableItems.length);
                for (int i =0; i < tableItems.length; i++) {
                    selectedTablePersons.add((TablePerson) tableItems[i].getData());
                }

                // The Remove and OK states change only when the removal reports SWT.OK.
                int status = _participantsTable.removeParticipants(selectedTablePersons, true);
                // Reset the enabled state of the 'remove' button.
                if (status == SWT.OK) {
                    // Remove stays enabled only while participants remain, and OK follows the same
                    // rule through isEmpty.
                    Person[] selectedPersons = _participantsTable.getParticipants();
                    if (selectedPersons.length == 0) {
                        _removeSelectedButton.setEnabled(false);
                    } else {
                        _removeSelectedButton.setEnabled(true);
                    }
                    if (_participantsTable.isEmpty()) {
                        // No participants left.
                        getButton(Window.OK).setEnabled(false);
                    } else {
                        getButton(Window.OK).setEnabled(true);
                    }
                }

            }
        });

        // Each selection change recomputes Remove from the selection size and OK from whether the
        // table holds any participant.
        _participantsTable.getPersonSTable().getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection structuredSelection = (IStructuredSelection)event.getSelection();
                _removeSelectedButton.setEnabled(structuredSelection.size() > 0);
                if (!_participantsTable.isEmpty()) {
                    // Enable the 'OK' button.
                    getButton(Window.OK).setEnabled(true);
                } else {
                    // Disable the 'OK' button.
                    getButton(Window.OK).setEnabled(false);
                }
            }
        });

        // This dialog receives the table's events, such as the beforePersonAdded call it
        // overrides.
        _participantsTable.addListener(this);
    }

    private void refreshAddButton(Button addButton) {
        // Does nothing without a button.
        if (addButton == null)
            return;

        // Add is enabled when the number passes the phone check and either the checkbox is clear
        // or a name is typed; for example the checkbox set, an empty name and a valid number keep
        // it disabled.
        if ((!_saveToAddressBook.getSelection()) && isValidPhoneNumber()) {
            addButton.setEnabled(true);
        } else if (_newName.getText().trim().length() > 0 && isValidPhoneNumber()) {
            addButton.setEnabled(true);
        } else {
            addButton.setEnabled(false);
        }

    }

    private boolean isValidPhoneNumber() {
        // Checks the trimmed text with TelephonyUtil only; the SIP and H.323 scheme handling
        // happens later in the Add handler.
        return TelephonyUtil.isPhoneNumber(_newPhoneNumber.getText().trim());
    }

    private void addExtraColumn() {
        // The key "phonenumber" is the same TablePerson attribute that getTelephoneNumber and
        // selectNumberForPerson fill; elsewhere this column's text is read as column 2.
        DynamicTableColumn column = new DynamicTableColumn("phonenumber", Messages.phone_number, 2, SWT.NONE, 150);

        ext.addColumn(column);

        ext.setLabelProvider(new TableLabelProvider() {

            @Override
            public String getColumnText(Object element, int columnIndex) {

                if (element instanceof TablePerson) {

                    final TablePerson tp = (TablePerson)element;
                    Person person = tp.getPerson();

                    // A resolved row shows its display number; null, blank or the literal "null
                    // null" falls through to the enter-number prompt at the end.
                    if (getTelephoneNumber(tp)) {
                        String possNumber = getTelephoneToDisplay(person);
                        if (possNumber != null && !possNumber.equalsIgnoreCase("null null") && !possNumber.trim().equals("")) {
                            return possNumber;
                        }
                    } else {
                        // An unresolved row starts a background lookup and for now shows whatever
                        // placeholder getTelephoneNumber stored, such as the retrieving message.
                        Job jobA = new Job("getphone")
                        {
                            @Override
                            protected IStatus run(IProgressMonitor monitor) {

                                // The UI job that updates the table runs at once when a number was
                                // found, otherwise after 2000 ms; either way the update calls this
                                // provider again, which repeats the lookup for rows still
                                // unresolved.
                                boolean isPhoneFound = getTelephoneNumber(tp);

                                UIJob myJob = new UIJob("updateTable")
                                {
                                    @Override
                                    public IStatus runInUIThread(IProgressMonitor monitor) {

                                        _participantsTable.update();

                                        return Status.OK_STATUS;
                                    }
                                };

                                if (isPhoneFound) {
                                    myJob.schedule();
                                } else {
                                    myJob.schedule(2000);
                                }

                                return Status.OK_STATUS;

                            }
                        };

                        jobA.schedule();

                        return tp.getAttribute("phonenumber");
                    }
                }

                // Reached for elements that are not TablePerson rows and for resolved rows with no
                // usable number.
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, LogMessages.TelephonyInviteDialog_3);
                return Messages.click_enter_num;
            }

            @Override
            public void dispose() {

            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }
        });

        ext.addTableCellListener(new TableCellSelectionListener() {

            @Override
            public void handleEvent(Event event) {

                // A new TableEditor is made for each click and disposed at the end of this
                // handler; disposing it leaves the combo over the cell until doFocusLostProcessing
                // disposes it.
                final Table table = _participantsTable.getPersonSTable().getTable();
                final TableEditor editor = new TableEditor(table);

                final TablePerson[] p = _participantsTable.getPersonSTable().getSelectedPersons();
                // With no selected row there is nothing to edit, so the editor is dropped at once.
                if (p == null || p.length <= 0) {
                    editor.dispose();
                    return;
                }
                // The numbers of the first selected person fill the combo's list, and the first
                // selected row is the one edited.
                final String[] ss = getTelephone(p[0].getPerson());

                final TableItem item = table.getItem(table.getSelectionIndex());

                // The combo opens only when the cell shows the enter-number prompt, or when the
                // person's phone number is used and the person is not a SUT user.
                if ((item.getText(2).equalsIgnoreCase(Messages.click_enter_num))
                        || (TelephonyUtil.isPhoneNumberUsed(p[0].getPerson()) && !TelephonyCoreUtil.isSutUser(p[0].getPerson()))) {
                    editor.horizontalAlignment = SWT.LEFT;
                    editor.grabHorizontal = true;

                    // The table cursor is hidden while the combo is shown over the cell.
                    if (_participantsTable.getPersonSTable().getTableCursor().isVisible())
                        _participantsTable.getPersonSTable().getTableCursor().setVisible(false);

                    final CCombo text = new CCombo(table, SWT.BORDER);

                    // Registers the combo as the current edit, so scrolling the table commits it
                    // through doFocusLostProcessing.
                    addListenerToScrollBar(text, item, 2, p);

                    if (ss != null && ss.length > 0) {
                        for (int i = 0; i < ss.length; i++) {
                            text.add(ss[i]);
                        }
                    }

                    text.setForeground(item.getForeground());
                    // The combo starts with the cell's text and color, and the modify listener
                    // below mirrors each change into column 2.
                    text.setText(item.getText(2));
                    text.setForeground(item.getForeground());
                    editor.setEditor(text, item, 2);
                    text.setFocus();
                    text.addModifyListener(new ModifyListener() {

                        @Override
                        public void modifyText(ModifyEvent e) {
                            item.setText(2, text.getText());
                        }
                    });
                    text.addFocusListener(new FocusListener() {
                        @Override
                        public void focusGained(FocusEvent e) {

                        }

                        @Override
                        public void focusLost(FocusEvent e) {
                            // Leaving the combo validates the number, stores it in the caches and
                            // contact storage, and disposes the combo.
                            doFocusLostProcessing(text, item, 2, p);
                        }
                    });
                }
                if (editor != null)
                    editor.dispose();
            }
        });

        // The column, label provider and cell listener take effect once the extension is attached
        // to the person table.
        _participantsTable.getPersonSTable().addExtension(ext);
    }

    /**
     * Writes edited number strings back to contact storage for one person; entries have the label
     * and the value joined by the colon message string.
     */
    private void saveUpdatedNumbers(Person person, String[] phoneNumbers) {
        ContactStorage storage = new ContactStorage();

        // A null or empty list changes nothing.
        if (phoneNumbers == null || phoneNumbers.length == 0)
            return;

        List<PhoneNumber> contactNumbers = new ArrayList<PhoneNumber>();

        for (int i = 0; i < phoneNumbers.length; i++) {

            // Scanning stops at the first prompt or blank entry, so later entries are not saved.
            if (phoneNumbers[i].equals(Messages.click_enter_num) || phoneNumbers[i].trim().length() == 0)
                break;

            // Parse the number
            String label = "";
            String value = "";

            // Text before the colon string is the label and text after it, trimmed, is the value;
            // when the colon string is absent or first, the whole entry becomes the value with an
            // empty label.
            int pos = phoneNumbers[i].indexOf(Messages.colon);
            if (pos > 0) {
                label = phoneNumbers[i].substring(0, pos);
                value = phoneNumbers[i].substring(pos + 1).trim();
            } else {
                value = phoneNumbers[i];
            }

            // Compare the phone number
            PhoneNumber[] existNumbers = storage.getPhoneNumbers(person);
            // When the person has exactly one stored number and exactly one entry is given with
            // the same value, nothing is saved.
            if (i == 0 && (existNumbers != null && existNumbers.length == 1) && phoneNumbers.length == 1) {
                if (existNumbers[0].getValue().equals(value)) {
                    return;
                }
                // Changed default number
            }

            // Store the edited numbers
            PhoneNumber number = new PhoneNumber();
            number.setValue(value.toString());
            number.setLabel(label.toString());

            // Duplicates, as PhoneNumber equality sees them, are added once.
            if (!contactNumbers.contains(number)) {// avoid duplicate adds
                contactNumbers.add(number);
            }
        }
        // Updated numbers are stored only for persons who already have numbers in storage; others
        // are left as they are.
        PhoneNumber[] origNumbers = storage.getPhoneNumbers(person);
        if (origNumbers != null && origNumbers.length > 0) {
            // Save the edited numbers
            storage.storeUpdatedPhoneNumbers(person, contactNumbers.toArray(new PhoneNumber[contactNumbers.size()]));
        }
    }

    // Set the selected persons
    public void setPersons(Person[] personsToInvite) {
        // With no persons, only the voice-chat choice is recomputed for a new call and the table
        // is untouched.
        if (personsToInvite == null || personsToInvite.length == 0) {
            if (callID == null) {
                setVoiceChat(!isTelephonyPossible());
            }
            return;
        }

        List<Person> list = new ArrayList<Person>(personsToInvite.length);
        for (int i = 0; i < personsToInvite.length; i++) {
            Person p = personsToInvite[i];
            // The local person is matched by identity against the local person of the first
            // invitee's community and dropped, together with anyone not callable for "c2c".
            if (p == PeopleUtil.getLocalPerson(personsToInvite[0].getCommunityId()) || !TelephonyUtil.isCallable(p.getStatus(), "c2c")) {
                // Skip ourself and persons that are not callable
            } else {
                list.add(p);
            }
        }
        persons = list.toArray(new Person[list.size()]);
        for (int i = 0; i < persons.length; i++) {
            // Each kept person gets personAdapter, so its property changes refresh its table row.
            persons[i].addPropertyChangeListener(personAdapter);
        }
        // Before the dialog opens the table is null, and createContents adds the persons later.
        if (_participantsTable != null) {
            _participantsTable.addPersons(persons);
        }
        // For a new call the invitees decide, through isTelephonyPossible, whether this becomes a
        // voice chat.
        if (callID == null) {
            setVoiceChat(!isTelephonyPossible());
        }
    }

    private boolean isTelephonyPossible() {
        // A video call is never a telephone call.
        if (_isVideo) {
            return false;
        }

        // Get the user preferred endpoint
        EndpointDescriptor preferred = EndpointManager.getPreferredEndpoint();

        String servProvId = ServiceProviderUtil.getAudioServiceProviderId(preferred, persons);
        String communityId = TelephonyUtil.getAudioProviderCommunityId(servProvId, persons);
        if (ServiceProviderUtil.isTelephoneCall(servProvId, communityId, persons, preferred)) {
            return true;
        }
        return false;
    }

    /**
     * createContents reads it, so it must be set before the dialog opens; null shows no header.
     */
    public void setHeaderMessage(String headerMsg) {
        this._headerMsg = headerMsg;
    }

    // This is called to determine if the call should be made
    /**
     * @param okClose
     *            Was this dialog was closed by clicking 'ok'
     */
    public void setIsOKClosed(boolean okClose) {
        // Set true by okPressed before handleOkSelected runs.
        this._isOKClosed = okClose;
    }

    /**
     * @return isOK to indicate if this was closed by clicking 'ok'
     */
    public boolean getIsOKClosed() {
        return _isOKClosed;
    }

    @Override
    protected void okPressed() {
        // Flagged first so callers can tell an OK close from a cancel; handleOkSelected closes the
        // dialog when appropriate, and the addressUri tags are cleared only after it has placed
        // the call.
        setIsOKClosed(true);
        handleOkSelected();
        clearDataAddressURIs();
        if (font != null && !font.isDisposed())
            font.dispose();
    }

    /**
     * Runs the whole OK flow and always returns true; a return before close leaves the dialog
     * open. It records Do Not Disturb invitees, picks a media type, filters voice-chat invitees
     * and may show the Do Not Disturb warning. Unless the invite was stopped, it then checks
     * limits and numbers and either forwards an incoming call, adds to or transfers an existing
     * call, or starts a new one, closing afterwards.
     */
    public boolean handleOkSelected() {

        Person[] testInvitees = _participantsTable.getParticipants();

        List<TablePerson> DNDUserList = new ArrayList<TablePerson>();

        TablePerson[] DNDTPList = _participantsTable.getTablePersons();

        StringBuffer DNDListBuf = new StringBuffer();

        // Create a list of users in Do Not Disturb to work with
        for (int i = 0; i < DNDTPList.length; i++) {
            Person DNDPerson = DNDTPList[i].getPerson();

            // SUT users are left out of the Do Not Disturb list.
            if (DNDPerson.getStatus() == PeopleUtil.STATUS_DND && !TelephonyCoreUtil.isSutUser(DNDPerson)) {
                DNDUserList.add(DNDTPList[i]);
                // Build a string with all the users in Do not Disturb
                if (DNDListBuf.length() == 0)
                    DNDListBuf.append(DNDPerson.getDisplayName());
                else {
                    DNDListBuf.append("\n");
                    DNDListBuf.append(DNDPerson.getDisplayName());
                }
            }
        }

        // For example two Do Not Disturb invitees named A and B give "A\nB".
        _listOfDNDUsers = DNDListBuf.toString();

        // Get media type.
        String mediaType = "c2c";

        Call dialogCall = null;

        // Media type starts as "c2c"; an existing call turns it into "video" or "voice" by its
        // kind, and a new voice chat into "voice". It drives the voice-chat filter and the limit
        // that displayDialogLimitExceedNoCall reports.
        if (callID != null) {
            dialogCall = CallHandler.getCall(callID);
            if (dialogCall != null) {
                // If the call is on the hold shelf, cannot change the
                // participants
                boolean locked = dialogCall.isLocked();
                // A locked call on the hold shelf cannot change participants, so an error is shown
                // and the dialog stays open.
                if (locked) {
                    MessageDialog.openError(null, Messages.avshelf_call_locked, Messages.avshelf_call_locked);
                    return true;
                }
                if (dialogCall.isVideoCall()) {
                    mediaType = "video";
                } else if (dialogCall.isAudioCall()) {
                    mediaType = "voice";
                }
            }
        } else {
            if (_voiceChat) {
                mediaType = "voice";
            }
        }

        if (_voiceChat) {
            // Community of the call's first participant; it stays null without a call, without
            // participants or on a service error, and is passed to filterCallList.
            String communityId = null;
            if (dialogCall != null) {
                try {
                    List list = dialogCall.getParticipants();
                    if (list != null && list.size() > 0) {
                        Person p = ((ParticipantInternal)list.get(0)).getPerson();
                        if (p != null) communityId = p.getCommunityId();
                    }
                } catch (TelephonyServiceException ex) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, "TelephonyInviteDialog service exception.  Using null community", ex);
                    }
                }
            }
            // A mobile user in the call ends the flow with the dialog left open.
            if (TelephonyUtil.checkMobileUserInCall(callID)) {
                return true;
            }
            // Invitees unable to take this media type are dropped; a null result ends the flow
            // with the dialog still open.
            testInvitees = TelephonyUtil.filterCallList(testInvitees, mediaType, false, communityId);

            if (testInvitees == null) {
                // Either not connected or all participants filtered out
                return true;
            }
        }

        // The warning appears for voice chats, or for any call when SUT is off, and only if some
        // invitee is in Do Not Disturb; it receives this dialog, and the flags tested next are the
        // ones stopCallInvite and keepInviteOpen change.
        if ((_voiceChat || !CommunityAdapter.isSUTEnabled()) && DNDUserList.size() > 0) {

            // Display DND dialog
            new WarningDNDCallDialog(getShell(), this).open();

        }

        // Only call users if not cancelled.
        if (_continueInviteCall) {
            // This first limit check counts only the invitees; a new call is checked again below
            // with the local person included.
            if (TelephonyUtil.exceedsMaxParticipants(callID, testInvitees.length)) {
                // Exceeds the limits in preference, cancel call.
                displayDialogLimitExceedNoCall(testInvitees, mediaType);
                return true;
            }

            // Telephone calls go through validatePhoneNumbers, which also saves edited numbers and
            // tags each invitee with its addressUri.
            if (!_voiceChat && !validatePhoneNumbers(testInvitees)) {
                return true;
            }

            Person uriPerson = null;
            // An incoming call window means forwarding, which takes exactly one target.
            if (callID != null && CallWindowHandler.getCallWindow(callID) != null && CallWindowHandler.getCallWindow(callID).isIncomingCall()) {
                // Forward the incoming call to the selected person or
                // phone
                // number
                if (testInvitees.length > 1) {
                    MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.exceed_call_limit_title,
                            NLS.bind(Messages.exceeded_num_participants, "1"));
                    return true;
                }

                // Get the call object
                @SuppressWarnings("unused")
                Call call = CallHandler.getCall(callID);

                // A failed address build is logged, and addressIncoming stays null for the forward
                // call.
                Address addressIncoming = null;
                try {
                    addressIncoming = TelephonyCoreUtil.createAddress(testInvitees[0], false);
                } catch (Exception e) {
                    logger.log(Level.WARNING, e.getMessage(), e);
                }

                try {
                    TelephonyCallHandler.forwardIncomingCall(callID, addressIncoming);
                } catch (TelephonyServiceException e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    // Service errors are shown to the user; the dialog still closes below.
                    MessageDialog.openError(null, Messages.service_error, e.getLocalizedMessage());
                }
            } else if (callID != null && CallHandler.isCall(callID)) {
                // If the call exists then invite the participant to the
                // existing call, otherwise create a new call.
                if (!_transferCall) {
                    // Cannot invite others into a paused call unless supported
                    if (dialogCall.isCapabilitySupported("inviteOthersInPausedCall") || !CallWindowHandler.getCallWindow(callID).isCallPaused()) {
                        // Outside voice chat, invitees must have numbers wherever TelephonyUtil
                        // requires them.
                        if (!_voiceChat && TelephonyUtil.isPhoneNumberRequired(testInvitees)) {
                            MessageDialog.openError(null, Messages.missing_phone_num_title, Messages.missing_phone_num);
                            return true;
                        }
                        // Add the selected participants to the call
                        Person[] addList = testInvitees;
                        // Voice chats add only the invitees that can chat.
                        if (_voiceChat) {
                            addList = PeopleUtil.getChattablePersons(testInvitees);
                        }
                        List addresses = new ArrayList(addList.length);
                        Call servCall = CallHandler.getCall(callID);
                        // Addresses are built as conference addresses when the call runs on the
                        // conferencing service provider or is not a telephone call; an address
                        // that fails to build is logged and skipped, so fewer may be added than
                        // were selected.
                        boolean conference = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(servCall.getCallOptions().getProperties()
                                .getProperty("ServiceProviderId"))
                                || !servCall.isTelephoneCall();
                        for (int i = 0; i < addList.length; i++) {
                            try {
                                addresses.add(TelephonyCoreUtil.createAddress(addList[i], conference));
                            } catch (Exception e) {
                                logger.log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                        CallHandler.addParticipants(callID, addresses, "");

                    } else {
                        // Cannot transfer or invite others in a paused
                        // media call
                        MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.unsupported_on_hold_title,
                                Messages.unsupported_on_hold_message);
                        return true;
                    }
                } else {
                    // Transfer the incoming/outgong call to the selected
                    // person or phone number
                    if (testInvitees.length > 1) {
                        // A transfer goes to exactly one target.
                        MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.exceed_call_limit_title,
                                NLS.bind(Messages.exceeded_num_participants, "1"));
                        return true;
                    } else if (testInvitees[0].equals(PeopleUtil.getLocalPerson(testInvitees[0].getCommunityId()))) {
                        // Transferring the call to the local person is refused.
                        MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.call_error_title, Messages.call_error_msg);
                        return true;
                    }
                    Call servCall = CallHandler.getCall(callID);
                    // && binds tighter than ||: the conferencing service counts only for an
                    // invitee who is not offline, while any non-telephone call gives a conference
                    // address regardless.
                    boolean conference = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(servCall.getCallOptions().getProperties()
                            .getProperty("ServiceProviderId"))
                            && testInvitees[0].getStatus() != PeopleUtil.STATUS_OFFLINE || !servCall.isTelephoneCall();
                    // Set the appropriate type in the URIs
                    Address uri = TelephonyCoreUtil.createAddress(testInvitees[0], conference);
                    try {
                        TelephonyCallHandler.transferCall(callID, uri);
                    } catch (TelephonyServiceException e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        MessageDialog.openError(null, Messages.service_error, e.getLocalizedMessage());
                    }

                }
            } else if (callID == null || !CallHandler.isCall(callID)) {
                // use testInvitees.length + 1 because available from call list may not have included local person
                int totalPeople = testInvitees.length + 1;
                // Create the new call with the selected participants
                if (_voiceChat) {
                    // Limits for a new call count the local person too, so three invitees are
                    // checked as four.
                    if (TelephonyUtil.exceedsMaxParticipants(callID, totalPeople)) {
                        // Exceeds the limits in preference, cancel call.
                        displayDialogLimitExceedNoCall(testInvitees, mediaType);
                        return true;
                    }

                    // Start a chat.
                    if (_isVideo) {
                        // Video calls go only to chattable invitees; audio chats get the whole
                        // list.
                        TelephonyUtil.startVideoCall(PeopleUtil.getChattablePersons(testInvitees));
                    } else {
                        TelephonyUtil.startSTAudio(testInvitees);
                    }

                } else {
                    if (TelephonyUtil.exceedsMaxParticipants(callID, totalPeople)) {
                        displayDialogLimitExceedNoCall(testInvitees, mediaType);
                        return true;
                    }

                    // Check if the phone number variables have values.
                    boolean missingConf = TelephonyUtil.checkTelephonyPrefsValues();
                    // A false result from the preference check ends the flow with the dialog left
                    // open.
                    if (!missingConf) return true;

                    // Require a preferred phone number
                    String phoneNum = TelephonyUtil.getTelephonyNumToUse();
                    // A new telephone call needs a preferred telephony number; without one the
                    // user is told to set it and the dialog stays open.
                    if ((phoneNum == null) || (phoneNum.trim().length() == 0)) {
                        MessageDialog.openInformation(Display.getCurrent().getActiveShell(), Messages.set_preferred_num, Messages.set_phone_number_short);
                        return true;
                    }

                    TelephonyUtil.startAudioCall(testInvitees);
                }
            }

            // Reached after any of the three branches, including after a logged forward or
            // transfer failure.
            close();
        } else {
            // With the invite stopped, keepInviteOpen leaves the dialog open minus its Do Not
            // Disturb invitees; otherwise it closes without placing a call.
            if (_keepInviteOpen) {
                // Remove the DND persons
                _participantsTable.removeParticipants(DNDUserList, false);
            } else {
                // Close the invite dialog
                close();
            }
        }

        // Reset to the starting state.
        _keepInviteOpen = false;
        // Both flags are reset on each path that reaches here; the early returns above skip this
        // reset.
        _continueInviteCall = true;
        return true;
    }

    public String getTopic() {
        // Logs and returns the topic field that setTopic sets.
        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.TelephonyInviteDialog_30 + topic);
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;

    }

    @Override
    protected void cancelPressed() {
        // Property listeners go first, then the base cancel, then the addressUri tags and the
        // font, as in okPressed.
        removePropertyChangeListener();
        super.cancelPressed();
        clearDataAddressURIs();
        if (font != null && !font.isDisposed())
            font.dispose();
    }

    private void clearDataAddressURIs() {
        for (PersonInternal updated : _updatedPeople) {
            // Each tagged person gets its addressUri reset to null; the list itself is not
            // emptied.
            updated.setData("addressUri", null);
        }
    }

    /**
     * Every person the table is about to add is accepted.
     */
    @Override
    public void beforePersonAdded(ParticipantsTableEvent pte) {
        // always true
        pte.doit = true;
    }

    /**
     * Create the offline person
     * 
     * @param newPerson
     *            string must be in format Name;phoneType;phoneNumber
     * @return person
     */
    public Person createIPerson(String newPerson) {
        // Expects "name;label;number" with at least two semicolons; for example "X;Home;12345"
        // yields name "X", label "Home" and value "12345".
        PersonInternal actualPerson = null;
        ContactStorage storage = new ContactStorage();

        int colonPos = newPerson.indexOf(';');
        String name = newPerson.substring(0, colonPos).trim();

        // A name with stored numbers reuses that contact as a person; otherwise a new
        // external-number contact person is created in the default community with that display
        // name.
        if (storage.getPhoneNumbers(name) != null && !storage.getPhoneNumbers(name).isEmpty()) {
            actualPerson = storage.convertContactToPerson(name);
        }

        if (actualPerson == null) {
            actualPerson = TelephonyCoreUtil.getPersonForContact(TelephonyCoreUtil.createExternalNumberContactId(),
                    CommunityUtil.getDefaultCommunityId(), true);
            actualPerson.setDisplayName(name);
        }

        String remain = newPerson.substring(colonPos + 1);
        PhoneNumber phoneNumber = new PhoneNumber();
        colonPos = remain.indexOf(';');
        phoneNumber.setLabel(remain.substring(0, colonPos));

        /*
         * if label isnt specified then replace with generic label
         */

        if (phoneNumber.getLabel().trim().equals("")) {
            // An empty label becomes the generic phone-number label.
            phoneNumber.setLabel(Messages.phone_number);
        }
        phoneNumber.setValue(remain.substring(colonPos + 1));

        // Only with the checkbox set is the number added to contact storage.
        if (_saveToAddressBook.getSelection()) {
            storage.addPhoneNumber(actualPerson, phoneNumber);
        }

        // The endpoint menu text of the new number becomes this person's chosen number and is
        // appended to the list for the display name, or starts a one-element list.
        EndpointDescriptor ed = CallFactory.getInstance().createEndpointDescriptor();
        ed.setIsTelephone(true);
        ed.setLabel(phoneNumber.getLabel());
        newPerson = phoneNumber.getValue().trim();
        ed.setDisplayValue(newPerson);
        String displayString = EndpointManager.getEndpointMenuText(ed);
        offlineUsersNumbers.put(actualPerson.getId(), displayString);
        if (offlineUsersAllNumbersList.get(actualPerson.getDisplayName()) != null) {
            String[] numbersList = offlineUsersAllNumbersList.get(actualPerson.getDisplayName());
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < numbersList.length; i++) {
                list.add(numbersList[i].trim());
            }
            list.add(displayString);
            numbersList = list.toArray(new String[list.size()]);
            offlineUsersAllNumbersList.put(actualPerson.getDisplayName(), numbersList);
        } else {
            offlineUsersAllNumbersList.put(actualPerson.getDisplayName(), new String[]{displayString});
        }

        // A person without directory info gets one holding the name and the raw number under
        // "Telephone", where getTelephone looks for it.
        if (actualPerson.getDirectoryInfo() == null) {
            DirectoryInfo directoryInfo = new DirectoryInfoImpl();
            directoryInfo.put("Name", name);
            directoryInfo.put("Telephone", phoneNumber.getValue());
            actualPerson.setDirectoryInfo(directoryInfo);
        }
        return actualPerson;

    }

    @Override
    public boolean close() {
        // Unregisters the property and person listeners before the base class closes the shell;
        // the list is cleared so a second close has nothing left to remove.
        removePropertyChangeListener();
        for (PersonListener listener : _personListeners) {
            PeopleUtil.getPeopleService().removePersonListener(listener);
        }
        _personListeners.clear();
        return super.close();
    }

    /**
     * Gets the telephone numbers for the Person Object. If the Person Object does not have a number, it will be loaded.
     * 
     * @param person
     * @return the telephone numbers
     */
    private String[] getTelephone(Person person) {
        String directoryNumber = null;
        List<String> numbers = new ArrayList<String>();

        // A null person yields the enter-number prompt through the empty list at the end.
        if (person != null) {
            // Check if the telephone number has been entered for the user
            if (offlineUsersNumbers.containsKey(person.getId())) {
                // Check the latest edited number list
                String[] editedNumbers = offlineUsersAllNumbersList.get(person.getDisplayName());
                if (editedNumbers != null && editedNumbers.length > 0) {
                    return editedNumbers;
                } else {
                    // Edited number only have the default one
                    String number = offlineUsersNumbers.get(person.getId());
                    if (number != null) {
                        numbers.add(number.trim());
                        return numbers.toArray(new String[numbers.size()]);
                    }
                }
            }

            // Check if the PersonInternal is a telephone number
            if (!((PersonInternal)person).isTelephoneNumber() && person.getDirectoryInfo() != null) {
                directoryNumber = (String)person.getDirectoryInfo().get("Telephone");

                if (directoryNumber != null && TelephonyUtil.isPhoneNumber(directoryNumber)) {
                    numbers.add(directoryNumber.trim());
                } else {
                    // Load the person data to get the phone numbers.
                    if (PeopleCacheMgr.getInstance().lookupNeeded(person)) {
                        Person[] somePeople = new Person[]{person};
                        PeopleUtil.getPeopleService().loadPersonData(somePeople);

                        directoryNumber = (String)person.getDirectoryInfo().get("Telephone");

                        // A listener is added on every lookup and removed when the dialog closes; each one
                        // redraws the table when the person's telephone becomes known.
                        PersonListener listener = new PersonListener() {

                            @Override
                            public void handlePersonEvent(PersonEvent personEvent) {
                                try {
                                    // Redraw once the telephone number is known
                                    if ((String)person.getDirectoryInfo().get("Telephone") != null) {
                                        _participantsTable.redraw();
                                    }
                                } catch (RuntimeException re) {
                                    // Ignore runtime exceptions
                                }
                            }
                        };
                        _personListeners.add(listener);
                        PeopleUtil.getPeopleService().addPersonListener(listener);

                        if (directoryNumber != null) {
                            numbers.add(directoryNumber.trim());
                        }
                    }
                }
                // Stored contact numbers are appended as endpoint menu text, skipping those
                // matching the directory number; for example directory "12345" with stored Office
                // "12345" and Home "999" adds only Home.
                List<PhoneNumber> phoneNumbersList = (new ContactStorage()).getPhoneNumbers(person.getDisplayName());

                if (phoneNumbersList != null && phoneNumbersList.size() >= 1) {
                    for (int i = 0; i < phoneNumbersList.size(); i++) {
                        EndpointDescriptor ed = CallFactory.getInstance().createEndpointDescriptor();
                        ed.setIsTelephone(true);
                        ed.setLabel((phoneNumbersList.get(i)).getLabel());
                        ed.setDisplayValue((phoneNumbersList.get(i)).getValue().trim());
                        if (directoryNumber == null) {
                            numbers.add(EndpointManager.getEndpointMenuText(ed));
                        } else if (!TelephonyCoreUtil.isSamePhoneNumber(ed.getDisplayValue(), directoryNumber.trim())) {
                            numbers.add(EndpointManager.getEndpointMenuText(ed));
                        }
                    }
                }
            } else {
                // PersonInternal is a telephone number or has no directory info
                if (person.getDirectoryInfo() != null) {
                    // For a telephone-number person, the directory value is split on "/" and each
                    // part is matched against the stored contact numbers; for example "111/222"
                    // gives two tokens.
                    directoryNumber = (String)person.getDirectoryInfo().get("Telephone");
                    if (directoryNumber != null) {
                        StringTokenizer st = new StringTokenizer(directoryNumber, "/");
                        ContactStorage contact = new ContactStorage();

                        while (st.hasMoreTokens()) {
                            EndpointDescriptor ed = CallFactory.getInstance().createEndpointDescriptor();
                            ed.setIsTelephone(true);

                            String number = st.nextToken();

                            List<PhoneNumber> contactPhoneList = contact.getAllMatchingPhoneNumbers(person.getDisplayName(), number, true);
                            // Zero or one match adds one entry, and a telephone-number person then
                            // also gets every stored number not already listed; more than one
                            // match adds every match.
                            if (contactPhoneList != null && contactPhoneList.size() <= 1) {
                                if (contactPhoneList.size() == 1) {
                                    ed.setLabel((contactPhoneList.get(0)).getLabel());
                                    ed.setDisplayValue((contactPhoneList.get(0)).getValue().trim());
                                    numbers.add(EndpointManager.getEndpointMenuText(ed));
                                } else {
                                    ed.setDisplayValue(directoryNumber.trim());
                                    numbers.add(EndpointManager.getEndpointMenuText(ed));
                                }
                                if (((PersonInternal)person).isTelephoneNumber()) {
                                    List<PhoneNumber> phoneNumbers = contact.getPhoneNumbers(person.getDisplayName());

                                    if (phoneNumbers.size() > 0) {
                                        for (int i = 0; i < phoneNumbers.size(); i++) {
                                            ed.setLabel((phoneNumbers.get(i)).getLabel());
                                            ed.setDisplayValue((phoneNumbers.get(i)).getValue().trim());
                                            String number2 = EndpointManager.getEndpointMenuText(ed);
                                            if (!numbers.contains(number2)) { // avoid duplicates
                                                numbers.add(number2);
                                            }
                                        }
                                    }
                                }
                            }

                            if (contactPhoneList != null && contactPhoneList.size() > 1) {
                                for (int i = 0; i < contactPhoneList.size(); i++) {
                                    ed.setLabel((contactPhoneList.get(i)).getLabel());
                                    ed.setDisplayValue((contactPhoneList.get(i)).getValue().trim());
                                    numbers.add(EndpointManager.getEndpointMenuText(ed));
                                }
                            }
                        }
                    }
                } else {
                    // Check it in the address book
                    List<PhoneNumber> phoneNumbersList = (new ContactStorage()).getPhoneNumbers(person.getDisplayName());

                    // Without directory info, contact storage alone supplies the numbers.
                    if (phoneNumbersList != null && phoneNumbersList.size() >= 1) {
                        for (int i = 0; i < phoneNumbersList.size(); i++) {
                            EndpointDescriptor ed = CallFactory.getInstance().createEndpointDescriptor();
                            ed.setIsTelephone(true);
                            ed.setLabel((phoneNumbersList.get(i)).getLabel());
                            directoryNumber = (phoneNumbersList.get(i)).getValue().trim();
                            ed.setDisplayValue(directoryNumber);
                            numbers.add(EndpointManager.getEndpointMenuText(ed));
                        }
                    }
                }
            }
            // As a last resort, a telephone-number person whose contact id is a valid number
            // offers that id.
            if ((numbers.size() == 0) && ((PersonInternal)person).isTelephoneNumber() && TelephonyUtil.isPhoneNumber(person.getContactId().trim())) {
                numbers.add(person.getContactId().trim());
            }
        }
        // No number yields the single enter-number prompt, which is not cached; callers compare
        // element 0 against it.
        if (numbers.size() == 0) return new String[]{Messages.click_enter_num};

        String[] allDirNumbers = numbers.toArray(new String[numbers.size()]);
        // The found list replaces the cached list for this display name, and later edits append to
        // it.
        offlineUsersAllNumbersList.put(person.getDisplayName(), allDirNumbers);
        return allDirNumbers;

    }

    private String getTelephoneToDisplay(Person person) {
        String phonenumber = null;

        // A number chosen in this dialog takes precedence; otherwise the first entry from
        // getTelephone, which may be the prompt.
        if (person != null && offlineUsersNumbers.containsKey(person.getId())) {
            phonenumber = offlineUsersNumbers.get(person.getId());

            if (phonenumber != null) {
                return phonenumber.trim();
            }
        }
        return getTelephone(person)[0];

    }

    private void removePropertyChangeListener() {
        // Nothing to remove when setPersons never kept any persons.
        if (null == persons) {
            return;
        }
        for (int i = 0; i < persons.length; i++) {
            persons[i].removePropertyChangeListener(personAdapter);
        }
    }

    private boolean getTelephoneNumber(TablePerson tp) {

        // Either attribute marks the row as handled. Because the failure path below also sets
        // "phonenumber", a second call for the same row returns true, and the column then shows
        // getTelephoneToDisplay instead.
        if ((null != tp.getAttribute("phonenumbervalid")) || (null != tp.getAttribute("phonenumber")))
            return true;

        String[] result = getTelephone(tp.getPerson());
        // For a real number, the number chosen in this dialog is preferred over the first
        // looked-up one, and the row is marked valid.
        if (result != null && result.length > 0 && !result[0].equals(Messages.click_enter_num)) {
            if (offlineUsersNumbers.get(tp.getPerson().getId()) != null) {
                tp.addAttribute("phonenumber", offlineUsersNumbers.get(tp.getPerson().getId()));
            } else {
                tp.addAttribute("phonenumber", result[0]);
            }

            tp.addAttribute("phonenumbervalid", "true");

            return true;
        } else {
            // Load the person data to get the phone numbers.
            Person[] getPersons = new Person[]{tp.getPerson()};
            // Otherwise a load of the person's data is requested from the people service.
            PeopleUtil.getPeopleService().loadPersonData(getPersons);

            if (result != null && result.length > 0 && !result[0].equals(Messages.click_enter_num)) {
                if (offlineUsersNumbers.get(tp.getPerson().getId()) != null) {
                    tp.addAttribute("phonenumber", offlineUsersNumbers.get(tp.getPerson().getId()));
                } else {
                    tp.addAttribute("phonenumber", result[0]);
                }
                tp.addAttribute("phonenumbervalid", "true");

                return true;
            }

        }

        // On failure the row gets a placeholder: the retrieving message when it had no number
        // attribute.
        if (tp.getAttribute("phonenumber") == null)
            tp.addAttribute("phonenumber", Messages.retrieving_numbers);
        else
            tp.addAttribute("phonenumber", Messages.click_enter_num);

        return false;

    }

    /**
     * Reads column 2 of table row i as the number for filterPersons[i], so the array is taken in
     * table row order. Edited number lists are saved first. A blank or placeholder number stops
     * the flow only when TelephonyUtil requires a number for that person; otherwise the person is
     * skipped. A real number is stored as the person's addressUri after extraction, and the person
     * is recorded so the tag can be cleared.
     */
    private boolean validatePhoneNumbers(Person[] filterPersons) {
        for (int i = 0; i < filterPersons.length; i++) {
            PersonInternal pi = ((PersonInternal)filterPersons[i]);
            int status = pi.getStatus();
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(LogMessages.TelephonyInviteDialog_26 + status);
            }
            String number = (_participantsTable.getPersonSTable().getTable().getItem(i)).getText(2);
            // Save the edited numbers from the list
            String personName = pi.getDisplayName();
            String[] numbersList = offlineUsersAllNumbersList.get(personName);
            saveUpdatedNumbers(pi, numbersList);

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, NLS.bind(LogMessages.TelephonyInviteDialog_27, pi.getDisplayName(), number));
            }

            if (number == null || number.trim().length() == 0 || number.equals(Messages.click_enter_num) || number.equals(Messages.retrieving_numbers)) {
                if ((TelephonyUtil.isPhoneNumberRequired(pi))) {
                    // A phone number is required for this person
                    MessageDialog.openError(null, Messages.missing_phone_num_title, Messages.missing_phone_num);
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(LogMessages.TelephonyInviteDialog_29 + pi.getContactId());
                    }
                    return false;
                }
                continue;
            }

            pi.setData("addressUri", TelephonyUtil.extractPhoneNumber(number));

            _updatedPeople.add(pi);
        }
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Inner Classes
    // -----------------------------------------------------------------------------------------------------------------
    private class PersonAdapter implements PropertyChangeListener {
        /**
         * Property changes may arrive on any thread, so the work is posted to the display thread
         * with asyncExec.
         */
        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    doPropertyChange(event);
                }
            });
        }

        private void doPropertyChange(PropertyChangeEvent event) {
            final Person person = (Person)event.getSource();

            // Recomputes and caches the person's numbers; the result is used here only for
            // logging.
            String[] telephone = getTelephone(person);

            if (logger.isLoggable(Level.FINE)) {
                if (telephone != null && telephone.length > 0) {
                    logger.log(Level.FINE, NLS.bind(LogMessages.TelephonyInviteDialog_33, telephone[0], person.getContactId()));
                }
            }

            // A change arriving after the table is gone is ignored.
            if (_participantsTable == null || _participantsTable.isDisposed())
                return;

            PersonTable table = _participantsTable.getPersonSTable();
            TablePerson[] persons = table.getPersons();
            for (int i = 0; i < persons.length; i++) {
                TablePerson tp = persons[i];

                if (tp.getPerson() != null && person.equals(tp.getPerson())) {
                    // Only the first row for this person is updated; null properties ask the
                    // viewer for a full update of that element.
                    table.getTableViewer().update(tp, null);
                    break;
                }
            }
        }
    }

    /**
     * State of the combo being edited in the phone-number column, set by addListenerToScrollBar
     * and reset by removeListenerFromScrollBar.
     */
    ScrollBar             _tableScrollBar          = null;

    CCombo                _currentCombo            = null;

    TableItem             _currentItem             = null;

    int                   _col                     = -1;

    TablePerson[]         _tablePersonArray        = null;

    /**
     * True while a combo edit is open; a scroll then commits the edit.
     */
    boolean               scrollingIsOff           = false;

    SelectionListener     _scrollBarSelectionListener = new SelectionAdapter()       {
                                                         @Override
                                                         public void widgetSelected(SelectionEvent e) {
                                                             // While editing, the scroll event is marked doit
                                                             // false; when a current edit is recorded, it is
                                                             // committed through doFocusLostProcessing and the
                                                             // flag is cleared.
                                                             if (scrollingIsOff) {
                                                                 e.doit = false;
                                                             }
                                                             if (_currentCombo != null &&
                                                                _currentItem != null &&
                                                                _col != -1 &&
                                                                _tablePersonArray != null) {

                                                                 doFocusLostProcessing(_currentCombo, _currentItem, _col, _tablePersonArray);
                                                                 scrollingIsOff = false;
                                                             }
                                                         }
                                                     };

    /**
     * Records the combo, item, column and rows being edited, then adds the shared scrollbar and
     * modify listeners; doFocusLostProcessing undoes both through removeListenerFromScrollBar.
     */
    public void addListenerToScrollBar(CCombo comboBox, TableItem ti, int col, TablePerson[] array) {
        _currentCombo = comboBox;
        _currentItem = ti;
        _col = col;
        _tablePersonArray = array;

        scrollingIsOff = true;
        _tableScrollBar = _participantsTable.getPersonSTable().getTable().getVerticalBar();

        if (_tableScrollBar != null)
            _tableScrollBar.addSelectionListener(_scrollBarSelectionListener);

        // Created once and reading the current fields on each change, so it follows whichever
        // combo is current.
        if (_comboModifyListener == null) {
            _comboModifyListener = new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    String s = _currentCombo.getText();
                    _currentItem.setText(_col, s);

                }
            };
        }

        _currentCombo.addModifyListener(_comboModifyListener);

    }

    public void removeListenerFromScrollBar(CCombo text) {
        // Removal errors, such as on a disposed scrollbar, are ignored.
        if (_tableScrollBar != null) {
            try {
                _tableScrollBar.removeSelectionListener(_scrollBarSelectionListener);
            } catch (Exception e) {
                // Ignore
            }
        }
        _tableScrollBar = null;

        // Detaches the shared modify listener from the current combo, then resets the edit state,
        // with column -1 meaning none.
        if (_currentCombo != null) {
            _currentCombo.removeModifyListener(_comboModifyListener);
            _currentCombo = null;
        }
        _currentItem = null;

        _col = -1;

        _tablePersonArray = null;
    }

    public void doFocusLostProcessing(final CCombo text, final TableItem item, int col, TablePerson[] p) {
        // Listeners are detached first, so a later scroll cannot commit the same edit a second
        // time.
        removeListenerFromScrollBar(text);

        // Format is label: number in combo if user edited
        String number = text.getText();

        // An untouched prompt means nothing was entered, so the combo is only disposed.
        if (Messages.click_enter_num.equals(number)) {
            if (!text.isDisposed())
                DisplayLoop.getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        text.dispose();
                    }
                });
            return;
        }

        // Validate the new phone number
        int pos = number.indexOf(Messages.colon);
        // Text containing the colon string counts as a labelled list entry and is accepted as it
        // is; plain text must be a phone number. For example typed "abc" fails, and the combo
        // falls back to its first entry.
        String newPhone = number.substring(pos + 1);
        boolean isPhone = true;
        if (pos == -1) {
            isPhone = TelephonyUtil.isPhoneNumber(newPhone);
        }
        if (!isPhone) {
            String escaped = number.replaceAll("&", "&&");
            MessageDialog.openWarning(null, Messages.invalid_number, NLS.bind(Messages.invalid_number_msg, escaped));

            // On an invalid number the combo selects its first entry and the cell shows that
            // entry.
            text.select(0);
            item.setText(col, text.getText());

            if (!text.isDisposed())
                DisplayLoop.getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        text.dispose();
                    }
                });
            return;
        }

        // Save the edited number in table as selected
        String personName = item.getText(1);
        // Column 1 holds the display name that keys the number list, while the chosen number is
        // stored under the first selected person's id.
        offlineUsersNumbers.put(p[0].getPerson().getId(), number);
        String[] numbersList = offlineUsersAllNumbersList.get(personName);
        ArrayList<String> list = new ArrayList<String>();

        // A new number is appended to the name's list and an existing one leaves the list as it
        // is; both cases then save through saveUpdatedNumbers, and without a list nothing is
        // saved.
        if (numbersList != null) {
            for (int i = 0; i < numbersList.length; i++) {
                list.add(numbersList[i].trim());
            }
            if (!list.contains(number.trim())) {
                String[] newList = new String[numbersList.length + 1];
                System.arraycopy(numbersList, 0, newList, 0, numbersList.length);
                newList[numbersList.length] = number;
                offlineUsersAllNumbersList.put(personName, newList);
            } else {
                offlineUsersAllNumbersList.put(personName, numbersList);
            }

            saveUpdatedNumbers(p[0].getPerson(), offlineUsersAllNumbersList.get(personName));
        }

        if (!text.isDisposed())
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    text.dispose();
                }
            });
    }

    /**
     * Shows a warning that the maximum number of participants is exceeded.
     * 
     * @param totalInvitees
     *            All the Persons being invited.
     * @param mediaType
     *            the media type of the call
     */
    private void displayDialogLimitExceedNoCall(Person[] totalInvitees, String mediaType) {
        // The limit comes from the service provider for the preferred endpoint and the call's
        // community: the video provider for "video", the audio provider for any other type.
        int count = 0;

        String remoteCommunityId = getCommunityId();
        EndpointDescriptor ed = EndpointManager.getPreferredEndpoint();

        if ("video".equals(mediaType)) {
            String spId = ServiceProviderUtil.getVideoServiceProviderId(ed);
            count = ServiceProviderUtil.getServiceProvider(spId, remoteCommunityId).getMaximumVideoParticipants();
        } else {
            String spId = ServiceProviderUtil.getAudioServiceProviderId(ed);
            count = ServiceProviderUtil.getServiceProvider(spId, remoteCommunityId).getMaximumAudioParticipants();
        }

        // Open a Warning Dialog
        MessageDialog.openWarning(null, Messages.exceed_call_limit_title, NLS.bind(Messages.exceeded_num_participants, Integer.valueOf(count)));
    }

    /**
     * Get the community id from the call
     * 
     * @return the community id, or null if there is no call
     */
    private String getCommunityId() {
        // Only an existing call has a community; a new call gets null.
        if (callID != null) {
            CallInternal call = (CallInternal)CallHandler.getCall(callID);
            if (call != null) {
                return call.getCommunityId();
            }
        }
        return null;
    }

    private String[] getNumberTypes()
    {
        String[] types;
        // Office, mobile and home always come first, so select(0) picks office; SIP and H.323 are
        // appended when allowed.
        if (isSipUriAllowed() && isH323UriAllowed()) {
            types = new String[]{Messages.office, Messages.mobile, Messages.home, Messages.sip, Messages.h323};
        } else if (isSipUriAllowed()) {
            types = new String[]{Messages.office, Messages.mobile, Messages.home, Messages.sip};
        } else if (isH323UriAllowed()) {
            types = new String[]{Messages.office, Messages.mobile, Messages.home, Messages.h323};
        } else {
            types = new String[]{Messages.office, Messages.mobile, Messages.home};
        }
        return types;
    }

    private boolean isSipUriAllowed()
    {
        // SIP is allowed when either the core setting or the UI setting allows it.
        if (TelephonyCoreUtil.isSipUriAllowed()) return true;
        if (TelephonyUtil.isAllowSipUri()) return true;
        return false;
    }

    private boolean isH323UriAllowed()
    {
        // H.323 depends on the core setting alone.
        if (TelephonyCoreUtil.isH323UriAllowed()) return true;
        return false;
    }

    private List<UIPreferencePair> createWidgetPrefList() {
        List<UIPreferencePair> widgetPairList = new ArrayList<UIPreferencePair>();
        // Links the save checkbox to the "saveToPhoneBook" managed preference, so the store can
        // control whether it is editable.
        widgetPairList.add(new UIPreferencePair(_saveToAddressBook, "saveToPhoneBook"));
        return widgetPairList;
    }
}

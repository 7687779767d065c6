/*
 * Builds a modal dialog in which the user picks or creates a contact and transfers the current
 * call, identified by callID, to one of that contact's numbers. People enter the participants
 * table through the quick find field, through the new-contact fields, or through setPersons. An
 * extra phone-number column gets its text from getTelephone and getTelephoneNumber, which cache
 * the chosen number per person id in offlineUsersNumbers and every known number per display name
 * in offlineUsersAllNumbersList. Clicking that cell opens an editable combo, and losing focus or
 * scrolling the table records the choice. The Unannounced button transfers at once; the Announced
 * button starts a help call and keeps the number in _transferNumber for finishTransfer. OK runs
 * handleOkSelected, which can forward, add participants, transfer or start a new call.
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
import com.ibm.collaboration.realtime.telephony.TransferFpccCallListener;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CListener;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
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

public class TelephonySipTransferInviteDialog extends BasicInviteDialog
{
    /**
     * The two transfer modes startTransfer accepts: UNATTENDED hands the call straight to the
     * target, while ATTENDED puts the original call into transfer state, starts a help call and
     * waits for finishTransfer to complete it.
     */
    public enum TransferType
    {
    UNATTENDED,
    ATTENDED;
    }

    /**
     * One logger per package, so the level set for the package controls the FINE and INFO messages
     * written below.
     */
    private final static Logger   logger = Logger.getLogger( TelephonySipTransferInviteDialog.class.getPackage().getName() );

    /**
     * Registered on each person kept by setPersons and removed in removePropertyChangeListener; on
     * a property change it recomputes that person's numbers and refreshes the matching table row.
     */
    private PersonAdapter        personAdapter;
    /**
     * Created lazily by getTelephone the first time a person's data has to be loaded, so at most
     * one listener is registered; close removes it and clears the field.
     */
    private PersonListener        _personDataListener;
    /**
     * Callable people passed to setPersons, without the local person; createContents adds them to
     * the table and isTelephonyPossible uses them to choose the audio provider.
     */
    private Person[]              persons;
    /**
     * Read and written only through getTopic and setTopic; the constructor and createContents use
     * _topic for the header stripe instead.
     */
    private String                topic;
    private String                callID; // if callID != null then we are adding participants to an existing call
    /**
     * Bold version of the system font built in createContents; okPressed and cancelPressed dispose
     * it because SWT fonts hold native resources.
     */
    private Font                  font;
    /**
     * Holds "name;label;number" between setNewPerson and createIPerson, which parses it back; the
     * Add handler sets it to null again right after the person is created.
     */
    private String                newPerson;
    /**
     * Keyed by person id, the number text chosen for that person, either from createIPerson or
     * from the combo editor; getTelephoneToDisplay and getTelephoneNumber prefer it over any
     * looked-up number.
     */
    private Hashtable<String,String> offlineUsersNumbers;
    /**
     * Keyed by display name, every number string known for that person; getTelephone replaces the
     * entry with each list it computes, while createIPerson and doFocusLostProcessing append to it
     * and validatePhoneNumbers passes it to saveUpdatedNumbers.
     */
    private Hashtable<String, String[]> offlineUsersAllNumbersList;

    /**
     * Carries the phone-number column and its label provider and cell listener; addExtraColumn
     * fills it and attaches it to the participants table.
     */
    final DynamicTableExtension ext = new DynamicTableExtension();

    // additional new person SUT support
    private Text                  _newName;
    /**
     * Read-only list from getNumberTypes; its selected text decides whether the Add handler
     * prefixes the number with sip: or h323: and which validator runs.
     */
    private Combo                 _newPhoneLbl;
    private Text                  _newPhoneNumber;
    private Button                _saveToAddressBook;
    private InviteQuickFindWidget _quickFindText;
    private Button                _removeSelectedButton;
    /**
     * Chooses in handleOkSelected between transferring the existing call to one person and adding
     * people to it.
     */
    private boolean               _transferCall;

    /**
     * When true, handleOkSelected skips phone number validation and keeps only chattable people;
     * the constructor, setIsVideoCall and setPersons set it.
     */
    private boolean               _voiceChat       = false;
    /**
     * Cleared by stopCallInvite so the next handleOkSelected skips call handling; handleOkSelected
     * sets it back to true before returning.
     */
    private boolean               _continueInviteCall = true;
    /**
     * Only matters when _continueInviteCall is false: OK then removes the DND participants and
     * leaves the dialog open instead of closing it; reset after each OK.
     */
    private boolean               _keepInviteOpen  = false;
    /**
     * Newline-separated display names of participants found in DND status, rebuilt at the start of
     * every handleOkSelected.
     */
    private String                _listOfDNDUsers  = null;

    private boolean               _isOKClosed = false;

    /**
     * A video call makes isTelephonyPossible return false and switches the dialog to voice chat.
     */
    private boolean               _isVideo = false;

    /**
     * Built once and shared by every combo editor; it writes into _currentItem at _col, so it
     * follows whichever combo addListenerToScrollBar recorded last.
     */
    private ModifyListener        _comboModifyListener;

    /**
     * Text for a wrapped label at the top of the body; it has to be set before createContents runs
     * or it is not shown.
     */
    private String                _headerMsg;

    /**
     * People whose "addressUri" data validatePhoneNumbers set; clearDataAddressURIs resets that
     * data after OK or Cancel.
     */
    private List<PersonInternal> _updatedPeople = new ArrayList<PersonInternal>();
    private Text enterAddrfessText;
    /**
     * Written by getTelephone with the matching phone number read from the person's data map.
     */
    Object number;
    /**
     * Number of the selected row without the sip: prefix, stored by startTransfer so
     * finishTransfer can complete an announced transfer to the same target; it stays null until a
     * transfer has been started.
     */
    private String _transferNumber;


    /**
     * Makes only the next handleOkSelected skip call setup; combine with keepInviteOpen to prune
     * DND participants instead of closing.
     */
    public void stopCallInvite()
    {
        _continueInviteCall = false;
    }

    public void keepInviteOpen()
    {
        _keepInviteOpen = true;
    }

    /**
     * Null until OK has been pressed once, afterwards an empty string when no participant was in
     * DND status.
     */
    public String getListOfDNDCallers()
    {
        return _listOfDNDUsers;
    }

    public void setTransferCall( boolean transferCall )
    {
        this._transferCall = transferCall;
    }

    public void setVoiceChat( boolean voiceChat )
    {
        this._voiceChat = voiceChat;
    }

    /**
     * A video call implies voice chat; passing false clears the video flag but leaves _voiceChat
     * as it was.
     */
    public void setIsVideoCall( boolean isVideo )
    {
        this._isVideo = isVideo;
        if ( isVideo )
        {
            setVoiceChat( true );
        }
    }

    /**
     * Resolves the community id to a community object and limits the base dialog's checks to that
     * one community.
     */
    public void setCommunity( String community )
    {
        super.setCommunity( CommunityUtil.getCommunity( community ) );
        super.setCheckOneCommunityOnly( true );
    }

    /**
     * Instantiate an invitation to voice chat dialog.
     * @param parentShell The parent UI shell.
     * @param style The dialog style.
     */
    public TelephonySipTransferInviteDialog( Shell parentShell, int style, String callID )
    {
        // Uses the default invite-to-call text as the topic shown for an existing call.
        this( parentShell, style, callID, Messages.dialog_invite_to_call );
    }

    public TelephonySipTransferInviteDialog( Shell parentShell, int style, String callID, String topic )
    {
        // Starts in the default community; setCommunity can narrow it later.
        super( parentShell, CommunityUtil.getDefaultCommunity() );

        // With close-on-OK off, handleOkSelected decides when the dialog closes, which lets it
        // stay open after a validation error.
        super.setCloseOnOk( false );
        setAllowExternal( true );

        setImage( ImageUtils.getImage( "images/oneUI/ST9_window_title_sametime.png" ) );
        this.callID = callID;
        personAdapter = new PersonAdapter();

        // set the default invitation topic.
        if ( callID == null )
            setTopicInitialText( NLS.bind( Messages.please_join_me, CommunityUtil.getDefaultUsername() ) );
        else {
            this._topic = topic;
            super.EnableTopicTextArea( false );
        }
        setMode( 6 );
        setInviterName( CommunityUtil.getDefaultUsername() );
        setCheckForOffline( false ); // allow offline invites
        setAllowExternal( true ); // allow external invites
        setText( Messages.ibm_sametime );
        setOkButtonText(Messages.Send);
        // The two number caches start empty for each dialog instance, so numbers typed or created
        // here are not shared between dialogs.
        offlineUsersNumbers = new Hashtable<String,String>();
        offlineUsersAllNumbersList = new Hashtable<String, String[]>();


        FontColorUtils.populateFontCache();

        // An existing audio or video call that is not a telephone call switches the dialog to
        // voice chat; with no call the choice depends on isTelephonyPossible, which at this point
        // runs with persons still null, and setPersons repeats the check once people are known.
        Call call = CallHandler.getCall( callID );
        if ( call != null )
        {
            if ( call.isAudioCall() || call.isVideoCall() )
            {
                if ( !call.isTelephoneCall() )
                    setVoiceChat( true );
            }
        }
        else
        {
            setVoiceChat( !isTelephonyPossible() );
        }
    }

    public TelephonySipTransferInviteDialog( Shell parentShell, int style )
    {
        // Delegates with a null call id, so the dialog starts a new call rather than working on an
        // existing one.
        this( parentShell, style, null );
        FontColorUtils.populateFontCache();
    }

    protected InviteDialogQuickFindWidget createQuickFindWidget( Composite c )
    {
        // Returns the dialog's own quick find widget with the find-name hint; createContents casts
        // the result back to InviteQuickFindWidget, so an override must keep that type.
        final String type_name_number = Messages.type_name_number;
        final String type_to_find_name = Messages.type_to_find_name;
        return new InviteQuickFindWidget( c, SWT.BORDER, null, this,
                type_to_find_name );
    }

    public void selectNumberForPerson( Person person, String phoneNumber )
    {
        // Blank or null input leaves the table untouched.
        if ( person == null || phoneNumber == null || phoneNumber.trim().equals("") )
            return;

        // The given text is swapped for the last known entry that contains it, so for entries
        // "Office 5551234" and "Mobile 5559876" the input "555" becomes "Mobile 5559876" because
        // the last match wins; with no match the given text is used as it is.
        String[] numbersForPerson = getTelephone(person);
        for ( int i = 0; i < numbersForPerson.length; i++) {

            if ( numbersForPerson[i].contains(phoneNumber.trim()) ) {
                phoneNumber = numbersForPerson[i];
            }
        }
        if ( phoneNumber != null )
        {
            // Needs the table and remove button from createContents, so this only works after the
            // dialog has been opened.
            TablePerson[] persons = _participantsTable.getPersonSTable()
            .getPersons();
            // Selects the first row and locks the table so the preset number cannot be changed by
            // clicking.
            _participantsTable.getPersonSTable().getTableViewer().getTable().setSelection( 0 );
            _participantsTable.getPersonSTable().getTableViewer().getTable().setEnabled( false );
            _removeSelectedButton.setEnabled( true );
            for ( int i = 0; i < persons.length; i++ )
            {
                if ( person.equals( persons[i].getPerson() ) )
                {
                    // Marking the number valid makes getTelephoneNumber return true for this row
                    // without overwriting the preset number.
                    persons[i].addAttribute( "phonenumber", phoneNumber );
                    persons[i].addAttribute( "phonenumbervalid", "true" );
                    _participantsTable.getPersonSTable().getTableViewer().refresh( persons[i] );
                }
            }
        }
    }

    protected void doQuickFindSelection( Person person )
    {
        // The quick-find choice is added with true as the second flag and OK is enabled, so a
        // single match is enough to send.
        _participantsTable.addPerson( person, true );
        this.getButton( OK ).setEnabled( true );
    }

    /**
     * Set the person event listener.
     * @param personAdapter person event adapter
     */
    public void setPersonAdapter( PersonAdapter personAdapter )
    {
        // Replaces the adapter used for later setPersons calls; people already registered keep the
        // old one until removePropertyChangeListener runs.
        this.personAdapter = personAdapter;
    }

    /**
     * Configure the invitation shell once.
     * @param newShell The invitation shell.
     */
    @Override
    protected void configureShell( Shell newShell )
    {
        super.configureShell( newShell );
        // Applies the dialog icon to the shell after the base class configured it.
        SwtUtils.resizeAndSetImages( ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png"), newShell );
    }

    /**
     * Create the contents.
     * @param parent The parent.
     * @return the contents control.
     */
    protected Control createContents(Composite parent )
    {
        // Fills the font and color caches that ColorCache and FontColorUtils are read from while
        // the widgets below are built.
        FontColorUtils.populateAllCaches();

        // The bold font copies the first font data of the system font; it is kept in a field so OK
        // and Cancel can dispose it.
        FontData fontData = Display.getCurrent().getSystemFont().getFontData()[0];
        fontData.setStyle(SWT.BOLD);
        font = new Font(Display.getCurrent(), fontData);

        // If this is being called where there is a topic then we will create the top stripe as well
        if(_topic != null) {
            // The black top stripe with the fixed topic exists only for an existing call, since
            // only then is _topic set.
            TelephonyUtil.createTopBlackCompositeForPopUpDialogs( parent, _topic, 40 );
        }

        // Create a scrolled composite to ensure the contents are viewable on low resolution
        if ( SwtUtils.usingHighContrast() ) {
            parent.setBackground( Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND) );
        }
        else {
            // High contrast mode keeps the system widget background; otherwise a cached popup
            // color is used and every child below copies parent.getBackground() to match it.
            parent.setBackground( ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR") );
        }
        // The scrolled page keeps everything reachable on small screens; its body uses a
        // two-column grid without margins.
        ScrolledPage sp = new ScrolledPage( parent );
        sp.setBackground( parent.getBackground() );
        Composite spBody = sp.getBody();
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.numColumns = 2;
        spBody.setLayout( gl );
        sp.setLayoutData( new GridData( GridData.FILL_BOTH ) );

        // header
        if ( _headerMsg != null ) {

            Composite headerMessageComposite = new Composite( spBody, SWT.NONE );
            headerMessageComposite.setBackground( parent.getBackground() );
            GridData headerMessageCompositeGD = new GridData();
            // The header spans every column of the body; numColumns is 2 here, so the width hint
            // is 680 rather than 360.
            headerMessageCompositeGD.horizontalSpan = ((GridLayout)spBody.getLayout()).numColumns;
            // Want it to be tiny, an arbitrary 360 works
            if ( headerMessageCompositeGD.horizontalSpan < 2 ) {
                headerMessageCompositeGD.widthHint = 360;
            }
            else {
                headerMessageCompositeGD.widthHint = 680;
            }
            headerMessageComposite.setLayoutData( headerMessageCompositeGD );
            GridLayout headerMessageCompositeGL = new GridLayout( 1, false );
            headerMessageCompositeGL.marginTop = 10;
            headerMessageComposite.setLayout( headerMessageCompositeGL );

            Label headerMessageLabel = new Label( headerMessageComposite, SWT.WRAP );
            headerMessageLabel.setText( _headerMsg );
        }

        // composite to hold all the new apis
        Composite newImplComp = new Composite( spBody, SWT.NONE );
        newImplComp.setLayout( new GridLayout(1, false) );
        newImplComp.setLayoutData( new GridData( GridData.FILL_BOTH ) );
        newImplComp.setBackground( parent.getBackground() );

        // contacts to invite
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;

        Label newContacts = new Label(newImplComp, SWT.NONE);
        newContacts.setText(Messages.label_search_contacts);
        GridData gdcc = new GridData(GridData.FILL_HORIZONTAL);
        gdcc.widthHint = 300;
        newContacts.setLayoutData(gdcc);
        newContacts.setBackground(parent.getBackground());

        // The quick find widget is set to accept offline and external people, matching the
        // dialog's own settings in the constructor.
        _quickFindText = (InviteQuickFindWidget) createQuickFindWidget(newImplComp);
        _quickFindText.setBackground( newImplComp.getBackground() );
        _quickFindText.setToolTipText( Messages.label_type_find_person );
        _quickFindText.setCheckForOffline( false ); // allow offline invites
        _quickFindText.setAllowExternal( true ); // allow external invites
        GridData gdc1 = new GridData(GridData.FILL_HORIZONTAL);
        gdc1.widthHint = 300;
        _quickFindText.setLayoutData(gdc1);

        // creating the new person special composite
        Label newContact = new Label( newImplComp, SWT.WRAP );
        newContact.setText( Messages.label_create_new_contact );
        newContact.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        newContact.setBackground( newImplComp.getBackground() );

        // Two-column grid of label and field rows for name, phone type and number of a contact
        // that is not in the directory.
        Composite c1 = new Composite( newImplComp, SWT.NONE );
        c1.setLayout( new GridLayout( 2, false ) );
        // The same GridData object is given to all three fields, so the Thai width hint of 130
        // applies to each of them.
        GridData ngd = new GridData( GridData.FILL_HORIZONTAL );
        ngd.grabExcessHorizontalSpace = true;
        c1.setLayoutData( ngd );
        c1.setBackground( parent.getBackground() );

        Label newName = new Label( c1, SWT.NONE );
        newName.setText( Messages.name );
        newName.setBackground( newImplComp.getBackground() );
        _newName = new Text( c1, SWT.BORDER );
        if ( TelephonyUtil.isThai() ) {
            ngd.widthHint = 130;
        }
        _newName.setLayoutData( ngd );

        Label newPhoneLbl = new Label( c1, SWT.NONE );
        newPhoneLbl.setText( Messages.phone_type_w_hotkey );
        newPhoneLbl.setBackground( c1.getBackground() );
        _newPhoneLbl = new Combo( c1, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN );
        _newPhoneLbl.setItems( getNumberTypes() );
        // Index 0 is the first type from getNumberTypes, so the combo starts on the office type;
        // the Add handler resets it to the same index.
        _newPhoneLbl.select( 0 );

        _newPhoneLbl.setLayoutData( ngd );

        Label newPhone = new Label( c1, SWT.NONE );
        newPhone.setText( Messages.phone_number2 );
        newPhone.setBackground( c1.getBackground() );
        _newPhoneNumber = new Text( c1, SWT.BORDER );
        _newPhoneNumber.setLayoutData(ngd);

        _saveToAddressBook = new Button( newImplComp, SWT.CHECK );
        _saveToAddressBook.setText( Messages.save_new_contact_info );
        _saveToAddressBook.setBackground( newImplComp.getBackground() );
        // The checkbox starts from the plugin setting and is registered later through
        // createWidgetPrefList as the managed "saveToPhoneBook" preference.
        _saveToAddressBook.setSelection( TelephonyUIPlugin.isSaveToPhoneBook() );

        Composite comp = new Composite( newImplComp, SWT.NONE );
        comp.setLayout( new GridLayout( 1, false ) );
        GridData gd2 = new GridData();
        gd2.horizontalAlignment = GridData.END;

        comp.setLayoutData( gd2 );
        final Button addContact = new Button( comp, SWT.PUSH );
        addContact.setText(Messages.add);
        // The Add button stays disabled until refreshAddButton sees a valid number, plus a name
        // when the contact is to be saved.
        addContact.setEnabled( false );

        // Screen readers get a fuller name for the button than its short label.
        addContact.getAccessible().addAccessibleListener(new AccessibleAdapter() {
               public void getName(AccessibleEvent e) {
                 e.result = Messages.add_button_acc;
             }
        });

        comp.setBackground( newImplComp.getBackground() );

        addContact.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // A name is required only when the contact is saved to the address book; otherwise
                // the number alone is enough and setNewPerson uses it as the name.
                if ( _saveToAddressBook.getSelection() ) {
                    if ( _newName.getText().trim().equals( "" ) || _newPhoneNumber.getText().trim().equals( "" )) {
                        return;
                    }
                } else if ( _newPhoneNumber.getText().trim().equals( "" ) ) { // only validate first name if not saved to phone book
                    return;
                }

                boolean isValid;
                String phoneNumberText = _newPhoneNumber.getText().trim();
                // SIP and H.323 types get their scheme prefixed when missing before the URI check
                // runs, so choosing H.323 and typing "1234" validates "h323:1234"; any other type
                // is checked as a plain phone number.
                if ( Messages.sip.equals( _newPhoneLbl.getText().trim() ) ) {
                    // Numbers that already start with sip: or sips: are kept unchanged, so a
                    // secure SIP URI is not prefixed twice.
                    if ( phoneNumberText != null && !phoneNumberText.startsWith( "sip:" ) && !phoneNumberText.startsWith( "sips:" ) ) {
                        phoneNumberText = "sip:" + phoneNumberText;
                    }
                    // validate SIP URI
                    isValid = TelephonyCoreUtil.isSipUri( phoneNumberText );
                } else if ( Messages.h323.equals( _newPhoneLbl.getText().trim() ) ) {
                    if ( phoneNumberText != null && !phoneNumberText.startsWith( "h323:" ) ) {
                        phoneNumberText = "h323:" + phoneNumberText;
                    }
                    // validate H323 URI
                    isValid = TelephonyCoreUtil.isH323Uri( phoneNumberText );
                } else {
                    // validate Phone Number
                    isValid = TelephonyCoreUtil.isPhoneNumber( phoneNumberText );
                }
                if ( !isValid ) {
                    // Doubling each ampersand keeps it visible in the dialog text, since SWT
                    // otherwise treats a single ampersand as a mnemonic marker.
                    String escapedNumber = _newPhoneNumber.getText().trim().replaceAll( "&", "&&" );
                    MessageDialog
                    .openWarning(null, Messages.invalid_number,
                            NLS.bind(Messages.invalid_number_msg, escapedNumber));
                    return;
                }

                // The name is passed untrimmed while the number is the prefixed form, so the
                // stored person carries for instance "sip:" plus the typed text.
                setNewPerson(_newName.getText(), _newPhoneLbl.getText(), phoneNumberText);

                // createIPerson parses newPerson, so setNewPerson has to run first; afterwards the
                // fields reset for the next entry and Add is disabled again.
                _participantsTable.addPerson(createIPerson(newPerson), false);
                newPerson = null;
                _newName.setText( "" );
                _newPhoneLbl.select( 0 );
                _newPhoneNumber.setText( "" );
                addContact.setEnabled( false );
                // refresh the participants table
                _participantsTable.getPersonSTable().getTableViewer().refresh();
            }
        });
        // Toggling the save option changes whether a name is required, so the Add button state is
        // recomputed.
        _saveToAddressBook.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e ) {
                refreshAddButton( addContact );
            }
        });
        // Key release rather than key press is used so the field text already includes the typed
        // character when the button is refreshed.
        _newName.addKeyListener( new KeyListener() {
            public void keyPressed( KeyEvent e ) {
                //  Do Nothing
            }

            public void keyReleased( KeyEvent e ) {
                refreshAddButton( addContact );
            }
        });
        _newPhoneNumber.addKeyListener( new KeyListener() {
            public void keyPressed(KeyEvent e) {
                //  Do Nothing
            }

            public void keyReleased(KeyEvent e) {
                refreshAddButton(addContact);
            }
        });

        // new people
        Label newPeopleToInvite = new Label(newImplComp, SWT.NONE);
        // Label above the table that holds the transfer target.
        newPeopleToInvite.setText(Messages.transfer_call_to);
        newPeopleToInvite.setBackground(parent.getBackground());
        GridData newPeopleToInviteGd = new GridData(GridData.FILL_HORIZONTAL);
        newPeopleToInviteGd.widthHint = 300;
        newPeopleToInvite.setLayoutData(newPeopleToInviteGd);

        _participantsTable = new ParticipantsTable( newImplComp,
                                                    SWT.NULL );
        GridData gdParticipantsTable = new GridData(GridData.FILL_HORIZONTAL);
        if(!SwtUtils.usingHighContrast()) {
            // High contrast mode gets a taller table, 80 instead of 50 pixels.
            gdParticipantsTable.heightHint = 50;
        } else {
            gdParticipantsTable.heightHint = 80;
        }

        if ( _voiceChat ) {
            gdParticipantsTable.widthHint = 300;
        } else {
            gdParticipantsTable.widthHint = 300;
        }
        _participantsTable.setLayoutData(gdParticipantsTable);

        // The phone-number column has to be attached after the table exists and before people are
        // added to it.
        addExtraColumn();

        // remove selected
        createRemoveButton(newImplComp);

        // composite holding the transfer buttons
        Composite newCompForExistingWidgets = new Composite( newImplComp, SWT.NONE );
        newCompForExistingWidgets.setLayout( new GridLayout( 2, false ) );
        GridData gd4 = new GridData( GridData.FILL_HORIZONTAL );
        gd4.grabExcessHorizontalSpace = true;
        newCompForExistingWidgets.setLayoutData( gd4 );
        newCompForExistingWidgets.setBackground( parent.getBackground() );

        // add control buttons for attended or unattended transfer
        final Button _unanounouncedTransfer = new Button( newCompForExistingWidgets, SWT.NONE);
        // Unannounced and Announced are both enabled from the start; the Complete button is hidden
        // until an announced transfer begins.
        _unanounouncedTransfer.setText(Messages.unannounced);
        _unanounouncedTransfer.setEnabled(true);

        // creating the button for 'Announced'
        final Button _announcedTransfer = new Button( newCompForExistingWidgets, SWT.NONE);
        _announcedTransfer.setText(Messages.announced);
        _announcedTransfer.setEnabled(true);

        // creating the button for 'Complete Announced'
        final Button finishAnnTransfer = new Button( newCompForExistingWidgets, SWT.NONE);
        // Completes an announced transfer through finishTransfer; a service error from it is only
        // printed to the error stream.
        finishAnnTransfer.setText(Messages.complete_transfer);
        finishAnnTransfer.setVisible(false);
        finishAnnTransfer.setEnabled(false);
        finishAnnTransfer.addSelectionListener(new SelectionListener() {
            public void widgetSelected( SelectionEvent arg0 ) {
                try {
                    finishTransfer();
                } catch ( TelephonyServiceException e ) {
                    e.printStackTrace();
                }
            }

            public void widgetDefaultSelected( SelectionEvent arg0 ) {
            }
        });

        _unanounouncedTransfer.addSelectionListener(new SelectionListener() {
            public void widgetSelected( SelectionEvent arg0 ) {
                // Hides Announced so the two modes cannot be mixed once an unannounced transfer
                // has been sent.
                _announcedTransfer.setVisible( false );
                startTransfer( TransferType.UNATTENDED );
            }

            public void widgetDefaultSelected( SelectionEvent arg0 ) {
            }
        });
        _announcedTransfer.addSelectionListener( new SelectionListener() {
            public void widgetSelected( SelectionEvent arg0 ) {
                // Shows Complete and hides Unannounced, so the user can finish the announced
                // transfer only after the help call has been started.
                finishAnnTransfer.setEnabled( true );
                finishAnnTransfer.setVisible( true );
                _unanounouncedTransfer.setVisible( false );
                _announcedTransfer.setEnabled( false );
                startTransfer( TransferType.ATTENDED );
            }

            public void widgetDefaultSelected( SelectionEvent arg0 ) {
            }
        });

        // Escape closes the shell directly; setting detail to TRAVERSE_NONE and doit to false
        // stops SWT from running its own escape handling as well.
        Listener closeListener = new org.eclipse.swt.widgets.Listener() {
            public void handleEvent( Event event ) {
                switch( event.detail ) {
                    case SWT.TRAVERSE_ESCAPE:
                        getShell().close();
                        event.detail = SWT.TRAVERSE_NONE;
                        event.doit = false;
                        break;
                }
            }
        };
        getShell().addListener( SWT.Traverse, closeListener );


        Composite buttonComp = new Composite( newImplComp, SWT.NONE );
        // Zero columns to start with: JFace createButton adds one grid column for each button it
        // creates, so the layout grows with the buttons.
        buttonComp.setLayout(new GridLayout(0, true));
        gd2 = new GridData();
        gd2.horizontalAlignment = GridData.END;
        buttonComp.setLayoutData(gd2);
        buttonComp.setBackground(parent.getBackground());

        // widen the buttons in the button composite
        Control[] children = buttonComp.getChildren();
        // Adds 30 pixels to the width hint of each child present at this point.
        for ( int i = 0; i < children.length; i++ ) {
            boolean isButton = children[i].getLayoutData() instanceof GridData;
            ((GridData)children[i].getLayoutData()).widthHint += 30;
        }

        // Column 0 holds the presence identity and is shrunk to 10 pixels; in voice chat column 1
        // is relabelled as the contact column and left aligned.
        _participantsTable.getPersonSTable().getTableViewer().getTable().getColumn(0).setWidth(10); // make the identity column smaller
        if ( _voiceChat ) {
            _participantsTable.getPersonSTable().getTableViewer().getTable().getColumn(1).setWidth(70);
            _participantsTable.getPersonSTable().getTableViewer().getTable().getColumn(1).setText( Messages.contact );
            _participantsTable.getPersonSTable().getTableViewer().getTable().getColumn(1).setAlignment( SWT.LEFT );
        }

        // add the passed-in persons if any.
        if ( persons != null ) {
            // People set before the widgets existed are added here; setPersons adds them directly
            // once the table exists.
            _participantsTable.addPersons(persons);
        }

        // pack the participants table on Mac Yosemite
        if ( OSUtils.isMacYosemite() ) {
            // On Mac Yosemite the table is packed so it is laid out at its preferred size.
            _participantsTable.pack();
        }

        // Lets the managed preference store lock or unlock the save checkbox according to policy.
        TelephonyUIPlugin.getDefault().getManagedPreferenceStore().setEditable(createWidgetPrefList());

        // The button bar is built inside the scrolled body instead of the standard area, so its
        // buttons scroll with the content.
        createButtonsForButtonBar( buttonComp );

        return sp;
    }

    // Add a CANCEL button
    @Override
    protected void createButtonsForButtonBar( Composite parent )
    {
        // Only Cancel is created here, as the default button.
        createButton( parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, true );
    }

    protected void startTransfer(TransferType transferType)
    {
        // The target address is built from the first participant while the number comes from the
        // first selected row, so both refer to the same person when the table holds one entry.
        Person[] participants = _participantsTable.getParticipants();

        // Only the first selected table row is read, so a transfer starts only when a row is
        // selected.
        TableItem[] selection = _participantsTable.getPersonSTable().getTableViewer().getTable().getSelection();
        if ( selection.length == 0 ) {
            return;
        }
        // The row's "phonenumber" attribute holds the display text set by getTelephoneNumber or
        // selectNumberForPerson.
        String attribute = ((TablePerson)selection[0].getData()).getAttribute("phonenumber");
        // These prefixes are matched literally and in English; a number shown with any other label
        // has its number extracted before "sip:" is prepended.
        String[] prependLables = new String[] {"Office: ", "Mobile: ", "Home: "};
        String selectedNumber = null;
        // The loop stops at the first prefix found; when no prefix matches, selectedNumber ends as
        // the number extracted from the attribute. For example, "Mobile: 5551234" becomes
        // "5551234" and the address becomes "sip:5551234".
        for( String prepend : prependLables ) {
            if(attribute.contains(prepend)) {
                selectedNumber = attribute.replace(prepend, "");
                break;
            } else {
                selectedNumber = TelephonyCoreUtil.removePrefixOfTelephony(TelephonyUtil.extractPhoneNumber(attribute));
            }
        }
        // Saved so finishTransfer uses the same number even if the table changes during the help
        // call.
        _transferNumber = selectedNumber;

        // Every transfer target is addressed as a SIP URI built from the selected number.
        Address peopleToInviteAddress = TelephonyCoreUtil.createAddress(participants[0],"sip:" + selectedNumber);

        try {
            if(transferType == TransferType.UNATTENDED) {
                // An unattended transfer goes straight to the target and needs no further step
                // from this dialog.
                TelephonyCallHandler.transferCall(callID, peopleToInviteAddress);
            } else {
                // For an attended transfer the original call is first put into transfer state,
                // then a help call to the participants starts so the target can be spoken to
                // before completing.
                TelephonyCallHandler.beginTransfer(true, callID);
                java.lang.String helpCallId = TelephonyUtil.startFPCCAudioCall(participants);
                // resume the original call when the help call ends
                CallHandler.getCall(helpCallId).addListener(new TransferFpccCallListener() {
                    // Either a disconnected participant or the end of the help call resumes the
                    // original call, so both events in one help call lead to two resume calls.
                    public void processCallEvent(CallEvent event) throws TelephonyServiceException {
                        if(event.getEventType().equals("participantDisconnected")
                           || event.getEventType().equals("callTerminated")) {
                            TelephonyCallHandler.resumeCall(callID);
                        }
                    }
                });
            }
        } catch ( TelephonyServiceException e ) {
            // Failures are logged with their stack trace and also shown to the user with the
            // localized message.
            logger.log( Level.SEVERE, e.getMessage(), e );
            MessageDialog.openError( null, Messages.service_error, e
                    .getLocalizedMessage() );
        }

    };

    static CListener createCallListener( String callId ) {
        // Builds a listener for the given call id; nothing in this class calls it.
        return new CListener(callId);
    }

    private void finishTransfer() throws TelephonyServiceException
    {
        // Uses the first participant and the number chosen when the announced transfer started, so
        // startTransfer must have run first.
        Person[] participants = _participantsTable.getParticipants();
        // The number chosen when the announced transfer was started is used to complete it.
        Address peopleToInviteAddress = TelephonyCoreUtil.createAddress(participants[0],"sip:" + _transferNumber);
        TelephonyCallHandler.finishTransfer(callID, peopleToInviteAddress);
    }

    public void setNewPerson( String name, String phoneLbl, String phoneNum ) {
        // When the contact is not saved and no name was typed, the number doubles as the name:
        // ("", "Mobile", "5551234") gives "5551234;Mobile;5551234".
        if ( _saveToAddressBook.getSelection() == false && name.length() == 0 )
        {
            name = phoneNum;
        }
        newPerson = name + ";" + phoneLbl + ";" + phoneNum;
    }

    /**
     * Create the remove selected button.
     * @param superComp The composite to contain the button.
     */
    private void createRemoveButton( Composite superComp )
    {
        // Starts disabled; it becomes enabled through the selection listener below or through
        // selectNumberForPerson.
        _removeSelectedButton = new Button( superComp, SWT.NONE);
        _removeSelectedButton.setEnabled( false );
        _removeSelectedButton.setText( Messages.remove_selected );
        _removeSelectedButton
        .addSelectionListener(new SelectionAdapter() {

            public void widgetSelected( SelectionEvent event )
            {
                // Each selected row's TablePerson is collected so several rows can be removed at
                // once.
                Table table = _participantsTable.getPersonSTable().getTableViewer().getTable();
                TableItem[] selectedItems = table.getSelection();
                List<TablePerson> selectedPersons = new ArrayList<TablePerson>(
                        selectedItems.length );
                for ( int i = 0; i < selectedItems.length; i++ )
                {
                    selectedPersons.add( (TablePerson) selectedItems[i].getData() );
                }
                // Button states change only when the removal returns SWT.OK; Remove stays usable
                // while participants remain and OK is disabled once the table is empty.
                if ( _participantsTable.removeParticipants( selectedPersons, true ) == SWT.OK ) {
                    if ( _participantsTable.getParticipants().length == 0 ) {
                        _removeSelectedButton.setEnabled( false );
                    } else {
                        _removeSelectedButton.setEnabled( true );
                    }
                    if ( _participantsTable.isEmpty() ) {
                        getButton( OK ).setEnabled( false );
                    } else {
                        getButton( OK ).setEnabled( true );
                    }
                }
            }
        });
        // Keeps Remove enabled only while at least one row is selected.
        _participantsTable.getPersonSTable().getTableViewer().addSelectionChangedListener( new ISelectionChangedListener() {
            public void selectionChanged( SelectionChangedEvent evt ) {
                IStructuredSelection sel = (IStructuredSelection)evt.getSelection();
                _removeSelectedButton.setEnabled( sel.size() > 0 );
            }
        });
        // Registers the dialog with the table so the table's events reach it.
        _participantsTable.addListener( this );
    }

    private void refreshAddButton( Button addContact ) {

        // A null button is ignored.
        if ( addContact == null ) {
            return;
        }

        if ( _saveToAddressBook.getSelection() ) {
            // Both branches check the number with TelephonyUtil.isPhoneNumber, whatever type the
            // combo shows; only the save option adds the name requirement.
            if ( _newName.getText().trim().length() > 0 && isValidPhoneNumber() ) {
                addContact.setEnabled( true );
            } else {
                addContact.setEnabled( false );
            }
        } else {
            if ( isValidPhoneNumber() ) {
                addContact.setEnabled( true );
            } else {
                addContact.setEnabled( false );
            }
        }
    }

    private boolean isValidPhoneNumber() {
        return TelephonyUtil.isPhoneNumber( _newPhoneNumber.getText().trim() );
    }

    private void addExtraColumn()
    {
        // A 150 pixel wide column that the rest of the class reads back as item text index 2.
        int width = 150;
        DynamicTableColumn col = new DynamicTableColumn(
                "phonenumber", Messages.phone_number, 2, 0, width);
        ext.addColumn(col);

        ext.setLabelProvider( new TableLabelProvider() {
            public String getColumnText(Object element, int columnIndex) {
                // Text for a row: until the row has a number attribute, getTelephoneNumber either
                // fills it or sets a retrieving placeholder, and the placeholder is shown while a
                // background job retries.
                if (element instanceof TablePerson) {

                    final TablePerson tp = (TablePerson) element;
                    Person person = tp.getPerson();
                    if(!getTelephoneNumber(tp)) {
                        // Runs off the UI thread; the retry call finds the placeholder attribute
                        // set by the first call and returns true, so the UI job updates the table
                        // at once, while a false result would delay the update by 2000 ms.
                        Job job = new Job("getphone") {
                            @Override
                            protected IStatus run(IProgressMonitor monitor) {
                                boolean loadPersonData = getTelephoneNumber(tp);
                                UIJob uiJob = new UIJob("updateTable") {
                                    // Table updates have to run on the UI thread, so the refresh
                                    // is wrapped in a UIJob.
                                    @Override
                                    public IStatus runInUIThread(IProgressMonitor monitor) {
                                        _participantsTable.update();
                                        return Status.OK_STATUS;
                                    }
                                };
                                if(loadPersonData) {
                                    // update asap if number available
                                    uiJob.schedule();
                                } else {
                                    // update later
                                    uiJob.schedule(2000);
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        job.schedule();
                        return tp.getAttribute("phonenumber");
                    }
                    // Once a row has its attribute, the text shown comes from
                    // getTelephoneToDisplay rather than from the attribute itself.
                    String num = getTelephoneToDisplay(person);
                    // Blank text and the literal "null null" fall through to the click-to-enter
                    // hint below.
                    if (num != null && !num.equalsIgnoreCase("null null") && !num.trim().equals("")) {
                        return num;
                    }
                }
                if ( logger.isLoggable(Level.FINE) ) {
                    logger.log(Level.FINE, LogMessages.TelephonyInviteDialog_3);
                }

                return Messages.click_enter_num;
            }

            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }

            public void dispose() {
            }

        });

        // Clicking a number cell opens an editable combo on column 2 when the cell still shows the
        // click-to-enter hint, or when the person uses a phone number and is not a SUT user; the
        // combo offers every number from getTelephone.
        ext.addTableCellListener( new TableCellSelectionListener() {
            @Override
            public void handleEvent( Event e )
            {
                Table table =_participantsTable.getPersonSTable().getTable();
                TableEditor  editor = new TableEditor(table);

                final TablePerson[] p =_participantsTable.getPersonSTable().getSelectedPersons();

                if ( p != null && p.length > 0 ) {
                    String[] phoneNumberList = getTelephone(p[0].getPerson());

                    // The item is taken from the table's selection index, so a row must be
                    // selected when the cell is clicked.
                    final TableItem item = table.getItem( table.getSelectionIndex() );
                    if ( item.getText( 2 ).equalsIgnoreCase(Messages.click_enter_num) ||
                            ( TelephonyUtil.isPhoneNumberUsed( p[0].getPerson() ) && ! TelephonyCoreUtil.isSutUser( p[0].getPerson() ))
                    )
                    {
                        editor.horizontalAlignment = SWT.LEFT;
                        editor.grabHorizontal = true;

                        // GUI Object that allows the user to enter in info
                        if ( _participantsTable.getPersonSTable().getTableCursor().isVisible() ) {
                            // Hides the table cursor so it does not draw over the combo.
                            _participantsTable.getPersonSTable().getTableCursor().setVisible( false );
                        }
                        final CCombo text = new CCombo(table, SWT.BORDER);


                        // add a scroll bar listener
                        addListenerToScrollBar(text, item, 2, p);

                        if(phoneNumberList != null && phoneNumberList.length > 0){
                            for(int i =0; i< phoneNumberList.length; i++){

                                text.add(phoneNumberList[i]);
                            }
                        }
                        text.setForeground(item.getForeground());
                        // The combo starts with the cell's current text, which may be the hint or
                        // a chosen number.
                        text.setText(item.getText(2));
                        text.setForeground(item.getForeground());
                        editor.setEditor(text, item, 2);
                        text.setFocus();
                        // Typing writes straight into the cell, so the table keeps the latest text
                        // even before the combo loses focus.
                        text.addModifyListener(new ModifyListener() {

                            public void modifyText( ModifyEvent e )
                            {
                                String textString = text.getText();
                                item.setText(2, textString);
                            }
                        });
                        // listener for text focus lost / button click
                        text.addFocusListener(new FocusListener() {
                            public void focusGained(FocusEvent e) {
                            }
                            public void focusLost(FocusEvent e) {
                                // Losing focus validates and records the number, then disposes the
                                // combo.
                                doFocusLostProcessing(text, item, 2, p );
                            }
                        });
                    }
                }
                if (editor != null) {
                    // Disposing the editor only removes its tie to the table; the combo stays
                    // where it was placed until doFocusLostProcessing disposes it.
                    editor.dispose();
                }
            }
        });

        _participantsTable.getPersonSTable().addExtension(ext);
    }

    private void saveUpdatedNumbers(Person person, String[] phoneNumbers) {
        // Turns display strings back into label and number pairs and stores them for the person.
        ContactStorage cs = new ContactStorage();
        List<PhoneNumber> phoneNumbersList = new ArrayList<PhoneNumber>();
        if (phoneNumbers == null || phoneNumbers.length == 0 ) {
            return;
        }
        for(int i =0; i<phoneNumbers.length; i++){
            // Processing ends at the first hint or empty entry; entries after it are not stored.
            if(phoneNumbers[i].equals(Messages.click_enter_num) || phoneNumbers[i].trim().length() == 0) // stop at the first placeholder or empty entry
                break;
            // An entry made of a label, the colon text and a number is split at the first colon
            // text: the part before it becomes the label and the trimmed rest the number; an entry
            // with no colon text, or with it at index 0, keeps an empty label and uses the whole
            // entry as the number.
            int index = phoneNumbers[i].indexOf(Messages.colon);
            String number = "";
            String label = "";
            if(index > 0) {
                label = phoneNumbers[i].substring(0, index);
                number = phoneNumbers[i].substring(index + 1).trim();
            }
            else {
                number = phoneNumbers[i];
            }

            PhoneNumber[] phoneNumbersObj = cs.getPhoneNumbers(person);
            // When the person has exactly one stored number, only one entry is given and its
            // number equals the stored value, nothing is written.
            if ( i == 0 && phoneNumbersObj != null && phoneNumbersObj.length == 1 && phoneNumbers.length == 1 && phoneNumbersObj[0].getValue().equals(number) ) { // nothing to do, the only phone number is default and not changed
                return;
            }

            PhoneNumber finalNumber = new PhoneNumber();
            finalNumber.setValue(number.toString());
            finalNumber.setLabel(label.toString());
            // Duplicates are skipped through the list's contains check.
            if(!phoneNumbersList.contains(finalNumber))
                phoneNumbersList.add(finalNumber);
        }

        PhoneNumber[] phoneNumbersObj = cs.getPhoneNumbers(person);
        // Only people who already have stored numbers are updated; people without any get nothing
        // written here.
        if(phoneNumbersObj!= null && phoneNumbersObj.length > 0) {
            // update the phone nums if there is a phone number which means its a person from the phone number.
            cs.storeUpdatedPhoneNumbers(person, phoneNumbersList.toArray(new PhoneNumber[phoneNumbersList.size()]));
        }
    }

    public void setPersons(Person[] persons)
    {
        // With no people only the voice chat choice is recomputed, and only for a new call.
        if ( persons == null || persons.length == 0 ) {
            if(callID== null) {
                setVoiceChat( !isTelephonyPossible() );
            }
            return;
        }

        List<Person> selectedPesons = new ArrayList<Person>(persons.length);
        for ( int i = 0; i < persons.length; i++ ) {
            Person person = persons[i];

            // The local person is skipped by identity, comparing with the local person of the
            // first entry's community.
            if ( person == PeopleUtil.getLocalPerson(persons[0].getCommunityId()))
                continue;

            // Only people callable for the "c2c" service are kept.
            if ( TelephonyUtil.isCallable( person.getStatus(), "c2c") ) {
                selectedPesons.add( person );
            }
        }

        this.persons = selectedPesons.toArray( new Person[selectedPesons.size()] );
        for ( int i = 0; i < this.persons.length; i++ ) {
            // Each kept person gets the adapter so later property changes refresh that person's
            // row.
            this.persons[i].addPropertyChangeListener(personAdapter);
        }
        if ( _participantsTable != null ) {
            _participantsTable.addPersons( this.persons );
        }

        // For a new call the voice chat choice is rechecked now that the people are known.
        if(callID== null) {
            setVoiceChat( !isTelephonyPossible() );
        }
    }

    private boolean isTelephonyPossible() {
        // Video always goes through voice chat, never telephony.
        if ( _isVideo ) {
            return false;
        }
        // The preferred endpoint and the people decide the audio provider and its community, and
        // those decide whether a telephone call is possible.
        EndpointDescriptor epDescriptor = EndpointManager.getPreferredEndpoint();
        String audioSPId = ServiceProviderUtil.getAudioServiceProviderId( epDescriptor, persons );
        String communityId = TelephonyUtil.getAudioProviderCommunityId( audioSPId, persons );
        boolean isTelephonyPossible = ServiceProviderUtil.isTelephoneCall( audioSPId, communityId, persons, epDescriptor );
        if ( isTelephonyPossible ) {
            return true;
        }
        return false;
    }

    public void setHeaderMessage( String headerMessage )
    {
        // Has to be called before the dialog opens, since createContents reads it once.
        this._headerMsg = headerMessage;
    }

    /**
     * Record whether the dialog was closed with OK.
     */
    public void setIsOKClosed( boolean isOKClosed )
    {
        this._isOKClosed = isOKClosed;
    }

    public boolean getIsOKClosed()
    {
        return _isOKClosed;
    }

    protected void okPressed()
    {
        // handleOkSelected may close the dialog itself; the "addressUri" data it set through
        // validatePhoneNumbers is cleared afterwards and the font is disposed.
        setIsOKClosed(true);
        handleOkSelected();
        clearDataAddressURIs();
        if ( font != null && !font.isDisposed() ) {
            font.dispose();
        }
    }

    public boolean handleOkSelected() {
        // Works on the people in the participants table and returns true on every path; the return
        // value tells nothing about whether a call started.
        Person[] contacts = _participantsTable.getParticipants();

        List<TablePerson> dndParticipants = new ArrayList<TablePerson>();
        TablePerson[] personList = _participantsTable.getTablePersons();
        StringBuffer dndNames = new StringBuffer();
        for ( int i = 0; i < personList.length; i++ ) {

            Person contact = personList[i].getPerson();
            // DND people who are not SUT users are collected both for the name list and for
            // removal when the dialog stays open.
            if ( contact.getStatus() == PeopleUtil.STATUS_DND && !TelephonyCoreUtil.isSutUser( contact ) ) {
                dndParticipants.add( personList[i] );
                if ( dndNames.length() == 0 ) {
                    dndNames.append( contact.getDisplayName() );
                } else {
                    dndNames.append( "\n" );
                    dndNames.append( contact.getDisplayName() );
                }
            }
        }
        this._listOfDNDUsers = dndNames.toString();

        // An existing audio call uses "voice" and a video call "video"; "c2c" stays only when the
        // call id does not resolve to an audio or video call, and a new call uses "voice".
        String serviceType = "c2c";
        Call call = null;
        if( callID != null )
        {
            call = CallHandler.getCall( callID );
            if ( call != null )
            {
                // A locked call cannot be changed, so the user is told and the dialog stays open.
                if ( call.isLocked() ) {
                    MessageDialog.openError( null, Messages.avshelf_call_locked, Messages.avshelf_call_locked );
                    return true;
                }
                if ( call.isVideoCall() ) {
                    serviceType = "video";
                } else {
                    if ( call.isAudioCall() ) {
                        serviceType = "voice";
                    }
                }
            }
        }
        else
        {
            serviceType = "voice";
        }


        String callCommunityId = null;
        if ( call != null )
        {
            try
            {
                // get the Participants list
                List callParticipants = call.getParticipants();
                // The community is taken from the first call participant's person; with no
                // participants or a service error it stays null.
                if ( callParticipants == null || callParticipants.size() <= 0 ) {
                    // no participants to take the community from
                } else {
                    Person caller = ((ParticipantInternal)callParticipants.get( 0 )).getPerson();
                    if ( caller != null ) {
                        callCommunityId = caller.getCommunityId();
                    }
                }
            }
            catch ( TelephonyServiceException e )
            {
                if ( logger.isLoggable(Level.INFO) ) {
                    logger.log(Level.INFO, "TelephonyInviteDialog service exception.  Using null community", e);
                }
            }
        }

        // When checkMobileUserInCall returns true, OK stops here and the dialog stays open.
        if ( TelephonyUtil.checkMobileUserInCall( callID ) == true ) {
            return true;
        }
        // apply any filtering that may exist
        Person[] tempList = contacts;
        // The filter drops people who cannot take part in this service type; a null result means
        // none are callable or the check failed, and the dialog stays open.
        tempList = TelephonyUtil.filterCallList(tempList, serviceType, false, callCommunityId);
        if (tempList == null) {
            return true; // error or none callable persons
        }
        contacts = tempList;
        if ( _voiceChat || !CommunityAdapter.isSUTEnabled() ) {
            dndParticipants.size();
        }

        if ( _continueInviteCall ) {
            // verify we do not exceed max participants
            if( TelephonyUtil.exceedsMaxParticipants( callID, contacts.length) )
            {
                // The limit check here counts only the chosen people; the new-call branch below
                // adds one for the local user.
                displayDialogLimitExceedNoCall(contacts, serviceType);
                return true;
            }

            // validate the phone numbers unless this is a voice chat
            if ( !_voiceChat ) {
                // Besides checking, validatePhoneNumbers stores each row's number as "addressUri"
                // data and saves edited numbers, so it has to run before any call is placed.
                boolean isValid = validatePhoneNumbers( contacts );
                if ( !isValid ) {
                    return true;
                }
            }

            Object o = null;
            if ( callID != null && CallWindowHandler.getCallWindow( callID ) != null &&
                    CallWindowHandler.getCallWindow( callID ).isIncomingCall() ) {

                // check if more than one participants will be added and display warning msg
                if ( contacts.length > 1) {
                    // An incoming call can be forwarded to one person only.
                    MessageDialog.openWarning(
                            Display.getCurrent().getActiveShell(),
                            Messages.exceed_call_limit_title,
                            NLS.bind(Messages.exceeded_num_participants, "1") );
                    return true;
                }

                // forward the incoming call
                Call _call = CallHandler.getCall( callID );
                // If building the address fails, the warning is logged and the forward goes ahead
                // with a null destination.
                Address destination = null;

                try {
                    destination = TelephonyCoreUtil.createAddress( contacts[0], false );
                } catch ( Exception e ) {
                    logger.log( Level.WARNING, e.getMessage(), e );
                }

                try {
                    TelephonyCallHandler.forwardIncomingCall(callID, destination);
                } catch ( TelephonyServiceException e ) {
                    logger.log( Level.SEVERE, e.getMessage(), e );
                    MessageDialog.openError( null, Messages.service_error, e
                            .getLocalizedMessage() );
                }
            } else if ( callID != null && CallHandler.isCall( callID ) ) {

                if ( !_transferCall ) {
                    // adding participants is not supported by every call while it is on hold
                    if ( !call.isCapabilitySupported( "inviteOthersInPausedCall" ) && CallWindowHandler.getCallWindow( callID ).isCallPaused() ) {
                        // Adding people to a held call is refused unless the call supports
                        // inviting others while paused.
                        String msg = Messages.unsupported_on_hold_message;
                        MessageDialog.openWarning( Display.getCurrent().getActiveShell(), Messages.unsupported_on_hold_title, msg );
                        return true;
                    }

                    // validate that we have the phone number
                    if ( !_voiceChat && TelephonyUtil.isPhoneNumberRequired( contacts ) ) {
                        // A call that needs phone numbers is refused when any chosen person lacks
                        // one.
                        MessageDialog.openError( null, Messages.missing_phone_num_title, Messages.missing_phone_num );
                        return true;
                    }
                    if ( _voiceChat ) {
                        // only pick up the Chattable persons
                        contacts = PeopleUtil.getChattablePersons( contacts );
                    }
                    // One address per person; a person whose address cannot be built is logged and
                    // left out, and an empty string is passed as the invitation text.
                    List<Address> participants = new ArrayList<Address>( contacts.length );
                    Call activeCall = CallHandler.getCall( callID );
                    // Addresses are built as audio when the call uses the conference service or is
                    // not a telephone call, so a voice chat adds people by their audio address
                    // rather than a phone number.
                    boolean asAudio = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals( activeCall.getCallOptions().getProperties().getProperty( "ServiceProviderId" )) || !activeCall.isTelephoneCall();

                    for ( int i = 0; i < contacts.length; i++  ) {
                        try {
                            participants.add( TelephonyCoreUtil.createAddress( contacts[i], asAudio ) );
                        } catch ( Exception e ) {
                            logger.log( Level.WARNING, e.getMessage(), e );
                        }
                    }
                    CallHandler.addParticipants( callID, participants, "" );
                } else {
                    if ( contacts.length > 1 )
                    {
                        // A call can be transferred to one person only, and never to the local
                        // user.
                        MessageDialog.openWarning(
                                Display.getCurrent().getActiveShell(),
                                Messages.exceed_call_limit_title,
                                NLS.bind(Messages.exceeded_num_participants, "1" ));
                        return true;
                    }
                    if ( contacts[0].equals( PeopleUtil.getLocalPerson(contacts[0].getCommunityId()) ) )
                    {
                        MessageDialog.openWarning(
                                Display.getCurrent().getActiveShell(),
                                Messages.call_error_title,
                                Messages.call_error_msg );

                        return true;
                    }

                    // Since && binds tighter than ||, asAudio is true when the call is not a
                    // telephone call, or when it uses the conference service and the target is not
                    // offline; a telephone call through the conference service to an offline
                    // person therefore uses a phone address.
                    Call activeCall = CallHandler.getCall( callID );
                    // make a telephony call from a non telephony call if needed
                    boolean asAudio = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals( activeCall.getCallOptions().getProperties().getProperty( "ServiceProviderId" ))
                    && contacts[0].getStatus() != PeopleUtil.STATUS_OFFLINE || !activeCall.isTelephoneCall();
                    Address transferTarget = TelephonyCoreUtil.createAddress( contacts[0], asAudio );
                    try {
                        TelephonyCallHandler.transferCall(callID, transferTarget);
                    } catch ( TelephonyServiceException e ) {
                        logger.log( Level.SEVERE, e.getMessage(), e );
                        MessageDialog.openError( null, Messages.service_error, e
                                .getLocalizedMessage() );
                    }

                }
            } else if ( callID == null || !CallHandler.isCall( callID ) ) {
                // the local user is counted as a participant too
                int participantCount = contacts.length + 1;
                // For a new call the local user counts too, so choosing 3 people checks a limit of
                // 4.
                if ( _voiceChat ) {
                    if ( TelephonyUtil.exceedsMaxParticipants( callID, participantCount ) ) {
                        displayDialogLimitExceedNoCall(contacts, serviceType);
                        return true;
                    }
                    if ( _isVideo ) {
                        // A video call starts only with the chattable people; an audio voice chat
                        // passes all filtered people.
                        TelephonyUtil.startVideoCall( PeopleUtil.getChattablePersons( contacts ) );
                    } else {
                        TelephonyUtil.startSTAudio( contacts );
                    }
                } else {
                    if ( TelephonyUtil.exceedsMaxParticipants( callID, participantCount ) ) {
                        displayDialogLimitExceedNoCall(contacts, serviceType);
                        return true;
                    }
                    // A telephone call needs valid telephony preferences and a preferred number
                    // for the user; without them the user is told and the dialog stays open.
                    if ( !TelephonyUtil.checkTelephonyPrefsValues() )
                        return true;
                    String setNumberForTelephony = TelephonyUtil.getTelephonyNumToUse();
                    if ( setNumberForTelephony == null || setNumberForTelephony.trim().length() == 0 ) {
                        MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
                                Messages.set_preferred_num,
                                Messages.set_phone_number_short );
                        return true;
                    }
                    TelephonyUtil.startAudioCall( contacts );
                }
            }
            // Reached after each of the three call branches, even when a forward or transfer
            // failed and an error was shown.
            close();
        } else if ( _keepInviteOpen ) {
            // With call handling stopped and keepInviteOpen set, only the DND participants are
            // taken out and the dialog stays open.
            _participantsTable.removeParticipants( dndParticipants, false );
        } else {
            // close invite dialog
            close();
        }
        // Both flags return to their defaults so only one OK is affected by stopCallInvite and
        // keepInviteOpen.
        _keepInviteOpen = false;
        _continueInviteCall = true;
        return true;
    }

    public String getTopic()
    {
        if ( logger.isLoggable(Level.FINE) ) {
            logger.log(Level.FINE, LogMessages.TelephonyInviteDialog_30 + topic);
        }
        return topic;
    }

    public void setTopic( String topic )
    {
        this.topic = topic;
    }

    /**
     * Invoked when the invitation is cancelled.
     * @see org.eclipse.jface.window.Window#cancelPressed()
     */
    @Override
    protected void cancelPressed()
    {
        // Person listeners are removed before the base class cancels, then the "addressUri" data
        // and the font are cleaned up as on OK.
        removePropertyChangeListener();
        super.cancelPressed();
        clearDataAddressURIs();
        if (  font != null && !font.isDisposed() ) {
            font.dispose();
        }
    }

    /**
     * Clear the addressUri data set on the updated people.
     */
    private void clearDataAddressURIs()
    {
        // The list is not emptied, so calling this again resets the same people once more.
        for ( PersonInternal person: _updatedPeople )
        {
            person.setData( "addressUri", null );
        }
    }

    /**
     * Invoked before a participant is added.
     */
    public void beforePersonAdded( ParticipantsTableEvent e )
    {
        // allow the person to be added
        e.doit = true;
    }

    public Person createIPerson(String contact) {
        // Builds a person from the "name;label;number" text made by setNewPerson; the text must
        // hold two semicolons or substring throws.
        ContactStorage cs = new ContactStorage();
        int index = contact.indexOf(';');

        PersonInternal person = null;
        String displayName = contact.substring(0, index).trim();
        List<PhoneNumber> phoneNumbers = cs.getPhoneNumbers(displayName);
        // A display name that already has stored numbers reuses that contact; otherwise a new
        // external-number person in the default community gets the typed name.
        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            person = cs.convertContactToPerson(displayName);
        }

        // Person not found generate it
        if(person == null) {
            person = TelephonyCoreUtil.getPersonForContact(TelephonyCoreUtil.createExternalNumberContactId(),CommunityUtil.getDefaultCommunityId(), true);
            person.setDisplayName(displayName);
        }

        String data = contact.substring(index + 1);
        index = data.indexOf(';');

        PhoneNumber phoneNumberToAdd = new PhoneNumber();
        String label = data.substring(0, index);
        phoneNumberToAdd.setLabel(label);
        // A blank label is replaced with the generic phone-number label, so every stored number
        // has a label.
        if(phoneNumberToAdd.getLabel().trim().equals("")) {
            phoneNumberToAdd.setLabel(Messages.phone_number);
        }
        String phoneNum = data.substring(index + 1);
        phoneNumberToAdd.setValue(phoneNum);


        if ( _saveToAddressBook.getSelection() ) {
            // The number is written to the address book only when the save option is checked; the
            // in-dialog caches below are updated either way.
            cs.addPhoneNumber(person, phoneNumberToAdd);
        }

        com.ibm.collaboration.realtime.telephony.EndpointDescriptor ep = CallFactory.getInstance().createEndpointDescriptor();
        ep.setIsTelephone(true);
        ep.setLabel(phoneNumberToAdd.getLabel());
        ep.setDisplayValue(phoneNumberToAdd.getValue().trim());

        // The endpoint menu text becomes the chosen number for this person id, so the table shows
        // it in preference to looked-up numbers; for "Front Desk;Office;5551234" it holds the menu
        // text of an Office endpoint with 5551234.
        offlineUsersNumbers.put(person.getId(), EndpointManager.getEndpointMenuText(ep));

        //  update list of numbers for the party
        String[] currentNumbers = offlineUsersAllNumbersList.get(person.getDisplayName());
        // The new number is appended to any list already known for this display name, or starts a
        // one-entry list.
        if (currentNumbers != null) {
            //convert the list of existing phone number for this party, name list
            ArrayList<String> phoneNumbersForPerson = new ArrayList<String>();
            for (int i = 0; i < currentNumbers.length; i++) {
                phoneNumbersForPerson.add( currentNumbers[i].trim());
            }
            phoneNumbersForPerson.add(EndpointManager.getEndpointMenuText(ep));
            offlineUsersAllNumbersList.put(person.getDisplayName(),
                    phoneNumbersForPerson.toArray(new String[phoneNumbersForPerson.size()]));

        } else {
            // add list to hashtable
            String name = person.getDisplayName();
            currentNumbers = new String[1];
            currentNumbers[0] = EndpointManager.getEndpointMenuText(ep);
            offlineUsersAllNumbersList.put(name, currentNumbers);
        }

        // A person without directory data gets one holding the name and number, so later
        // getTelephone calls find a "Telephone" value.
        if(person.getDirectoryInfo() == null) {
            DirectoryInfo di = new DirectoryInfoImpl();
            di.put("Name", displayName);
            di.put("Telephone", phoneNumberToAdd.getValue());
            person.setDirectoryInfo(di);
        }
        return person;
    }

    @Override
    public boolean close() {
        // Listeners on people and on the people service are removed before the base class closes
        // the window, so no callbacks arrive for a closed dialog.
        removePropertyChangeListener();
        if ( _personDataListener != null ) {
            PeopleUtil.getPeopleService().removePersonListener( _personDataListener );
            _personDataListener = null;
        }
        return super.close();
    }

    private String[] getTelephone(final Person person) {

        // Collects display strings of all numbers for the person and caches them under the display
        // name; with nothing found, or a null person, a one-entry array with the click-to-enter
        // hint is returned and nothing is cached.
        ArrayList<String> list = new ArrayList<String>();
        if (person != null) {
            person.getDirectoryInfo();

            // People created or edited in this dialog are answered from the caches: the full list
            // for the display name, otherwise the single chosen number.
            if(offlineUsersNumbers.containsKey(person.getId())) {
                String[] array = offlineUsersAllNumbersList.get(person.getDisplayName());
                if(array != null && array.length > 0) {
                    return array;
                } else {
                    String num = offlineUsersNumbers.get(person.getId());
                    if(num != null) {
                        list.add(num.trim());
                        return list.toArray(new String[list.size()]);
                    }
                }
            }
            // read the matching phone number from the person's data map
            try {
                // Reflection reads the "dataMap" field declared on the person's runtime class; any
                // failure, such as the field not being declared there, is printed and the lookup
                // goes on without it.
                Field Field = ((Object) person).getClass().getDeclaredField("dataMap");
                Field.setAccessible(true);
                Map map = (Map) Field.get(person);
                map.keySet();
                // The result is stored in the instance field number; the last person looked up
                // decides its value.
                number = map.get("matchingPhoneNumber");
                if (number == null) {
                    String[] numbers = (String[])map.get("matchingPhoneNumbers");
                    if(numbers != null && numbers.length > 0) {
                        number = numbers[0];
                    }

                }
            }catch (Exception e) {
                e.printStackTrace();
            }


            //if search text does not match an actual phone number
            // in the directory look at the user directory data and combine
            // with Sametime Contact/People phone number list
            String telephoneNumber = null;
            // People who are not phone-number people but have directory data use the directory
            // "Telephone" value when it is a valid number, then add the address book numbers.
            if ( ((PersonInternal) person).isTelephoneNumber() == false && person.getDirectoryInfo() != null ) {
                telephoneNumber = (String) person.getDirectoryInfo().get( "Telephone" );
                if ( telephoneNumber != null && TelephonyUtil.isPhoneNumber(telephoneNumber)) {
                    list.add(telephoneNumber.trim());
                }
                else {

                    // the person data may not be loaded yet, load it to try to get a phone number
                    if ( PeopleCacheMgr.getInstance().lookupNeeded( person ) ) {
                        // Loading may fill the directory data later. The listener redraws the
                        // table once a person's number appears; the dialog adds it once and
                        // removes it when it closes.
                        PeopleUtil.getPeopleService().loadPersonData( new Person[] { person } );
                        // Loading may finish later, so the value read right after the request can
                        // still be missing; the listener redraws the table when a number shows up.
                        telephoneNumber = (String)person.getDirectoryInfo().get( "Telephone" );
                        // the number may arrive later, redraw the table when it does
                        if ( _personDataListener == null ) {
                            _personDataListener = new PersonListener() {
                                public void handlePersonEvent(PersonEvent event)
                                {
                                    try
                                    {
                                        String number = (String)event.getPerson().getDirectoryInfo().get( "Telephone" );
                                        if ( number != null )
                                        {
                                            _participantsTable.redraw();
                                        }
                                    }
                                    catch ( RuntimeException e )
                                    {
                                        // ignore failures here
                                    }
                                }
                            };
                            PeopleUtil.getPeopleService().addPersonListener( _personDataListener );
                        }
                        if ( telephoneNumber != null ) {
                            list.add(telephoneNumber.trim());
                        }
                    }

                }
                // Address book numbers for the display name are appended, skipping one that
                // matches the directory number already listed.
                List<PhoneNumber> phoneNumbers = new ContactStorage().getPhoneNumbers( person.getDisplayName() );
                if ( phoneNumbers != null )
                {
                    if ( phoneNumbers.size() >= 1 )
                    {
                        for( int i = 0; i<phoneNumbers.size();i++ ) {
                            com.ibm.collaboration.realtime.telephony.EndpointDescriptor ep = CallFactory.getInstance().createEndpointDescriptor();
                            ep.setIsTelephone(true);
                            ep.setLabel(phoneNumbers.get(i).getLabel());
                            ep.setDisplayValue(phoneNumbers.get(i).getValue().trim());

                            if ( telephoneNumber == null ) {
                                list.add( EndpointManager.getEndpointMenuText(ep) );
                            } else if (!TelephonyCoreUtil.isSamePhoneNumber(ep.getDisplayValue(), telephoneNumber.trim())) {
                                list.add( EndpointManager.getEndpointMenuText(ep) );
                            }
                        }
                    }
                }
            }else if (person.getDirectoryInfo() != null){
                // this can be a concatinated list of phone numbers
                // if there are 2 or more phone numbers
                telephoneNumber = (String) person.getDirectoryInfo().get( "Telephone" );
                // For phone-number people the directory value may hold several numbers joined by
                // "/", so "5551234/5559876" is looked up as two tokens.
                if ( telephoneNumber != null ) {
                    //now we need to parse out and place each into its own list
                    StringTokenizer st = new StringTokenizer(telephoneNumber,"/");
                    ContactStorage cs = new ContactStorage();
                    while( st.hasMoreTokens()) {
                        com.ibm.collaboration.realtime.telephony.EndpointDescriptor ep = CallFactory.getInstance().createEndpointDescriptor();
                        ep.setIsTelephone(true);
                        String token = st.nextToken();
                        // Each token is matched against the address book: one match adds that
                        // stored label and number, several matches add all of them, and no match
                        // adds the whole untokenized "Telephone" value.
                        List<PhoneNumber> sutPhoneNumbers = cs.getAllMatchingPhoneNumbers( person.getDisplayName(), token, true );
                        if (sutPhoneNumbers != null) {
                            if (sutPhoneNumbers.size() <= 1) {
                                if (sutPhoneNumbers.size() == 1) {
                                    // exactly one stored number matches this token
                                    ep.setLabel(sutPhoneNumbers.get(0).getLabel());
                                    ep.setDisplayValue(sutPhoneNumbers.get(0).getValue().trim());
                                    list.add(EndpointManager.getEndpointMenuText(ep));
                                } else {
                                    ep.setDisplayValue(telephoneNumber.trim());
                                    list.add(EndpointManager.getEndpointMenuText(ep));
                                }
                                // Phone-number people also get each stored number whose menu text
                                // is not in the list yet.
                                if ( ((PersonInternal) person).isTelephoneNumber() ) {
                                    List<PhoneNumber> phoneNumbers = cs.getPhoneNumbers( person.getDisplayName() );
                                    if (phoneNumbers.size() > 0) {
                                        for (int i = 0; i < phoneNumbers.size(); i++) {
                                            ep.setLabel(phoneNumbers.get(i).getLabel());
                                            ep.setDisplayValue(phoneNumbers.get(i).getValue().trim());
                                            String epText = EndpointManager.getEndpointMenuText(ep);
                                            if (!list.contains(epText)) {
                                                list.add(epText);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if ( sutPhoneNumbers != null && sutPhoneNumbers.size() > 1 ) {
                            for( int i = 0; i<sutPhoneNumbers.size();i++ ) {
                                ep.setLabel(sutPhoneNumbers.get(i).getLabel());
                                ep.setDisplayValue(sutPhoneNumbers.get(i).getValue().trim());
                                list.add(EndpointManager.getEndpointMenuText(ep));
                            }
                        }
                    }
                }

            }
            else {
                // Without directory data only the address book numbers for the display name are
                // listed.
                List<PhoneNumber> phoneNumbers = new ContactStorage().getPhoneNumbers( person.getDisplayName() );
                if ( phoneNumbers != null ) {
                    if ( phoneNumbers.size() >= 1 ) {
                        for ( int i = 0; i < phoneNumbers.size(); i++ ) {
                            com.ibm.collaboration.realtime.telephony.EndpointDescriptor ep = CallFactory.getInstance().createEndpointDescriptor();
                            ep.setIsTelephone(true);
                            ep.setLabel( phoneNumbers.get( i ).getLabel() );
                            ep.setDisplayValue( phoneNumbers.get( i ).getValue().trim() );
                            list.add( EndpointManager.getEndpointMenuText(ep) );
                        }
                    }
                }
            }
            // As a last resort a phone-number person whose contact id is a valid number gets that
            // id as the only entry.
            if ( list.size() == 0 && ((PersonInternal) person).isTelephoneNumber() ) {

                if ( TelephonyUtil.isPhoneNumber( person.getContactId().trim() ) )
                    list.add(person.getContactId().trim());
            }
        }
        if(list.size() == 0) {
            return new String[]{Messages.click_enter_num};
        }
        String[] phoneNumbers = list.toArray(new String[list.size()]);
        // The computed list replaces any earlier list for the display name, so later appends work
        // on this fresh list.
        offlineUsersAllNumbersList.put(person.getDisplayName(), phoneNumbers);
        return phoneNumbers;
    }

    private String getTelephoneToDisplay( Person person ) {
        // use the number already chosen for this person if there is one
        if ( person != null && offlineUsersNumbers.containsKey(person.getId()) ) {
            String num = offlineUsersNumbers.get( person.getId() );
            if(num != null) {
                return num.trim();
            }
        }
        return getTelephone( person )[0];
    }

    private void removePropertyChangeListener() {
        // People from setPersons lose their listener; with no people this does nothing.
        if ( persons == null ) {
            return;
        }
        for ( int i  = 0; i < persons.length; i++ ) {
            persons[i].removePropertyChangeListener(personAdapter);
        }
    }

    private boolean getTelephoneNumber(TablePerson tp) {

        // Rows that already have a number attribute return true at once. Otherwise a first real
        // number is stored and marked valid, preferring the chosen number for the person id; with
        // none, a data load is requested, "retrieving" is stored and false is returned, so the
        // next call sees the attribute and returns true.
        if ( tp.getAttribute( "phonenumbervalid" ) == null && tp.getAttribute( "phonenumber" ) == null ) {
            String[] phoneNumberList = getTelephone( tp.getPerson() );
            if ( phoneNumberList != null && phoneNumberList.length > 0 && !phoneNumberList[0].equals( Messages.click_enter_num )  )
            {
                if(offlineUsersNumbers.get(tp.getPerson().getId()) != null)
                    tp.addAttribute( "phonenumber", offlineUsersNumbers.get(tp.getPerson().getId()));
                else
                    tp.addAttribute( "phonenumber", phoneNumberList[0] );
                tp.addAttribute( "phonenumbervalid", "true" );
                return true;
            }
            else {
                // The load request does not change phoneNumberList, which was computed before it.
                PeopleUtil.getPeopleService().loadPersonData(new Person[]{tp.getPerson()});
                if (phoneNumberList != null && phoneNumberList.length > 0 && !phoneNumberList[0].equals(Messages.click_enter_num)) {
                    if (offlineUsersNumbers.get(tp.getPerson().getId()) != null)
                        tp.addAttribute("phonenumber", offlineUsersNumbers.get(tp.getPerson().getId()));
                    else
                        tp.addAttribute("phonenumber", phoneNumberList[0]);
                    tp.addAttribute("phonenumbervalid", "true");
                    return true;
                } else {
                    // Inside this branch the attribute was null on entry, so the retrieving
                    // placeholder is what gets stored.
                    if (tp.getAttribute("phonenumber") == null) {
                        tp.addAttribute("phonenumber", Messages.retrieving_numbers);
                    } else{
                        tp.addAttribute( "phonenumber", Messages.click_enter_num  );
                    }
                    return false;
                }
            }
        }
        return true;
    }

    private boolean validatePhoneNumbers( Person[] persons ) {
        // gather the addressUris as the last step
        for ( int i = 0; i < persons.length; i++ )
        {
            // The number is read from table row i, so the people passed in must be in the same
            // order as the table rows.
            PersonInternal person = (PersonInternal) persons[i];
            int status = person.getStatus();
            if ( logger.isLoggable(Level.FINE) ) {
                logger.fine(LogMessages.TelephonyInviteDialog_26 + status);
            }
            String phoneNumber = _participantsTable.getPersonSTable().getTable().getItem(i).getText(2);
            // Numbers edited in this dialog are saved before the check, so they are kept even when
            // validation then fails.
            saveUpdatedNumbers(person, offlineUsersAllNumbersList.get(person.getDisplayName()));
            if ( logger.isLoggable(Level.FINE) ) {
                logger.log(Level.FINE, NLS.bind(LogMessages.TelephonyInviteDialog_27, person.getDisplayName(), phoneNumber));
            }
            // Blank text, the click-to-enter hint and the retrieving placeholder all count as no
            // number; that only fails validation when this person needs a phone number.
            if ( phoneNumber == null || phoneNumber.trim().length() == 0
                    || phoneNumber.equals(Messages.click_enter_num) || phoneNumber.equals( Messages.retrieving_numbers)) {

                if ( TelephonyUtil.isPhoneNumberRequired( person ) )
                {
                    MessageDialog.openError(null, Messages.missing_phone_num_title, Messages.missing_phone_num);
                    if ( logger.isLoggable(Level.FINE) )
                    {
                        logger.fine(LogMessages.TelephonyInviteDialog_29 + person.getContactId());
                    }
                    return false;
                }
            }
            else {
                // The plain number is extracted from the display text and attached as
                // "addressUri", and the person is recorded so the data can be cleared after OK or
                // Cancel.
                String phoneNum = TelephonyUtil.extractPhoneNumber(phoneNumber);
                person.setData( "addressUri", phoneNum);
                _updatedPeople.add(person);
            }
        }
        return true;
    }

    /**
     * Reacts to property changes on the people given to setPersons by refreshing their rows.
     */
    private class PersonAdapter implements PropertyChangeListener
    {
        /**
         * Property changes may come from any thread, so the work is posted to the UI display
         * thread.
         */
        @Override
        public void propertyChange( final PropertyChangeEvent event )
        {
            // handle the change in the UI thread
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    doPropertyChange( event );
                }
            } );
        }

        private void doPropertyChange( PropertyChangeEvent evt )
        {
            Person p = (Person)evt.getSource();
            // Recomputing the numbers also refreshes the cached list for this display name before
            // the row is redrawn.
            String[] phoneNumberList = getTelephone(p);
            if ( logger.isLoggable(Level.FINE) && phoneNumberList != null && phoneNumberList.length > 0 ) {
                logger.log( Level.FINE, NLS.bind(LogMessages.TelephonyInviteDialog_33, phoneNumberList[0], p.getContactId()) );
            }

            // The posted work can run after the dialog closed, so a missing or disposed table ends
            // it.
            if ( _participantsTable == null || _participantsTable.isDisposed() ) {
                return;
            }

            PersonTable table = _participantsTable.getPersonSTable();
            TablePerson persons[] = table.getPersons();
            for ( int i = 0; i < persons.length; i++ ) {
                TablePerson tablePerson = persons[i];
                if ( tablePerson.getPerson() != null &&  p.equals( tablePerson.getPerson() ) ) {
                    // Only the first row holding this person is refreshed.
                    table.getTableViewer().update( tablePerson, null );
                    return;
                }
            }
        }
    }

    /**
     * State of the combo editor that is open: set by addListenerToScrollBar and cleared by
     * removeListenerFromScrollBar, so at most one editor is tracked at a time.
     */
    ScrollBar _tableScrollBar = null;
    CCombo _currentCombo = null;
    TableItem _currentItem = null;
    int _col = -1;
    TablePerson[] _tablePersonArray = null;

    /**
     * Set while a combo is open so a scroll event is vetoed and the open edit is committed first.
     */
    boolean scrollingIsOff = false;

    /**
     * Scrolling the table while a combo is open commits it as if it had lost focus, so the combo
     * is not left floating over the wrong row.
     */
    SelectionListener _scrollBarSelectionListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            if ( scrollingIsOff )
                event.doit = false;
            if ( _currentCombo != null && _currentItem != null && _col != -1 && _tablePersonArray != null ) {
                doFocusLostProcessing(_currentCombo, _currentItem, _col, _tablePersonArray);
                scrollingIsOff = false;
            }
        }

    };

    public void addListenerToScrollBar(CCombo text, TableItem item, int col, TablePerson[] tablePersonArray ) {
        // Records the combo, its row, column and selected people so the shared scroll and modify
        // listeners know where to write.
        _currentCombo = text;
        _currentItem = item;
        _col = col;
        _tablePersonArray = tablePersonArray;

        scrollingIsOff = true;

        // The vertical scroll bar gets the shared listener each time a combo opens;
        // removeListenerFromScrollBar takes it off again.
        _tableScrollBar = _participantsTable.getPersonSTable().getTable().getVerticalBar();
        if ( _tableScrollBar != null ) {
            _tableScrollBar.addSelectionListener( _scrollBarSelectionListener );
        }

        if ( _comboModifyListener == null ) {

            // Built once and reused; it reads the combo and cell recorded in the fields, not the
            // ones present when it was created.
            _comboModifyListener = new ModifyListener() {
                public void modifyText( ModifyEvent e )
                {
                    String textString = _currentCombo.getText();
                    _currentItem.setText(_col, textString);
                }
            };
        }

        _currentCombo.addModifyListener( _comboModifyListener );
    }

    public void removeListenerFromScrollBar( CCombo text ) {
        // Failure to remove the scroll listener is ignored and the tracked state is cleared
        // anyway.
        if ( _tableScrollBar != null ) {
            try {
                _tableScrollBar.removeSelectionListener( _scrollBarSelectionListener );
            } catch ( Exception e ) {
                // the removal of the listener is not essential
            }
        }
        _tableScrollBar = null;

        if ( _currentCombo != null ) {
            _currentCombo.removeModifyListener( _comboModifyListener );
            _currentCombo = null;
        }

        _currentItem = null;
        _col = -1;
        _tablePersonArray = null;
    }

    public void doFocusLostProcessing(final CCombo text, TableItem item, int col, TablePerson[] tablePersonArray ) {
        // The scroll and modify hooks come off first, so nothing writes into the row while the
        // combo is processed and disposed.
        removeListenerFromScrollBar( text );

        String thisTrimmedText = text.getText();
        // Leaving the hint unchanged records nothing and only disposes the combo.
        if ( Messages.click_enter_num.equals( thisTrimmedText ) ) {
            if ( !text.isDisposed() ) {
                DisplayLoop.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        // Disposal is posted to the display thread instead of running inside the
                        // combo's own focus event.
                        text.dispose();
                    }
                });
            }
            return;
        }
        int indx = thisTrimmedText.indexOf( Messages.colon );

        // Text without the colon text must be a valid phone number, so "abc" is refused, while
        // text containing the colon text, such as a chosen menu entry, is accepted without this
        // check.
        if ( indx == -1 && !TelephonyUtil.isPhoneNumber(thisTrimmedText.substring(indx + 1)) )
        {
            String escapedNumber = thisTrimmedText.replaceAll( "&", "&&" );
            MessageDialog
            .openWarning(null, Messages.invalid_number,
                    NLS.bind(Messages.invalid_number_msg, escapedNumber));
            // After the warning the combo falls back to its first entry and the cell shows that
            // entry.
            text.select(0);
            item.setText(col, text.getText());
            if ( !text.isDisposed() ) {
                DisplayLoop.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        text.dispose();
                    }
                });
            }
            return;
        }

        // Column 1 text is used as the display-name key into offlineUsersAllNumbersList.
        String key = item.getText(1);
        // The text becomes the chosen number for the first selected person, so the table shows it
        // from now on.
        offlineUsersNumbers.put(tablePersonArray[0].getPerson().getId(), thisTrimmedText);

        String[] currentNumbers = offlineUsersAllNumbersList.get(key);
        if(currentNumbers != null)
        {
            //convert the list of existing phone number for this party, name list
            ArrayList<String> phoneNumbersForPerson = new ArrayList<String>();
            for(int i=0; i <currentNumbers.length; i++)
            {
                phoneNumbersForPerson.add(currentNumbers[i].trim());
            }
            // A number not yet in the list is appended to a copy of it; the list is then saved for
            // the person, and with no list for the key nothing is saved.
            if(!phoneNumbersForPerson.contains(thisTrimmedText.trim()))
            {
                String[] updatedNumberList = new String[currentNumbers.length+ 1];
                System.arraycopy(currentNumbers, 0, updatedNumberList,
                        0, currentNumbers.length);
                updatedNumberList[currentNumbers.length] = thisTrimmedText;
                offlineUsersAllNumbersList.put(key, updatedNumberList);
            } else {
                offlineUsersAllNumbersList.put(key, currentNumbers);
            }
            saveUpdatedNumbers(tablePersonArray[0].getPerson(),offlineUsersAllNumbersList.get(key));
        }
        if ( !text.isDisposed() ) {
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    text.dispose();
                }
            });
        }
    }

    private void displayDialogLimitExceedNoCall(Person[] contacts, String serviceType) {
        // Builds the limit warning using the provider that serves this service type for the
        // preferred endpoint.
        int maxParticipants = 0;
        String communityId = getCommunityId();
        com.ibm.collaboration.realtime.telephony.EndpointDescriptor myEP = EndpointManager.getPreferredEndpoint();
        // Video looks up the video provider's maximum, everything else the audio provider's; the
        // number goes into the warning text.
        if ( "video".equals( serviceType ) ) {
            String videoSPID = ServiceProviderUtil.getVideoServiceProviderId (myEP );
            maxParticipants = ServiceProviderUtil.getServiceProvider(videoSPID, communityId).getMaximumVideoParticipants();
        }
        else {
            String audioSPID = ServiceProviderUtil.getAudioServiceProviderId ( myEP );
            maxParticipants = ServiceProviderUtil.getServiceProvider(audioSPID, communityId).getMaximumAudioParticipants();
        }

        String msg = NLS.bind(Messages.exceeded_num_participants,Integer.valueOf(maxParticipants));
        MessageDialog.openWarning(null, Messages.exceed_call_limit_title, msg );
    }

    private String getCommunityId() {
        String communityId = null;

        // The community comes from the existing call; for a new call or an unknown call id it
        // stays null.
        if(callID != null){
            CallInternal call = (CallInternal)CallHandler.getCall( callID );
            if (call != null)
                communityId = call.getCommunityId();
        }

        return communityId;
    }

    private String[] getNumberTypes() {
        // Office, mobile and home are always offered first, so index 0 is the office type; SIP and
        // H.323 entries follow when allowed.
        if ( isSipUriAllowed() && isH323UriAllowed() ) {
            return new String[] { Messages.office, Messages.mobile, Messages.home, Messages.sip, Messages.h323 };
        } else if ( isSipUriAllowed() ) {
            return new String[] { Messages.office, Messages.mobile, Messages.home, Messages.sip };
        } else if ( isH323UriAllowed() ) {
            return new String[] { Messages.office, Messages.mobile, Messages.home, Messages.h323 };
        } else {
            return new String[] { Messages.office, Messages.mobile, Messages.home };
        }
    }

    private boolean isSipUriAllowed() {
        // SIP URIs are allowed when either the core setting or the UI setting permits them.
        if ( TelephonyCoreUtil.isSipUriAllowed() ) {
            return true;
        }
        return TelephonyUtil.isAllowSipUri();
    }

    private boolean isH323UriAllowed() {
        return TelephonyCoreUtil.isH323UriAllowed();
    }

    private List<UIPreferencePair> createWidgetPrefList() {
        List<UIPreferencePair> list = new ArrayList<UIPreferencePair>();
        // Links the save checkbox to the managed "saveToPhoneBook" preference.
        list.add(new UIPreferencePair(_saveToAddressBook, "saveToPhoneBook"));
        return list;
    }

}

/*
 * Lists a call's participants in a person table with six fixed columns, wrapping each added
 * ParticipantInternal in a TableCallParticipantImpl row. Adding a participant hooks a
 * ParticipantListener to it, keyed by participant ID, and the first participant whose call window
 * exists also hooks one CallChangeListener to that window. Participant, person and call window
 * events all schedule row refreshes on the display thread through asyncExec and may redraw an
 * optional status canvas. Double-clicking a row opens a chat with that person or shows why that is
 * not possible, the context menu is cut down to SUPPORTED_ACTIONS, and dispose unhooks the
 * participant listeners before disposing the table.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.PersonGroupTable;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

/**
 * A person table listing the participants of a call.
 */

public class CallParticipantTable extends PersonGroupTable implements PropertyChangeListener
{
    /**
     * Handed out by getPropertyChangeListener; it refreshes the person rows and is cleared once
     * dispose has run.
     */
    private PropertyChangeListener _personListener = new PersonListener();

    /**
     * Participant ID to the listener added for it in add, so dispose can remove each one; set to
     * null at the end of dispose.
     */
    private Map <String, ParticipantListener> _participantListenersMap = null;

    /** Context used to match context menu contributions to the call participants table.
     */

    public static final String CONTEXT_CALL_PARTICIPANT_TABLE = "CallParticipantTable";

    /**
     * Column IDs shared with the label provider, which uses them to tell the columns apart.
     */
    public static final String ID_IS_SPEAKING = "is_speaking";

    public static final String ID_CALL_STATUS_TEXT = "call_status_text";

    public static final String ID_CALL_STATUS_IMAGE = "call_status_image";

    public static final String ID_ARROW_CONTROL_IMAGE = "arrow_control_image";

    static final String EMPTY_STRING = ""; //$NON-NLS$

    /**
     * The floor control arrow sits in the last of the six columns, 14 pixels wide.
     */
    protected static final int ARROW_CONTROL_COLUMN_INDEX = 5;

    protected static final int ARROW_CONTROL_COLUMN_WIDTH = 14;

    /**
     * Redrawn after row refreshes; stays null when the table is built with the one-argument
     * constructor, and then nothing extra is redrawn.
     */
    Canvas _statusCanvasToRefresh = null;

    Listener _doubleClickListener = null;

    Listener _controlListener = null;

    /**
     * Created on the first add whose participant has a call window; one per table at most.
     */
    private CallChangeListener _callChangeListener = null;

    /** String IDs of types of action contributions available to call participants view context menus.
     */

    public static final String [] SUPPORTED_ACTIONS = {
        "com.ibm.collaboration.realtime.imhub.send",
        "com.ibm.collaboration.realtime.alert.wizard.QuickAlertActionDelegate",
        "com.ibm.collaboration.realtime.alert.wizard.AlertMeWhenActionDelegate",
        "com.ibm.collaboration.realtime.alert.wizard.RemoveAlertsActionDelegate",
        "com.ibm.collaboration.realtime.imhub.actions.RefreshPersonInfoActionDelegate",
        "com.ibm.collaboration.realtime.imhub.actions.ShowBizCardActionDelegate",
        "com.ibm.collaboration.realtime.imhub.actions.AddUserToListDelegate",
        "com.ibm.collaboration.realtime.telephony.sut.phonebook.actions.AddToPhonebookAction",
        "com.ibm.collaboration.realtime.primarybuddies.ExtAddPrimaryBuddy"
    };

    public CallParticipantTable (Composite composite)
    {
        // Builds a table with no status canvas to redraw.
        this (composite, null);
    }

    public CallParticipantTable (Composite composite, Canvas statusCanvas)
    {
        // Single selection means the double-click handler's first selected element is the only
        // selected row.
        super (composite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

        // Set the context used to match action contributions to this table.

        super.setContext (CONTEXT_CALL_PARTICIPANT_TABLE);
        super.setRemovable (false);

        _statusCanvasToRefresh = statusCanvas;

        Table table = getTable();
        table.setToolTipText (EMPTY_STRING);
        // All column labels are empty, so the header is hidden.
        table.setHeaderVisible (false);
        table.setLinesVisible (false);

        _doubleClickListener = new DoubleClickListener();
        // The listener reference is kept so dispose can clear it.
        table.addListener (SWT.MouseDoubleClick, _doubleClickListener);

        // The map exists only once construction finishes, so add relies on the constructor having
        // completed.
        _participantListenersMap = new HashMap <String, ParticipantListener>();
    }

    public void setControlListener(Listener controlListener)
    {
        _controlListener = controlListener;
    }

    /** Adds the columns: speaking indicator, status, name, call status text, call status image
     * and floor control arrow.
     */

    protected void addTableExtensions()
    {
        // Six columns, indices 0 to 5, all drawn by the one label provider set below.
        DynamicTableExtension extension = new DynamicTableExtension();

        DynamicTableColumn col0 = (new DynamicTableColumn());
        col0.id = ID_IS_SPEAKING;
        col0.label = EMPTY_STRING;
        col0.index = 0;
        col0.alignment = SWT.LEFT;
        col0.width = 24;
        extension.addColumn (col0);

        DynamicTableColumn col1 = (new DynamicTableColumn());
        col1.id = "status";
        col1.label = EMPTY_STRING;
        col1.index = 1;
        col1.alignment = SWT.LEFT;

        // Status column is 40 pixels on Mac and 35 elsewhere.
        if (TelephonyCoreUtil.isMac())
        {
            col1.width = 40;
        }
        else
        {
            col1.width = 35;
        }
        extension.addColumn (col1);

        DynamicTableColumn col2 = (new DynamicTableColumn());
        col2.id = "name";
        col2.label = EMPTY_STRING;
        col2.index = 2;
        col2.alignment = SWT.LEFT;
        col2.width = 150;
        extension.addColumn (col2);

        DynamicTableColumn col3 = (new DynamicTableColumn());
        col3.id = ID_CALL_STATUS_TEXT;
        col3.label = EMPTY_STRING;
        col3.index = 3;
        col3.alignment = SWT.LEFT;
        col3.width = 200;
        extension.addColumn (col3);

        // column displays the call status image
        DynamicTableColumn col4 = (new DynamicTableColumn());
        col4.id = ID_CALL_STATUS_IMAGE;
        col4.label = EMPTY_STRING;
        col4.index = 4;
        col4.alignment = SWT.LEFT;

        // Status image column is 27 pixels on Mac and 17 elsewhere.
        if (TelephonyCoreUtil.isMac())
        {
            col4.width = 27;
        }
        else
        {
            col4.width = 17;
        }
        extension.addColumn (col4);

        // column displays drop down arrow for floor controls
        DynamicTableColumn col5 = (new DynamicTableColumn());
        col5.id = ID_ARROW_CONTROL_IMAGE;
        col5.label = EMPTY_STRING;
        col5.index = ARROW_CONTROL_COLUMN_INDEX;
        col5.alignment = SWT.LEFT;
        col5.width = ARROW_CONTROL_COLUMN_WIDTH;
        extension.addColumn (col5);

        extension.setLabelProvider( new CallParticipantTableStatusProvider());
        addExtension (extension);
    }

    /**
     * Refreshes the table when the call window reports a disconnect.
     */
    private class CallChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only the call window's "disconnected" property is forwarded; a null property name or
            // any other property is ignored.
            if (evt.getPropertyName() != null &&
                evt.getPropertyName().equals ("disconnected"))
            {
                // Forwards to the table's own handler, which refreshes every participant row.
                CallParticipantTable.this.propertyChange (evt);
            }
        }
    }

    public void add (final Object o)
    {
        // Objects that are not ParticipantInternal are ignored, so this method only ever adds
        // participant rows.
        if( o instanceof ParticipantInternal)
        {
            ParticipantInternal participant = (ParticipantInternal) o;

            // Listen for changes of this participant; the listeners are removed on dispose.

            ParticipantListener listener = new ParticipantListener();
            // The listener is stored by participant ID before it is attached, so dispose can find
            // it again.
            _participantListenersMap.put (participant.getId(), listener);
            participant.addPropertyChangeListener (listener);

            // Later adds skip this step once a listener exists, even when their participants
            // belong to another call window.
            if (_callChangeListener == null)
            {
                final ICallWindow callWindow = CallWindowHandler.getCallWindow (participant.getCallId());
                if (callWindow != null)
                {
                    _callChangeListener = new CallChangeListener();
                    callWindow.addPropertyChangeListener (_callChangeListener);
                }
            }

            super.add (new TableCallParticipantImpl (participant));
        }
    }

    /**
     * Adds each element of the array.
     */
    public void add (Object [] data)
    {
        // Each element goes through add(Object), so non-participant elements are skipped.
        for (int i = 0; i < data.length; i++)
        {
            add (data [i]);
        }
    }

    protected PropertyChangeListener getPropertyChangeListener()
    {
        return _personListener;
    }

    /**
     * Refreshes all call participant rows and the status canvas on the display thread.
     */
    @Override
    public void propertyChange (PropertyChangeEvent evt)
    {
        // The row list is taken on the calling thread; with no rows, no work is scheduled on the
        // display thread.
        final Object[] items = getTableItems();
        if (items != null && items.length > 0)
        {
            DisplayLoop.getDisplay().asyncExec (new Runnable()
            {
                public void run()
                {
                    // The table may be disposed between scheduling and running, so the runnable
                    // stops before touching it.
                    if (getTableViewer().getTable().isDisposed())
                    {
                        return;
                    }

                    for (int i=0; i < items.length; i++)
                    {
                        if (items [i] == null)
                        {
                            continue;
                        }
                        // Only participant rows are refreshed here; person rows are handled by
                        // PersonListener.
                        if (items [i] instanceof TableCallParticipant)
                        {
                            getTableViewer().refresh (items[i]);
                        }
                    }
                    if (_statusCanvasToRefresh != null)
                        _statusCanvasToRefresh.redraw();
                }
            });
        }
    }

    @Override
    public void dispose()
    {
        // unhook property listeners for each call participant
        Object tableItems[] = getTableItems();
        // Each participant row's listener is removed from both the map and the participant, so
        // participants stop notifying a disposed table.
        if( tableItems != null && tableItems.length > 0)
        {
            for (int i=0; i < tableItems.length; i++)
            {
                Object tableItem = tableItems[i];
                if( tableItem instanceof TableCallParticipant)
                {
                    TableCallParticipant tcp = (TableCallParticipant) tableItem;
                    ParticipantInternal p = tcp.getCallParticipant();
                    PropertyChangeListener l = _participantListenersMap.remove (p.getId());
                    if (l != null)
                    {
                        p.removePropertyChangeListener (l);
                    }
                }
            }
        }

        // Cleared only after every row has been unhooked.
        _participantListenersMap = null;

        _doubleClickListener = null;
        // _personListener is cleared only after the superclass dispose returns.
        super.dispose();
        _personListener = null;
    }

    /**
     * Removes the context menu items whose actions are not supported.
     */
    protected void addMenuItemsToContextMenu (IMenuManager menuManager)
    {
        // Example: an item with ID "com.ibm.collaboration.realtime.imhub.send" stays, while an
        // item whose ID is not in SUPPORTED_ACTIONS is removed by ID.
        IContributionItem [] contributionItems = menuManager.getItems();

        if (contributionItems != null && contributionItems.length > 0)
        {
            // Remove all unsupported actions; separators stay.
            for (int i = 0; i < contributionItems.length; i++)
            {
                // Don't bother with separators.
                if (contributionItems[i].isSeparator())
                {
                    continue;
                }
                // Separators were skipped above, so only action items reach this test.
                if( !isSupported( contributionItems[i].getId()))
                {
                    menuManager.remove( contributionItems[i].getId());
                }
            }
        }
    }

    /**
     * Exact, case-sensitive linear search; a null action matches nothing and returns false.
     */
    protected boolean isSupported( String action)
    {
        for( int i=0; i < SUPPORTED_ACTIONS.length; i++)
        {
            if( SUPPORTED_ACTIONS [i].equals( action))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes every person row on the display thread when a person property changes, then
     * redraws the status canvas.
     */
    class PersonListener implements PropertyChangeListener
    {

        public void propertyChange (final PropertyChangeEvent evt)
        {
            final Object[] items = getTableItems();
            if (items != null && items.length > 0)
            {
                DisplayLoop.getDisplay().asyncExec (new Runnable()
                {
                    public void run()
                    {
                        if (getTableViewer().getTable().isDisposed())
                        {
                            return;
                        }

                        for (int i = 0; i < items.length; i++)
                        {
                            if (items [i] == null)
                            {
                                continue;
                            }
                            // Only TablePerson rows are refreshed; other row types are left as
                            // they are.
                            if (items [i] instanceof TablePerson)
                            {
                                getTableViewer().refresh (items [i]);
                            }
                        }

                        if (_statusCanvasToRefresh != null)
                            _statusCanvasToRefresh.redraw();
                    }
                });
            }
        }

    }

    /** Inner class that responds to changes in a call participant in the call participants table.
     */

    class ParticipantListener implements PropertyChangeListener
    {
        /**
         * Refreshes only the row whose participant is the same object as the event source, and
         * stops at the first match.
         */
        public void propertyChange (final PropertyChangeEvent evt)
        {
            DisplayLoop.getDisplay().asyncExec (new Runnable()
            {
                public void run()
                {
                    Object source = evt.getSource();

                    // The table may be gone or empty by the time the runnable runs; it then
                    // returns without refreshing.
                    if (getTable() == null || getTable().isDisposed() || getTableItems() == null)
                    {
                        return;
                    }

                    Object [] tableItems = getTableItems();
                    TableCallParticipant tcp = null;
                    for( int i=0; i < tableItems.length; i++)
                    {
                        if( tableItems [i] instanceof TableCallParticipant)
                        {
                            tcp = (TableCallParticipant) tableItems [i];
                            if( tcp.getCallParticipant() == source)
                            {
                                getTableViewer().refresh (tableItems[i]);
                                break;
                            }
                        }
                    }

                    // Only a "PARTICIPANT_STATUS" change redraws the status canvas; other
                    // participant properties refresh the row alone.
                    if (_statusCanvasToRefresh != null &&
                       "PARTICIPANT_STATUS".equals (evt.getPropertyName()))
                       _statusCanvasToRefresh.redraw();
                }
            });
        }

    }

    /**
     * Listener for double click
     *
     */
    class DoubleClickListener implements Listener
    {
        /**
         * A double click on an empty area or on a non-person row does nothing; on a person row it
         * opens a chat when PeopleUtil allows it, otherwise it shows the reason in an error
         * dialog.
         */
        public void handleEvent (Event event)
        {
            switch (event.type)
            {
                case SWT.MouseDoubleClick:
                {
                    // Return immediately if the click is not on a row
                    if (getTableViewer().getTable().getItem (new Point (event.x, event.y)) == null)
                    {
                        return;
                    }
                    IStructuredSelection sel = (IStructuredSelection) getTableViewer().getSelection();
                    final Object item = sel.getFirstElement();
                    if (!(item instanceof TablePerson))
                    {
                        return;
                    }

                  //Start chat
                    final Person person = ( (TablePerson) item).getPerson();
                    if (person != null)
                    {
                        if (PeopleUtil.canAcceptChat (person))
                        {
                            // send an openChat event
                            MessageEvent me = new MessageEvent (MessageEventConstants.ImTextConnectionOpen);
                            // The event carries the listener's class name as its source, plus the
                            // person's community, user and contact IDs.
                            me.setSourceID (this.getClass().getName());
                            me.setProperty ("connectionUID", person.getCommunityId());
                            me.setProperty ("partnerUID", person.getId());
                            me.setProperty ("partnerID", person.getContactId());
                            MessageProcessor.getInstance().postMessageEvent (me);
                        }
                        else
                        {
                          final String msg = PeopleUtil.getCannotAcceptChatMsg (person);
                          // The error dialog is deferred to a later display loop turn, parented to
                          // the active workbench window's shell.
                          DisplayLoop.getDisplay().asyncExec (new Runnable ()
                          {
                              public void run ()
                              {
                                  MessageDialog.openError (
                                      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                      null,
                                      msg);
                              }
                          });

                        }
                    }
                    break;
                }
                // Only double-click events are handled; every other event type is ignored.
                default:
                    break;
            }
        }

    }

}

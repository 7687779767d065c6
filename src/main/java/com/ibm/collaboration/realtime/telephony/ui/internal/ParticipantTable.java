/*
 * Shows the people in one call as rows of a people table with six columns, cuts the right-click
 * menu down to a fixed list of action ids, and opens a floor-control menu from an arrow image in
 * column 5. Participants come in through add, which wraps each one in a TableCallParticipantImpl;
 * clicks and key presses later cast row data back to TableCallParticipant to reach the
 * participant. Person property changes queue a refresh of the person rows on the display thread. A
 * double click opens a chat with the selected person or explains why it cannot, and disposing the
 * table releases the floor-control menu and its manager.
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
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class ParticipantTable extends PersonGroupTable {
	
    private String _callId;
    private Menu _menu;
    /**
     * Created once and returned by getPropertyChangeListener, so the base table always gets the
     * same instance.
     */
    private final PropertyChangeListener _personListener = new PersonListener();
    private FloorControlMenuManager _floorControlMenuManager;
    
    class PersonListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // The rows are captured when the event arrives, and the refresh is queued with
            // asyncExec so that it runs on the display thread whatever thread posted the event.
            final Object[] items = getTableItems();
            
            if(items != null && items.length > 0) {
                DisplayLoop.getDisplay().asyncExec(new Runnable() {
                     public void run() {
                         // The table can be disposed between queuing and running, so this check
                         // guards every refresh.
                         if (!getTableViewer().getTable().isDisposed()) {
	                         for (int i = 0; i < items.length; i++) {
	                             // Only person rows are refreshed; any other entries are skipped.
	                             if(items[i] != null && items[i] instanceof TablePerson) {
	                                 getTableViewer().refresh(items[i]);
	                             }
	                         }
                         }
                     }
                });
            }
        }
    }
	
	public static final String CONTEXT_CALL_PARTICIPANT_TABLE 	= "CallParticipantTable";
	/**
	 * Column ids; removeFloorControls also checks ID_ARROW_CONTROL_IMAGE before it removes the
	 * arrow column.
	 */
	public static final String ID_IS_SPEAKING 					= "is_speaking";
	public static final String ID_CALL_STATUS_TEXT 				= "call_status_text";
	public static final String ID_CALL_STATUS_IMAGE 			= "call_status_image";
	public static final String ID_ARROW_CONTROL_IMAGE 			= "arrow_control_image";
    
    /**
     * Must match the index given to the arrow column in addTableExtensions, because the mouse, key
     * and removal code all find that column by this index.
     */
    protected static final int ARROW_CONTROL_COLUMN_INDEX 		= 5;
    /**
     * Clickable width of the arrow image; hit tests clamp the image bounds to this width.
     */
    protected static final int ARROW_CONTROL_COLUMN_WIDTH 		= 14;
    
    /**
     * Supported action delegates
     */	
    public static final String[] SUPPORTED_ACTIONS = {
    	"com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyActionDelegate",		 // Initiate audio/video call delegate
    	"com.ibm.collaboration.realtime.alert.wizard.QuickAlertActionDelegate",				 // Quick Alert
    	"com.ibm.collaboration.realtime.alert.wizard.AlertMeWhenActionDelegate",			 // Alert Me When
    	"com.ibm.collaboration.realtime.alert.wizard.RemoveAlertsActionDelegate",			 // Remove alerts
    	"com.ibm.collaboration.realtime.imhub.actions.RefreshPersonInfoActionDelegate",		 // Refresh Person
    	"com.ibm.collaboration.realtime.imhub.actions.ShowBizCardActionDelegate",			 // Show Business Card
    	"com.ibm.collaboration.realtime.imhub.actions.AddUserToListDelegate",				 // Add user to list
    	"com.ibm.collaboration.realtime.telephony.sut.phonebook.actions.AddToPhonebookAction",// Add to phone book delegate
    	"com.ibm.collaboration.realtime.primarybuddies.ExtAddPrimaryBuddy"					// Add primary buddy
    };

	/**
	 * Convenience form with no header and no grid lines.
	 */
	public ParticipantTable(Composite parent, String callId, boolean showFloorControls) {
		this(parent, callId, false, false, showFloorControls);
	}
	
	public ParticipantTable(Composite parent, String callId, boolean showHeader, boolean showLine, boolean showFloorControls) {
	    // Single selection with full-row highlight, a border and a vertical scroll bar.
	    super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		super.setContext(CONTEXT_CALL_PARTICIPANT_TABLE);
		super.setRemovable(false);  
        
        _callId = callId;
        
        // The arrow column is taken out when floor controls are not wanted, so the table shows no
        // arrow to open the menu from.
        if (!showFloorControls)
            removeFloorControls();
         
		Table table = getTable();
		table.setHeaderVisible(showHeader);
		table.setLinesVisible(showLine);
		
		table.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onWidgetDisposed(e);
			}
		});
		
        table.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                onMouseDown(e);
            }
            
            public void mouseDoubleClick(MouseEvent e) {
                onMouseDoubleClick(e);
            }
        });
        
        // Keys are taken from the table cursor, the cell-level focus, so onKeyPressed can tell
        // which column is active.
        getTableCursor().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                onKeyPressed(e);
            }
        });

	}
    
	public void removeFloorControls()
	{
	    // Disposes the column at the arrow index only when its "id" data is the arrow id, so a
	    // different column that sits at index 5 is left alone.
	    TableColumn column = getTable().getColumn(ARROW_CONTROL_COLUMN_INDEX);
	    if (column != null)
	    {
	        String id = (String) column.getData("id");
	        if (id.equals(ID_ARROW_CONTROL_IMAGE))
	            column.dispose();
	    }
	}
	
	/**
	 * Defines six columns at indexes 0 to 5: speaking indicator, status, name, call status text,
	 * call status image and arrow control. None has a header label, and one label provider fills
	 * every cell.
	 */
	protected void addTableExtensions() {
		DynamicTableExtension extension = new DynamicTableExtension();
		DynamicTableColumn column;

		column = new DynamicTableColumn();
		column.id = ID_IS_SPEAKING;
		column.label = "";
		column.index = 0;
		column.alignment = SWT.LEFT;
        column.width = 24;
		extension.addColumn(column);
		
		column = new DynamicTableColumn();
		column.id = "status";
		column.label = "";
		column.index = 1;
		column.alignment = SWT.LEFT;
        // Mac gets wider status and call-status-image columns: 40 and 27 pixels instead of 35 and
        // 17.
        column.width = TelephonyCoreUtil.isMac() ? 40 : 35;
		extension.addColumn(column);

		column = new DynamicTableColumn();
		column.id = "name";
		column.label = "";
		column.index = 2;
		column.alignment = SWT.LEFT;
        column.width = 150;
		extension.addColumn(column);
		
		column = new DynamicTableColumn();
		column.id = ID_CALL_STATUS_TEXT;
		column.label = "";
		column.index = 3;
		column.alignment = SWT.LEFT;
        column.width = 200;
		extension.addColumn(column);
		
        column = new DynamicTableColumn();
        column.id = ID_CALL_STATUS_IMAGE;
        column.label = "";
        column.index = 4;
        column.alignment = SWT.LEFT;
        column.width = TelephonyCoreUtil.isMac() ? 27 : 17;
        extension.addColumn(column);
        
        column = new DynamicTableColumn();
        column.id = ID_ARROW_CONTROL_IMAGE;
        column.label = "";
        column.index = ARROW_CONTROL_COLUMN_INDEX;
        column.alignment = SWT.LEFT;
        column.width = ARROW_CONTROL_COLUMN_WIDTH;
        extension.addColumn(column);
        
        extension.setLabelProvider(new CallParticipantTableStatusProvider());
 
		addExtension(extension);
	}

    /**
     * Only call participants are accepted, each wrapped so that the row data is a
     * TableCallParticipant, which the mouse and key handlers cast to. Any other object is dropped
     * without notice.
     */
    public void add(Object object) {
    	if(object instanceof ParticipantInternal) {
    		super.add(new TableCallParticipantImpl((ParticipantInternal) object));
    	}
    }
	
	public void add(Object[] objects) {
	    for(int i=0; i < objects.length; i++) {
	    	add(objects[i]);
	    }
	}
	
    protected PropertyChangeListener getPropertyChangeListener() {
        return _personListener;
    }

	/**
	 * Loops over the item array fetched before any removal and removes by id each item that is not
	 * a separator and is not in SUPPORTED_ACTIONS.
	 */
	protected void addMenuItemsToContextMenu(IMenuManager menuManager) {
		IContributionItem[] menuItems = menuManager.getItems();
				
		if(menuItems != null && menuItems.length > 0) {
			for (int i=0; i < menuItems.length; i++) {
				if(!menuItems[i].isSeparator() && !isSupported(menuItems[i].getId())) {
					menuManager.remove(menuItems[i].getId());
				}
			}
		}
	}
	
	/**
	 * Linear search for an exact, case-sensitive match; a null id never matches, since
	 * String.equals(null) is false.
	 */
	protected boolean isSupported(String actionID) {
		
		boolean supported = false;
		
		for(int i=0; i < SUPPORTED_ACTIONS.length; i++) {
			if (SUPPORTED_ACTIONS[i].equals(actionID)) {
				supported = true;
				break;
			}
		}
		
		return supported;
	}	
	
	protected void showFloorControlsMenu(ParticipantInternal participant, Rectangle bounds) {
	    // Keeps only one floor-control manager alive: the previous one is disposed before a new
	    // one is built for this participant and call.
	    if (_floorControlMenuManager != null)
	        _floorControlMenuManager.dispose();
	    
        _floorControlMenuManager = new FloorControlMenuManager(participant, _callId);    
        
        Table table = getTable();    
        _menu = _floorControlMenuManager.createContextMenu(table);
        
        // place menu below the arrow control image
        Point pt = table.toDisplay(new Point(bounds.x, bounds.y + bounds.height));
        _menu.setLocation(pt.x, pt.y);
        _menu.setVisible(true);
	}

	protected void onWidgetDisposed(DisposeEvent e) {
	    // Releases the floor-control menu and manager along with the table, and nulls them so that
	    // later checks find nothing left.
	    if (_menu != null && !_menu.isDisposed()) {
	        _menu.dispose();
	        _menu = null;
	    }
	    
	    if (_floorControlMenuManager != null) {
	        _floorControlMenuManager.dispose();
	        _floorControlMenuManager = null;
	    }
	}
    
    protected void onMouseDoubleClick(MouseEvent event) {     
        // Acts on the first selected element, not on the row under the pointer.
        IStructuredSelection ss = (IStructuredSelection) getTableViewer().getSelection();
        Object element = ss.getFirstElement();
        if (element instanceof TablePerson) {
        	TablePerson selectedPerson = (TablePerson)element;
        	
        	Person p = selectedPerson.getPerson();
        	
        	if (p != null) {
	        
	        	if (PeopleUtil.canAcceptChat(p)) {
		            // Send the chat message event.
		            MessageEvent me = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
		            me.setSourceID(this.getClass().getName());
		            // These three properties identify the chat partner by community id, person id
		            // and contact id.
		            me.setProperty("connectionUID", p.getCommunityId());
		            me.setProperty("partnerUID", p.getId());
		            me.setProperty("partnerID", p.getContactId());
		            MessageProcessor.getInstance().postMessageEvent(me);
	        	} else {
	        		// When chat is not possible, the reason text goes into an untitled error
	        		// dialog, queued onto the display thread and parented to the active workbench
	        		// window.
	        		final String msg = PeopleUtil.getCannotAcceptChatMsg(p);
		            
		            DisplayLoop.getDisplay().asyncExec(  new Runnable() { 
		                public void run () { 
		                    MessageDialog.openError(
		                    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
		                    		null, msg);
		                } 
		            });
		        }
	        }
        }
    }

    protected void onMouseDown(MouseEvent event) {
	    
        // Maps the click point to a row; a click below the last row gives null and is ignored.
        TableItem tableItem = getTable().getItem(new Point(event.x, event.y));
        if (tableItem != null) 
        {
            TableCallParticipant tableParticipant = (TableCallParticipant) tableItem.getData();
            ParticipantInternal participant = tableParticipant.getCallParticipant();
            
            // Do not provide floor controls for the local moderator
            if (participant.isLocalUser() && participant.isModerator())
                return;
            
            // Image bounds of the arrow column in this row, in table coordinates, the same space
            // as event.x and event.y.
            Rectangle bounds = tableItem.getImageBounds(ARROW_CONTROL_COLUMN_INDEX);
     
            if (bounds == null) return;
            
            // Only respond to mouse down events within the arrow control image
            bounds.width = ARROW_CONTROL_COLUMN_WIDTH;
            
            // For example, image bounds starting at x 380 and clamped to width 14 accept clicks at
            // x 380 through 393.
            if (bounds.contains(event.x, event.y))
                showFloorControlsMenu(participant, bounds);
        }
    }
    
    protected void onKeyPressed(KeyEvent event) {
        
        // Only respond to enter or space key down events on the arrow control image
        if ((event.keyCode == SWT.CR || event.character == ' ') && getTableCursor().getColumn() == ARROW_CONTROL_COLUMN_INDEX ) {
            
            // The cursor's row is the participant the arrow belongs to; no hit test is needed
            // because the column check above already placed the cursor on the arrow.
            TableItem tableItem = getTableCursor().getRow();
            if (tableItem != null) 
            {
                TableCallParticipant tableParticipant = (TableCallParticipant) tableItem.getData();
                ParticipantInternal participant = tableParticipant.getCallParticipant();
            
                // Do not provide floor controls for the local moderator
                if (participant.isLocalUser() && participant.isModerator())
                    return;
            
                Rectangle bounds = tableItem.getImageBounds(ARROW_CONTROL_COLUMN_INDEX);
     
                if (bounds != null) 
                {
                    // Limit the bounds to the arrow control image
                    bounds.width = ARROW_CONTROL_COLUMN_WIDTH;
                    // The menu opens below the arrow image, the same as for a mouse click.
                    showFloorControlsMenu(participant, bounds);
                }
            }
        }
    }
}

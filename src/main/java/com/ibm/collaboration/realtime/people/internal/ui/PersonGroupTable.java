package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameUtil;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTable;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * A PersonGroupTable shows a list of PeopleItems. The PeopleItems are
 * represented as a list of Person objects, a list of Groups objects, or both.
 */

@Deprecated
public class PersonGroupTable extends DynamicTable {

    // Logger
    static final Logger	       _logger	        = Logger.getLogger(PersonGroupTable.class.getPackage().getName());

    // Column IDs
    public static final String	ID_STATUS	        = "status";
    public static final String	ID_NAME	        = "name";

    // Model
    ArrayList	               model	        = null;

    // context menu action
    RemoveAction	       removeAction;
    /**
     * When false, addMenuItemsToContextMenu adds nothing; setRemovable is the only way to change
     * it.
     */
    private boolean	       isRemovable	= true;
    

    /**
     * Hover card
     */
    private HoverBusinessCard		card	= null;

    /**
     * This flag determines whether the table should show a hover card on hover
     * or not. Default to true.
     */
    private boolean	                showCard	= true;

    /**
     * Store the current selection
     */
    private IStructuredSelection    selection	= null;

    /**
     * Passed with each person selection to LiveNameUtil; setContext affects only selections
     * published afterwards.
     */
    private String	             context	= "PersonTable";

    /**
     * Listens for changes to the person's presence. Causes the table item for
     * the person to be repainted will new status icon.
     */
    private final PropertyChangeListener	personListener	= new PropertyChangeListener() {
	                                                                // The source is cast to Person, which holds because
	                                                                // addObject registers this listener only on people.
	                                                                public void propertyChange(PropertyChangeEvent evt) {
	                                                                    // find the table person for this person and refresh
	                                                                    Person person = (Person) evt.getSource();
	                                                                    // Only people already wrapped in this model are
	                                                                    // refreshed; events from people not in the table are
	                                                                    // ignored.
	                                                                    final TablePerson tp = getTablePerson(person);
	                                                                    if (tp != null) {
	                                                                        // Property changes may arrive off the UI thread, so
	                                                                        // the repaint is posted to the display loop rather
	                                                                        // than run here.
	                                                                        DisplayLoop.getDisplay().asyncExec(new Runnable() {
	                                                                            public void run() {
	                                                                                // The table can be disposed between posting and
	                                                                                // running, so the check happens inside the runnable.
	                                                                                if (!getTableViewer().getTable().isDisposed()) {
	                                                                                    getTableViewer().refresh(tp);
	                                                                                }
	                                                                            }
	                                                                        });
	                                                                    }
	                                                                }
	                                                            };

	

    /**
     * Load the extension, used to define column info and data retrieval method
     */
    public PersonGroupTable() {
	super();
	addTableExtensions();
	// One action instance is reused every time the menu is about to show.
	removeAction = new RemoveAction();
    }

    /**
     * Constructor.
     */
    public PersonGroupTable(Composite parent, int style) {
	// Delegates to the no-arg constructor so extensions and the remove action exist before the
	// control is built from them.
	this();
	createControl(parent, style);
    }

    /**
     * Set the property indicating that hovercard should show
     */
    public void setShowHoverCard(boolean showHoverCard) {
	// Only later hovers are affected; a card already open stays until the mouse leaves or moves
	// off a person row.
	showCard = showHoverCard;
    }

    /**
     * Set the live name context
     */
    public void setContext(String ctx) {
	context = ctx;
    }

    /**
     * Show a hover card for a person item located a point.
     */
    protected void showHoverCard(TableItem rowItem, Person person) {
	// With cards turned off no card is created or updated.
	if (!showCard) {
	    return;
	}
	if (person == null) {
	    return;
	}
	// One card is reused across hovers; it is set back to null whenever it is disposed, so a
	// non-null card is expected to be live.
	if (card == null) {
	    card = new HoverBusinessCard(getTable().getShell(), person, null);
	}

	card.setPerson(person);
	// A zero delay shows the card at once, since MouseHover has already waited for the platform
	// hover delay.
	card.setTimeBeforeDisplayed(0);

	// Both the cursor location and toDisplay use display coordinates, so they can be combined
	// directly.
	Point p = Display.getDefault().getCursorLocation();
	Rectangle rect = rowItem.getBounds();
	// Keeps the cursor's x but moves y to the row's bottom edge in display coordinates, e.g. a row
	// at y=40 with height 18 puts the card 58 pixels below the table's top.
	p.y = getTable().toDisplay(0, rect.y).y + rect.height;

	card.show(p);
    }

    /**
     * Create the static set of table extension information.
     */
    protected void addTableExtensions() {
	DynamicTableExtension tableExtension = new DynamicTableExtension();

	// status column
	DynamicTableColumn columnStatus = new DynamicTableColumn();
	// The status column comes first, with no header text and 30 pixels of width for the status.
	columnStatus.id = ID_STATUS;
	columnStatus.label = "";
	columnStatus.index = 0;
	columnStatus.alignment = SWT.LEFT;
	columnStatus.width = 30;
	tableExtension.addColumn(columnStatus);

	// name column
	DynamicTableColumn columnName = new DynamicTableColumn();
	// The name column follows at index 1 with a translated header and 150 pixels of width.
	columnName.id = ID_NAME;
	columnName.label = Messages.table_name;
	columnName.index = 1;
	columnName.alignment = SWT.LEFT;
	columnName.width = 150;
	tableExtension.addColumn(columnName);

	// label provider
	tableExtension.setLabelProvider(new PersonGroupStatusProvider());

	// Must run before createControl, since the columns come from the registered extensions; the
	// no-arg constructor calls this first for that reason.
	super.addExtension(tableExtension);

    }

    /**
     * Initialize the viewer table.
     */
    public void createControl(Composite parent, int style) {
	// getTable, getTableCursor and getTableViewer used below refer to what the superclass creates
	// here, so this call comes first.
	super.createControl(parent, style);
	// The hover listeners are registered before registerContextMenu, so both act on the same table
	// widget.
	setupHover();

	/* when the table is disposed, dispose all the label providers */
	getTable().addDisposeListener(new DisposeListener() {
	    public void widgetDisposed(DisposeEvent event) {
		// The table's own menu is disposed with it.
		Menu menu = ((Table) event.getSource()).getMenu();
		if (menu != null) {
		    menu.dispose();
		}
		/* dispose all the label providers */
		DynamicTableExtension[] exts = getExtensions();
		// With no extensions there is nothing else to release, so the listener returns.
		if (exts != null) {
		    for (int i = 0; i < exts.length; i++) {
			TableLabelProvider lp = exts[i].getLabelProvider();
			if (lp != null) {
			    // A failure in one provider's dispose is swallowed so the remaining providers are
			    // still disposed.
			    try {
				lp.dispose();
			    } catch (Throwable e) {
				// NOP
			    }
			}
		    }
		} else {
		    return;
		}
	    }
	});
	// A right-click on the cursor pushes the current selection to the live name provider before
	// its context menu reads it; empty selections change nothing.
	getTableCursor().addMouseListener(new MouseAdapter() {
	    public void mouseUp(MouseEvent e) {
		// right click, show context menu
		if (SwtUtils.rightClick(e)) {
		    // This local selection hides the field of the same name; the field is left unchanged
		    // here.
		    IStructuredSelection selection = (IStructuredSelection) getTableViewer().getSelection();
		    if (selection == null) {
			// no selection
			return;
		    } else if (selection.size() == 0) {
			return;
		    } else {
			setStructuredSelection(selection);
		    }
		}
	    }
	});

	registerContextMenu();

	// change listener
	getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
	    public void selectionChanged(SelectionChangedEvent event) {
		/* update the old selection */
		if (selection != null) {
		    // Passing null properties to update asks the viewer for a full label update, so rows
		    // that were highlighted are repainted as unselected.
		    Iterator iter = selection.iterator();
		    while (iter.hasNext()) {
			getTableViewer().update(iter.next(), null);
		    }
		}
		// Any other selection type is neither published to the live name provider nor remembered
		// for the next repaint.
		if (event.getSelection() instanceof IStructuredSelection) {
		    // This local hides the field, which is assigned explicitly below.
		    final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		    setStructuredSelection(selection);
		    // Focus is set later on the display loop so keyboard access lands on the table after
		    // the selection event completes.
		    DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
			    if (getTable() != null && !getTable().isDisposed()) {
				// set focus in order to have keyboard access
				getTableViewer().getTable().setFocus();
			    }
			}
		    });
		    // Remembered so the next selection change can repaint these elements.
		    PersonGroupTable.this.selection = selection;
		}
	    }
	});

	getTable().getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
	    public void getValue(AccessibleControlEvent e) {
		// When a card is visible its full text is reported so assistive tools read what is shown.
		if (card != null && card.isVisible()) {
		    e.result = card.getBusinessCard().getAllText();
		} else {
		    if (getTable().getSelectionCount() > 0) {
			// Only the first selected row is described, however many are selected.
			Object selected = getTable().getSelection()[0].getData();
			if (selected instanceof TablePerson) {
			    Person person = ((TablePerson) selected).getPerson();
			    if (person != null) {
				// With no visible card a temporary one is built only to read its text, then
				// disposed and cleared so hover logic will create a fresh one.
				card = new HoverBusinessCard(getTable().getShell(), person, null);
				e.result = card.getBusinessCard().getAllText();
				/* dispose it */
				card.dispose();
				card = null;
			    }
			} else if (selected instanceof TableGroup) {
			    Group group = ((TableGroup) selected).getGroup();
			    if (group != null) {
				e.result = group.getName();
			    }
			}

		    }
		}
	    }
	});

	getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
	    public void getName(AccessibleEvent e) {
		// As with getValue, only the first selected row is named.
		if (getTable().getSelectionCount() > 0) {
		    Object selected = getTable().getSelection()[0].getData();
		    if (selected instanceof TablePerson) {
			String personName = ((TablePerson) selected).getName();
			Person person = ((TablePerson) selected).getPerson();

			if (person != null) {

			    String stWord = PeopleUtil.getStatusText(person.getStatus());
			    String message = person.getStatusMessage();
			    // Builds text such as "Name, Available: In a meeting"; the status message part is
			    // left out when it is null.
			    personName += (", " + stWord) + ((message != null) ? (": " + message) : ("")) + "";
			}

			// A wrapper with no person reports just its name, without status.
			e.result = personName;
		    } else if (selected instanceof TableGroup) {
			Group group = ((TableGroup) selected).getGroup();
			if (group != null) {
			    // The group type selects the wording; any type other than external or public is
			    // reported as a personal group.
			    if ("external".equals(group.getType())) {
				e.result = group.getName() + " is an external group, " + group.getOnlinePersonCount() + " members online";
			    } else if ("public".equals(group.getType())) {
				e.result = group.getName() + " is a public group, " + group.getOnlinePersonCount() + " members online";
			    } else {
				e.result = group.getName() + " is a personal group, " + group.getOnlinePersonCount() + " members online";
			    }
			}
		    }

		}
	    }

	    public void getDescription(AccessibleEvent e) {
		if (getTable().getSelectionCount() > 0) {
		    Object selected = getTable().getSelection()[0].getData();
		    if (selected instanceof TablePerson) {
			Person person = ((TablePerson) selected).getPerson();
			if (person != null) {
			    // Appends to whatever description is already in the event; a null status message
			    // is appended as the text "null".
			    e.result += ", " + person.getStatusMessage();
			}
		    }
		}
	    }
	});

	// sorter
	getTableViewer().setSorter(new ViewerSorter() {
	    public int category(Object element) {
		// Category 1 for people and 0 for others places groups before people, since the sorter
		// compares categories before calling compare.
		if (element instanceof TablePerson || element instanceof Person) {
		    return 1;
		}
		return 0;
	    }

	    // Raw and wrapped objects are handled by separate branches; pairs of differing types fall
	    // through to the later branches.
	    public int compare(Viewer viewer, Object e1, Object e2) {
		/* both of them are type of Person */
		if (e1 instanceof Person && e2 instanceof Person) {
		    Person p0 = (Person) e1;
		    Person p1 = (Person) e2;
		    // String.compareTo is case-sensitive, so capitalised names sort before lower-case
		    // ones; for example "Zoe" sorts before "adam" because 'Z' is 90 and 'a' is 97.
		    return p0.getDisplayName().compareTo(p1.getDisplayName());

		} else if (e1 instanceof Group && e2 instanceof Group) {
		    Group g0 = (Group) e1;
		    Group g1 = (Group) e2;
		    // Group names compare the same way, so "Sales" sorts before "dev".
		    return g0.getName().compareTo(g1.getName());

		} else if (e1 instanceof Group) {
		    /* e1 type of group, put it after person item */
		    return 1;

		} else if (e1 instanceof TablePerson && e2 instanceof TablePerson) {
		    Person p0 = ((TablePerson) e1).getPerson();
		    Person p1 = ((TablePerson) e2).getPerson();
		    // Assumes every TablePerson here holds a non-null person with a non-null display name;
		    // otherwise this throws.
		    return p0.getDisplayName().compareTo(p1.getDisplayName());
		} else if (e1 instanceof TableGroup && e2 instanceof TableGroup) {
		    Group g0 = ((TableGroup) e1).getGroup();
		    Group g1 = ((TableGroup) e2).getGroup();
		    return g0.getName().compareTo(g1.getName());
		} else {
		    /* Above all senarios not happen, return that "e1" less than "e2" */
		    return -1;
		}

	    }
	});
    }

    /**
     * Handle all the mouse event that rendering the hover card.
     */
    private void setupHover() {

	Listener listener = new Listener() {
	    // Tracks the button state between events so hovering during a drag does not pop up a card.
	    private boolean	mouseDown	= false;

	    public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.MouseDown:
		    mouseDown = true;
		    break;
		case SWT.MouseUp:
		    mouseDown = false;
		    break;
		case SWT.MouseExit:
		    // Leaving the table closes and clears the card so the next hover builds a new one.
		    if (card != null && !card.isDisposed()) {
			card.dispose();
			card = null;
		    }
		    break;
		case SWT.MouseHover:
		    /* only triger tooltip if the mouse in not down */
		    if (mouseDown) {
			return;
		    }
		    /* if not mouse down, update the tooltip */
		    TableItem rowItem2 = getTable().getItem(new Point(event.x, event.y));
		    if (rowItem2 != null) {
			Object data = rowItem2.getData();
			if (data instanceof TablePerson) {
			    TablePerson person = (TablePerson) rowItem2.getData();
			    showHoverCard(rowItem2, person.getPerson());
			} else if (data instanceof Person) {
			    showHoverCard(rowItem2, (Person) data);
			} else {
			    // Rows holding groups or other data close any open card instead of showing one.
			    if (card != null && !card.isDisposed()) {
				card.dispose();
				card = null;
			    }
			}
		    } else {
			if (card != null && !card.isDisposed()) {
			    card.dispose();
			    card = null;
			}
		    }
		    break;
		}
	    }
	};
	// The hover listener is attached to the table widget only, not to the table cursor.
	getTable().addListener(SWT.MouseDown, listener);
	getTable().addListener(SWT.MouseUp, listener);
	getTable().addListener(SWT.MouseHover, listener);
	getTable().addListener(SWT.MouseExit, listener);

	// A card still open when the table is disposed is closed and cleared here.
	getTable().addDisposeListener(new DisposeListener() {
	    public void widgetDisposed(DisposeEvent e) {
		/* if the card is still alive, dispose it */
		if (card != null && !card.isDisposed()) {
		    card.dispose();
		    card = null;
		}
	    }
	});
    }

    /** setup the structured selection through livename selection provider */
    private void setStructuredSelection(IStructuredSelection selection) {
	// get person uid
	Person[] list = getSelectedPersons(selection);
	// Only a selection made up entirely of people is published; any other element makes
	// getSelectedPersons return null and the provider gets an empty selection.
	if (list != null && list.length > 0) {
	    IStructuredSelection liveSel = LiveNameUtil.getStructuredSelection(list, context);
	    liveNameSelProvider.setSelection(liveSel);
	} else {
	    liveNameSelProvider.setSelection(StructuredSelection.EMPTY);
	}
    }

    /**
     * Gets array of selected persons; may contain nulls
     */
    private Person[] getSelectedPersons(IStructuredSelection selection) {
	ArrayList list = new ArrayList();
	for (Iterator it = selection.iterator(); it.hasNext();) {
	    Object objCurrent = it.next();
	    if (objCurrent instanceof TablePerson) {
		list.add(((TablePerson) objCurrent).getPerson());
	    } else if (objCurrent instanceof Person) {
		list.add(objCurrent);
	    } else {
		// One non-person element discards the whole result, so mixed selections yield null rather
		// than a partial list.
		return null;
	    }
	}
	// Entries may be null when a TablePerson holds no person.
	return (Person[]) list.toArray(new Person[list.size()]);
    }

    /**
     * Gets array of selected people. The actual type of the list's items will be
     * different depending on the configuration. Standard configurations return
     * TablePerson and TableGroup; simpler configuration returns Person and
     * Group.
     */
    public Object[] getSelected() {
	// No selection, or an empty one, yields null rather than an empty array, so callers check for
	// null.
	IStructuredSelection selection = (IStructuredSelection) getTableViewer().getSelection();

	if (selection == null) {
	    return null;
	} else if (selection.size() == 0) {
	    return null;
	} else {
	    Iterator it = selection.iterator();
	    ArrayList list = new ArrayList();
	    while (it.hasNext()) {

		list.add(it.next());
	    }
	    // Elements are copied in selection order, so index 0 is the first selected.
	    return list.toArray();
	}
    }

    /**
     * Get all items in the table, Person plus Group
     */
    public Object[] getItems() {
	// Returns null until the first add or setModel; after clear the model exists and an empty
	// array comes back.
	if (model != null) {
	    ArrayList list = new ArrayList();
	    for (int i = 0; i < model.size(); i++) {
		Object object = model.get(i);
		if (object instanceof TablePerson) {
		    TablePerson tp = (TablePerson) object;
		    // Wrappers without an underlying object are skipped, so the result can be shorter than
		    // the model.
		    if (tp.getPerson() != null) {
			list.add(tp.getPerson());
		    }
		} else if (object instanceof TableGroup) {
		    TableGroup tg = (TableGroup) object;
		    if (tg.getGroup() != null) {
			list.add(tg.getGroup());
		    }
		}
	    }
	    // For example, a model of two people and one wrapper with no group gives an array of two.
	    return list.toArray();
	}

	return null;
    }

    /**
     * Gets the TablePerson and TableGroup objects associated with table items.
     * The TablePerson and TableGroup objects are created from the Person and
     * Group objects passed in add(). The PropertyChangeListeners have already
     * been added.
     */
    public Object[] getTableItems() {
	// The wrappers themselves are returned in model order, in a new array.
	if (model != null) {
	    return model.toArray();
	}
	return null;
    }

    /**
     * Add a single Person or Group.
     */
    public void add(Object object) {
	// The first add creates the model and sets it as viewer input; later adds only change the list
	// and refresh.
	if (model == null) {
	    model = new ArrayList();
	    addObject(object);
	    getTableViewer().setInput(model);
	} else {
	    addObject(object);
	}
	getTableViewer().refresh();
    }

    /**
     * Determine if the table contains the Person, Group, TablePerson, or
     * TableGroup object.
     */
    public boolean contains(Object object) {
	if (model != null) {
	    // Wrappers are matched by list equality; raw objects are matched against the object each
	    // wrapper holds.
	    if (object instanceof TablePerson || object instanceof TableGroup) {
		return model.contains(object);
	    } else {
		for (int i = 0; i < model.size(); i++) {
		    Object obj = model.get(i);
		    if (object instanceof Person && (obj instanceof TablePerson)) {
			Person person = ((TablePerson) obj).getPerson();
			if (person != null && person.equals(object)) {
			    return true;
			}
		    } else if (object instanceof Group && (obj instanceof TableGroup)) {
			Group group = ((TableGroup) obj).getGroup();
			if (group != null && group.equals(object)) {
			    return true;
			}
		    }
		}
	    }
	}
	return false;
    }

    /**
     * Refresh the table item for the given Person, Group, TablePerson, or
     * TableGroup object.
     */
    public void refresh(final Object object) {
	if (model != null) {

	    // A wrapper passed in is refreshed directly, whether or not it is in the model.
	    if (object instanceof TablePerson || object instanceof TableGroup) {
		getTableViewer().refresh(object);
	    } else {
		for (int i = 0; i < model.size(); i++) {
		    final Object obj = model.get(i);
		    if (object instanceof Person && (obj instanceof TablePerson)) {
			Person person = ((TablePerson) obj).getPerson();
			if (person != null && person.equals(object)) {
			    // Only the person branch guards against a disposed table; the wrapper and group
			    // branches refresh directly.
			    if (!getTableViewer().getTable().isDisposed()) {
				getTableViewer().refresh(obj);
			    }
			    // Stops at the first matching wrapper, so with duplicates only the first row is
			    // refreshed.
			    return;
			}
		    } else if (object instanceof Group && (obj instanceof TableGroup)) {
			Group group = ((TableGroup) obj).getGroup();
			if (group != null && group.equals(object)) {
			    getTableViewer().refresh(obj);
			    return;
			}
		    }
		}
	    }
	}
    }

    /**
     * Add a list of Person and/or Group objects. The actual type of the list's
     * items will be different depending on the configuration. Standard
     * configurations use TablePerson and TableGroup; simpler configuration uses
     * Person and Group.
     */
    public void add(Object[] objects) {
	// An empty array on the first call still creates the model and sets it as input, giving an
	// empty table.
	if (model == null) {
	    model = new ArrayList();
	    for (int i = 0; i < objects.length; i++) {
		addObject(objects[i]);
	    }
	    // The first call sets the model as input, which shows it without a separate refresh.
	    getTableViewer().setInput(model);
	} else {
	    for (int i = 0; i < objects.length; i++) {
		addObject(objects[i]);
	    }
	    getTableViewer().refresh();
	}
    }

    /**
     * Return the PropertyChangeListener used to listen for changes to the
     * Person's properties.
     */
    protected PropertyChangeListener getPropertyChangeListener() {
	// The same listener instance must be returned on every call, since removeObject detaches it
	// with removePropertyChangeListener, which only matches the instance that addObject attached.
	return personListener;
    }

    /**
     * Add a Person, Group, TablePerson, or TableGroup to the model.
     */
    private void addObject(Object obj) {
	// Raw objects are wrapped; only people get the property listener, so groups never repaint from
	// presence changes.
	if (obj instanceof Person) {
	    model.add(new TablePerson((Person) obj));
	    ((Person) obj).addPropertyChangeListener(getPropertyChangeListener());
	} else if (obj instanceof Group) {
	    model.add(new TableGroup((Group) obj));
	} else if (obj instanceof TablePerson) {
	    // Adding the same person twice adds the listener twice and creates two rows.
	    model.add(obj);
	    ((TablePerson) obj).getPerson().addPropertyChangeListener(getPropertyChangeListener());
	} else if (obj instanceof TableGroup) {
	    model.add(obj);
	}
    }

    /**
     * Return the TablePerson having the given Person object. Returns null if no
     * such TablePerson exists in this model.
     */
    private TablePerson getTablePerson(Person person) {
	if (model == null || person == null) {
	    return null;
	}
	for (int i = 0; i < model.size(); i++) {
	    Object obj = model.get(i);
	    if (obj instanceof TablePerson) {
		TablePerson tp = (TablePerson) obj;
		// equals is called on the given person, so a wrapper holding null never matches; the first
		// match wins.
		if (person.equals(tp.getPerson())) {
		    return tp;
		}
	    }
	}
	return null;
    }

    /**
     * Remove all items in the table
     */
    public void clear() {
	if (model != null) {
	    // Emptying the list leaves every person's property listener attached; removeAll and
	    // dispose go through removeObject, which detaches them.
	    model.clear();
	    if (getTable() != null && !getTable().isDisposed()) {
		getTableViewer().refresh();
	    }
	}
    }

    /**
     * Set the model, items in current list are replaced.
     */
    public void setModel(ArrayList list) {
	// The caller's list becomes the model itself, and people in it receive no property listener
	// from this call.
	model = list;
	if (getTable() != null && !getTable().isDisposed()) {
	    // If the table is disposed the model is still replaced but the viewer is left as is.
	    getTableViewer().setInput(model);
	}
    }

    /**
     * Remove a Person, Group, TablePerson, or TableGroup from the table.
     */
    public void remove(Object object) {
	if (model != null) {
	    removeObject(object);
	    if (getTable() != null && !getTable().isDisposed()) {
		getTableViewer().refresh();
	    }
	}
    }

    /**
     * Remove a list of Person and/or Group objects. The actual type of the
     * list's items will be different depending on the configuration. Standard
     * configurations uses TablePerson and TableGroup; simpler configuration use
     * Person and Group.
     */

    public void remove(Object[] objects) {
	if (model != null) {
	    for (int i = 0; i < objects.length; i++) {
		removeObject(objects[i]);
	    }
	    if (getTable() != null && !getTable().isDisposed()) {
		getTableViewer().refresh();
	    }
	}
    }

    /**
     * Remove a Person or Group object, or a TablePerson or TableGroup object.
     */

    private void removeObject(Object object) {
	// A wrapper is removed by list equality after its person's listener is detached.
	if (object instanceof TablePerson) {
	    ((TablePerson) object).getPerson().removePropertyChangeListener(getPropertyChangeListener());
	    model.remove(object);
	} else if (object instanceof TableGroup) {
	    model.remove(object);
	} else {
	    // Raw Person or Group objects are matched against the object each wrapper holds; any other
	    // type removes nothing.
	    for (int i = 0; i < model.size(); i++) {
		if (object instanceof Person) {
		    if (!(model.get(i) instanceof TablePerson)) {
			continue;
		    }
		    TablePerson tp = (TablePerson) model.get(i);
		    if (tp.getPerson() != null && tp.getPerson().equals(object)) {
			tp.getPerson().removePropertyChangeListener(getPropertyChangeListener());
			// Returning right after the removal keeps the index loop from running on over the
			// shifted list.
			model.remove(tp);
			// Removes only the first matching wrapper; duplicates need further calls.
			return;
		    }
		} else if (object instanceof Group) {
		    if (!(model.get(i) instanceof TableGroup)) {
			continue;
		    }
		    TableGroup tg = (TableGroup) model.get(i);
		    if (tg.getGroup() != null && tg.getGroup().equals(object)) {
			model.remove(tg);
			return;
		    }

		}
	    }
	}
    }

    /**
     * Remove all items in the table
     */
    public void removeAll() {
	if (model != null) {
	    // Passes a copy so removeObject can change the model while the loop walks the array; each
	    // person's listener is removed too.
	    remove(model.toArray(new Object[model.size()]));
	    if (getTable() != null && !getTable().isDisposed()) {
		// Setting the input again after removal resets the viewer to the now empty model.
		getTableViewer().setInput(model);
	    }
	}
    }

    public void dispose() {
	if (model != null) {
	    // Listeners are removed from every person before the table goes away, so property events
	    // stop referring to this table.
	    remove(model.toArray(new Object[model.size()]));
	}
	super.dispose();
    }

    /**
     * Remove the given object from the table and refresh display.
     */
    public void removeSelected(final Object object) {
	// Removes by list equality and leaves any property listener attached; a null model throws
	// here.
	model.remove(object);
	// The refresh runs later on the display loop, and the cursor is redrawn so its highlight
	// follows the removed row.
	DisplayLoop.getDisplay().asyncExec(new Runnable() {
	    public void run() {
		getTableViewer().refresh();
		getTableCursor().redraw();
	    }
	});
    }

    /**
     * Selection provider shared by the live name context menus.
     */
    ISelectionProvider	liveNameSelProvider;

    /** The selection that the name menus act on: the selected persons as live-name selections. */
    public ISelectionProvider getLiveNameSelectionProvider() {
	return liveNameSelProvider;
    }

    /**
     * Setup the context menu for each table control.
     */
    private void registerContextMenu() {
	LiveNameService liveNameService = LiveNameServiceUtil.getLiveNameService();
	// Two menus are created, one for the table and one for the table cursor, both sharing the same
	// selection provider.
	final LiveNameContextMenu liveNameCtxMenu = liveNameService.createLiveNameContextMenu();
	liveNameSelProvider = LiveNameUtil.getSelectionProvider();
	// The menu is registered under the runtime class name, so each subclass registers under its
	// own name.
	IMenuManager tableManager = liveNameCtxMenu.registerContextMenu(this.getClass().getName(), getTableViewer().getTable(), liveNameSelProvider);

	if (tableManager != null) {
	    tableManager.addMenuListener(new IMenuListener() {
		public void menuAboutToShow(IMenuManager m) {
		    addMenuItemsToContextMenu(m);
		}

	    });
	}

	/**
	 * Create the context menu for table cursor.
	 */
	final LiveNameContextMenu liveNameCtxMenu1 = liveNameService.createLiveNameContextMenu();

	IMenuManager cursorManager = liveNameCtxMenu1.registerContextMenu(this.getClass().getName(), getTableCursor(), liveNameSelProvider);
	if (cursorManager != null) {
	    cursorManager.addMenuListener(new IMenuListener() {
		public void menuAboutToShow(IMenuManager m) {
		    addMenuItemsToContextMenu(m);
		}

	    });
	}

	/**
	 * Dispose context menus when the table is disposed.
	 */

	getTable().addDisposeListener(new DisposeListener() {
	    public void widgetDisposed(DisposeEvent e) {
		// Both live name menus are released with the table since nothing else holds them.
		liveNameCtxMenu.dispose();
		liveNameCtxMenu1.dispose();
	    }
	});
    }

    protected void addMenuItemsToContextMenu(IMenuManager menu) {
	// With removal turned off no separator or Remove item is added.
	if (isRemovable == false)
	    return;

	// Reads the provider fed by setStructuredSelection, so Remove appears only when the selection
	// held only people.
	IStructuredSelection selection = (IStructuredSelection) liveNameSelProvider.getSelection();

	if (selection != null && !selection.isEmpty()) {
	    menu.add(new Separator());
	    menu.add(removeAction);
	}
    }

    /**
     * remove action.
     */

    private class RemoveAction extends Action {
	RemoveAction() {
	    super(Messages.remove);
	}

	/**
	 * Failures are logged at FINE only; the user sees nothing when removal fails.
	 */
	public void run() {
	    try {
		final IStructuredSelection selection = (IStructuredSelection) getTableViewer().getSelection();

		// Only the first selected element is removed, even when several are selected.
		removeSelected(selection.getFirstElement());
	    } catch (Exception _ex) {
		if (_logger.isLoggable(Level.FINE)) {
		    _logger.log(Level.FINE, "Exception when trying to remove action : " + _ex.getMessage());
		}
	    }
	}

    }

    /**
     * Default behavior when an item in the table has been double clicked.
     * Registers the run method for double-click on the table item. Subclasses
     * may override as necessary.
     */

    protected void handleDoubleClick(IStructuredSelection selection) {
	// Only wrapped people open a chat; a raw Person, a group or an empty selection does nothing
	// here.
	Object obj = selection.getFirstElement();
	if (obj instanceof TablePerson) {
	    Person per = ((TablePerson) obj).getPerson();

	    if (per != null) {
		// Chat opens only when the person can accept it; otherwise an error dialog with the reason
		// is posted to the display loop.
		if (PeopleUtil.canAcceptChat(per)) {
		    MessageEvent newMessageEvent = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
		    // The runtime class name identifies the sender of the message.
		    newMessageEvent.setSourceID(this.getClass().getName());
		    // The community, person and contact ids become the properties of the open-connection
		    // message.
		    newMessageEvent.setProperty("connectionUID", per.getCommunityId());
		    newMessageEvent.setProperty("partnerUID", per.getId());
		    newMessageEvent.setProperty("partnerID", per.getContactId());
		    MessageProcessor.getInstance().postMessageEvent(newMessageEvent);
		} else {
		    final String msg = PeopleUtil.getCannotAcceptChatMsg(per);
		    //popup message dialog
		    DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
			    // The dialog gets no title, only the reason text, and is parented to the active
			    // workbench window's shell.
			    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null, msg);
			}
		    });
		}
	    }
	}
    }

    /**
     * Set whether objects may be removed from the table through actions.
     * Default is true.
     */
    public void setRemovable(boolean removable) {
	// Takes effect the next time the context menu is about to show, since the flag is read there.
	isRemovable = removable;
    }
}

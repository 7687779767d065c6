package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.ui.PersonGroupTable;
import com.ibm.collaboration.realtime.people.internal.ui.TableGroup;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * The tray icon's default action: opens the contact list window, or brings it to the front. Under the
 * status area's tool bar (the actions that plug-ins add), for each signed-in community the window
 * shows the user's contact groups, each with its contacts and their status, and is filled again when
 * the people service tells of a contact's status change or a group's contacts change.
 */
public class ShowWindowAction implements IWorkbenchWindowActionDelegate {

	private static Shell window;

	/** the contacts selected in the window (as the name menus take them), null when none was */
	private static ISelection selection;

	/** the group tables of the window, one a group */
	private static final List<PersonGroupTable> tables = new ArrayList<PersonGroupTable>();

	/** Fills the open window again when a status action told to refresh comes to show or goes (telephony allowed a while after a log-in). */
	private static final IPropertyChangeListener SHOWN = e -> DisplayLoop.getDisplay().asyncExec(() -> {
		StatusChangeAction action = (StatusChangeAction) e.getSource();
		if (window != null && !window.isDisposed() && action.isVisible() != (action.getToolItemBounds() != null)) {
			fill(window);
		}
	});

	/**
	 * Closes the window with the workbench: left open, its shell keeps the context the workbench made for it when
	 * it was active, which then goes only when the platform stops, from a thread that waits on the ended UI thread
	 * (a restart hung there).
	 */
	private static final IWorkbenchListener CLOSE = new IWorkbenchListener() {
		public boolean preShutdown(IWorkbench workbench, boolean forced) {
			return true;
		}

		public void postShutdown(IWorkbench workbench) {
			if (window != null) {
				window.dispose();
			}
		}
	};

	public void run(IAction action) {
		if (window == null || window.isDisposed()) {
			window = open();
		}
		fill(window);
		window.setVisible(true);
		window.setMinimized(false);
		window.forceActive();
	}

	private static Shell open() {
		final Shell shell = new Shell(DisplayLoop.getDisplay(), SWT.SHELL_TRIM);
		shell.setLayout(new GridLayout());
		shell.setSize(320, 480);
		final PeopleServiceInternal people = PeopleUtil.getPeopleService();
		// filled again when a contact's status changes or a group's contacts do
		final Runnable refill = () -> {
			if (!shell.isDisposed()) {
				shell.getDisplay().asyncExec(() -> {
					if (!shell.isDisposed()) {
						fill(shell);
					}
				});
			}
		};
		final PersonListener listener = new PersonListener() {
			public void handlePersonEvent(PersonEvent event) {
				if (event.getType() == PersonEvent.STATUS_CHANGED) {
					refill.run();
				}
			}
		};
		if (people != null) {
			people.addPersonListener(listener);
		}
		GroupUtil.addGroupListener(refill);
		for (StatusChangeAction action : ImHub.getDefault().getStatusActions()) {
			action.addPropertyChangeListener(SHOWN); // a second add is ignored (a listener list)
		}
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().addWorkbenchListener(CLOSE); // a second add is ignored too
		}
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (people != null) {
					people.removePersonListener(listener);
				}
				GroupUtil.removeGroupListener(refill);
				clear();
			}
		});
		return shell;
	}

	/** Lists the groups and contacts of the signed-in communities as they are now. */
	static void fill(Shell shell) {
		clear();
		for (Control c : shell.getChildren()) {
			c.dispose();
		}
		ToolBarManager status = new ToolBarManager(SWT.FLAT);
		for (StatusChangeAction action : ImHub.getDefault().getStatusActions()) {
			if (action.isVisible()) {
				action.setToolBarManager(status);
				status.add(action);
			}
		}
		if (!status.isEmpty()) {
			// in a composite of its own: the tool bar's manager packs the bar's parent when it fills it
			Composite bar = new Composite(shell, SWT.NONE);
			bar.setLayout(new FillLayout());
			status.createControl(bar);
		}
		String title = null;
		PeopleServiceInternal people = PeopleUtil.getPeopleService();
		for (CommunityInternal community : CommunityUtil.getAllCommunities()) {
			if (!community.isLoggedIn()) {
				continue;
			}
			if (title == null) {
				title = community.getAliasWithUserId();
			}
			for (Group group : GroupUtil.getGroups(community.getId())) {
				PersonGroupTable table = new PersonGroupTable(shell, SWT.MULTI | SWT.FULL_SELECTION);
				// its Remove would only take the row away until the list is filled again
				table.setRemovable(false);
				table.getTable().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				table.add(group);
				table.add(group.getPersons());
				// the contact list's selection, which the tool bar's actions (the call options) act on
				table.getLiveNameSelectionProvider().addSelectionChangedListener(e -> {
					// the table names persons only; the group's row selects the group, for the group's menu (its Call) and the tool bar
					Object row = ((IStructuredSelection) table.getTableViewer().getSelection()).getFirstElement();
					if (e.getSelection().isEmpty() && row instanceof TableGroup) {
						table.getLiveNameSelectionProvider().setSelection(new StructuredSelection(((TableGroup) row).getGroup()));
						return;
					}
					selection = e.getSelection();
					for (StatusChangeAction action : ImHub.getDefault().getStatusActions()) {
						if (action instanceof ISelectionChangedListener) {
							((ISelectionChangedListener) action).selectionChanged(e);
						}
					}
				});
				// their directory entries (numbers, mail), which the name menu's actions use
				for (Person person : group.getPersons()) {
					if (person.getDirectoryInfo() == null && people != null) {
						people.loadPersonData(new Person[] { person });
					}
				}
				tables.add(table);
			}
		}
		if (title == null) {
			new Label(shell, SWT.NONE).setText(Messages.notLoggedIntoSametime);
			title = Messages.notLoggedIntoSametime;
		}
		shell.setText(title);
		shell.layout(true, true);
	}

	/** The contacts selected in the open contact list, or null. */
	public static ISelection getSelection() {
		return selection;
	}

	/** Lets the tables' contacts go (the tables stop listening to them). */
	private static void clear() {
		selection = null;
		for (PersonGroupTable table : tables) {
			table.dispose();
		}
		tables.clear();
	}

	public void init(IWorkbenchWindow w) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}

package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceUtil;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A search field that finds persons as the user types: the persons the people service knows
 * (by name or id), those the communities' directories find, and the results of the providers that plug-ins contribute (extension point
 * {@code com.ibm.collaboration.realtime.quickfind.providers}: {@code <provider cache=".." dropItem=".."/>}).
 * The results the filter allows are listed below the field; choosing one hands it to
 * {@link #handleSelection(QuickFindResult)}, and a result it leaves unhandled acts by itself.
 */
public class QuickFindWidget extends Composite {

	public static final String PROVIDERS = "com.ibm.collaboration.realtime.quickfind.providers"; //$NON-NLS-1$

	/**
	 * The values handleSelection returns; STATUS_UNHANDLED makes select run the result's own
	 * action.
	 */
	public static final boolean STATUS_HANDLED = true;
	public static final boolean STATUS_UNHANDLED = false;

	private static final Logger logger = Logger.getLogger(QuickFindWidget.class.getName());

	protected QuickFindFilter filter;

	private final Text text;
	private boolean searchEnabled = true;
	private final QuickFindDropDown dropDown = new QuickFindDropDown(this);

	public QuickFindWidget(Composite parent, int style) {
		// The style goes to the text field, not to this composite.
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		text = new Text(this, SWT.SINGLE | SWT.BORDER | style);
		text.addListener(SWT.Modify, e -> {
			// Each change shows the local matches at once, then starts directory lookups whose
			// persons join the list later.
			dropDown.show(text, find(text.getText()));
			lookUp(text.getText());
		});
		text.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {
				dropDown.move(e.keyCode == SWT.ARROW_DOWN ? 1 : -1);
				// doit false keeps the caret still, so the arrow keys only move the chosen row.
				e.doit = false;
			} else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
				dropDown.choose();
			} else if (e.keyCode == SWT.ESC) {
				dropDown.hide();
			}
		});
		// Enter chooses the listed row, not the default button of the widget's dialog
		text.addListener(SWT.Traverse, e -> e.doit &= !(e.detail == SWT.TRAVERSE_RETURN && dropDown.isVisible()));
		// The drop-down's shell belongs to the field's shell, not to this widget, so it is freed
		// here with the widget.
		addListener(SWT.Dispose, e -> dropDown.dispose());
	}

	public String getText() {
		return text.getText();
	}

	/** The text field the user types into. */
	public Text getTextBox() {
		return text;
	}

	public void setFilter(QuickFindFilter filter) {
		this.filter = filter;
	}

	/** Whether the contact-list persons are searched as well as the providers. */
	public void setSearchEnabled(boolean enabled) {
		searchEnabled = enabled;
	}

	/** The hint shown in the empty field. */
	public void setQuickTextMsg(String msg) {
		text.setMessage(msg);
	}

	public void setText(String s) {
		text.setText(s);
	}

	public void setToolTipText(String tip) {
		text.setToolTipText(tip);
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		text.setBackground(color);
	}

	public boolean setFocus() {
		return text.setFocus();
	}

	/** Empties the field and closes the list. */
	public void clear() {
		text.setText(""); //$NON-NLS-1$
		dropDown.hide();
	}

	/** The rows for the search text: the allowed results of the persons and of the providers. */
	protected List<QuickFindDropItem> find(String search) {
		List<QuickFindDropItem> items = new ArrayList<QuickFindDropItem>();
		// Trimmed and lower-cased with the root locale, so matching does not depend on the user's
		// language; providers still get the text as typed.
		String s = search == null ? "" : search.trim().toLowerCase(Locale.ROOT); //$NON-NLS-1$
		// Blank text gives no rows, and show then hides the list.
		if (s.length() == 0) {
			return items;
		}
		// With search off the people service is skipped, but providers are still asked.
		PeopleServiceInternal people = searchEnabled ? PeopleUtil.getPeopleService() : null;
		if (people != null) {
			for (PersonInternal p : people.getPersons()) {
				if (matches(p.getDisplayName(), s) || matches(p.getContactId(), s)) {
					QuickFindPersonResult r = new QuickFindPersonResult(p);
					r.setSearchString(search);
					add(items, r, null);
				}
			}
		}
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Providers are made anew for each search; one that fails to load or search is logged and
		// skipped, and the others still run.
		for (IConfigurationElement e : registry == null ? new IConfigurationElement[0] : registry.getConfigurationElementsFor(PROVIDERS)) {
			try {
				QuickFindCache cache = (QuickFindCache) e.createExecutableExtension("cache"); //$NON-NLS-1$
				// The row class is loaded through the contributing bundle, whose classes this
				// bundle need not see.
				Class<?> itemClass = e.getAttribute("dropItem") == null ? null //$NON-NLS-1$
						: Platform.getBundle(e.getContributor().getName()).loadClass(e.getAttribute("dropItem")); //$NON-NLS-1$
				QuickFindResult[] found = cache.search(search);
				for (int i = 0; found != null && i < found.length; i++) {
					add(items, found[i], itemClass);
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Quick-find provider failed", ex); //$NON-NLS-1$
			}
		}
		return items;
	}

	/** Looks the text up in the directories of the signed-in communities; the persons found join the list while the text stays. */
	private void lookUp(final String search) {
		for (CommunityInternal community : CommunityUtil.getAllCommunities()) {
			// Only signed-in communities are asked, and blank text asks none; each community gets
			// its own lookup.
			DirectoryService directory = searchEnabled && community.isLoggedIn() && search.trim().length() > 0
					? DirectoryServiceUtil.getDirectoryService(community) : null;
			if (directory != null) {
				final Lookup lookup = directory.createUserLookup();
				lookup.addLookupListener(new LookupListener() {
					public void handleLookupEvent(final LookupEvent event) {
						// The listener removes itself on the first event, so each lookup answers
						// once.
						lookup.removeLookupListener(this);
						if (event.getContactInfos() != null && !isDisposed()) {
							// The event may come on another thread; the list is only changed on
							// the UI thread.
							getDisplay().asyncExec(() -> showFound(search, event.getContactInfos()));
						}
					}
				});
				lookup.lookup(search);
			}
		}
	}

	private void showFound(String search, ContactInfo[] found) {
		// An answer for an older text is dropped, so a slow lookup cannot replace the rows for the
		// current text.
		if (isDisposed() || !search.equals(text.getText())) {
			return;
		}
		for (ContactInfo info : found) { // a person known by id alone (an offline person's presence tells no name) takes the directory's name
			PersonInternal p = PeopleUtil.getPerson(info.getId(), info.getCommunityId(), false);
			if (p != null && info.getDisplayName() != null && p.getContactId().equals(p.getDisplayName())) {
				p.setDisplayName(info.getDisplayName());
			}
		}
		// The rows are rebuilt after the names are updated, so directory names can now match the
		// search.
		List<QuickFindDropItem> items = find(search);
		List<Object> listed = new ArrayList<Object>();
		for (QuickFindDropItem item : items) {
			listed.add(item.getResult().getData());
		}
		for (ContactInfo info : found) {
			PersonInternal p = PeopleUtil.getPerson(info.getId(), info.getCommunityId(), false, true);
			// Persons the local search already listed are not added twice; the check uses equals
			// on the results' data.
			if (p != null && !listed.contains(p)) {
				if (info.getDirectoryInfo() != null) {
					p.setDirectoryInfo(info.getDirectoryInfo());
				}
				QuickFindPersonResult r = new QuickFindPersonResult(p);
				r.setSearchString(search);
				add(items, r, null);
			}
		}
		dropDown.show(text, items);
	}

	private static boolean matches(String value, String search) {
		// Matches anywhere in the value, not only at the start: "an" matches "Joan". The search
		// text is already lower-case.
		return value != null && value.toLowerCase(Locale.ROOT).contains(search);
	}

	private void add(List<QuickFindDropItem> items, QuickFindResult r, Class<?> itemClass) throws SecurityException {
		// a result of a named service is only for the widgets whose filter asks for it
		if (filter != null ? !filter.isAllowable(r) : r.getServiceName() != null) {
			return;
		}
		QuickFindDropItem item = null;
		if (itemClass != null) {
			try {
				// A row class without this constructor, or one whose constructor throws, is
				// logged, and the default row is used.
				Constructor<?> c = itemClass.getConstructor(QuickFindDropDown.class, QuickFindResult.class);
				item = (QuickFindDropItem) c.newInstance(dropDown, r);
			} catch (ReflectiveOperationException ex) {
				logger.log(Level.WARNING, "Cannot make the drop-down row " + itemClass, ex); //$NON-NLS-1$
			}
		}
		if (item == null) {
			// The default row shows the status image for persons and no image for anything else.
			item = new QuickFindDropItem(dropDown, r) {
				protected Image getImage() {
					return getResult().getData() instanceof Person ? ((Person) getResult().getData()).getStatusImage() : null;
				}
			};
		}
		items.add(item);
	}

	/** A result was chosen: the widget handles it, else the result acts by itself. */
	public void select(QuickFindResult result) {
		// handleSelection is asked first; the result acts by itself only when it is left
		// unhandled.
		if (handleSelection(result) == STATUS_UNHANDLED) {
			result.performDefaultAction();
		}
	}

	/** @return {@link #STATUS_HANDLED} when the widget dealt with the result */
	public boolean handleSelection(QuickFindResult result) {
		if (result.getData() instanceof Person) {
			handleQuickFindPersonAdd((Person) result.getData());
			// Emptying the field after a person is chosen also hides the list.
			clear();
			return STATUS_HANDLED;
		}
		return STATUS_UNHANDLED;
	}

	/** A person was chosen: a chat with the person opens. */
	protected void handleQuickFindPersonAdd(Person person) {
		// Protected so that a subclass can put its own action in place of opening the chat.
		new QuickFindPersonResult(person).performDefaultAction();
	}
}

/*
 * Keeps the phone book as an in-memory list of Contact objects. The list is read once from the
 * file when the single instance is made, and written back only by saveContacts. Lookups match a
 * Person to a contact by contact id and, when the contact has one, by community id. Adding numbers
 * creates the contact on demand, and removing numbers drops a contact left with none. Methods that
 * touch the list synchronize on the instance, and the collections they return are fresh, apart
 * from each contact's own number list.
 */
package com.ibm.collaboration.realtime.contacts.storage;

import com.ibm.collaboration.realtime.people.Person;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The user's phone book: contacts and their telephone numbers, kept in contacts.xml in the
 * plug-in's state location (in memory only when the plug-in is not running). Changes are written
 * by {@link #saveContacts()}, which tells the {@link ContactsStorageMgr} listeners.
 */
public class ContactMgr {
	private static final Logger LOGGER = Logger.getLogger(ContactMgr.class.getName());
	/**
	 * Created lazily by getInstance. The package-visible constructor also accepts any file, or
	 * null for a memory-only book.
	 */
	private static ContactMgr instance;

	private final List<Contact> _contacts = new ArrayList<Contact>();
	private final File _file;

	/**
	 * A null file, or a path that is not an existing file, starts an empty book. load runs inside
	 * the constructor, before the instance is published.
	 */
	ContactMgr(File file) {
		_file = file;
		if (_file != null && _file.isFile())
			load();
	}

	public static synchronized ContactMgr getInstance() {
		if (instance == null) {
			Activator plugin = Activator.getDefault();
			// Without a running plug-in there is no state location, so the file is null.
			// saveContacts then writes nothing but still notifies the listeners.
			instance = new ContactMgr(plugin == null ? null : new File(plugin.getStateLocation().toFile(), "contacts.xml")); //$NON-NLS-1$
		}
		return instance;
	}

	public synchronized List getAllContacts() {
		return new ArrayList<Contact>(_contacts);
	}

	/** All contacts, or only the external ones (known by name and number only). */
	public synchronized List getAllContacts(boolean externalOnly) {
		// Example: with externalOnly true, a community contact is skipped and an external one is
		// kept; with false, every contact is returned in list order.
		List<Contact> list = new ArrayList<Contact>();
		for (Contact c : _contacts)
			if (!externalOnly || c.isExternal())
				list.add(c);
		return list;
	}

	/** The contact of a person (same contact id and community), or null. */
	public synchronized Contact getContact(Person person) {
		// A person without a contact id never matches. A contact stored without a community
		// matches the id in any community. The first match in list order wins.
		for (Contact c : _contacts)
			if (person.getContactId() != null && person.getContactId().equals(c.getContactId())
					&& (c.getCommunityId() == null || c.getCommunityId().equals(person.getCommunityId())))
				return c;
		return null;
	}

	public Contact[] getContactsByName(String name) {
		return getContactsByName(name, false);
	}

	/**
	 * Names must match whole, optionally ignoring case. When none match, the result is an empty
	 * array.
	 */
	public synchronized Contact[] getContactsByName(String name, boolean ignoreCase) {
		List<Contact> list = new ArrayList<Contact>();
		for (Contact c : _contacts)
			if (ignoreCase ? c.getName().equalsIgnoreCase(name) : c.getName().equals(name))
				list.add(c);
		return list.toArray(new Contact[list.size()]);
	}

	/** The numbers of all contacts of that name. */
	public List getContactPhoneNumbersByContactName(String name) {
		// Collects into a new list the numbers of every contact with exactly that name, in contact
		// order. The lookup it calls takes the lock itself.
		List numbers = new ArrayList();
		for (Contact c : getContactsByName(name))
			numbers.addAll(c.getPhoneNumbers());
		return numbers;
	}

	public synchronized PhoneNumber[] getPhoneNumbers(Person person) {
		Contact c = getContact(person);
		// The numbers are copied into an array, so callers can't change the stored list through
		// it.
		return c == null ? new PhoneNumber[0] : (PhoneNumber[]) c.getPhoneNumbers().toArray(new PhoneNumber[0]);
	}

	public void addPhoneNumber(Person person, PhoneNumber phoneNumber) {
		addPhoneNumbers(person, new PhoneNumber[] { phoneNumber });
	}

	public synchronized void addPhoneNumbers(Person person, PhoneNumber[] phoneNumbers) {
		// The contact is created from the person's data on first use. Numbers are appended, not
		// merged with equal ones. An empty array still creates a contact with no numbers.
		Contact c = getContact(person);
		if (c == null) {
			c = new Contact(person.getDisplayName(), person.getContactId(), person.getCommunityId(), person.isExternal());
			_contacts.add(c);
		}
		for (PhoneNumber n : phoneNumbers)
			c.addPhoneNumber(n);
	}

	public void removePhoneNumber(Person person, PhoneNumber phoneNumber) {
		removePhoneNumbers(person, new PhoneNumber[] { phoneNumber });
	}

	/** Removes the numbers with the same label and value; a contact left with none is removed. */
	public synchronized void removePhoneNumbers(Person person, PhoneNumber[] phoneNumbers) {
		Contact c = getContact(person);
		if (c == null)
			return;
		for (PhoneNumber n : phoneNumbers) {
			// Each given number removes every stored number with an equal label and value.
			// Example: stored Work 1, Work 1, Mobile 2; removing Work 1 leaves only Mobile 2.
			for (Iterator it = c.getPhoneNumbers().iterator(); it.hasNext();) {
				PhoneNumber p = (PhoneNumber) it.next();
				if (p.getLabel().equals(n.getLabel()) && p.getValue().equals(n.getValue()))
					it.remove();
			}
		}
		if (c.getPhoneNumbers().isEmpty())
			_contacts.remove(c);
	}

	/** The person's numbers become these (none: the contact is removed). */
	public synchronized void setPhoneNumbers(Person person, PhoneNumber[] phoneNumbers) {
		// The old contact is dropped and a new one is built, so its name and external flag come
		// from the person as it is now.
		Contact c = getContact(person);
		if (c != null)
			_contacts.remove(c);
		if (phoneNumbers != null && phoneNumbers.length > 0)
			addPhoneNumbers(person, phoneNumbers);
	}

	public synchronized void removeContact(Contact contact) {
		_contacts.remove(contact);
	}

	/** Writes the phone book to its file and tells the listeners. */
	public void saveContacts() {
		// The document is built under the lock so the list can't change during the walk, but the
		// file is written outside the lock. Any failure is logged and returns before the listeners
		// are told. So listeners hear only of a successful write, or of a book without a file.
		if (_file != null) {
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element root = doc.createElement("contacts"); //$NON-NLS-1$
				doc.appendChild(root);
				synchronized (this) {
					for (Contact c : _contacts) {
						Element ce = doc.createElement("contact"); //$NON-NLS-1$
						ce.setAttribute("name", c.getName()); //$NON-NLS-1$
						if (c.getContactId() != null)
							ce.setAttribute("id", c.getContactId()); //$NON-NLS-1$
						if (c.getCommunityId() != null)
							ce.setAttribute("community", c.getCommunityId()); //$NON-NLS-1$
						ce.setAttribute("external", Boolean.toString(c.isExternal())); //$NON-NLS-1$
						for (Object o : c.getPhoneNumbers()) {
							Element pe = doc.createElement("phone"); //$NON-NLS-1$
							pe.setAttribute("label", ((PhoneNumber) o).getLabel()); //$NON-NLS-1$
							pe.setAttribute("value", ((PhoneNumber) o).getValue()); //$NON-NLS-1$
							ce.appendChild(pe);
						}
						root.appendChild(ce);
					}
				}
				// Parent folders are created first, so a fresh state location can take the file.
				_file.getParentFile().mkdirs();
				Transformer t = TransformerFactory.newInstance().newTransformer();
				t.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
				t.transform(new DOMSource(doc), new StreamResult(_file));
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "cannot save " + _file, e); //$NON-NLS-1$
				return;
			}
		}
		ContactsStorageMgr.getInstance().fireEvent(new ContactStorageEvent(ContactStorageEvent.SAVED));
	}

	private void load() {
		try {
			// A parse failure is logged and keeps the contacts read before it. A missing name
			// reads as the empty string, while a missing id or community becomes null through
			// attr.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(_file);
			NodeList list = doc.getElementsByTagName("contact"); //$NON-NLS-1$
			for (int i = 0; i < list.getLength(); i++) {
				Element ce = (Element) list.item(i);
				Contact c = new Contact(ce.getAttribute("name"), attr(ce, "id"), attr(ce, "community"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						Boolean.valueOf(ce.getAttribute("external")).booleanValue()); //$NON-NLS-1$
				// Phone elements are looked up among all descendants of the contact element.
				NodeList phones = ce.getElementsByTagName("phone"); //$NON-NLS-1$
				for (int j = 0; j < phones.getLength(); j++) {
					Element pe = (Element) phones.item(j);
					c.addPhoneNumber(new PhoneNumber(pe.getAttribute("label"), pe.getAttribute("value"))); //$NON-NLS-1$ //$NON-NLS-2$
				}
				_contacts.add(c);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "cannot read " + _file, e); //$NON-NLS-1$
		}
	}

	/**
	 * Tells an absent attribute apart from an empty one, which getAttribute alone would not.
	 */
	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}
}

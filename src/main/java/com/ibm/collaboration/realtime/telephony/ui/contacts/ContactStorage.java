package com.ibm.collaboration.realtime.telephony.ui.contacts;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Thin wrapper over the ContactMgr singleton; every mutating method saves the contacts right after
 * the change.
 */
public class ContactStorage {

	public void displayPhoneNumbers(Person person) 
	{	
	}

	public void removePhoneNumber(Person person, PhoneNumber phone) 
	{
		getContactMgr().removePhoneNumber(person, phone);
		getContactMgr().saveContacts();
	}

	public PhoneNumber[] getPhoneNumbers(Person person) {
		return getContactMgr().getPhoneNumbers(person);
	}
	
	public List<String> getPhoneNumbersAsStrings(Person person) {
		PhoneNumber[] phoneNumbers = getContactMgr().getPhoneNumbers(person);
		List<String> phoneNumberStrings = new ArrayList<String>();
		for (PhoneNumber pn:phoneNumbers) {
			phoneNumberStrings.add(pn.getValue());
		}
		return phoneNumberStrings;
	}
	/* Contact manager specific */
	public PersonInternal convertContactToPerson(String name)
	{		
		Contact[] contacts = getContactMgr().getContactsByName(name);
		
		// Only the first contact with that name is converted; none found gives null.
		return (contacts == null || contacts.length == 0) ? null : getPerson(contacts[0]);
	}
	
	public void addPhoneNumber(Person person, PhoneNumber phone)
	{
		Contact[] phonebookContact = getContactMgr().getContactsByName( person.getDisplayName());
		// Numbers are merged into an existing phonebook entry only when exactly one contact has
		// exactly this display name and its first number is not labelled as a conference number.
		// Otherwise the manager adds the number by person. A contact with no numbers yet also
		// takes the new number.
		if(  phonebookContact != null && phonebookContact.length == 1 && phonebookContact[0].getName().equals(person.getDisplayName()) && (phonebookContact[0].getPhoneNumbers().isEmpty() || !((PhoneNumber) phonebookContact[0].getPhoneNumbers().get(0)).getLabel().equals(Messages.numtype_conf)) )
		{	
			boolean foundFlag = false;
			List phoneNumbers = phonebookContact[0].getPhoneNumbers();
			for( int i = 0; i < phoneNumbers.size(); i++ )
			{
				PhoneNumber tmpPhone = (PhoneNumber) phoneNumbers.get(i);
				// A duplicate needs the same trimmed label and the same number as judged by
				// isSamePhoneNumber, so "Work 555-1234" and "Work 5551234" may count as one entry.
				if( tmpPhone.getLabel().trim().equals(phone.getLabel().trim())
						&& TelephonyCoreUtil.isSamePhoneNumber(tmpPhone.getValue().trim(), phone.getValue().trim()) )
				{//Already there..
					foundFlag = true;
					break;
				}
			}
			
			if( foundFlag == false )
			{//Add only once
				phonebookContact[0].addPhoneNumber(phone);
			}
		}
		else
		{
			getContactMgr().addPhoneNumber(person, phone);
		}
		
		getContactMgr().saveContacts();
	}

	// TEST METHODS 
	public void addPhoneNumbers(Person person)
	{
		// Uses the fixed sample work number built by getPhoneNumber().
		PhoneNumber phone = getPhoneNumber();
		getContactMgr().addPhoneNumbers(person, new PhoneNumber[]{phone});
		
		getContactMgr().saveContacts();
	}	
	
	public void removePhoneNumbers(Person person)
	{		
		PhoneNumber phone = getPhoneNumber();
		getContactMgr().removePhoneNumbers(person, new PhoneNumber[]{phone});
		getContactMgr().saveContacts();
	}	
		
	public List getPhoneNumbers(String contactName)
	{
		return getContactMgr().getContactPhoneNumbersByContactName(contactName);
	}

	public Contact[] getContactsByName(String contactName) {
		if( contactName != null )
		{
			return getContactMgr().getContactsByName(contactName);
		}
		else
		{
			return null;
		}
	}
	
	public void storeUpdatedPhoneNumbers(Person person, PhoneNumber[] phoneNumbers)
	{
		getContactMgr().setPhoneNumbers(person, phoneNumbers);
		
		getContactMgr().saveContacts();
	}


	private ContactMgr getContactMgr() {
		return ContactMgr.getInstance();
	}

	public void resetContactList() {
		// Removing by index from the list it loops over can skip entries if removeContact shrinks
		// that same list; saved once at the end.
		List contacts = getContactMgr().getAllContacts();
		for( int i = 0; i < contacts.size(); i++ )
		{
			 Contact c = (Contact)contacts.get(i);
			 getContactMgr().removeContact(c);
		}
		
		getContactMgr().saveContacts();
	}


	private PhoneNumber getPhoneNumber() {
		PhoneNumber phone = new PhoneNumber();
		phone.setLabel(Messages.work);
		phone.setValue("111-111-1111");
		
		return phone;
	}
	
	//Returns the phone numbers of the contacts found by namecid, or null if no contacts are found.
	//With exactlyMatch only numbers equal to phoneNumber on contacts whose name equals namecid are returned,
	//otherwise all numbers starting with phoneNumber.
	public ArrayList getAllMatchingPhoneNumbers(String namecid,String phoneNumber,boolean exactlyMatch)
	{
		// A null name gives null contacts, so this returns null rather than an empty list.
		Contact[] matchingContacts = getContactsByName(namecid);
		
		ArrayList allMatchingPhoneNumbers = new ArrayList();
		
		if( matchingContacts == null )
		{
			return null;
		}
		
		for( int i=0; i< matchingContacts.length; i++)
		{
			Contact contact = matchingContacts[i];
			
			List contactPhoneNumbers = contact.getPhoneNumbers();
			
			//for each phone number check the match..
			for( int j = 0; j< contactPhoneNumbers.size(); j++ )
			{
				if (exactlyMatch && contact.getName().equals(namecid))//exact, if the phone number and name or cid are matching completely..
				{	
					PhoneNumber phoneNumberInfo = (PhoneNumber) contactPhoneNumbers.get(j);
					if (phoneNumberInfo.getValue().equalsIgnoreCase(phoneNumber))//will set only if the name and the number are matching fullly (there can be one match only as far as the given phone number is considered..but the contact may be listed twice for two different phone numbers that are matching by virtue of their name..for eg both 12345 and 123456 may be listed against the contact Abc , checking for 12345 may get both 123456  and 12345
					{                                 //we do not want 123456, so we check for equals above...
						if (!allMatchingPhoneNumbers.contains(phoneNumberInfo))
						{
							allMatchingPhoneNumbers.add(phoneNumberInfo);
						}
					}
				}
				else if (!exactlyMatch)
				{
					PhoneNumber phoneNumberInfo = (PhoneNumber) contactPhoneNumbers.get(j);
					
					// Prefix match on the raw stored text: "123" matches "12345" but not "(123)
					// 45".
					if (phoneNumberInfo.getValue().startsWith(phoneNumber))
					{
						if (!allMatchingPhoneNumbers.contains(phoneNumberInfo))
						{
							allMatchingPhoneNumbers.add(phoneNumberInfo);
						}
					}
				
				}
				
			}
		}
		
		return allMatchingPhoneNumbers;
	}
	
	
	
	//Returns the contacts having a phone number that starts with phoneNumber,
	//or null if there is no contact list
	public ArrayList getAllMatchingPhoneNumbers(String phoneNumber)
	{
		// Unlike the overload above, this collects Contact objects, each at most once, not
		// PhoneNumbers.
		List matchingContacts = ContactMgr.getInstance().getAllContacts();
		
		ArrayList allMatchingPhoneNumbers = new ArrayList();
		
		if( matchingContacts == null )
		{
			return null;
		}
		
		for( int i=0; i< matchingContacts.size(); i++)
		{
			Contact contact = (Contact) matchingContacts.get(i);
			
			List contactPhoneNumbers = contact.getPhoneNumbers();
			
			//for each phone number check the match..
			for( int j = 0; j< contactPhoneNumbers.size(); j++ )
			{
				PhoneNumber phoneNumberInfo = (PhoneNumber) contactPhoneNumbers.get(j);
				
				if (phoneNumberInfo.getValue().startsWith(phoneNumber))
				{
					if (!allMatchingPhoneNumbers.contains(contact))
					{
						allMatchingPhoneNumbers.add(contact);
					}
				}
				
			
			}
		}
		
		return allMatchingPhoneNumbers;
	}
	
	
	public PersonInternal getPerson( Contact contact )
	{
		if( contact == null )
		{
			return null;
		}
		
		String contactId = contact.getContactId();
		String communityId = contact.getCommunityId();
		
		// Contacts lacking either id cannot become a Person and give null.
		if( contactId == null || communityId == null )
		{
			return null;
		}
		
		boolean external = contact.isExternal();
		
		PersonInternal person = TelephonyCoreUtil.getPersonForContact(contactId, communityId, external);
		
		// When the looked-up person has no real display name (it equals the contact id), the
		// contact's own name is shown instead.
		if( person.getContactId().equalsIgnoreCase(person.getDisplayName()) )
		{
			person.setDisplayName(contact.getName());
		}
		
		return person;
	}

	public List getMatchingPersonsFromPhoneNumber(String phoneNumber) {
		
		List matches = new ArrayList();
		
		// The argument false is passed to getAllContacts here, unlike resetContactList and the
		// single-argument getAllMatchingPhoneNumbers.
		List allContacts = getContactMgr().getAllContacts(false);
		
		if( allContacts != null && !allContacts.isEmpty() )
		{
			String unformattedPN = TelephonyCoreUtil.unformatPhoneNumber(phoneNumber);
			
			Iterator iter = allContacts.iterator();
			
			while(iter.hasNext() )
			{
				Contact contact = (Contact) iter.next();
				
				contact.isExternal();
				
				List pnList = contact.getPhoneNumbers();
				
				if( pnList != null && !pnList.isEmpty() )
				{
					int count = pnList.size();
					List matchingPNList = new ArrayList(count);
					Iterator pnItr = pnList.iterator();
					
					while( pnItr.hasNext() )
					{
						PhoneNumber pnInfo = (PhoneNumber) pnItr.next();
						String contactPN = pnInfo.getValue();
						
						// Substring match on either the raw text or the unformatted digits, so
						// "555-12" and "55512" both find "(555) 1234".
						if( contactPN.indexOf(phoneNumber) >= 0 ||
								TelephonyCoreUtil.unformatPhoneNumber(contactPN).indexOf(unformattedPN) >= 0 )
						{
							matchingPNList.add(contactPN);
						}
					}
					
					if( !matchingPNList.isEmpty() )
					{//Found matches
						// getPerson can return null for a contact without ids; such a contact is
						// skipped.
						PersonInternal matchingPerson = getPerson(contact);
						if( matchingPerson == null )
						{
							continue;
						}
						
						// Callers must read "matchingPhoneNumbers" (a String[]) when several
						// numbers match, and "matchingPhoneNumber" (a String) when only one does.
						if( matchingPNList.size() > 1 )
						{
							String[] numbers = (String[]) matchingPNList.toArray(new String[matchingPNList.size()]);
							matchingPerson.setData("matchingPhoneNumbers", numbers);
						}
						else
						{//only one match found...
							matchingPerson.setData("matchingPhoneNumber", matchingPNList.get(0));
						}
						
						matches.add(matchingPerson);
					}
				}
				
			}//while 
			
		}
		
		return matches;
	}
	
	public PersonInternal getPersonFromPhoneNumber(String pn)
	{
		return getPersonFromPhoneNumber(pn, true);
	}
	
	public PersonInternal getPersonFromPhoneNumber(String pn, boolean exactMatchOnly)
	{
		if( pn == null )
		{
			return null;
		}
		
		List allContacts = getContactMgr().getAllContacts(false);
		
		if( allContacts != null && !allContacts.isEmpty() )
		{			
			Iterator iter = allContacts.iterator();
			
			while(iter.hasNext() )
			{
				Contact contact = (Contact) iter.next();
				
				// The one-argument form passes true, so external contacts are skipped by default.
				if (exactMatchOnly && contact.isExternal() )
				{//Ignore external contacts..
					continue;
				}
				
				List pnList = contact.getPhoneNumbers();
				
				if( pnList != null && !pnList.isEmpty() )
				{					
					Iterator pnItr = pnList.iterator();
					
					while( pnItr.hasNext() )
					{
						PhoneNumber pnInfo = (PhoneNumber) pnItr.next();
						String contactPN = pnInfo.getValue();

						// Returns the first contact in list order whose number matches; later
						// duplicates are never seen.
						if(TelephonyCoreUtil.isSamePhoneNumber(contactPN, pn))
						{//The first matching contact is returned
							PersonInternal matchingPerson = getPerson(contact);
							if( matchingPerson != null )
							{
								matchingPerson.setData("matchingPhoneNumber", contactPN);
								return matchingPerson;
							}
						}
					}
				}
				
			}//while 
			
		}
		
		return null;
	}
	
	public Contact[] getContactsByName(String contactName, boolean ignoreCase) 
	{
		if( contactName != null )
		{
			return getContactMgr().getContactsByName(contactName, ignoreCase);
		}
		else
		{
			return null;
		}
	}
}

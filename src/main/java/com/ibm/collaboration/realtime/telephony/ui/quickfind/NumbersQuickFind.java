/*
 * Builds the telephony quick-find results for a typed string in up to three passes that all append
 * to one list. When the string looks like a phone number, people matched by that number get call
 * entries, plus chat entries for some statuses. These are followed by a "call this number" entry
 * and, if the preferred provider supports it, an H.323 variant. Stored contacts whose names match
 * then add call entries. Last, known people whose name or id contains the string add entries built
 * from their directory telephone. Unformatted numbers gathered in the first pass are shared with
 * the later passes so a number search does not offer the same number twice.
 */
package com.ibm.collaboration.realtime.telephony.ui.quickfind;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

public class NumbersQuickFind implements QuickFindCache {

    /**
     * Returns an empty array when the gate below fails; otherwise results keep the order in which
     * the passes add them, and each result's array holds two display lines plus, usually, a third
     * element that NumbersQuickFindResult reads as the number to dial or as the "chat" marker.
     */
    public QuickFindResult[] search (String searchString) {
        ArrayList results = new ArrayList();

        // Telephony needs a non-blank string, but SIP URI permission alone is enough to enter the
        // block without that check.
        boolean allowTelephony = searchString != null && searchString.trim().length() > 0
            && CommunityAdapter.isAllowTelephony();

        if (allowTelephony || TelephonyCoreUtil.isSipUriAllowed()) {
            boolean searchStringIsNumber = TelephonyCoreUtil.isPhoneNumber(searchString);
            // Unformatted numbers already offered by the number pass; the contact and directory
            // passes skip any number found here, but only when the search string is a number.
            ArrayList matchingPersonPhoneNumbers = new ArrayList();

            if (searchStringIsNumber) {
                for (PersonInternal person : TelephonyUtil.getMatchingPersonsFromPhoneNumber(searchString)) {
                    String dspName = person.getDisplayName();

                    // The contact id takes the place of a missing display name in the entry lines.
                    if (dspName == null) {
                        dspName = person.getContactId();
                    }

                    // Per-person data set during the number lookup; the array form takes
                    // precedence over the single value below.
                    String[] matchingPhoneNumbers = 
                        (String[]) person.getData("matchingPhoneNumbers");

                    String matchingPhoneNumber = 
                        (String) person.getData("matchingPhoneNumber");

                    // People who use phone numbers get one entry per matching number, with the
                    // number as third element; everyone else gets at most one entry.
                    if (TelephonyUtil.isPhoneNumberUsed(person)) {
                        if (matchingPhoneNumbers != null) {
                            for (int j = 0; j < matchingPhoneNumbers.length; j++) {
                                // Numbers prefixed "h323:" are left out of both the call entries
                                // and the de-duplication list.
                                if (!matchingPhoneNumbers[j].startsWith("h323:")) {
                                    NumbersQuickFindResult result = 
                                        new NumbersQuickFindResult(person);

                                    result.setResults(new String[] { 
                                        NLS.bind(
                                            Messages.qfr_call_entry_line1,
                                            dspName, 
                                            matchingPhoneNumbers[j]
                                        ), 
                                        NLS.bind(
                                            Messages.qfr_call_entry_line2_number,
                                            dspName, 
                                            matchingPhoneNumbers[j]
                                        ),
                                        matchingPhoneNumbers[j]
                                    });

                                    results.add(result);
                                    // Stored through unformatPhoneNumber so the later passes
                                    // compare on the same normalized form.
                                    matchingPersonPhoneNumbers.add(
                                        unformatPhoneNumber(matchingPhoneNumbers[j])
                                    );
                                }
                            }
                        } else if (matchingPhoneNumber != null
                            && !matchingPhoneNumber.startsWith("h323:")) {

                            NumbersQuickFindResult result =
                                new NumbersQuickFindResult(person);

                            // Only two elements here, so NumbersQuickFindResult.getPhoneNumber
                            // reads the number back from the person's "matchingPhoneNumber" data
                            // instead.
                            result.setResults(new String[] { 
                                NLS.bind(
                                    Messages.qfr_call_entry_line1, 
                                    dspName, 
                                    matchingPhoneNumber
                                ),
                                NLS.bind(
                                    Messages.qfr_call_entry_line2_number, 
                                    dspName, 
                                    matchingPhoneNumber
                                ) 
                            });

                            results.add(result);
                            matchingPersonPhoneNumbers.add(
                                unformatPhoneNumber(matchingPhoneNumber)
                            );
                        }
                    } else {
                        NumbersQuickFindResult result = 
                            new NumbersQuickFindResult(person);

                        String phoneNumber = null;

                        // External-number contacts use the matching number, the first one when
                        // several match, and that number joins the de-duplication list.
                        if (person.isExternal() 
                            && TelephonyCoreUtil.isExternalNumberContactId(person.getContactId())) {

                            if (matchingPhoneNumbers != null) {
                                phoneNumber = matchingPhoneNumbers[0];
                            } else {
                                phoneNumber = matchingPhoneNumber;
                            }

                            if (phoneNumber != null && !phoneNumber.startsWith("h323:")) {
                                matchingPersonPhoneNumbers.add(
                                    unformatPhoneNumber(phoneNumber)
                                );
                            }
                        } else {
                            // For anyone else the display name fills the number slot of line one,
                            // and line two names the person only.
                            phoneNumber = dspName;
                        }

                        if (phoneNumber != null && !phoneNumber.startsWith("h323:")) {
                            result.setResults(new String[] { 
                                NLS.bind(Messages.qfr_call_entry_line1, dspName, phoneNumber), 
                                NLS.bind(Messages.qfr_call_entry_line2, dspName)
                            });

                            results.add(result);
                        }
                    }

                    // offer a chat entry only for statuses outside this set
                    int status = person.getStatus();
                    if (status != 0
                        && status != 3
                        && status != 8
                        && status != -1
                        && status != -2) {

                        NumbersQuickFindResult result = 
                            new NumbersQuickFindResult(person);

                        // The third element "chat" makes
                        // NumbersQuickFindResult.performDefaultAction run the inherited person
                        // action instead of dialing.
                        result.setResults(new String[] { 
                            NLS.bind(
                                Messages.qfr_chat_entry_line1,
                                dspName
                            ), 
                            NLS.bind(
                                Messages.qfr_chat_entry_line2,
                                dspName
                            ),
                            "chat" 
                        });

                        results.add(result);
                    }
                }

                // Added after all per-person entries whenever the string is a number; the local
                // person only carries the result, and the action dials the search string itself.
                QuickFindCallNumResult option = new QuickFindCallNumResult(PeopleUtil.getLocalPerson());
                option.setData(Messages.callPhoneNumber);
                option.setResults(new String[] { NLS.bind(Messages.qfr_call, searchString) });
                option.setSearchString(searchString);
                results.add(option);

                if (ServiceProviderUtil.isH323AvaialbleOnPreferredProvider(false)) {
                    QuickFindCallNumResult h323Option =
                        new QuickFindCallNumResult(PeopleUtil.getLocalPerson());

                    h323Option.setResults(new String[] { NLS.bind(Messages.qfr_h323_call, searchString) });
                    // QuickFindCallNumResult validates and dials exactly this prefixed value.
                    h323Option.setSearchString("h323:" + searchString);
                    results.add(h323Option);
                }
            }

            // Second pass, run whether or not the string is a number: stored contacts looked up by
            // name.
            ContactStorage contactStorage = new ContactStorage();
            Contact[] contacts = contactStorage.getContactsByName(searchString, false);

            if (contacts != null && contacts.length > 0) {
                for (int i = 0; i < contacts.length; i++) {
                    Contact contact = contacts[i];
                    PersonInternal person = contactStorage.getPerson(contact);
                    List phoneNumbers = contact.getPhoneNumbers();

                    // Phone-number users get one entry per stored number; others get a single
                    // entry for the first number, with the contact name in the number slot of line
                    // one.
                    if (TelephonyUtil.isPhoneNumberUsed(person)) {
                        for (int j = 0; j < phoneNumbers.size(); j++) {
                            String phoneNumber = 
                                ((PhoneNumber) phoneNumbers.get(j)).getValue();

                            // A name search lists every number, while a number search skips those
                            // already offered by the first pass.
                            if (!searchStringIsNumber 
                                || !matchingPersonPhoneNumbers.contains(
                                    unformatPhoneNumber(phoneNumber))) {

                                NumbersQuickFindResult result =
                                    new NumbersQuickFindResult(person);

                                result.setResults(new String[] {
                                    NLS.bind(
                                        Messages.qfr_call_entry_line1,
                                        contact.getName(), 
                                        phoneNumber
                                    ),
                                    NLS.bind(
                                        Messages.qfr_call_entry_line2_number,
                                        contact.getName(), 
                                        phoneNumber
                                    ), 
                                    phoneNumber
                                });

                                results.add(result);
                                // Setting the search string is what lets
                                // NumbersQuickFindResult.equals match this entry against later
                                // ones in addMatchingPeople.
                                result.setSearchString(searchString);
                            }
                        }
                    } else if (phoneNumbers.size() > 0) {
                        String phoneNumber =
                            ((PhoneNumber) phoneNumbers.get(0)).getValue();

                        if (!searchStringIsNumber
                            || !matchingPersonPhoneNumbers.contains(
                                unformatPhoneNumber(phoneNumber))) {

                            NumbersQuickFindResult result =
                                new NumbersQuickFindResult(person);

                            result.setResults(new String[] {
                                NLS.bind(
                                    Messages.qfr_call_entry_line1,
                                    contact.getName(),
                                    contact.getName()
                                ),
                                NLS.bind(
                                    Messages.qfr_call_entry_line2,
                                    contact.getName()
                                ),
                                phoneNumber 
                            });

                            results.add(result);
                            result.setSearchString(searchString);
                        }
                    }
                }
            }

            // Third pass, sharing the same result list and de-duplication data.
            addMatchingPeople(
                searchString, 
                results, 
                searchStringIsNumber, 
                matchingPersonPhoneNumbers
            );
        }

        return (QuickFindResult[]) results.toArray(new QuickFindResult[results.size()]);
    }

    /**
     * Appends entries for known people other than the local user whose display name or beautified
     * contact id contains the search string, ignoring case; an entry needs a non-blank directory
     * "Telephone" value.
     */
    private void addMatchingPeople (
        String searchString, 
        ArrayList results, 
        boolean searchStringIsNumber,
        ArrayList matchingPersonPhoneNumbers) {

        if (searchString == null) {
            return;
        }

        Person[] currentPersons = PeopleUtil.getPersons();
        ArrayList matchingPersons = new ArrayList();
        Person localPerson = (Person) PeopleUtil.getLocalPerson();
        String localUri = localPerson.getContactId();

        for (int i = 0; i < currentPersons.length; i++) {
            // A case-insensitive id comparison keeps the local user out of the candidates.
            if (!localUri.equalsIgnoreCase(currentPersons[i].getContactId())) {
                matchingPersons.add(currentPersons[i]);
            }
        }

        // Backslash-escapes each character in the class so it matches itself; for example "a(b"
        // becomes "a\(b".
        String regex = searchString.replaceAll(
            "([\\{\\}\\[\\]\\'\\<\\>\\(\\)\\!\\$\\^\\&\\+\\|\\,\\?\\*\\\\])",
            "\\\\$1"
        );

        // matches() must cover the whole text, so wrapping in ".*" turns it into a contains test:
        // "smi" becomes ".*smi.*", which matches "John Smith" under CASE_INSENSITIVE.
        regex = new StringBuilder()
            .append(".*").append(regex)
            .append(".*").toString();

        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

        for (int i = 0; i < matchingPersons.size(); i++) {
            PersonInternal person = (PersonInternal) matchingPersons.get(i);
            String dsp = person.getDisplayName();

            // The contact-id alternative is ignored for ids starting with "$xn$_"; a display-name
            // match counts regardless of the id.
            if ((dsp != null && pattern.matcher(dsp).matches())
                || (pattern.matcher(PeopleUtil.beautifyContactId(person.getContactId())).matches()
                    && !person.getContactId().startsWith("$xn$_"))) {

                NumbersQuickFindResult result = new NumbersQuickFindResult(person);
                result.setSearchString(searchString);
                DirectoryInfo info = person.getDirectoryInfo();

                if (info != null) {
                    String phoneNumber = (String) info.get("Telephone");

                    // Blank numbers, numbers already offered during a number search, and "h323:"
                    // numbers yield no entry.
                    if (phoneNumber != null
                        && phoneNumber.trim().length() > 0
                        && (!searchStringIsNumber 
                            || !matchingPersonPhoneNumbers.contains(
                                unformatPhoneNumber(phoneNumber)))
                        && !phoneNumber.startsWith("h323:")) {

                        if (dsp == null) {
                            dsp = person.getContactId();
                        }

                        // Same split as the earlier passes: a number slot for phone-number users,
                        // the name twice otherwise.
                        if (TelephonyUtil.isPhoneNumberUsed(person)) {
                            result.setResults(new String[] {
                                NLS.bind(Messages.qfr_call_entry_line1, dsp, phoneNumber),
                                NLS.bind(Messages.qfr_call_entry_line2_number, dsp, phoneNumber),
                                phoneNumber 
                            });
                        } else {
                            result.setResults(new String[] { 
                                NLS.bind(Messages.qfr_call_entry_line1, dsp, dsp), 
                                NLS.bind(Messages.qfr_call_entry_line2, dsp), 
                                phoneNumber 
                            });
                        }

                        // contains uses NumbersQuickFindResult.equals, so an entry with the same
                        // search string, array length and first line (ignoring case) counts as
                        // present; for example, a contact-pass entry for the same name and number
                        // is not repeated.
                        if (!results.contains(result)) {
                            results.add(result);
                        }
                    }
                }
            }
        }
    }

    public String getName () {
        // Identifies this cache by the fully qualified class name.
        return NumbersQuickFind.class.getName();
    }

    /**
     * Strips one leading '+' so "+1 555" and "1 555" compare equal in the de-duplication list; a
     * value without digits comes back empty.
     */
    private String unformatPhoneNumber (String phoneNumber) {
        String result = TelephonyCoreUtil.unformatPhoneNumber(phoneNumber);

        if (result != null && result.startsWith("+")) {
            result = result.substring(1);
        }

        return result;
    }
}

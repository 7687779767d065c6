/*
 * Writes a plain-text report on watched persons in three sections: counts, then per-community
 * tables of persons with their property change listeners, then per-community tables of each
 * person's logins. writePersonCacheSummary fixes that order. Every section handles the default
 * community first and then the remaining communities as getAllCommunities returns them, skipping
 * the default one inside the loop so it is not repeated. Data is fetched from PeopleUtil and
 * CommunityUtil on each write, and the class holds no state of its own.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.core.BaseISAComponentSummary;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.IPersonLogin;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;

import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class ISAPersonSummary extends BaseISAComponentSummary {

    /**
     * Returned by getTitle as the heading of this summary section.
     */
    public static final String ISA_COMP_SUMMARY_TITLE = "Sametime Person Summary";

    public ISAPersonSummary() {

    }

    public String getTitle() {
        return ISA_COMP_SUMMARY_TITLE;
    }

    public void doWrite(PrintWriter aOut) {

        // print the watched persons information
        writePersonCacheSummary(aOut);
    }

    private void writePersonCacheSummary(PrintWriter aOut) {
        writeWatchdPersonsSummary(aOut);
        writeWatchedPersonsByCommunity(aOut);
        writePersonsLoginsByCommunity(aOut);
    }

    private void writeWatchdPersonsSummary(PrintWriter aOut) {
        // The total comes from PeopleUtil.getPersons, a separate call from the per-community
        // lookups below.
        Person[] persons = PeopleUtil.getPersons();

        aOut.println("Watched persons total: " + persons.length);

        CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
        PeopleServiceInternal peopleSrv = PeopleUtil.getPeopleService();
        // The array variable is reused for each community's lookup; only its length is printed.
        persons = peopleSrv.getPersonsByCommunity(defaultCommunity.getId());
        aOut.println("Watched persons for [" + defaultCommunity.getAliasWithUserId() + "]: "
                + persons.length);

        List allCommunities = CommunityUtil.getAllCommunities();
        for (Iterator it = allCommunities.iterator(); it.hasNext();) {
            CommunityInternal currentCommunity = (CommunityInternal) it.next();
            if (!CommunityUtil.isDefaultCommunity(currentCommunity.getId())) {

                persons = peopleSrv.getPersonsByCommunity(currentCommunity.getId());
                aOut.println("Watched persons for [" + currentCommunity.getAliasWithUserId()
                        + "]: " + persons.length);
            }
        }
    }

    private void writeWatchedPersonsByCommunity(PrintWriter aOut) {

        // First, add default community
        CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
        writeWatchedPersonsByCommunity(aOut, defaultCommunity);

        // Second, add the other communities
        List allCommunities = CommunityUtil.getAllCommunities();
        for (Iterator it = allCommunities.iterator(); it.hasNext();) {
            CommunityInternal currentCommunity = (CommunityInternal) it.next();
            if (!CommunityUtil.isDefaultCommunity(currentCommunity.getId())) {
                writeWatchedPersonsByCommunity(aOut, currentCommunity);
            }
        }
    }

    /**
     * Lists every person returned for the community, numbered from 1 by array position; an empty
     * array prints only the heading and the column header.
     */
    private void writeWatchedPersonsByCommunity(PrintWriter aOut, CommunityInternal aCommunity) {

        aOut.println();
        aOut.println("Watched persons for community [" + aCommunity.getAliasWithUserId() + "]");
        aOut.println();
        aOut
                .println("#       Display Name                                      Contact ID                                                                      PropertyChangeListeners");
        aOut
                .println("=====================================================================================================================================================================================================================");

        PeopleServiceInternal peopleSrv = PeopleUtil.getPeopleService();
        Person[] persons = peopleSrv.getPersonsByCommunity(aCommunity.getId());

        for (int i = 0; i < persons.length; i++) {
            writePersonSummary(aOut, i + 1, persons[i]);
        }
    }

    /**
     * Fills the index, display name and contact ID columns with widths 8, 50 and 80; the listener
     * column is appended only for PersonImpl instances, so rows for other Person types end after
     * the contact ID.
     */
    private void writePersonSummary(PrintWriter aOut, int aIndex, Person aPerson) {
        StringBuffer line = new StringBuffer();

        fillBuffer(line, aIndex + ". ", 8);
        fillBuffer(line, aPerson.getDisplayName(), 50);
        fillBuffer(line, aPerson.getContactId(), 80);
        if (aPerson instanceof PersonImpl) {
            fillBuffer(line, getPropertyChangeListeners((PersonImpl) aPerson), -1);
        }
        aOut.println(line.toString());
    }

    /**
     * Joins the class names of the person's listeners with commas and no trailing separator; for
     * two listeners of classes a.X and b.Y the result is "a.X,b.Y", and with no listeners it is
     * the empty string.
     */
    private String getPropertyChangeListeners(PersonImpl aPerson) {
        StringBuffer result = new StringBuffer();

        PropertyChangeListener[] listeners = aPerson.getPropertyChangeListeners();

        for (int i = 0; i < listeners.length; i++) {
            result.append(listeners[i].getClass().getName());
            // True for every listener except the last, which is what keeps a comma from ending the
            // list.
            if (i + 1 < listeners.length) {
                result.append(",");
            }
        }

        return result.toString();
    }

    private void writePersonsLoginsByCommunity(PrintWriter aOut) {

        // First, add default community
        CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
        writePersonLoginsByCommunity(aOut, defaultCommunity);

        // Second, add the other communities
        List allCommunities = CommunityUtil.getAllCommunities();
        for (Iterator it = allCommunities.iterator(); it.hasNext();) {
            CommunityInternal currentCommunity = (CommunityInternal) it.next();
            if (!CommunityUtil.isDefaultCommunity(currentCommunity.getId())) {
                writePersonLoginsByCommunity(aOut, currentCommunity);
            }
        }
    }

    /**
     * Numbering uses the position in the full person array, so a person that is not a
     * PersonInternal is skipped but still uses up its number; with three persons where the second
     * is skipped, the rows show 1 and 3.
     */
    private void writePersonLoginsByCommunity(PrintWriter aOut, CommunityInternal aCommunity) {

        aOut.println();
        aOut.println("Person logins for community [" + aCommunity.getAliasWithUserId() + "]");
        aOut.println();
        aOut
                .println("#       Person Login                                      Contact ID                                                                      Display Name");
        aOut
                .println("=====================================================================================================================================================================================================================");

        PeopleServiceInternal peopleSrv = PeopleUtil.getPeopleService();
        Person[] persons = peopleSrv.getPersonsByCommunity(aCommunity.getId());

        for (int i = 0; i < persons.length; i++) {
            Person person = persons[i];
            if (person instanceof PersonInternal) {
                PersonInternal personImpl = (PersonInternal) person;
                writePersonLoginSummary(aOut, i + 1, personImpl);
            }
        }
    }

    /**
     * Prints one row per login of the person, all with the same index, so a person with three
     * logins gives three rows numbered alike and a person with no logins gives none.
     */
    private void writePersonLoginSummary(PrintWriter aOut, int aIndex, PersonInternal aPerson) {
        IPersonLogin[] personLogins = aPerson.getPersonLogins();
        for (int i = 0; i < personLogins.length; i++) {

            IPersonLogin currentLogin = personLogins[i];

            StringBuffer line = new StringBuffer();

            fillBuffer(line, aIndex + ". ", 8);
            // An empty login ID is shown as "default" so that column is not blank; a null ID is
            // passed on unchanged because "".equals(null) is false.
            fillBuffer(line, "".equals(currentLogin.getLoginId()) ? "default" : currentLogin
                    .getLoginId(), 50);
            fillBuffer(line, aPerson.getContactId(), 80);
            fillBuffer(line, aPerson.getDisplayName(), -1);
            aOut.println(line.toString());
        }
    }
}

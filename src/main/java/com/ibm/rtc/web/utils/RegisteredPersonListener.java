/*
 * Ties a window uid to the persons its mListener watches, so closing that window can detach it.
 */
package com.ibm.rtc.web.utils;

import com.ibm.collaboration.realtime.people.Person;

import java.beans.PropertyChangeListener;

public class RegisteredPersonListener
{
    public String mWindowUid;
    public Person mPersons[];
    public String mNames[];
    public PropertyChangeListener mListener;
}

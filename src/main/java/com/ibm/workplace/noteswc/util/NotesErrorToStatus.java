package com.ibm.workplace.noteswc.util;

import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;

import org.eclipse.core.runtime.Status;

public class NotesErrorToStatus
{

/****************************************************************************
*
* NAME: Constructor
*
* FUNCTION: Prevent instantiation
*
****************************************************************************/

private NotesErrorToStatus()
{
    super();
}

/****************************************************************************
*
* NAME: getStatus()
*
* FUNCTION: Allocate a Status object, fill it with the error code and
*           corresponding message
*
****************************************************************************/

public static Status getStatus(int notesErrorCode, final Class clazz)
{
	// A null message from the native lookup falls back to the generic unknown-error text.
	String ls = NotesNativeCalls.getNotesResourceString(notesErrorCode, NotesErrorToStatus.class);
	// The plugin id field carries the class's toString(), e.g. "class com.x.Foo", not a plain
	// name; clazz must not be null.
	Status status = new Status(Status.ERROR, clazz.toString(), notesErrorCode, ls != null ? ls : NotesWcLogger.getResourceString("err.notes.error.unknown"), null);

	return status;
}

}

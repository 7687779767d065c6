/*
 * Holds two int constants; interface fields are implicitly public, static and final.
 */
package com.ibm.workplace.noteswc;

public interface NotesResourceIds {
  public final static int DUPLICATE_FOLDER_ERROR = 1144;
  public final static int LOGOUT_MESSAGE = 34992;
}

package com.ibm.xsp.rcp.preferences;

import lotus.domino.NotesException;

/**
 * Prompts available as a java class to support
 * other parts of the system, such as database prompting
 */
public class Prompt {
    // A set of public constants for the prompt types
    public static final int PROMPT_OK             = 1;
    public static final int PROMPT_YESNO          = 2;
    public static final int PROMPT_OKCANCELEDIT   = 3;
    public static final int PROMPT_OKCANCELLIST   = 4;
    public static final int PROMPT_OKCANCELCOMBO  = 5;
    public static final int PROMPT_OKCANCELEDITCOMBO = 6;
    public static final int PROMPT_OKCANCELLISTMULT = 7;
    public static final int PROMPT_PASSWORD       = 10;
    public static final int PROMPT_YESNOCANCEL   = 11;
    public static final int PROMPT_CHOOSEDATABASE = 13;

    public static Object prompt(int type, String title, String prompt, Object defaultValue, String[] values) {
        return Prompter.getInstance().prompt(type, title, prompt, defaultValue, values);
    }
    
    private static String promptString(int type, String title, String prompt, Object defaultValue, String[] values) {
        Object o = prompt(type,title,prompt, defaultValue, values);
        return o==null ? null : o.toString();
    }
    
    private static String[] promptArray(int type, String title, String prompt, Object defaultValue, String[] values) {
        Object o = prompt(type,title,prompt, defaultValue, values);
        return o==null 
            ? null 
            : o instanceof String[] 
                ? (String[])o 
                : new String[]{ o.toString() };
    }
    
    private static int promptInt(int type, String title, String prompt) {
        Object o = prompt(type,title,prompt,null,null);
        // Cancel (null) maps to -1. A non-Integer answer is treated as PROMPT_OK.
        return o==null ? -1 : o instanceof Integer ? (Integer)o : PROMPT_OK;
    }

    /**
     * Choose database
     */
    public static String[] ChooseDatabase(String title, String prompt) {
        // The result is whatever the dispatcher returns for a database choice. A single non-array
        // answer is wrapped as a one-element array.
        return promptArray(PROMPT_CHOOSEDATABASE,title,prompt,null,null);
    }

    /**
     * Prompt with an OK, Cancel dialog with more than 1 line field, in which choice is a String array
     */
    public static String[] OkCancelListMulti(String title, String prompt, String[] defaultValues, String[] values) {
        return promptArray(PROMPT_OKCANCELLISTMULT,title,prompt, defaultValues, values);
    }

    public static String OkCancelEditCombo(String title, String prompt, String defaultValue, String[] values) {
        return promptString(PROMPT_OKCANCELEDITCOMBO,title,prompt, defaultValue, values);
    }

    public static String OkCancelCombo(String title, String prompt, String defaultValue, String[] values) {
        return promptString(PROMPT_OKCANCELCOMBO,title,prompt, defaultValue, values);
    }

    /**
     * Prompt with an OK, Cancel dialog with more than 1 line field, in which choice is singular
     */
    public static String OkCancelList(String title, String prompt, String defaultValue, String[] values) {
        return promptString(PROMPT_OKCANCELLIST,title,prompt, defaultValue, values);
    }

    /**
     * Prompt with an OK, Cancel dialog with a single line
     */
    public static String OkCancelEdit(String title, String prompt, String defaultValue) {
        return promptString(PROMPT_OKCANCELEDIT,title,prompt, defaultValue, null);
    }

    /**
     * Prompt with an OK, Cancel dialog with a password field
     */
    public static String Password(String title, String prompt) {
        return promptString(PROMPT_PASSWORD,title,prompt, null, null);
    }

    /**
     * A YesNo alert
     */
    public static int YesNo(String title, String prompt) {
        return promptInt(PROMPT_YESNO,title,prompt);
    }

    /**
     * A YesNoCancel alert
     */
    public static int YesNoCancel(String title, String prompt) {
        return promptInt(PROMPT_YESNOCANCEL,title,prompt);
    }

    /**
     * An Ok alert
     */
    public static int Ok(String title, String prompt) {
        return promptInt(PROMPT_OK,title,prompt);
    }

    /**
     * Helper function, the same as ChooseDatabase, but with an empty title & prompt
     * @return a NotesDatabaseData or null if cancelled
     */
    public static NotesDatabaseData ChooseDatabase() throws NotesException {
        // A non-null answer must hold at least three elements, which are passed in order to
        // NotesDatabaseData. A shorter array throws ArrayIndexOutOfBoundsException.
        String[] users = ChooseDatabase("", "");
        return users == null 
                    ? null 
                    : new NotesDatabaseData( users[0], users[1],users[2]);
    }
}

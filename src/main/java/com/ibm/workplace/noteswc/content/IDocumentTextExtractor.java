package com.ibm.workplace.noteswc.content;

/**
 * Interface implemented by classes that know how
 * to extract text content from a notes document.
 */
public interface IDocumentTextExtractor
{
    /**
     * Extract the text from the object.  The passed in object
     * will be an instance of <code>NotesOpenDocumentSummary</code>
     * or <code>NotesFileAttachment</code>.  The implementation
     * should check the type of the param and return the extracted
     * text or null if this class can not extract text for the class type
     *
     * @param obj the notes document to extract text from
     *
     * return String   the text or null if this class can not handle the passed in type
     */
    public String extract(Object obj);
    
}

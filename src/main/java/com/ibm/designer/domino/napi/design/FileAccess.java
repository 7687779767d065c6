package com.ibm.designer.domino.napi.design;

import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesNote;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;

/** The content of file design elements (file resources, metamodels, ...). */
public class FileAccess {
	/** The file's content, kept in the note's $FileData item (the file in base64). */
	public static InputStream readFileContentAsInputStream(NotesNote note) throws NotesAPIException {
		return new ByteArrayInputStream(Base64.getMimeDecoder().decode(note.getItemValueAsString("$FileData"))); //$NON-NLS-1$
	}
}

package com.ibm.designer.domino.napi.design;

import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesNote;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The content of file design elements (file resources, metamodels, ...). */
public class FileAccess {
	/** The file's content, kept in the note's $FileData item. */
	public static InputStream readFileContentAsInputStream(NotesNote note) throws NotesAPIException {
		// The item is read as text and encoded as UTF-8. A note without $FileData gives an empty
		// stream.
		return new ByteArrayInputStream(note.getItemValueAsString("$FileData").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
	}
}

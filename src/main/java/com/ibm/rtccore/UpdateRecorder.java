/*
 * Records a space's updates as one XML document on a writer, encoding each update with
 * XmlUpdateEncoder. Callers run init, then any number of write calls, then close, which ends the
 * recording element and closes the writer. All three methods are synchronized, so concurrent calls
 * do not interleave their output.
 */
package com.ibm.rtccore;

import java.io.IOException;
import java.io.Writer;

public class UpdateRecorder {
	private Writer writer = null;
	private String spaceName = null;
	private String host = null;
	private final UpdateEncoder encoder = new XmlUpdateEncoder();
	
	
	public UpdateRecorder(String spaceName, Writer writer) {
		this.spaceName = spaceName;
		this.writer = writer;
	}
	public UpdateRecorder(String spaceName, String host, Writer writer) {
		this(spaceName, writer);
		this.host = host;
	}
	public synchronized void init() throws IOException {
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		writer.write("<recording>\n");
		writer.write("<session>"+spaceName+"</session>\n");
		if (host != null) {
			writer.write("<host>"+host+"</host>\n");
		}
	}
	/**
	 * Flushing after every update pushes each one to the underlying stream straight away.
	 */
	public synchronized void write(Update update) throws IOException {
		writer.write(encoder.encode(update));
		writer.flush();
	}
	public synchronized void close() throws IOException {
		writer.write("</recording>\n");
		writer.close();
	}
}

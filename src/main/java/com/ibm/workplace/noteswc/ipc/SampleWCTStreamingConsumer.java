package com.ibm.workplace.noteswc.ipc;

import com.ibm.workplace.noteswc.NotesWcLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * This class serves as a sample of how to stream data from Notes.
 * 
 */
public class SampleWCTStreamingConsumer {

	/**
	 * Reads two phases from the stream, each continuing while a read fills the whole 1024-byte
	 * buffer. A short read of, say, 300 bytes ends a phase.
	 */
	public static void stream() {
		try {
			// getIPCStream returns null after Notes has exited or on error; this sample then has
			// nothing to read and returns.
			InputStream in = NotesDispatcherService.getInstance().getIPCStream("Sample Streaming", new String("C:\\n\\wct\\wct.process\\NoteswcIpcApi.cpp"));
			if (in == null) {
				return;
			}
			int dataAvailble = 0;
			if (NotesWcLogger.get().isLoggable(Level.INFO)) {
				NotesWcLogger.get().log(Level.INFO, "Read Data from the stream");
			}
			byte[] readDataBuffer = new byte[1024];
			String data = null;
			if (NotesWcLogger.get().isLoggable(Level.INFO)) {
				NotesWcLogger.get().log(Level.INFO, "***First Chunk*******");
			}
			do {
				dataAvailble = in.read(readDataBuffer);
				// The String covers only the bytes returned by the read, none at end of stream.
				data = new String(readDataBuffer, 0, Math.max(dataAvailble, 0));
				if (NotesWcLogger.get().isLoggable(Level.INFO)) {
					NotesWcLogger.get().log(Level.INFO, ":::: DATA Avaialble::::--->" + dataAvailble);
				}
				if (NotesWcLogger.get().isLoggable(Level.INFO)) {
					NotesWcLogger.get().log(Level.INFO, ":::: Received Read DATA::::--->" + data);
				}
			} while (dataAvailble >= 1024);
			if (NotesWcLogger.get().isLoggable(Level.INFO)) {
				NotesWcLogger.get().log(Level.INFO, "***Second Chunk*******");
			}
			do {
				dataAvailble = in.read(readDataBuffer);
				data = new String(readDataBuffer, 0, Math.max(dataAvailble, 0));
				if (NotesWcLogger.get().isLoggable(Level.INFO)) {
					NotesWcLogger.get().log(Level.INFO, ":::: DATA Avaialble::::--->" + dataAvailble);
				}
				if (NotesWcLogger.get().isLoggable(Level.INFO)) {
					NotesWcLogger.get().log(Level.INFO, ":::: Streaming DATA::::--->" + data);
				}
			} while (dataAvailble >= 1024);
			if (NotesWcLogger.get().isLoggable(Level.INFO)) {
				NotesWcLogger.get().log(Level.INFO, "::::END Streaming DATA::::");
			}
			in.close();
			if (NotesWcLogger.get().isLoggable(Level.INFO)) {
				NotesWcLogger.get().log(Level.INFO, "Closed streaming.......");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Runs one worker thread per server, database and note id. The thread opens the database natively,
 * then serves requests posted on its NotesDBThreadInterface one at a time. It stops when
 * interrupted or when the open fails. The constructor registers each instance in a static table
 * keyed by server+db+unid so getThread can find it, and cleanup removes it when run ends. Each
 * command is read, executed and answered while the thread holds the interface's monitor.
 */
package COM.ibm.JEmpower.applet.notes;

import java.io.IOException;
import java.util.Hashtable;


public class NotesDatabaseThread extends Thread {

   private final static int COMMAND_OPEN = 1;
   private final static int COMMAND_FILL_BUFFER = 2;

   private static Hashtable threads = new Hashtable();
   private boolean bDone = false;
   String db, server, unid;
   private boolean bCloseNote = true;
   private int hDB = 0;
   private int hNote = 0;

   private NotesDBThreadInterface ndti = null;

   public NotesDatabaseThread(ThreadGroup g, String server, String db, String unid) {
      super(g, new String("Notes Database Thread"));
      this.server = server;
      this.db = db;
      this.unid = unid;
      ndti = new NotesDBThreadInterface(this);
      String s = new String(server + db + unid);
      // The thread is registered before it is started, so getThread can return one that is not yet
      // running or already dead. Callers check isAlive.
      threads.put(s, this);
   }

   private void cleanup() {
      close();
      String s = new String(server + db + unid);
      threads.remove(s);
   }

   private native void close();

   private void executeCommand() {
      int objectID;

      try {
	 synchronized(ndti) {
	    // Waiting in a loop covers wakeups that arrive before a command is set.
	    while (ndti.getCommand() == 0) {
	       ndti.wait();
	    }
	    switch (ndti.getCommand()) {
	    case COMMAND_OPEN:
	       try {
		  objectID = openObject(ndti.getFile());
	       } catch (NotesRedirectionException e) {
	          // On redirection the new target is stored and objectID becomes 0, which the stream
	          // turns into a NotesRedirectionException.
	          objectID = 0;
		  ndti.setRedirection(e.getMessage());
	       } catch (IOException e) {
		  objectID = 0;
	       }
	       ndti.setObjectID(objectID);
	       if (objectID != 0) {
		  long objectLength = getObjectLength(objectID);
		  // When a buffer is supplied, up to the requested length is preloaded from offset 0,
		  // clipped to the object size. For example, a request of 8192 on a 3000-byte object loads
		  // 3000 bytes. setLength then replaces the request with the object's full length.
		  if (ndti.getBuffer() != null) {
		     long length = ndti.getLength();
		     if (objectLength < length)
			length = objectLength;
		     fillBuffer(objectID, 0, length, ndti.getBuffer());
		  }
		  ndti.setLength(objectLength);
	       }
	       break;
	    case COMMAND_FILL_BUFFER:
	       fillBuffer(ndti.getObjectID(), ndti.getStart(),
			  ndti.getLength(), ndti.getBuffer());
	       break;
	    default:
	       System.err.println("Unknown NotesDatabaseThread command");
	       break;
	    }
	    // The reply is sent after each handled command, including unknown ones, so the waiting
	    // requester is released.
	    ndti.reply();
	 }
      } catch (InterruptedException e) {
	 System.err.println("NotesDatabaseThread interrupted");
	 // Interruption ends the command loop in run.
	 bDone= true;
      }
   }

   private native void fillBuffer(int objectID, long start, long length, byte[] buffer);

   public NotesDBThreadInterface getInterface() {
      return ndti;
   }
   
   private native long getObjectLength(int objectID);

   public static NotesDatabaseThread getThread(String server, String db, String unid) {
      String s = new String(server + db + unid);
      NotesDatabaseThread thread = (NotesDatabaseThread) threads.get(s);
      return thread;
   }

   private native void open(String server, String db, String unid) throws IOException;

   private native int openObject(String file) throws IOException;


   public void run() {
      try {
	 try {
	    open(server, db, unid);
	 } catch (IOException e) {
	    // If the open fails, the command loop is skipped, but cleanup still runs in finally.
	    bDone = true;
	 }
	 while (!bDone) {
	    executeCommand();
	 }
      } catch (ThreadDeath d) {
	 // ThreadDeath is rethrown so the thread still dies, and the finally block still unregisters
	 // it.
	 throw d;
      } finally {
	 cleanup();
      }
   }

   public void finalize() {
   }
}

/*
 * URL connection that locates attachments. The constructor splits the URL's file part into server,
 * database, note id and class name. getInputStream and getOutputStream open attachment streams
 * from those parts. Input goes through the NotesDatabaseThread for that server/db/unid, and a new
 * thread is started when none is alive. A redirection makes the open retry with the redirected id.
 * The content length comes from the last input stream opened, and is -1 before one exists.
 */
package COM.ibm.JEmpower.applet.notes;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class NotesURLConnection extends java.net.URLConnection {
   private NotesAttInputStream stream;
   
   private String server;
   private String db;
   private String unid;
   private String className;
  
   // file part has the form //server/db/.../unid/$FILE/className
   protected NotesURLConnection(java.net.URL url) {
      super(url);
      // For example, "//srv/dir/a.nsf/view/ABC/$FILE/pkg\Foo.class" gives class "pkg/Foo.class",
      // unid "ABC", db "dir\a.nsf\view" and server "srv".
      String f = url.getFile().substring(2);
      String d = "$FILE";
      int i = f.lastIndexOf(d);
      // Without "$FILE" every part stays null, so both stream getters throw IOException.
      if (i == -1)
         return;
      i += d.length();
      className = f.substring(i+1);
      className = className.replace('\\', '/');
      int j = f.lastIndexOf('/', i - 1);
      int k = f.lastIndexOf('/', j - 1);
      unid = f.substring(k + 1, j);
      j = f.indexOf('/');
      db = f.substring(j + 1, k);
      db = db.replace('/', '\\');
      server = f.substring(0, j);
      int l;
      // Each "%2f" in the server part becomes a slash, so "a%2fb" becomes "a/b".
      while ((l = server.indexOf("%2f")) != -1) {
         server = server.substring(0, l) + "/" +
            server.substring(l+3, server.length());
      }
   }

   public void connect() throws java.io.IOException {
      System.err.println("In NotesURLConnection connect");
   }

   public int getContentLength() {
     if (stream != null) 
         return ((int)stream.length());
      else
         return -1;
   }

   public InputStream getInputStream() throws IOException {
      // Each call opens a new stream and replaces the one used by getContentLength.
      stream = createInputStream(server, db, unid, className, Thread.currentThread().getThreadGroup());
      return stream;
   }
  

   public java.io.OutputStream getOutputStream() throws IOException {
      if (className != null && !className.equals("")) {
         try {
            return new NotesAttOutputStream(server, db, className, unid);
         } catch (IOException e) {
            // A failed open is reported as FileNotFoundException with the class name.
            throw new FileNotFoundException(className);
         }
      }
      throw new IOException();
   }
  
   public String getContentType()
   {
      return guessContentTypeFromName(url.getFile());
   }

   private NotesAttInputStream createInputStream(String server, String db, String unid,
						 String className, ThreadGroup g) 
      throws IOException {
      NotesAttInputStream n = null;
      
      if (className == null || className.equals(""))
	 throw new IOException();

      NotesDatabaseThread thread = NotesDatabaseThread.
	 getThread(server, db, unid);
      // A thread must be created when none is registered or the registered one has ended.
      if (thread == null || (thread != null && (!thread.isAlive()))) {
	 // no new database thread is started unless the group still has a live thread
	 Thread[] threads = new Thread[g.activeCount()];
	 g.enumerate(threads, false);
	 boolean bMurphyProvesDebug = true;
	 for (int i = 0; i < threads.length; i++) {
	    if (threads[i].isAlive()) {
	       bMurphyProvesDebug = false;
	       break;
	    }
	 }
	 // If no enumerated thread in the group is alive, the method returns null instead of starting
	 // a thread.
	 if (bMurphyProvesDebug)
	    return n;
	 // The new thread registers itself under the same key, replacing the dead entry.
	 thread = new NotesDatabaseThread(g, server, db, unid);
	 thread.start();
      }
      try {
         n = new NotesAttInputStream(className, thread.getInterface());
      } catch (NotesRedirectionException e) {
         // Retries recursively with the redirected note id, using or creating the thread for that
         // id in the same group.
         n = createInputStream(server, db, e.getRedirectedUNID(), className, thread.getThreadGroup());
      }
      return n;
   }
   public java.security.Permission getPermission() throws java.io.IOException {
      return null;
   }

};

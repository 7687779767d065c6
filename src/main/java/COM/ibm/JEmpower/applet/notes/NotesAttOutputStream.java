/*
 * Writes bytes into an attachment through native methods. The constructor opens a native stream
 * for the class name in the given server, database and note, and all three write methods end in
 * the native writeBuffer. Construction fails unless both the returned handle and objectID are
 * nonzero. Java code here only ever sets objectID to 0, so a nonzero value can only come from
 * native code.
 */
package COM.ibm.JEmpower.applet.notes;

import java.io.IOException;
import java.io.OutputStream;


public class NotesAttOutputStream extends OutputStream {
   
   private int objectID = 0;
   private int hStream = 0;
   private int hDB = 0;

   public NotesAttOutputStream(String server, String db, String className, String unid) 
      throws IOException {

      try {
	 hStream = openStream(server, db, className, unid);
         // Both the returned handle and objectID must be nonzero for the stream to be usable.
         if (hStream == 0 || objectID == 0) throw new IOException();
      } catch (IOException e) {
	 // Closing before rethrowing releases whatever the native open managed to set up.
	 close();
	 throw e;
      }
   }

   public void close() {
      closeStream();
      hStream = 0;
      objectID = 0;
      hDB = 0;
   }

   private native void closeStream();
   
 
   private native int openStream(String server, String db, String file, String unid) 
      throws IOException;

   public void write(int b) {
      byte[] bytes = new byte[1];
      // Only the low 8 bits of the int are written, as the OutputStream contract requires.
      bytes[0] = (byte)(b&0xff);
      writeBuffer(bytes, 0, 1);
   }

   public void write(byte b[]) throws IOException {
      writeBuffer(b, 0, b.length);
   }

   public void write(byte b[], int off, int len) throws IOException {
      writeBuffer(b, off, len);
   }

   private native void writeBuffer(byte[] b, long offset, long len);

}

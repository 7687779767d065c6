/*
 * Streams an attachment's bytes in chunks of at most 8192 through a NotesDBThreadInterface, whose
 * requests are served by a NotesDatabaseThread. The constructor takes the class-wide shared buffer
 * if it is free and otherwise allocates its own, then opens the object by name. With the shared
 * buffer, the open request also loads the first chunk. With its own buffer, fillBuffer loads that
 * chunk after the open. The read methods copy bytes out of the buffer and refill it when it runs
 * out. close gives back the shared buffer and sets objectID to 0, after which reads return -1.
 */
package COM.ibm.JEmpower.applet.notes;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class NotesAttInputStream extends InputStream {
   static final private int BUFSIZE = 8192;
   /**
    * A single buffer is shared by all instances, and bBufferInUse records whether some stream owns
    * it.
    */
   static private byte[] staticData = new byte[BUFSIZE];
   static private boolean bBufferInUse = false;
   
   private int objectID = 0;
   private byte[] data;
   private long length = 0;
   /**
    * currentOffset is the object offset just past the last chunk requested, bytesRead counts bytes
    * delivered to callers, bufferCount is the number of valid bytes in data, and currentByte is
    * the next index into data.
    */
   private long currentOffset = 0;
   private int currentByte = 0;
   private long bytesRead = 0;
   private long bufferCount = 0;
   private boolean bStaticBuffer = false;
   private NotesDBThreadInterface ndti;
   
   public NotesAttInputStream(String name, NotesDBThreadInterface i)
      throws IOException {
      ndti = i;

      // The flag is tested and set under the class lock, so only one stream at a time can take
      // the shared buffer.
      synchronized (NotesAttInputStream.class) {
         if (!bBufferInUse) {
            data = staticData;
            bStaticBuffer = true;
            bBufferInUse = true;
         }
      }
      try {
	 open(name);
         // objectID is still 0 if the open failed or was interrupted. A pending redirection is
         // raised as NotesRedirectionException so the caller can retry with another id.
         if (objectID == 0) {
            if (i.getRedirection() != null)
               throw new NotesRedirectionException(i.getRedirection());
            else
               throw new FileNotFoundException(name);
         }

         if (!bStaticBuffer) {
            if (length > BUFSIZE)
               data = new byte[BUFSIZE];
            else
               data = new byte[(int) length];
            fillBuffer();
         } else {
            // The open already filled the shared buffer, so only the count is set. For example,
            // length 3000 gives 3000 and length 20000 gives 8192.
            if (length > BUFSIZE)
               bufferCount = BUFSIZE;
            else
               bufferCount = length;
         }
      } catch (IOException e) {
	 // Releasing the shared buffer before rethrowing keeps it available to later streams.
	 close();
	 throw e;
      }
   }

   public void close() {
      synchronized (NotesAttInputStream.class) {
         if (bStaticBuffer && bBufferInUse) {
            bStaticBuffer = false;
            bBufferInUse = false;
         }
      }
      objectID = 0;
   }

   private void fillBuffer() {
      long bytesToRead;
      
      // Requests the rest of the object, capped at one buffer. For example, length 20000 with
      // currentOffset 16384 asks for 3616 bytes.
      bytesToRead = length - currentOffset;
      if (bytesToRead > BUFSIZE)
         bytesToRead = BUFSIZE;
      try {
         // The start position passed is bytesRead, the number of bytes already delivered to
         // callers.
         ndti.fillBuffer(objectID, bytesRead, bytesToRead, data);
      } catch (InterruptedException ignored) {
         close();
      }
      ndti.reset();
      bufferCount = bytesToRead;
      currentOffset += bytesToRead;
      currentByte = 0;
   }

   public long length() {
      return length;
   }

   private void open(String file) throws IOException {
      try {
         if (bStaticBuffer) {
            ndti.openObject(file, BUFSIZE, data);
            // The first chunk was requested together with the open, so the next fill starts past
            // it.
            currentOffset = BUFSIZE;
         } else
            ndti.openObject(file, 0, null);
         length = ndti.getLength();
         objectID = ndti.getObjectID();
         ndti.reset();
      } catch (InterruptedException ignored) {
         close();
      }
   }

   public int read() {
      // Returns -1 after close or after a failed open.
      if (objectID == 0) return -1;
      if (bytesRead >= length)
         return -1;
      if (currentByte >= BUFSIZE)
         fillBuffer();
      int i = (data[currentByte++] & 0xff);
      bytesRead++;
      return i;
   }

   public int read(byte[] buffer, int offset, int length) throws IOException {
      if (objectID == 0) return -1;
      long bytesAvailable;

      // Counts the bytes left in the current chunk. When none are left, the next chunk is fetched,
      // and if that yields nothing the call returns -1.
      bytesAvailable = bufferCount - currentByte;

      if (bytesAvailable <= 0) {
         fillBuffer();
         bytesAvailable = bufferCount - currentByte;
         if (bytesAvailable <= 0) return -1;
      }
      // Copies the smaller of the bytes available and the bytes requested, so one call never
      // crosses a chunk. For example, 100 bytes left and 500 requested returns 100.
      bytesAvailable = bytesAvailable < (long) length ? bytesAvailable  : (long) length;
      System.arraycopy(data, currentByte, buffer, offset, (int)bytesAvailable);
      bytesRead += bytesAvailable;
      currentByte += (int) bytesAvailable;
      return (int) bytesAvailable;
   }
   
   public void finalize() {
      // Gives back the shared buffer if the stream was never closed.
      close();
   }
}

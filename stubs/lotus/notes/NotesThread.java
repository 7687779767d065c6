/* Stand-in for the mail back end's Java API (lotus.notes), written from its callers: see README. */
package lotus.notes;

/** Per-thread set-up of the back end; this store keeps no per-thread state. */
public class NotesThread {

    /**
     * Does nothing here; in the back end it readies the calling thread for API calls until
     * stermThread.
     */
    public static void sinitThread() {
    }

    public static void stermThread() {
    }
}

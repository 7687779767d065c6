package COM.ibm.JEmpower.applet.notes;

/**
 * The mailbox between the readers of one database and its NotesDatabaseThread: a reader claims it,
 * posts a command (1 open an object, 2 fill a buffer) and waits for the thread's reply; reset()
 * hands it to the next reader.
 */
public class NotesDBThreadInterface {

    private final NotesDatabaseThread thread;
    private boolean claimed;
    private boolean replied;
    private int command;
    private String file;
    private String redirection;
    private int objectID;
    private long start;
    private long length;
    private byte[] buffer;

    NotesDBThreadInterface(NotesDatabaseThread thread) {
        this.thread = thread;
    }

    /**
     * Blocks until the mailbox is free, then until the thread replies or dies; the redirection and
     * object id are read from here afterwards.
     */
    synchronized void openObject(String file, int length, byte[] buffer) throws InterruptedException {
        claim();
        this.file = file;
        // Cleared so a redirection left by an earlier reader isn't taken as this one's.
        this.redirection = null;
        this.objectID = 0;
        this.start = 0;
        this.length = length;
        this.buffer = buffer;
        post(1);
    }

    synchronized void fillBuffer(int objectID, long start, long length, byte[] buffer) throws InterruptedException {
        claim();
        this.objectID = objectID;
        this.start = start;
        this.length = length;
        this.buffer = buffer;
        post(2);
    }

    /**
     * One reader at a time: the others wait here until reset() frees the mailbox.
     */
    private void claim() throws InterruptedException {
        while (claimed) {
            wait();
        }
        claimed = true;
    }

    private void post(int command) throws InterruptedException {
        replied = false;
        this.command = command;
        notifyAll();
        // The one-second timed wait rechecks isAlive, so a reader returns instead of waiting
        // forever if the thread dies without replying.
        while (!replied && thread.isAlive()) {
            wait(1000);
        }
    }

    /** Called by the database thread when the command is done. */
    synchronized void reply() {
        command = 0;
        replied = true;
        notifyAll();
    }

    /** Called by the reader once it has read the reply. */
    synchronized void reset() {
        // Drops the reader's buffer so the mailbox keeps no reference to it.
        buffer = null;
        claimed = false;
        notifyAll();
    }

    int getCommand() {
        return command;
    }

    String getFile() {
        return file;
    }

    void setRedirection(String redirection) {
        this.redirection = redirection;
    }

    String getRedirection() {
        return redirection;
    }

    void setObjectID(int objectID) {
        this.objectID = objectID;
    }

    int getObjectID() {
        return objectID;
    }

    long getStart() {
        return start;
    }

    void setLength(long length) {
        this.length = length;
    }

    long getLength() {
        return length;
    }

    byte[] getBuffer() {
        return buffer;
    }
}

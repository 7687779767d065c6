/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** An error of the back end: its code and text. */
public class NotesException extends Exception {

    private static final long serialVersionUID = 1L;

    public int id;
    public String text;

    public NotesException() {
        this(0, null);
    }

    public NotesException(int id, String text) {
        this(id, text, null);
    }

    public NotesException(int id, String text, Throwable cause) {
        super(text, cause);
        this.id = id;
        this.text = text;
    }
}

/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** An item of a document (here a rich-text one, see Document.getFirstItem). */
public interface Item extends Base {
}

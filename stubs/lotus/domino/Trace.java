/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** Trace output of the back end, written to the error stream when "lotus.domino.trace" is true. */
public class Trace {

    private final String owner;

    public Trace(Class owner) {
        this.owner = owner.getName();
    }

    public void TRACE_MSG(String message, Object... args) {
        print(owner, message, args);
    }

    public static void TRACE_MSG(Class owner, String message, Object... args) {
        print(owner.getName(), message, args);
    }

    private static void print(String owner, String message, Object[] args) {
        if (Boolean.getBoolean("lotus.domino.trace")) {
            StringBuilder b = new StringBuilder(owner).append(": ").append(message);
            for (Object a : args) {
                b.append(' ').append(a);
            }
            System.err.println(b);
        }
    }
}

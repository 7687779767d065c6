package lotus.domino;

/**
 * Stand-in for the mail back-end's trace facility: messages go to standard error when the system
 * property "lotus.domino.trace" is true at start.
 */
public class Trace {

    private static final boolean ON = Boolean.getBoolean("lotus.domino.trace");

    private final Class owner;

    public Trace(Class owner) {
        this.owner = owner;
    }

    public void TRACE_MSG(String msg, Object... args) {
        TRACE_MSG(owner, msg, args);
    }

    public static void TRACE_MSG(Class owner, String msg, Object... args) {
        if (ON) {
            StringBuilder sb = new StringBuilder(owner.getName()).append(": ").append(msg);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            System.err.println(sb);
        }
    }
}

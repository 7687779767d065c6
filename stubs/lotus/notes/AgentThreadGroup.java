/* Stand-in for the mail back end's Java API (lotus.notes), written from its callers: see README. */
package lotus.notes;

/** The thread group that agents run in. */
public class AgentThreadGroup extends ThreadGroup {

    public AgentThreadGroup(String name) {
        super(name);
    }
}

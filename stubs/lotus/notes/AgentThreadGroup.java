package lotus.notes;

/**
 * Stand-in for the mail back-end's thread group that agents run in; security managers tell agent
 * threads by it.
 */
public class AgentThreadGroup extends ThreadGroup {

    public AgentThreadGroup(String name) {
        super(name);
    }
}

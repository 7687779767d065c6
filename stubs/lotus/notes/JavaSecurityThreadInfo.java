package lotus.notes;

/**
 * Stand-in for the mail back-end's record of the thread a permission check runs on.
 */
public class JavaSecurityThreadInfo {

    private ClassLoader contextClassLoader;
    private ThreadGroup threadGroup;

    public void setThreadContextClassLoader(ClassLoader loader) {
        contextClassLoader = loader;
    }

    public ClassLoader getThreadContextClassLoader() {
        return contextClassLoader;
    }

    public void setThreadThreadGroup(ThreadGroup group) {
        threadGroup = group;
    }

    public ThreadGroup getThreadThreadGroup() {
        return threadGroup;
    }
}

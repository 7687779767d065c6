/* Stand-in for the mail back end's Java API (lotus.notes), written from its callers: see README. */
package lotus.notes;

/** What a security check knows of the thread it runs for. */
public class JavaSecurityThreadInfo {

    private ClassLoader threadContextClassLoader;
    private ThreadGroup threadThreadGroup;

    public ClassLoader getThreadContextClassLoader() {
        return threadContextClassLoader;
    }

    public void setThreadContextClassLoader(ClassLoader loader) {
        this.threadContextClassLoader = loader;
    }

    public ThreadGroup getThreadThreadGroup() {
        return threadThreadGroup;
    }

    public void setThreadThreadGroup(ThreadGroup group) {
        this.threadThreadGroup = group;
    }
}

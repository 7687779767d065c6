package COM.ibm.JEmpower.applet;

/**
 * Security state of one applet frame: the ids the native security prompt is raised for, and the
 * answer it sends back (1 allows) through AppletGroup.setSecurityResponse.
 */
class AppletSecurityContext {

    private final int id;
    private final int embeddingHwnd;
    private int response;
    private boolean responseSet;

    AppletSecurityContext(int id, int embeddingHwnd) {
        this.id = id;
        this.embeddingHwnd = embeddingHwnd;
    }

    int getID() {
        return id;
    }

    int getEmbeddingHwnd() {
        return embeddingHwnd;
    }

    /**
     * Clears any earlier answer; isResponseSet stays false until setResponse is called again.
     */
    synchronized void resetResponse() {
        responseSet = false;
        response = 0;
    }

    synchronized void setResponse(int response) {
        this.response = response;
        responseSet = true;
    }

    /**
     * Synchronized with setResponse, so a thread polling here sees the answer once it is set.
     */
    synchronized boolean isResponseSet() {
        return responseSet;
    }

    synchronized int getResponse() {
        return response;
    }
}

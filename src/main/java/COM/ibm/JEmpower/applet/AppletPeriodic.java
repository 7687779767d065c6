package COM.ibm.JEmpower.applet;

/**
 * Stand-in for the periodic task of the native applet host (not started on Linux). The host's
 * periodic work lives in the native jemp library, which can't be had; this daemon only idles until
 * jeQuit stops it.
 */
class AppletPeriodic implements Runnable {

    public void run() {
        try {
            // Does no work; the loop ends only when the thread is interrupted.
            while (true) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}

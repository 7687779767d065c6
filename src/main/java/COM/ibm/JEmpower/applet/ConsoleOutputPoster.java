package COM.ibm.JEmpower.applet;

import java.util.Enumeration;
import java.util.Vector;

/***
 ** Gathers strings from the vector, then, posts complete output batch
 ** at once to the Console's "text" box.
 ***/

class ConsoleOutputPoster implements Runnable {

    private Console console;
    Vector strVector;
    Enumeration vectEnum;

    ConsoleOutputPoster(Console console) {
        this.console=console;
        strVector = new Vector();
    }

    /**
     * Runs forever on a daemon thread. It drains every queued block at once, so a burst of writes
     * costs only one append to the text area.
     */
    public void run() {
        byte[] strings;
        byte[] next;

        while (true) {
            strings = null;
            synchronized (this) {
                // Wait for data
                while ( strVector.size() == 0 ) {
                    try {
                        this.wait();
                    }
                    catch (InterruptedException e) {} // retry
                }
                // Compute total length of all blocks received
                int curLen = 0;
                for ( vectEnum = strVector.elements();
                      vectEnum.hasMoreElements(); )
                {
                    next = (byte[])vectEnum.nextElement();
                    curLen += next.length;
                }

                // Now create one block large enough for all,
                // and copy all the current blocks to it.
                strings = new byte[curLen];
                int curPos = 0;

                for ( vectEnum = strVector.elements();
                      vectEnum.hasMoreElements(); )
                {
                    next = (byte[])vectEnum.nextElement();
                    System.arraycopy(next, 0, strings, curPos, next.length);
                    curPos += next.length;
                }
                // Emptying the queue while still holding the lock ensures no block is appended
                // twice or lost.
                strVector.removeAllElements();
                vectEnum = null;

            } // synchronized (this)

            // Now process the blocks out of sync with receiving new data
            console.text.appendText(new String(strings));
        }
    }
}

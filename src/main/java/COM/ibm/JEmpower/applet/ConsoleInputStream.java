/*
 * Serves as System.in for the console: read always reports end of stream, available always zero.
 */
package COM.ibm.JEmpower.applet;

class ConsoleInputStream extends java.io.InputStream {

    Console console;

    ConsoleInputStream(Console console) {
        super();
        this.console=console;
    }

    public int read() {
        return -1;
    }

    public int available() {
        return 0;
    }
}

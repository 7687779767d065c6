/*
 * A Writer that discards its text and only remembers whether any one write call contained the
 * doPrivileged stack-frame text, as a printed stack trace would; a match split across two writes
 * goes unnoticed.
 */
package COM.ibm.JEmpower.applet;

/***
 ** Utility class to detect that doPrivileged action is called or not.
 ***/

class DoPrivilegedActionWriter extends java.io.Writer {

    static final String doPrivilegedString="at java.security.AccessController.doPrivileged";

    boolean detectedDoPrivilegedString=false;

    public void write(char[] str, int offset, int length) throws java.io.IOException {
        if (!detectedDoPrivilegedString && (new String(str, offset, length)).indexOf(doPrivilegedString) >= 0)
          detectedDoPrivilegedString=true;
    }

    public void close() throws java.io.IOException {}

    public void flush() throws java.io.IOException {}
}

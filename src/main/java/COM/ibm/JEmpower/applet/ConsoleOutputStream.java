package COM.ibm.JEmpower.applet;

/**
 * Every write only queues a copy of the bytes; the poster thread does the actual display.
 */
class ConsoleOutputStream extends java.io.OutputStream {

    Console console;
    Thread copThread;
    byte[] tmpByte;
    ConsoleOutputPoster cop;

    ConsoleOutputStream(Console console) {
        super();
        this.console = console;

        // Start up a thread to do the actual output.  This
        // thread posts the output data in batched blocks, so the
        // TextArea is updated once per batch rather than once per write.
        cop = new ConsoleOutputPoster(this.console);
        copThread = new Thread(cop, "ConsoleOutputPoster");
        // Daemon status lets the VM exit even though the poster loops forever.
        copThread.setDaemon(true);
        copThread.start();

        tmpByte = new byte[1];
    }

    private native boolean pWriteInternal(String msg);

    private synchronized void writeInternal(String msg) {
        // if the native write fails, append to the text area directly
        if (!pWriteInternal(msg)) {
            console.text.append(msg);
        }
    }

    /**
     * The shared one-byte buffer is safe only because write(byte[],int,int) copies it before
     * returning.
     */
    public void write(int i) {
        tmpByte[0] = (byte)i;
        write(tmpByte, 0, 1);
    }

    public void write(byte b[]) {
        write(b, 0, b.length);
    }

    public void write(byte b[], int off, int len) {
        synchronized (cop) {
          // Copy the bytes, because callers may reuse their buffer after write returns.
          byte[] out = new byte[len];
          System.arraycopy(b, off, out, 0, len);
          cop.strVector.addElement(out);
          cop.notify();
        }
    }
}

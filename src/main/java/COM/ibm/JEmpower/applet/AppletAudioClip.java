/*
 * Wraps an AudioClip from the applet API, built either from a URL or from an in-memory byte array,
 * and forwards play, loop and stop to it while holding this object's monitor.
 */
package COM.ibm.JEmpower.applet;

import java.applet.AudioClip;
import java.net.URL;

public class AppletAudioClip
    implements AudioClip
{
    private AudioClip clip = null;

    public AppletAudioClip(URL paramURL)
    {
        clip = java.applet.Applet.newAudioClip(paramURL);
    }

    public AppletAudioClip(byte data[])
    {
        // sun.applet.AppletAudioClip left the JDK: the bytes are played through a URL that serves them
        try {
            // The handler is given straight to the URL constructor, so the made-up protocol needs
            // no registration, and every connection it opens reads the same data array from the
            // start.
            clip = java.applet.Applet.newAudioClip(new URL(null, "bytes:clip", new java.net.URLStreamHandler() {
                protected java.net.URLConnection openConnection(URL u) {
                    return new java.net.URLConnection(u) {
                        public void connect() {}
                        public java.io.InputStream getInputStream() { return new java.io.ByteArrayInputStream(data); }
                    };
                }
            }));
        } catch (java.net.MalformedURLException e) {
            // Rethrown unchecked so this constructor declares no checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void play()
    {
        // A null clip turns play, loop and stop into calls that do nothing.
        if(clip != null)
            clip.play();
    }

    public synchronized void loop()
    {
        if(clip != null)
            clip.loop();
    }

    public synchronized void stop()
    {
        if(clip != null)
            clip.stop();
    }

    public String toString()
    {
        return getClass().toString() + "[" + clip + "]";
    }
}

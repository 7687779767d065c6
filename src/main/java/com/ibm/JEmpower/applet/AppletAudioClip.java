package COM.ibm.JEmpower.applet;

import java.applet.AudioClip;
import java.net.URL;

/**
 * Wraps a platform audio clip; play, loop and stop are synchronized, so calls on one clip never
 * overlap.
 */
public class AppletAudioClip
    implements AudioClip
{
    private AudioClip clip = null;

    public AppletAudioClip(URL paramURL)
    {
        clip = new sun.applet.AppletAudioClip(paramURL);
    }

    public AppletAudioClip(byte data[])
    {
        clip = new sun.applet.AppletAudioClip(data);
    }

    public synchronized void play()
    {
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

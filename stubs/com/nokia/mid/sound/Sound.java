// Stand-in for Nokia's UI API Sound, the phone's tone player, which no registry serves and
// which is a device, not rebuilt here: it keeps the tone data it was given and sounds nothing.
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;

    private final byte[] data;

    public Sound(byte[] data, int type)
    {
	this.data = data;
    }

    public void play(int loop) {}

    public void stop() {}

    /**
     * This stub ignores gain, while Nokia's Sound sets the playback volume from it.
     */
    public void setGain(int gain) {}
}

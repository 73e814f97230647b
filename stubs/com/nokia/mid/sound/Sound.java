package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which no registry serves: on a
 * phone it drives the device's speaker. It takes the clip the game hands
 * it and plays nothing.
 */
public class Sound {
    public static final int FORMAT_WAV = 5;

    private byte[] data;
    private int type;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /**
     * The loop count is ignored here; on a phone it sets how often the clip repeats.
     */
    public void play(int loop) {
    }

    public void release() {
        data = null;
    }
}

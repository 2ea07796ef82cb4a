// Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's speaker is a
// device, so this plays nothing; it keeps the states the game reads from getState: 1 stopped
// (after construction and after stop), 0 playing. play(0) loops until stop; a play with a finite
// count is over at once, there being no speaker.
package com.nokia.mid.sound;

public class Sound {
    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    /**
     * The gain is dropped here, whereas Nokia's Sound sets the playback volume.
     */
    public void setGain(int gain) {
    }

    public void play(int loop) {
        state = loop == 0 ? 0 : 1;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}

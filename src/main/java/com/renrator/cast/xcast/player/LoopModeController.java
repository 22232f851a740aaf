/*
 * Holds the current loop mode and cycles through three modes in a fixed order. Registered
 * listeners are told only when setMode or nextMode actually changes the mode.
 */
package com.renrator.cast.xcast.player;

import java.util.ArrayList;

public class LoopModeController {
    public interface ModeChangeListener {
        void onModeChanged(LoopModeController controller, LoopMode mode);
    }

    private ArrayList<ModeChangeListener> listeners = new ArrayList<>();

    void addListener(ModeChangeListener listener) {
        listeners.add(listener);
    }

    void removeListener(ModeChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (ModeChangeListener listener : listeners) {
            listener.onModeChanged(this, mode);
        }
    }

    public void setMode(LoopMode mode) {
        LoopMode old = this.mode;
        this.mode = mode;
        if (old != this.mode) {
            notifyListeners();
        }
    }

    public enum LoopMode {
        LOOP_ONE,LOOP_ALL, SHUFFLE,
    }
    private int modeIndex=1;
    private LoopMode[] modes={LoopMode.LOOP_ONE,LoopMode.LOOP_ALL,LoopMode.SHUFFLE};
    /**
     * Declared after modeIndex and modes because field initializers run top to bottom; with index
     * 1 the start mode is LOOP_ALL.
     */
    private LoopMode mode = modes[modeIndex];
    public int getModeIndex() {
        return modeIndex;
    }
    /**
     * Out-of-range values such as -1 or 3 are ignored. A valid index sets the mode directly,
     * without the listener call that setMode makes.
     */
    public void setModeIndex(int index) {
        if(index>(modes.length-1)||index<0){
            return;
        }
        modeIndex=index;
        mode=modes[modeIndex];
    }

    /**
     * Wraps after the last mode: from SHUFFLE at index 2 the index becomes 3, which is past the
     * end, so it resets to 0, LOOP_ONE.
     */
    public void nextMode() {
        modeIndex++;
        if(modeIndex>(modes.length-1)){
            modeIndex=0;
        }
        setMode(modes[modeIndex]);
    }
    public LoopMode getMode() {
        return mode;
    }
}

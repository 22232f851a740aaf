package com.renrator.cast.xcast.player;

/**
 * Flags the player screens, the notification controls and the background listener set on the
 * current streaming session, e.g. to ignore the state events that a stop or a switch of media
 * causes.
 */
public class StreamServer {
    /**
     * Of these flags only suppressed, finishIgnored and playIgnored can be read back; the others
     * are only ever set.
     */
    private boolean active;
    private boolean running;
    private boolean suppressed;
    private boolean stopped;
    private boolean released;
    private boolean finishIgnored;
    private boolean playIgnored;

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public void setFinishIgnored(boolean finishIgnored) {
        this.finishIgnored = finishIgnored;
    }

    public boolean isFinishIgnored() {
        return finishIgnored;
    }

    public void setPlayIgnored(boolean playIgnored) {
        this.playIgnored = playIgnored;
    }

    public boolean isPlayIgnored() {
        return playIgnored;
    }
}

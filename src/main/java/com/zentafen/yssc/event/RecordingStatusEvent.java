/*
 * One public field holds the status code given to the constructor.
 */
package com.zentafen.yssc.event;

/**
 * Recording paused (1) or resumed (2).
 */
public class RecordingStatusEvent {
    public int status;

    public RecordingStatusEvent(int status) {
        this.status = status;
    }
}

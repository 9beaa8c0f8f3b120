// Small replacement for the OkSocket library class of that name. This replacement sends no
// heartbeats, so a pulse manager only records that it was ended.
package com.brilevex.motioncamera.oksocket.client.impl.client;

public class PulseManager {
    private volatile boolean isDead;

    public void dead() {
        isDead = true;
    }
}

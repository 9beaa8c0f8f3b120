/*
 * Serializable base for the event models; its toString adds an empty suffix.
 */
package com.brilevex.motioncamera.communication.ordermodel.myEvent;

import java.io.Serializable;

public class BaseModel implements Serializable {

    @Override
    public String toString() {
        return "";
    }
}

/*
 * Holds a local camera's UID and live flag as plain public fields, with no behaviour.
 */
package com.tutk.kalay.camera;

/**
 * A local camera as the multi-view screen holds it: its UID and whether it is shown live.
 */
public class MyCamera {

    public String mUID;
    public boolean bIsInLive;
}

/*
 * Holds one playback entry's vendor and domain strings, filled by Playback.
 */
package com.SelvoVo.playback;

public class PlaybackInfo {
    public int vendorID;
    public String playback_domain;
    public String frontend_domain;
}

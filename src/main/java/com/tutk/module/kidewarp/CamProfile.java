/*
 * Holds six calibration values that CamProfileManager persists and KIDewarp receives.
 */
package com.tutk.module.kidewarp;

public class CamProfile {

    public float VisualAngle;
    public float CutOff;
    public float RSPH;

    public int Radius;
    public int X0;
    public int Y0;
}

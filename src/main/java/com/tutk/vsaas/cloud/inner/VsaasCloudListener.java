package com.tutk.vsaas.cloud.inner;

import com.tutk.vsaas.cloud.obj.VsaasCamera;

import java.util.ArrayList;

/**
 * What the cloud screens ask of the app around them. Handed over with
 * VsaasCloud.initVsaasCloud; the list methods are called off the UI thread.
 */
public interface VsaasCloudListener {

    /**
     * Cameras found on the local network, each with its UID and IP address.
     */
    ArrayList<VsaasCamera> getLanSearchList();

    /**
     * Cameras stored in the app.
     */
    ArrayList<VsaasCamera> getLocationList();

    /**
     * The cloud accepted a new password for the camera; store it too.
     */
    void changePassword(String uid, String password);
}

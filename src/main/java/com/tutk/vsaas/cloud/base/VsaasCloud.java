/*
 * Static holder for one process-wide listener that initVsaasCloud replaces; the private
 * constructor blocks instances.
 */
package com.tutk.vsaas.cloud.base;

import com.tutk.vsaas.cloud.inner.VsaasCloudListener;

public class VsaasCloud {

    private VsaasCloud() {
    }

    public static VsaasCloudListener SVsaasCloudListener = null;

    public static void initVsaasCloud(VsaasCloudListener vsaasCloudListener) {
        SVsaasCloudListener = vsaasCloudListener;
    }
}

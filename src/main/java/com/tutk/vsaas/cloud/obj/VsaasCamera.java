/*
 * Holds a camera's identity (UID, password, nickname, account), fixed at construction, plus the
 * LAN address and cloud plan, which are set later. The LAN search fills only the UID and address;
 * the local list fills the four identity fields from the device table.
 */
package com.tutk.vsaas.cloud.obj;

/**
 * A camera of the cloud account, of the local store or found on the LAN.
 */
public class VsaasCamera {

    private final String uid;
    private final String password;
    private final String nickName;
    private final String account;
    /**
     * Null unless the camera came from the LAN search.
     */
    private String ip;
    /**
     * Null until setCloudInfo is called.
     */
    private CloudInfo cloudInfo;
    /**
     * Volatile, so a plan result set on one thread is seen by a reader on another without locking.
     */
    private volatile boolean requestPlanSuccess;

    public VsaasCamera(String uid, String password, String nickName, String account) {
        this.uid = uid;
        this.password = password;
        this.nickName = nickName;
        this.account = account;
    }

    public String getUid() {
        return uid;
    }

    public String getPassword() {
        return password;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAccount() {
        return account;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public CloudInfo getCloudInfo() {
        return cloudInfo;
    }

    public void setCloudInfo(CloudInfo cloudInfo) {
        this.cloudInfo = cloudInfo;
    }

    public boolean isRequestPlanSuccess() {
        return requestPlanSuccess;
    }

    public void setRequestPlanSuccess(boolean requestPlanSuccess) {
        this.requestPlanSuccess = requestPlanSuccess;
    }
}

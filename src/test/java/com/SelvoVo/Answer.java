/*
 * Implements every SDK response interface, so one object can be handed to any call. A success
 * stores value and code, and a failure stores msg, code and failed; both release a single latch.
 * Tests call await, which fails the test after ten seconds without an answer, then read the public
 * fields. Each instance serves one answer, so tests make a new one per call.
 */
package com.SelvoVo;

import static org.junit.Assert.assertTrue;

import com.SelvoVo.account.Account;
import com.SelvoVo.account.AccountInfo;
import com.SelvoVo.device.Device;
import com.SelvoVo.eventrecording.EventRecording;
import com.SelvoVo.fulltimerecording.FullTimeRecording;
import com.SelvoVo.login.Login;
import com.SelvoVo.playback.Playback;
import com.SelvoVo.playback.PlaybackInfo;
import com.SelvoVo.product.Product;
import com.SelvoVo.product.ProductInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: one listener of every SDK call; await() blocks until it was called back. */
public class Answer implements Account.OnAccountsResp, Device.OnDevicesResp, Device.OnDeviceResp,
        Device.OnContractResp, Playback.OnPlaybackResp, EventRecording.OnRecordingsResp,
        EventRecording.OnRecordingResp, FullTimeRecording.OnFullTimesResp, FullTimeRecording.OnFullTimeResp,
        Product.OnProductInfosResp, Product.OnProductInfoResp, Login.OnLogin, VS3Method.OnHttpResp {

    /**
     * With a count of one, a second callback on the same instance overwrites the fields, but await
     * never waits for it.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    public Object value;
    public int code;
    public String msg;
    public boolean failed;

    public Answer await() throws InterruptedException {
        assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
        return this;
    }

    private void ok(Object v, int c) {
        value = v;
        code = c;
        latch.countDown();
    }

    /**
     * value stays null on failure, so a null value alone does not tell a failure from an empty
     * success; failed does.
     */
    @Override public void OnFail(String m, int c) { msg = m; code = c; failed = true; latch.countDown(); }
    /**
     * A failure without a code is recorded with code 0.
     */
    @Override public void OnFail(String m) { OnFail(m, 0); }
    @Override public void OnResponse(String resp) { ok(resp, 0); }
    @Override public void OnAccounts(AccountInfo[] v, int c) { ok(v, c); }
    @Override public void OnDevs(Device.Dev[] v, int c) { ok(v, c); }
    @Override public void OnDev(Device.Dev v, int c) { ok(v, c); }
    @Override public void OnContract(Device.Contract v, int c) { ok(v, c); }
    @Override public void OnSuccess(PlaybackInfo v, int c) { ok(v, c); }
    @Override public void OnRecordings(EventRecording.Recording v, int c) { ok(v, c); }
    @Override public void OnRecording(EventRecording.Recording v, int c) { ok(v, c); }
    @Override public void OnFullTimes(FullTimeRecording.FullTime v, int c) { ok(v, c); }
    @Override public void OnFullTime(FullTimeRecording.FullTime v, int c) { ok(v, c); }
    @Override public void OnProductInfos(ProductInfo[] v, int c) { ok(v, c); }
    @Override public void OnProductInfo(ProductInfo v, int c) { ok(v, c); }
    @Override public void OnSuccess(Login.User v, int c) { ok(v, c); }
}

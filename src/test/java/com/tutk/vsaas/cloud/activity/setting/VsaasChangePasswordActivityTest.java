/*
 * Tests the change-password page of one camera against CloudRun.server and the app's local
 * "device" table. Both the server and the table start with the password "old1". `save` fills the
 * old, new and confirm fields, taps the save button and returns whatever dialog text shows at that
 * moment. The four input refusals are compared right away, without waiting. With the server
 * offline, the test waits for the connect-fail dialog. Once the server is back online, a valid
 * save must finish the page with RESULT_OK and store "new2" both on the server and in the local
 * row.
 */
package com.tutk.vsaas.cloud.activity.setting;

import static com.tutk.vsaas.cloud.activity.CloudRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.tutk.kalay.DatabaseManager;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.CloudRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VsaasChangePasswordActivityTest {

    @After
    public void signOut() {
        // Signs out after each test, so the signed-in account does not carry over into the next
        // test.
        CloudRun.signOut();
    }

    private static final String UID = "PASSWORDCAM000000001";
    private VsaasChangePasswordActivity page;

    private String save(String old, String password, String confirm) {
        ((EditText) page.findViewById(R.id.edt_old_password)).setText(old);
        ((EditText) page.findViewById(R.id.edt_new_password)).setText(password);
        ((EditText) page.findViewById(R.id.edt_confirm_password)).setText(confirm);
        page.getRightImageButton().performClick();
        // The dialog text is read at once, so results that arrive later are checked through await
        // rather than through this return value.
        return CloudRun.dialogText();
    }

    private static String localPassword(Context app) {
        Cursor c = new DatabaseManager(app).getReadableDatabase().rawQuery("SELECT view_pwd FROM device WHERE dev_uid = ?", new String[]{UID});
        // The row inserted by the test must exist: on an empty cursor moveToFirst returns false,
        // and getString(0) then throws.
        c.moveToFirst();
        String password = c.getString(0);
        c.close();
        return password;
    }

    @Test
    public void checksThenUpdatesCloudAndLocalRowOrShowsServerFail() {
        Context app = RuntimeEnvironment.getApplication();
        CloudRun.signIn("pw@example.com");
        CloudRun.server.addDevice(CloudRun.token, UID, "Porch", "old1");
        CloudRun.server.setPlan(UID, 1, 0);
        // The local row mirrors the server's "old1", so the page has a local entry to update once
        // the server accepts the change.
        ContentValues row = new ContentValues();
        row.put("dev_uid", UID);
        row.put("view_pwd", "old1");
        new DatabaseManager(app).getWritableDatabase().insert("device", null, row);
        CloudRun.mainList(1);
        // the page as the settings page opens it
        page = Robolectric.buildActivity(VsaasChangePasswordActivity.class,
                new Intent(app, VsaasChangePasswordActivity.class).putExtra("uid", UID)).setup().get();

        assertEquals(app.getString(R.string.vsaas_tips_old_password_is_wrong), save("bad", "new2", "new2"));
        // Old password right but new one empty gives the empty-field refusal, even though confirm
        // is filled.
        assertEquals(app.getString(R.string.vsaas_tips_all_field_can_not_empty), save("old1", "", "new2"));
        assertEquals(app.getString(R.string.vsaas_tips_passwords_not_match), save("old1", "new2", "new3"));
        // All three fields equal to the old password is refused as an unchanged password.
        assertEquals(app.getString(R.string.vsaas_tips_old_password_is_same_new), save("old1", "old1", "old1"));

        CloudRun.server.setOnline(false);
        // The save is not answered at once while the server is offline, so the failure dialog is
        // polled for on the next line.
        save("old1", "new2", "new2");
        final String fail = app.getString(R.string.vsaas_txt_connect_server_fail);
        await("server fail", () -> fail.equals(CloudRun.dialogText()));
        CloudRun.server.setOnline(true);

        save("old1", "new2", "new2");
        // The page finishing is the sign that the server's reply has been handled.
        await("saved", page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Both the server's copy and the local row must hold the new password, so a save that
        // updates only one of them fails here.
        assertEquals("new2", CloudRun.server.password(CloudRun.token, UID));
        assertEquals("new2", localPassword(app));
    }
}

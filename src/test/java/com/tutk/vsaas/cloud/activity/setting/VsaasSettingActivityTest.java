/*
 * Tests the settings page opened with the extras the live view gives. Its change-password row
 * starts the change-password page for the same uid. A rename is committed with the back key: an
 * empty name shows the empty-field dialog and keeps the page open, while a valid name is sent to
 * CloudRun.server and then the page closes. Remove, once confirmed, finishes the page with
 * RESULT_OK and the uid, and the device leaves the account. For a uid that is not in the account,
 * the rename fails with the connect-fail dialog and the page stays open.
 */
package com.tutk.vsaas.cloud.activity.setting;

import static com.tutk.vsaas.cloud.activity.CloudRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.CloudRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VsaasSettingActivityTest {

    @After
    public void signOut() {
        // Signs out after each test, so the account does not carry over into the other test.
        CloudRun.signOut();
    }

    private static final String UID = "SETTINGCAM0000000001";

    /** The settings page with the extras the live view gives. */
    private static VsaasSettingActivity settings() {
        // Each call builds a new page; a second page is needed once the first one is finishing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VsaasSettingActivity.class)
                .putExtra("uid", UID).putExtra("deviceName", "Porch");
        return Robolectric.buildActivity(VsaasSettingActivity.class, intent).setup().get();
    }

    private static void back(Activity page) {
        // Activity acts on the back key at the up event that follows a tracked down event, so both
        // events are sent.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void renameOnBackRemoveAndChangePasswordPage() {
        CloudRun.signIn("set@example.com");
        CloudRun.server.addDevice(CloudRun.token, UID, "Porch", "pw");
        VsaasSettingActivity page = settings();
        page.findViewById(R.id.layout_change_password).performClick();
        // get, not peek, removes the intent, so it is not seen again by a later check.
        Intent password = shadowOf(page).getNextStartedActivity();
        assertEquals(VsaasChangePasswordActivity.class.getName(), password.getComponent().getClassName());
        assertEquals(UID, password.getStringExtra("uid"));

        EditText name = (EditText) page.findViewById(R.id.edit_change_name);
        // The field is clicked before editing, as a user would do before typing.
        name.performClick();
        name.setText("");
        back(page);
        assertEquals(page.getString(R.string.vsaas_tips_all_field_can_not_empty), CloudRun.dialogText());
        // After the empty-name refusal the page must stay open, so the name can still be fixed.
        assertFalse(page.isFinishing());
        name.setText("Garden");
        back(page);
        // Both conditions are polled together: the page closes, and CloudRun.server holds the new
        // nickname.
        await("renamed, then closed", () -> page.isFinishing() && "Garden".equals(CloudRun.server.nickname(CloudRun.token, UID)));

        final VsaasSettingActivity other = settings();
        other.findViewById(R.id.layout_remove).performClick();
        // Accepts the remove confirmation; without it, nothing is removed and the page stays open.
        CloudRun.confirm();
        await("removed", other::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        assertEquals(UID, shadowOf(other).getResultIntent().getStringExtra("uid"));
        // A null nickname means the device is no longer in the account.
        assertNull(CloudRun.server.nickname(CloudRun.token, UID));
    }

    @Test
    public void refusedRenameKeepsThePageOpenWithTheFailure() {
        CloudRun.signIn("set@example.com"); // UID is no device of this account: the rename is refused
        VsaasSettingActivity page = settings();
        EditText name = (EditText) page.findViewById(R.id.edit_change_name);
        name.performClick();
        name.setText("Garden");
        back(page);
        await("failure shown", () -> page.getString(R.string.vsaas_txt_connect_server_fail).equals(CloudRun.dialogText()));
        // A refused rename must not close the page.
        assertFalse(page.isFinishing());
    }
}

/*
 * Robolectric tests drive the registration screen against a local BackendServer that each test
 * starts fresh and tearDown stops. The register helper picks a gender, steps the age picker from
 * its starting 24 to the wanted age and presses register. awaitStarted then polls until the screen
 * launches its next activity. The tests check the picker's range and what enables the button, and
 * where a first or a repeated registration leads. They also cover the failure toast, the
 * permission flows, the login and agreement links, and the location fix taken on resume.
 */
package com.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.AppTestSupport;
import com.app.R;
import com.app.YYApplication;
import com.app.message.AccountStore;
import com.app.model.AccountInfo;
import com.app.server.BackendServer;
import com.app.widget.pickerView.NewUiPickerView;
import com.wbtech.ums.UmsAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Granted by grantPermissions and handed back in the denial test. Index 0 is the permission
     * whose rationale flag that test toggles to switch between a plain denial and "never ask
     * again".
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void screenShowsTheAgePickerAndTheGenderChoice() {
        // The picker starts on "24岁". Value 0 shows 18 and value 47 shows 65, so the shown age is
        // value + 18. The register button stays disabled until a gender is chosen.
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        NewUiPickerView picker = activity.findViewById(R.id.number_picker_1);
        assertEquals("24岁", selected(picker));
        picker.setValue(0);
        assertEquals("18岁", selected(picker));
        picker.setValue(47);
        assertEquals("65岁", selected(picker));
        assertFalse(activity.findViewById(R.id.btn_register).isEnabled());

        // Clicking the surrounding layout, not the radio button itself, checks women, unchecks men
        // and enables register.
        activity.findViewById(R.id.btn_women_layout).performClick();
        assertTrue(((RadioButton) activity.findViewById(R.id.btn_women)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.btn_men)).isChecked());
        assertTrue(activity.findViewById(R.id.btn_register).isEnabled());
    }

    @Test
    public void registeringAManOf30AndAWomanOf18SavesTheAccountAndOpensTheHome() throws Exception {
        grantPermissions();
        // Each pair is {age, gender}, where gender 0 clicks the men layout and 1 the women layout
        // in register.
        for (int[] ageAndGender : new int[][]{{30, 0}, {18, 1}}) {
            final RegisterActivity activity = register(ageAndGender[0], ageAndGender[1]);
            Intent home = awaitStarted(activity);
            assertEquals(XunYuanActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("ask4info", home.getStringExtra("from"));
            assertTrue(activity.isFinishing());
            AccountInfo account = AccountStore.getInstance(activity).getCurrent();
            // The server must hold the same age and gender under the member id that the client
            // stored as its current account.
            assertEquals(ageAndGender[0], server.getState().users.get(account.getMemberId()).get("age").getAsInt());
            assertEquals(ageAndGender[1], server.getState().users.get(account.getMemberId()).get("gender").getAsInt());
            // the device id stays: a fresh device for the next registration
            YYApplication.getInstance().getSharedPreferences("com.app_dna", Context.MODE_PRIVATE).edit().clear().commit();
            // Clearing the "com.app_dna" prefs and reinitialising lets the next pass register as a
            // new device, which leads home again instead of to phone verification.
            YYApplication.getInstance().initApp();
        }
    }

    @Test
    public void afterARegistrationTheRosesListsProtocolOpensItsPage() throws Exception {
        grantPermissions();
        awaitStarted(register(30, 1));
        // The roses screen's protocol link takes its URL from config info that arrives after
        // registration, so the test waits for it first.
        AppTestSupport.waitFor(() -> YYApplication.getInstance().getConfigInfo() != null);
        VideoPalActivity roses = Robolectric.buildActivity(VideoPalActivity.class,
                new Intent(YYApplication.getInstance(), VideoPalActivity.class).putExtra("type", 0)).setup().get();
        roses.findViewById(R.id.id_protocol).performClick();
        Intent page = shadowOf(roses).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL must come from the server's settings under otherCfg.redPacketProtocolUrl.
        assertEquals(server.getState().settings.getAsJsonObject("otherCfg").get("redPacketProtocolUrl").getAsString(),
                page.getStringExtra("url"));
        assertEquals("使用协议", page.getStringExtra("title"));
    }

    @Test
    public void aSecondRegistrationFromTheSameDeviceOpensPhoneVerification() throws Exception {
        grantPermissions();
        // The first registration keeps the device id, so the second one from the same device goes
        // to phone verification. The intent carries the gender and age chosen the second time, 1
        // and 21.
        awaitStarted(register(30, 0));
        RegisterActivity again = register(21, 1);
        Intent verification = awaitStarted(again);
        assertEquals(PhoneVerificationActivity.class.getName(), verification.getComponent().getClassName());
        assertEquals(1, verification.getIntExtra("userGender", -1));
        assertEquals(21, verification.getIntExtra("userage", -1));
    }

    @Test
    public void aFailureShowsItsMessage() throws Exception {
        grantPermissions();
        // With the server stopped the register request fails. A toast appears, no activity starts
        // and the screen stays open.
        server.stop();
        RegisterActivity activity = register(30, 0);
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsInitialiseTheApp() {
        grantPermissions();
        Robolectric.setupActivity(RegisterActivity.class);
        // Once the permissions are granted before setup, the screen writes a device_id into the
        // "com.app_dna" prefs and UmsAgent records an "init" event.
        assertFalse(YYApplication.getInstance().getSharedPreferences("com.app_dna", Context.MODE_PRIVATE)
                .getString("device_id", "").isEmpty());
        assertTrue(UmsAgent.getEvents().contains("init"));
    }

    @Test
    public void deniedPermissionsShowAToastAndNeverAskAgainOffersTheSettings() {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        // No permissions are granted here, so setup requests all three.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Consuming this intent lets the later getNextStartedActivity return the settings intent.
        shadowOf(activity).getNextStartedActivity(); // the permission request itself
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        // With the rationale flag true the denial is a plain one and only the toast appears.
        activity.onRequestPermissionsResult(2, PERMISSIONS, denied);
        assertEquals("您已经禁止了相关权限", ShadowToast.getTextOfLatestToast());

        // With the rationale flag false after a denial, the screen offers a dialog. Its positive
        // button opens the app-details settings for package com.app.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        activity.onRequestPermissionsResult(2, PERMISSIONS, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted, so the settings intent has been started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.app", settings.getDataString());
    }

    @Test
    public void loginButtonOpensLoginAndTheAgreementLinkOpensItsPage() {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        activity.findViewById(R.id.btn_protocal).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("protocol=yy"));

        // The login control has no id used here, so it is found by its text through a walk of the
        // decor view.
        findText((ViewGroup) activity.getWindow().getDecorView(), "登录").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeWithoutALocationTakesAFix() {
        grantPermissions();
        // The fix is simulated before setup, so the resume that finds no stored location takes
        // this one. The latitude is checked to within 0.001.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) YYApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);

        Robolectric.setupActivity(RegisterActivity.class);
        assertNotNull(YYApplication.getInstance().getLocationInfo());
        assertEquals(31.23, YYApplication.getInstance().getLocationInfo().getLatitude(), 0.001);
    }

    /**
     * Gender 0 clicks the men layout and any other value the women layout. The loop counts from 24
     * toward age, clicking child 2 to go up and child 0 to go down. Age 30 makes six clicks on
     * child 2, age 18 six on child 0, and age 24 makes none. The display is then asserted before
     * register is pressed.
     */
    private RegisterActivity register(int age, int gender) {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        activity.findViewById(gender == 0 ? R.id.btn_men_layout : R.id.btn_women_layout).performClick();
        NewUiPickerView picker = activity.findViewById(R.id.number_picker_1);
        for (int i = 24; i != age; i += age > 24 ? 1 : -1) {
            picker.getChildAt(age > 24 ? 2 : 0).performClick();
        }
        assertEquals(age + "岁", selected(picker));
        activity.findViewById(R.id.btn_register).performClick();
        return activity;
    }

    private static Intent awaitStarted(final RegisterActivity activity) throws Exception {
        // A one-element array lets the lambda keep the intent it polled. Each poll consumes an
        // intent, so the first non-null result is the one returned.
        final Intent[] started = new Intent[1];
        AppTestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void grantPermissions() {
        shadowOf(YYApplication.getInstance()).grantPermissions(PERMISSIONS);
    }

    private static String selected(NewUiPickerView picker) {
        // Child 1 of the picker is the centre text that shows the current selection.
        return ((TextView) picker.getChildAt(1)).getText().toString();
    }

    /**
     * Depth-first over the view tree. It returns the first TextView whose text equals the given
     * text, or null when none matches.
     */
    private static TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView && text.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                return (TextView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                TextView found = findText((ViewGroup) group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

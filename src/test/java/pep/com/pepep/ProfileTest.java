/*
 * Exercises PersonalInfomationActivity and its edit screens against FakeServer, checking each
 * change in the server's user state. state() reads one key as a string. openProfile logs in and
 * waits until the phone field shows the mobile number, so the profile has loaded from the server
 * before any click. Edit screens are reached by taking the intent the profile started and building
 * it with open(), as Android would. The static helpers make square PNGs (PNG_BASE64 is a 4-pixel
 * one) and change a field over the server's HTTP API, as another client would.
 */
package pep.com.pepep;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import pep.com.pepep.activity.PersonalInfomationActivity;
import pep.com.pepep.activity.wode.NewPhoneNumberActivity;
import pep.com.pepep.activity.wode.NikeNameActivity;
import pep.com.pepep.activity.wode.PhoneActivity;
import pep.com.pepep.activity.wode.SchoolActivity;
import stubserver.FakeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Personal info: pickers, nickname, school, avatar, phone change. */
public class ProfileTest extends AppTest {

    /**
     * Kept so the avatar test can pause and resume the same profile to make it reload.
     */
    private ActivityController<PersonalInfomationActivity> controller;

    private PersonalInfomationActivity openProfile(String mobile) {
        loginAs(mobile);
        controller = Robolectric.buildActivity(PersonalInfomationActivity.class).setup();
        PersonalInfomationActivity pia = controller.get();
        // The phone field is filled only after the profile loads, so this wait marks the end of
        // loading.
        waitFor(() -> text(pia, R.id.tv_phone).equals(mobile));
        return pia;
    }

    private static String state(String mobile, String key, FakeServer server) {
        // String.valueOf turns a number into text and a missing key into "null", so gradeId
        // compares as "5".
        return String.valueOf(server.userState(mobile).get(key));
    }

    @Test
    public void gradeAndGenderPickersSaveThePick() {
        PersonalInfomationActivity pia = openProfile("13800000000");
        // The starting values of the fixture account.
        assertEquals("三年级", text(pia, R.id.tv_grade));
        assertEquals("男", text(pia, R.id.tv_gender));

        pia.findViewById(R.id.rl_grade).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The grade list has 9 items. Clicking index 4 shows 五年级 and saves gradeId "5".
        assertEquals(9, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(4);
        assertEquals("五年级", text(pia, R.id.tv_grade));
        waitFor(() -> "5".equals(state("13800000000", "gradeId", server)));
        assertEquals("五年级", state("13800000000", "gradeName", server));

        pia.findViewById(R.id.rl_gender).performClick();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(1);
        waitFor(() -> "女".equals(state("13800000000", "sex", server)));
        assertEquals("女", text(pia, R.id.tv_gender));
        // Saving the gender leaves the grade saved just before unchanged.
        assertEquals("五年级", state("13800000000", "gradeName", server));

        // a picker closed without a pick changes nothing, and the next one still lists its own items
        pia.findViewById(R.id.rl_grade).performClick();
        // The picker is cancelled without a pick, and the main looper is idled so the dismissal
        // runs before the next click.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(getMainLooper()).idle();
        pia.findViewById(R.id.rl_gender).performClick();
        // The gender picker still lists 2 items after a cancelled grade picker.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        assertEquals("五年级", text(pia, R.id.tv_grade));
    }

    /** Nickname and school: each screen refuses an empty text, then saves the new one and reopens the profile. */
    @Test
    public void nicknameAndSchoolAreEditedRefusingEmpty() {
        PersonalInfomationActivity pia = openProfile("13800000000");
        // Parallel arrays indexed by i: row and field ids, new values, server keys, old values and
        // empty-text messages for nickname (i=0) and school (i=1).
        int[][] screens = {{R.id.rl_nick, R.id.et_name}, {R.id.rl_school, R.id.et_schoolname}};
        String[] values = {"小明同学", "育才中学"}, keys = {"nickName", "schoolName"}, old = {"小明", "实验小学"},
                empty = {"昵称不能为空", "学习不能为空"};
        for (int i = 0; i < 2; i++) {
            pia.findViewById(screens[i][0]).performClick();
            Intent intent = shadowOf(pia).getNextStartedActivity();
            Activity edit = open(intent);
            assertEquals((i == 0 ? NikeNameActivity.class : SchoolActivity.class), edit.getClass());
            EditText field = edit.findViewById(screens[i][1]);
            assertEquals(old[i], field.getText().toString());
            // iv_cancel clears the field. Submitting then shows the empty message and the server
            // keeps the old value.
            edit.findViewById(R.id.iv_cancel).performClick();
            edit.findViewById(R.id.tv_determine).performClick();
            assertEquals(empty[i], dialogText());
            assertEquals(old[i], state("13800000000", keys[i], server));

            field.setText(values[i]);
            edit.findViewById(R.id.tv_determine).performClick();
            waitFor(edit::isFinishing);
            assertEquals(values[i], state("13800000000", keys[i], server));
            // A successful save finishes the edit screen and starts a new profile screen, which
            // shows the new value once it loads.
            Intent back = shadowOf(edit).getNextStartedActivity();
            assertEquals(PersonalInfomationActivity.class.getName(), back.getComponent().getClassName());
            PersonalInfomationActivity again = open(back);
            int shown = i == 0 ? R.id.tv_nick : R.id.tv_school;
            String want = values[i];
            waitFor(() -> text(again, shown).equals(want));
        }
    }

    /** School: a change the server refuses (it no longer knows the session) shows its err_desc and stays. */
    @Test
    public void schoolChangeRefusedByTheServerStays() {
        loginAs("13800000000");
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class, new Intent().putExtra("xuexiao", "实验小学")).setup().get();
        // Dropping the server's sessions makes the save fail with 请先登录. The screen stays and
        // starts nothing.
        server.reset(); // sessions dropped, as after a password reset
        ((EditText) school.findViewById(R.id.et_schoolname)).setText("育才中学");
        school.findViewById(R.id.tv_determine).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(school.isFinishing());
        assertNull(shadowOf(school).getNextStartedActivity());
    }

    /** Avatar from the camera (file it writes to) and from the gallery (picked content), each cropped, then uploaded. */
    @Test
    public void avatarFromCameraAndGalleryIsUploaded() {
        PersonalInfomationActivity pia = openProfile("13800000000");
        // without the camera permission the camera opens only once it is granted
        pia.findViewById(R.id.rl_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_take_picture).performClick();
        // Without the permission, the first click only requests CAMERA, so nothing else is queued.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(pia).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(pia).getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 1 with a grant opens the camera.
        pia.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(pia).getNextStartedActivityForResult().intent.getAction());
        int[] sources = {R.id.popup_take_picture, R.id.popup_select_from_gallery};
        for (int i = 0; i < 2; i++) {
            // Widths 5 and 6, so the uploaded image's width shows which pass produced it.
            int size = 5 + i;
            pia.findViewById(R.id.rl_avatar).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(sources[i]).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(pia).getNextStartedActivityForResult();
            Uri picture;
            Intent answer = null;
            if (i == 0) {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
                // The camera writes to the EXTRA_OUTPUT uri the app chose. The gallery instead
                // returns its pick as the result's data.
                picture = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            } else {
                assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
                picture = Uri.parse("content://media/external/images/media/7");
                answer = new Intent().setData(picture);
            }
            byte[] png = png(size);
            // The resolver serves the PNG for this uri when the app reads the picture.
            shadowOf(pia.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
            shadowOf(pia).receiveResult(pick.intent, Activity.RESULT_OK, answer);
            ShadowActivity.IntentForResult crop = shadowOf(pia).getNextStartedActivityForResult();
            // Each picture goes through a crop step that takes the picture as its data and writes
            // to its own EXTRA_OUTPUT.
            assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
            assertEquals(picture, crop.intent.getData());
            Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (i == 1) assertNotEquals(picture, cropped); // the gallery's own photo is not overwritten
            shadowOf(pia.getContentResolver()).registerInputStreamSupplier(cropped, () -> new ByteArrayInputStream(png));
            shadowOf(pia).receiveResult(crop.intent, Activity.RESULT_OK, null);
            // The upload reaches the server as a base64 data URL. Decoding it gives the width
            // back, 5 or 6.
            waitFor(() -> state("13800000000", "headImgUrl", server).startsWith("data:image/jpg;base64,"));
            String head = state("13800000000", "headImgUrl", server).substring("data:image/jpg;base64,".length());
            byte[] sent = Base64.decode(head, Base64.DEFAULT);
            assertEquals(size, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
            // Clearing the field stops the next pass's wait from passing on this pass's value.
            modify(server, "13800000000", "headImgUrl", "");
        }
        // Sets a 4-pixel avatar as another client would. Pausing and resuming makes the profile
        // reload and show it at width 4.
        modify(server, "13800000000", "headImgUrl", "data:image/jpg;base64," + PNG_BASE64);
        controller.pause().resume();
        ImageView avatar = pia.findViewById(R.id.civ_avatar);
        waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 4);
    }

    /** Phone change: password check, a bad number gets no code, then code and change reach the logged-in user. */
    @Test
    public void phoneChangeMovesTheLoggedInUserToTheNewNumber() {
        PersonalInfomationActivity pia = openProfile("13800000000");
        pia.findViewById(R.id.rl_phone).performClick();
        PhoneActivity check = Robolectric.buildActivity(PhoneActivity.class, shadowOf(pia).getNextStartedActivity()).setup().get();
        ((EditText) check.findViewById(R.id.et_change_phone)).setText("13800000000");
        ((EditText) check.findViewById(R.id.et_change_password)).setText("000000");
        // A wrong password shows a dialog and opens nothing. The right one finishes the check
        // screen and opens the new-number screen.
        check.findViewById(R.id.btn_validation).performClick();
        waitFor(() -> dialogText() != null);
        assertNull(shadowOf(check).getNextStartedActivity());
        ((EditText) check.findViewById(R.id.et_change_password)).setText("123456");
        check.findViewById(R.id.btn_validation).performClick();
        waitFor(check::isFinishing);

        NewPhoneNumberActivity np = Robolectric.buildActivity(NewPhoneNumberActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        EditText phone = np.findViewById(R.id.et_phone);
        // Ten digits are refused locally with a toast, before any request.
        phone.setText("1370000222");
        np.findViewById(R.id.tv_toobtain).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13900000000");
        // Dialogs are cleared so each dialogText() wait sees only the dialog raised by the next
        // click.
        ShadowDialog.reset();
        np.findViewById(R.id.tv_toobtain).performClick();
        waitFor(() -> dialogText() != null);
        // The server answers this number with a dialog and sends it no code.
        assertNull(server.lastSmsCode("13900000000"));
        phone.setText("13700002222");
        np.findViewById(R.id.tv_toobtain).performClick();
        waitFor(() -> server.lastSmsCode("13700002222") != null);
        String code = server.lastSmsCode("13700002222");
        EditText verify = np.findViewById(R.id.et_password);
        // A code that cannot match the real one: "1111" if the real code is "0000", otherwise
        // "0000".
        verify.setText(code.equals("0000") ? "1111" : "0000");
        ShadowDialog.reset();
        np.findViewById(R.id.btn_hechange).performClick();
        waitFor(() -> dialogText() != null);
        // The wrong code leaves the account on its old number.
        assertEquals("13800000000", state("13800000000", "mobile", server));
        verify.setText(code);
        np.findViewById(R.id.btn_hechange).performClick();
        waitFor(np::isFinishing);

        // The same user is now found under the new number, keeping its nickname.
        assertEquals("小明", state("13700002222", "nickName", server));
        Intent back = shadowOf(np).getNextStartedActivity();
        PersonalInfomationActivity again = Robolectric.buildActivity(PersonalInfomationActivity.class, back).setup().get();
        waitFor(() -> text(again, R.id.tv_phone).equals("13700002222"));
    }

    // ---------------------------------------------------------------- helpers
    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The class named by the intent's component is built with that intent. A missing class
            // fails the test as an AssertionError.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static final String PNG_BASE64 = Base64.encodeToString(png(4), Base64.NO_WRAP);

    static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB_8888 square. PNG is lossless, so the quality argument 100 has no effect.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Sets one profile field on the server through its user/modify(_pic) API, as another client would. */
    static void modify(FakeServer server, String mobile, String field, String value) {
        try {
            // Logs in on the server to get a token for the request.
            Map<String, String> t = server.loginUser(mobile);
            String data = "{\"utoken\":{\"token\":\"" + t.get("token") + "\"},\"params\":{\"" + field + "\":\"" + value + "\"}}";
            // headImgUrl goes to the modify_pic/base64 endpoint; every other field goes to modify.
            String path = "headImgUrl".equals(field) ? "modify_pic/base64" : "modify";
            HttpURLConnection c = (HttpURLConnection) new URL("http://app.server.example/pep_ucenter/pep/api/user/" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                // The JSON is sent URL-encoded as the form field "data".
                o.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 fails the test.
            assertEquals(200, c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}

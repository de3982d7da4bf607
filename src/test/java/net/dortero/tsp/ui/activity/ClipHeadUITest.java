/*
 * Walks through changing the avatar from the me tab of MainUI. Tapping the avatar opens a popup,
 * and its camera or gallery button starts an activity for result. The returned picture goes to
 * ClipHeadUI, which is built from the intent MainUI started and which crops the picture and
 * uploads it. The tests play the other apps by hand: they write the camera file, build the gallery
 * result and feed results back with receiveResult. They then check toasts, the header image, the
 * cached token and the backend. Further cases cover a cancelled camera, a picture whose EXIF says
 * to turn it, a failed upload and a denied camera permission.
 */
package net.dortero.tsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.dortero.tsp.R;
import net.dortero.tsp.TestSupport;
import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.pojo.TokenPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ProxySelector;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;

/** Job 37: a new avatar from the camera or the gallery, cropped in ClipHeadUI and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ClipHeadUITest {

    /**
     * Taken when the test object is made and put back in restoreNetwork, so a selector set during
     * a test does not reach later tests.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();
    /**
     * The cache the login writes the token to; the tests read the stored photo from it.
     */
    private ACache cache;

    @Before
    public void setUp() {
        CommonUtil.isFastDoubleClick();
        cache = ACache.get(RuntimeEnvironment.getApplication().getFilesDir());
        // FileProvider keeps the roots it has read, and each test has its own external storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void restoreNetwork() {
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void cameraPhotoIsCroppedUploadedAndShownInTheHeader() throws Exception {
        TestSupport.login("13900020005");
        // Granted before the tap so that the camera starts at once;
        // deniedCameraOffersTheAppSettings covers the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainUI main = openMeTab();
        pickSource(main, R.id.btn_camera);

        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a FileProvider content Uri under the app's own authority, not a file Uri.
        assertEquals("net.dortero.tsp.fileprovider", out.getAuthority());
        // The camera writes its picture to the file behind that Uri.
        assertEquals("/external/head.jpg", out.getPath());
        // Written to the external storage file behind that Uri before the result comes back, as a
        // camera app would.
        try (OutputStream os = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "head.jpg"))) {
            // A 400 × 300 landscape picture, so the square crop checked later differs from the
            // input.
            picture(400, 300).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // A camera result carries no data intent, so the app has to read the file it passed in.
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // The crop screen is given a file path, not the content Uri.
        assertTrue(crop.intent.getStringExtra("image_path").endsWith("/head.jpg"));

        Intent result = cropAndUpload(crop.intent);
        String photo = result.getStringExtra("photo_url");
        // ClipHeadUI's result is handed back to MainUI as the answer to the crop request.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, result);
        assertEquals(main.getString(R.string.upload_head_image_success), ShadowToast.getTextOfLatestToast());
        // The header loads the uploaded photo from the API host; startsWith allows extra
        // characters after the path.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) main.findViewById(R.id.user_img))
                .startsWith("http://api.parking.example/" + photo));
        // The cached token now carries the new photo path.
        assertEquals(photo, ((TokenPojo) cache.getAsObject("token_bean")).getPhoto());
        // The backend serves the square crop, and a later login returns it.
        Bitmap served = BitmapFactory.decodeStream(new URL("http://api.parking.example/" + photo).openStream());
        // The input was 400 × 300 and the stored crop has equal sides.
        assertEquals(served.getWidth(), served.getHeight());
        // Requesting a fresh code and token shows that the photo is kept by the server, not only
        // in the app.
        assertTrue(TestSupport.post("customer/sendSC", "sendTarget=13900020005&sendMode=2&purpose=1").contains("0000"));
        assertTrue(TestSupport.post("customer/token", "sendTarget=13900020005&purpose=1&sendMode=2&did=t&sc="
                + TestSupport.smsCode("13900020005")).contains("\"photo\":\"" + photo + "\""));
        // The source popup is closed once the pick is done.
        assertFalse(popup().isShowing());
    }

    @Test
    public void cancelledCameraOpensNoCrop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestSupport.login("13900020010");
        MainUI main = openMeTab();
        pickSource(main, R.id.btn_camera);
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        // Drains every started activity and checks that none of them is the crop screen.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertFalse(new ComponentName(main, ClipHeadUI.class).equals(next.intent.getComponent()));
        }
    }

    @Test
    public void galleryPictureIsTurnedUprightAndAFailedUploadKeepsThePhoto() throws Exception {
        TestSupport.login("13900020006");
        MainUI main = openMeTab();
        pickSource(main, R.id.btn_photo);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A portrait picture stored sideways, with EXIF saying to turn it by 90 degrees.
        File file = new File(main.getCacheDir(), "picked.jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            // Stored 300 wide and 200 high; turned by 90 degrees it becomes 200 by 300.
            picture(300, 200).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Like a gallery app, the result carries the picture's Uri as its data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // A file Uri is passed on as its plain path.
        assertEquals(file.getPath(), crop.intent.getStringExtra("image_path"));

        ClipHeadUI clip = Robolectric.buildActivity(ClipHeadUI.class, crop.intent).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) clip.findViewById(R.id.img_crop)).getChildAt(0);
        Bitmap upright = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // 300 × 200 turned by 90 degrees gives width 200 and height 300, which shows that the EXIF
        // tag was applied.
        assertEquals(200, upright.getWidth());
        assertEquals(300, upright.getHeight());

        // Makes the photo upload fail so that the failure path runs.
        TestSupport.failRequestsTo("customer/cmtUserPhoto");
        tap(clip, R.id.top_btn_right);
        TestSupport.waitUntil("the screen to close", clip::isFinishing);
        // A failed upload still closes the screen, with a cancelled result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(clip).getResultCode());
        // Whatever intent ClipHeadUI set is passed back as it is.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, shadowOf(clip).getResultIntent());
        assertEquals(main.getString(R.string.upload_head_image_failed), ShadowToast.getTextOfLatestToast());
        // The cached photo stays as it was, which is empty for this user.
        assertEquals("", ((TokenPojo) cache.getAsObject("token_bean")).getPhoto());
    }

    @Test
    public void deniedCameraOffersTheAppSettings() throws Exception {
        TestSupport.login("13900020009");
        MainUI main = openMeTab();
        pickSource(main, R.id.btn_camera);
        // Without the camera permission, the tap asks for it instead of starting the camera.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The denial is delivered by calling the callback directly with the request's own code.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the work posted in response to the denial, which shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permission_top), ((TextView) ask.findViewById(R.id.top_hint)).getText().toString());
        ask.findViewById(R.id.btn_confirm).performClick();
        Intent settings = TestSupport.nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's details page.
        assertEquals("package:net.dortero.tsp", settings.getDataString());
    }

    /** Crops in ClipHeadUI (built from the app's Intent), taps Done and returns its result. */
    private static Intent cropAndUpload(Intent intent) {
        ClipHeadUI clip = Robolectric.buildActivity(ClipHeadUI.class, intent).setup().get();
        // The done button must be visible before it can be tapped.
        assertEquals(View.VISIBLE, clip.findViewById(R.id.top_btn_right).getVisibility());
        tap(clip, R.id.top_btn_right);
        // The upload finishes off the click, so the test waits for the screen to close.
        TestSupport.waitUntil("the upload", clip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        return shadowOf(clip).getResultIntent();
    }

    private static MainUI openMeTab() {
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the avatar, then a source in the popup it opens. */
    private static void pickSource(MainUI main, int id) {
        // The avatar opens the popup with the picture sources.
        tap(main, R.id.user_img);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        View source = popup.getContentView().findViewById(id);
        source.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow popup() {
        // Reads the most recent popup the application showed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tap(Activity activity, int id) {
        // Advances the clock a second before the click and drains the queue after it, so the tap
        // is not too close to the previous one and its effects have run by the time tap returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap picture(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour; only the size matters to the checks.
        b.eraseColor(Color.rgb(40, 120, 200));
        return b;
    }
}

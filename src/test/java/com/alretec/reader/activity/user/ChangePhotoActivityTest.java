/*
 * Robolectric tests that set a new avatar through ChangePhotoActivity, once from the gallery and
 * once from the camera, with the test answering the system intents itself. For each started
 * intent, the test reads it, writes a JPEG where the system app would, and feeds back RESULT_OK
 * with receiveResult. The crop result leads to an upload. After that, the photo preference must
 * equal the avatar on the user record. Both tests mount external storage first, since the files
 * involved lie under AppConstants.ROOT_DIR.
 */
package com.alretec.reader.activity.user;

import static com.alretec.reader.activity.user.UserTests.click;
import static com.alretec.reader.activity.user.UserTests.next;
import static com.alretec.reader.activity.user.UserTests.prefs;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.alretec.reader.R;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** J7: a new avatar from the gallery, cropped by the system, uploaded to the user center. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhotoActivityTest {

    @After
    public void settle() {
        UserTests.settle();
    }

    /** The system's picture, written as the gallery or the crop screen writes it. */
    private static File picture(File file) throws Exception {
        // Parent folders are created so that a crop output path can be written even if its
        // directory does not exist yet.
        file.getParentFile().mkdirs();
        // A 300x300 bitmap filled with one colour and saved as JPEG at quality 90 gives a real
        // image file that is larger than the 200-pixel crop size.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void avatarFromGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JsonObject user = UserTests.signIn(100001);
        // the system gallery answers ACTION_PICK
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataType("image/*");
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName gallery = new ComponentName("com.android.gallery", "com.android.gallery.Pick");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, pick);

        UserGeneralInfoActivity page = UserTests.launch(UserGeneralInfoActivity.class,
                host -> CommonMethod.openUserGeneralInfo(host, "100001"));
        click(page, R.id.mTVEditMyInfo);
        MyUserEditActivity edit = next(page, MyUserEditActivity.class);
        click(edit, R.id.new_user_photo_imageView);
        ChangePhotoActivity photo = next(edit, ChangePhotoActivity.class);
        // submitBtn is clicked before useGallery, and the pick intent is then the next activity
        // the screen started.
        click(photo, R.id.submitBtn);
        click(photo, R.id.useGallery);

        Intent pickIntent = shadowOf(photo).getNextStartedActivity();
        assertEquals(pickIntent.toString(), Intent.ACTION_PICK, pickIntent.getAction());
        File chosen = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "chosen.jpg"));
        // The chosen picture comes back as a file URI in the result data.
        shadowOf(photo).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));

        Intent crop = shadowOf(photo).getNextStartedActivity();
        // After the pick, the app is expected to start the crop action with outputX 200. The test
        // reads the crop target from the output extra and writes the cropped picture there itself.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(200, crop.getIntExtra("outputX", 0));
        Uri output = crop.getParcelableExtra("output");
        picture(new File(output.getPath()));
        // The crop result carries no data, so the picture can only come from the file at the
        // output URI.
        shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, null);

        // The upload is asynchronous, and the photo preference stays empty until it completes.
        idleUntil(() -> !prefs().getString("photo", "").isEmpty());
        assertEquals(user.get("avatar").getAsString(), prefs().getString("photo", ""));
        // The cropped head photo must exist and be non-empty under ROOT_DIR.
        assertTrue(new File(AppConstants.ROOT_DIR + "/wtzwReader/crop_head_photo.jpg").length() > 0);
        // The stored photo URL is fetched with OkHttp and must be served as image/jpeg. The
        // response is closed afterwards to release it.
        okhttp3.Response image = new okhttp3.OkHttpClient().newCall(
                new okhttp3.Request.Builder().url(prefs().getString("photo", "")).build()).execute();
        assertEquals("image/jpeg", image.header("Content-Type"));
        image.close();
    }

    /** The camera writes into the file the app shares with it; that picture is cropped and uploaded. */
    @Test
    public void avatarFromCamera() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the storage the app's paths were taken from (in the suite, the first test's) is the device's
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(AppConstants.ROOT_DIR));
        JsonObject user = UserTests.signIn(100001);
        MyUserEditActivity edit = UserTests.launch(MyUserEditActivity.class,
                host -> host.startActivity(new Intent(host, MyUserEditActivity.class)));
        click(edit, R.id.new_user_photo_imageView);
        ChangePhotoActivity photo = next(edit, ChangePhotoActivity.class);
        click(photo, R.id.submitBtn);
        click(photo, R.id.useCamera);

        Intent capture = shadowOf(photo).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri shared = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content URI from the app's file provider, so the camera writes
        // into a file the app shares.
        assertEquals("com.alretec.reader.fileprovider", shared.getAuthority());
        // the camera writes where the shared address leads: the app's folder on the storage
        assertEquals("/reader/" + shared.getLastPathSegment(), shared.getPath());
        // The picture goes into the folder under ROOT_DIR that the /reader/ path maps to, named
        // after the URI's last segment.
        picture(new File(AppConstants.ROOT_DIR + "/wtzwReader", shared.getLastPathSegment()));
        shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(photo).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop must start from the same shared URI the camera wrote to.
        assertEquals(shared, crop.getData());
        picture(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, null);
        idleUntil(() -> !prefs().getString("photo", "").isEmpty());
        assertEquals(user.get("avatar").getAsString(), prefs().getString("photo", ""));
    }
}

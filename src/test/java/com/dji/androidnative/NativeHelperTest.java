/*
 * Robolectric tests that drive NativeHelper's static API through a live MainActivity. start builds
 * the activity, whose launch leaves a coarse-location prompt pending that is answered as granted,
 * and stop destroys it, running UnInit. Each test then calls NativeHelper and checks what came
 * out: started intents, broadcasts, files written under the cache or external storage, and
 * messages logged under the unitybridge and Unity tags. Prompts are answered through
 * answerPermission, which sends the grant or denial back along
 * MainActivity.onRequestPermissionsResult, so work that NativeHelper queued behind a prompt runs
 * there.
 */
package com.dji.androidnative;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dji.robomaster.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NativeHelperTest {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // setup leaves a prompt pending; it must be answered here, or a test's own
        // getNextStartedActivityForResult would pop this one instead.
        answerPermission(Manifest.permission.ACCESS_COARSE_LOCATION, GRANTED);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /**
     * Messages for one tag, in the order they were logged.
     */
    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Answers the open permission prompt as Android does, through the activity's result. */
    private void answerPermission(String permission, int result) {
        // Granting first makes a permission check made while handling the answer succeed; a denial
        // changes no state.
        if (result == GRANTED) {
            shadowOf(app).grantPermissions(permission);
        }
        // Pops the pending permission prompt; with none pending this returns null and the test
        // fails.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        // These extras are what Activity reads from a permission result, so receiveResult ends in
        // MainActivity.onRequestPermissionsResult with the prompt's request code.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, answer);
    }

    private File externalFile(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Parents are made so names with folders, such as DCIM/shot.jpg, can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private Uri contentUri(String path, String content) {
        Uri uri = Uri.parse("content://org.example.files/" + path);
        // The resolver hands back this stream for the URI; a ByteArrayInputStream yields its bytes
        // only once.
        shadowOf(app.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    @Test
    public void country() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The lower-case SIM code comes back upper-cased.
        shadowOf(telephony).setSimCountryIso("cn");
        assertEquals("CN", NativeHelper.getCountryFromSIM());

        Address address = new Address(Locale.CHINA);
        address.setLatitude(22.5f);
        address.setLongitude(114.0f);
        address.setCountryCode("CN");
        GeocoderShadow.PLACES.add(address);
        // The address sits at latitude 22.5, longitude 114.0, both exact in float and double, so
        // the shadow's equality holds; getCountryFromGPS(114.0f, 22.5f) finds it, so its first
        // argument is the longitude, and with the arguments swapped nothing matches and the result
        // is empty.
        assertEquals("CN", NativeHelper.getCountryFromGPS(114.0f, 22.5f));
        assertEquals("", NativeHelper.getCountryFromGPS(22.5f, 114.0f));

        Locale locale = Locale.getDefault();
        // The default locale is restored in finally so later tests keep their locale.
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals("France", NativeHelper.getCountryDisplayName());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void videoThumbnailIsWritten() throws Exception {
        String video = new File(app.getCacheDir(), "clip.mp4").getAbsolutePath();
        // The video is 2000 ms long at 320x240; the only frame registered is at 1 000 000
        // microseconds, one second, half the duration.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addFrame(video, 1_000_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // The thumbs folder does not exist yet, so the call is also expected to create it.
        File target = new File(app.getCacheDir(), "thumbs/clip.jpg");

        NativeHelper.GenerateThumbnail(video, target.getPath());

        BufferedImage image = ImageIO.read(target);
        // A 320x240 frame must come out 160x128, which is not the source halved (that would be
        // 160x120).
        assertEquals(160, image.getWidth());
        assertEquals(128, image.getHeight());
    }

    /**
     * Registers an activity in packageName that accepts ACTION_SEND for any MIME type, so a share
     * query can find it.
     */
    private void addShareTarget(String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private List<Intent> sharedTo(String path) {
        // shareLocalFile must report success and start a chooser; the offers are its main
        // EXTRA_INTENT plus each EXTRA_INITIAL_INTENTS entry.
        assertTrue(NativeHelper.shareLocalFile(path));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<Intent> offers = new ArrayList<>();
        offers.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        for (Parcelable extra : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            offers.add((Intent) extra);
        }
        return offers;
    }

    @Test
    public void shareOffersTheFileToEachApp() throws Exception {
        addShareTarget("com.tencent.mm");
        addShareTarget("org.example.mail");
        File photo = externalFile("photo.jpg", "jpeg");

        List<Intent> offers = sharedTo(photo.getPath());
        assertEquals(2, offers.size());
        for (Intent offer : offers) {
            assertEquals(Intent.ACTION_SEND, offer.getAction());
            assertEquals("image/*", offer.getType());
            Uri uri = offer.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", uri.getScheme());
            assertEquals("com.dji.robomaster.fileprovider", uri.getAuthority());
            assertTrue(uri.getPath().endsWith("/photo.jpg"));
        }

        File movie = externalFile("movie.mp4", "mp4");
        offers = sharedTo(movie.getPath());
        assertEquals(1, offers.size());
        assertEquals("org.example.mail", offers.get(0).getPackage());
        assertEquals("video/*", offers.get(0).getType());
    }

    @Test
    public void saveToAlbumAfterThePermissionPrompt() throws Exception {
        File photo = externalFile("DCIM/shot.jpg", "picture");

        // Without write permission the call returns false and opens a prompt under
        // REQUEST_WRIGHT_SHARE_FILE.
        assertFalse(NativeHelper.SaveMediaToLocalAlbum(photo.getPath()));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(NativeHelper.REQUEST_WRIGHT_SHARE_FILE, request.requestCode);
        answerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, DENIED);
        // The denial goes through RequestSaveMediaToLocalAlbumPath(false) and is reported as no
        // permission.
        assertEquals(List.of("OnShareFileResult: kShareResultNoPermission"), log("unitybridge"));

        // The call still returns false; the copy happens only once the prompt is answered.
        assertFalse(NativeHelper.SaveMediaToLocalAlbum(photo.getPath()));
        answerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, GRANTED);
        // On a grant the file is copied by name into a fixed folder under external storage, and
        // the newest broadcast is a media scan of that copy.
        File copy = new File(Environment.getExternalStorageDirectory(), "RoboMaster/shot.jpg");
        assertEquals("picture", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());
        assertEquals("OnShareFileResult: kShareResultSaveToCameraRoll", log("unitybridge").get(1));

        // A missing source returns false and logs nothing more, leaving two lines.
        assertFalse(NativeHelper.SaveMediaToLocalAlbum(photo.getPath() + ".missing"));
        assertEquals(2, log("unitybridge").size());
    }

    @Test
    public void wifiSettingsOpen() {
        NativeHelper.openSettingView();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void appInfoComesFromTheManifest() {
        assertEquals(1, NativeHelper.getLocalVersion());
        assertEquals("com.dji.robomaster", NativeHelper.getPackageName());
    }

    @Test
    public void brightness() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // Brightness 128 of 255 is 50.2 percent, read back as 50.
        assertEquals(50, NativeHelper.getBrightness());

        NativeHelper.setBrightness(40);
        // 40 percent becomes a window brightness of 0.4; -1 is passed through as -1, the window
        // value that follows the system setting.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        NativeHelper.setBrightness(-1);
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    /**
     * Assumes read permission is already held, so openFileDialog starts the picker directly; the
     * picker is then answered with resultCode and, unless picked is null, an intent carrying
     * picked as data.
     */
    private ShadowActivity.IntentForResult pick(int resultCode, Uri picked) {
        NativeHelper.openFileDialog();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, resultCode, picked == null ? null : new Intent().setData(picked));
        return picker;
    }

    @Test
    public void importAFileThroughThePicker() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult picker = pick(Activity.RESULT_OK, contentUri("docs/notes.txt", "imported"));
        // Code 1 is the one MainActivity.onActivityResult accepts.
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The copy is named after the URI's last segment, notes.txt, and lives in the cache
        // folder.
        File copy = new File(app.getCacheDir(), "notes.txt");
        assertEquals(List.of("OpenFileDialogCallBack: " + copy.getPath()), log("unitybridge"));
        assertEquals("imported", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void importRefusals() {
        NativeHelper.openFileDialog();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(NativeHelper.REQUEST_READ_DSP_FILE_IMPORT, request.requestCode);
        answerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, DENIED);
        // A denied import logs fail and then an empty callback.
        assertEquals(List.of("OpenFileDialogCallBack: fail", "OpenFileDialogCallBack: "), log("unitybridge"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // This URI's last segment decodes to ../../escaped.txt; the test expects an empty callback
        // and no file outside the cache folder.
        pick(Activity.RESULT_OK, contentUri("docs/..%2F..%2Fescaped.txt", "outside"));
        // A cancelled pick with no data also ends in an empty callback.
        pick(Activity.RESULT_CANCELED, null);
        assertEquals(List.of("OpenFileDialogCallBack: fail", "OpenFileDialogCallBack: ",
                "OpenFileDialogCallBack: ", "OpenFileDialogCallBack: "), log("unitybridge"));
        assertFalse(new File(app.getCacheDir(), "../../escaped.txt").exists());
    }

    @Test
    public void dspFileIsDeliveredOnceToUnity() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent view = new Intent(Intent.ACTION_VIEW, contentUri("files/track", "dsp one"));
        controller.newIntent(view);
        // With no callback set yet, the DSP file is held and nothing reaches Unity.
        assertTrue(log("Unity").isEmpty());

        NativeHelper.getInstance().SetDspRecieverCallBack("Loader", "OnDsp");
        File copy = new File(app.getCacheDir(), "track.dsp");
        // Setting the callback delivers the held file, copied as track.dsp, to Loader.OnDsp;
        // setting it again delivers nothing more.
        assertEquals(List.of("Loader.OnDsp(" + copy.getPath() + ")"), log("Unity"));
        NativeHelper.getInstance().SetDspRecieverCallBack("Loader", "OnDsp");
        assertEquals(1, log("Unity").size());

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, contentUri("files/lead.dsp", "dsp two")));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without read permission a new VIEW intent opens a prompt under REQUEST_READ_DSP_FILE and
        // delivers nothing.
        assertEquals(NativeHelper.REQUEST_READ_DSP_FILE, request.requestCode);
        assertEquals(1, log("Unity").size());
        answerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, GRANTED);
        // After the grant the file arrives as lead.dsp, keeping its one extension.
        assertEquals("Loader.OnDsp(" + new File(app.getCacheDir(), "lead.dsp").getPath() + ")", log("Unity").get(1));
    }
}

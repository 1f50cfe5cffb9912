/*
 * Robolectric tests that drive MainActivity through its buttons and answer the system's permission
 * requests and activity results by hand. Each test starts a fresh activity. Helpers click a view
 * and run the main looper, fake the permission dialog's result, press a rationale button, write
 * small PNGs for the picture flow, and pull the next started activity while checking its request
 * code. The tests follow the call, photo-and-crop and About flows, including denials, the
 * rationale dialog and cancelled results.
 */
package com.zalrelix.glareme;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int PICK = MainActivity.PICK_IMAGE_REQUEST;
    private static final String DENIED = "Phone permission denied.";

    private final MainActivity main = startMain();
    private final ShadowActivity shadow = shadowOf(main);

    /** Starts the app, dropping FileProvider's cache of an earlier test's folder. */
    static MainActivity startMain() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // setupActivity runs create, start and resume, so the views are laid out and shown when
        // tests begin.
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Waits for Glide's load. */
    static void awaitImage(ImageView view) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
        // time so Glide's callback can set the drawable. The assertion fails if none arrives.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
    }

    private Uri writePng(Uri uri) throws Exception {
        OutputStream out = main.getContentResolver().openOutputStream(uri);
        // A 4x3 bitmap is enough to give the crop and load steps a decodable picture.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return uri;
    }

    private Intent next(int requestCode) {
        IntentForResult started = shadow.getNextStartedActivityForResult();
        // Returns null when nothing was started, so tests can assert that no activity followed.
        if (started == null) {
            return null;
        }
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * Robolectric records a permission request as a started activity. This reads the requested
     * names from it, grants them to the app when granted is true so later checks see them held,
     * and feeds back a result that marks every entry granted or denied.
     */
    private void answerPermissions(int requestCode, boolean granted) {
        Intent request = next(requestCode);
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(main.getApplication()).grantPermissions(names);
        }
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling runs anything posted to the main looper, such as dialogs and toasts, before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerRationale(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sentToCrop(Uri picture) throws InterruptedException {
        // 203 is CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE. The crop request must carry the same
        // URI, and the picture is also loaded into the view.
        assertEquals(picture, next(203).getData());
        awaitImage(main.imageView);
    }

    private void assertCallPlaced() {
        // Intents are compared through toUri(0) because Intent has no value equality. -1 is the
        // code recorded for a plain startActivity.
        assertEquals(new Intent(Intent.ACTION_CALL, Uri.parse("tel:5551234")).toUri(0), next(-1).toUri(0));
    }

    @Test
    public void startsWithItsScreen() {
        for (int id : new int[] {R.id.phoneNumber, R.id.btnCall, R.id.btnPhoto, R.id.imageView, R.id.btnAbout}) {
            assertTrue(main.findViewById(id).isShown());
        }
    }

    @Test
    public void aboutShowsTheVersionAndItsLinks() {
        click(R.id.btnAbout);
        // Builds the About intent into a real activity so its screen can be checked.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next(-1)).setup().get();
        assertEquals("About", about.getTitle().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionTxt)).getText().toString());
        about.findViewById(R.id.btnReview).performClick();
        assertEquals("App was not on App Store", ShadowToast.getTextOfLatestToast());

        // With checkActivities on and no store app registered, the first More Apps tap starts
        // nothing. Once a resolver is added for the store search, the same tap starts it.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.btnMoreApps).performClick();
        assertNull(next(-1));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher"));
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        about.findViewById(R.id.btnMoreApps).performClick();
        assertEquals(store.toUri(0), next(-1).toUri(0));
    }

    @Test
    public void photoAsksForPermissionsThenShowsCropsAndReturnsThePicture() throws Exception {
        click(R.id.btnPhoto);
        assertArrayEquals(new String[] {CAMERA, WRITE_EXTERNAL_STORAGE}, shadow.getLastRequestedPermission().requestedPermissions);
        // The tests expect request code 1 for the photo permissions and 0 for the call.
        answerPermissions(1, false);
        assertNull(next(PICK));
        click(R.id.btnPhoto);
        answerPermissions(1, true);
        assertEquals(Intent.ACTION_CHOOSER, next(PICK).getAction());

        click(R.id.btnPhoto);
        // The camera intent is the first initial intent of the chooser. Writing a PNG to its
        // EXTRA_OUTPUT imitates a shot.
        Intent camera = ((Intent[]) next(PICK).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        Uri shot = writePng((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // With null data, the result falls back to the capture file's URI, so the shot goes to
        // crop.
        assertNotNull(BasicUtils.processImageResults(PICK, Activity.RESULT_OK, null, main, main, main.imageView));
        sentToCrop(shot);

        Uri picked = writePng(Uri.fromFile(new File(main.getCacheDir(), "picked.png")));
        // A gallery pick returns its URI as the result data and arrives through onActivityResult.
        shadow.callOnActivityResult(PICK, Activity.RESULT_OK, new Intent().setData(picked));
        sentToCrop(picked);
        // The view is cleared first, so the wait proves that a successful crop result (203) loads
        // the picture again.
        main.imageView.setImageDrawable(null);
        assertNotNull(BasicUtils.processImageResults(203, Activity.RESULT_OK, new Intent().setData(picked), main, main, main.imageView));
        awaitImage(main.imageView);
        // A cancelled pick starts no crop and leaves the current picture in place.
        shadow.callOnActivityResult(PICK, Activity.RESULT_CANCELED, null);
        assertNull(next(203));
        assertNotNull(main.imageView.getDrawable());

        // A cancelled crop and the crop error code 204 both yield null.
        assertNull(BasicUtils.processImageResults(203, Activity.RESULT_CANCELED, null, main, main, main.imageView));
        assertNull(BasicUtils.processImageResults(203, 204, new Intent(), main, main, main.imageView));
    }

    @Test
    public void callIsPlacedWhenGrantedAtOnceOrInTheResult() {
        // The first tap requests CALL_PHONE. Because the grant is stored, the second tap calls
        // without a new request.
        main.phoneNumber.setText("5551234");
        click(R.id.btnCall);
        answerPermissions(0, true);
        assertCallPlaced();
        click(R.id.btnCall);
        assertCallPlaced();
    }

    @Test
    public void rationaleAndDenialsAreToldToTheUser() {
        click(R.id.btnCall);
        // A denial with no rationale shown ends in the never-ask-again message.
        answerPermissions(0, false);
        assertEquals("Phone permission denied: allow it in the app's settings.", ShadowToast.getTextOfLatestToast());

        // With a rationale required the dialog appears, and Deny cancels the request with the
        // plain denial toast.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CALL_PHONE, true);
        click(R.id.btnCall);
        answerRationale(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(DENIED, ShadowToast.getTextOfLatestToast());

        // The reset means the next check can only pass on a new toast.
        ShadowToast.reset();
        click(R.id.btnCall);
        answerRationale(DialogInterface.BUTTON_POSITIVE);
        // Allow issues the system request again. Denying it also gives the plain denial, and no
        // call is started.
        answerPermissions(0, false);
        assertEquals(DENIED, ShadowToast.getTextOfLatestToast());
        assertNull(next(-1));
    }
}

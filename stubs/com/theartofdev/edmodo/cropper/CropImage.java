/*
 * Stand-in for com.theartofdev.edmodo:android-image-cropper, which Maven Central does not serve:
 * only the members that BasicUtils calls.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    /** A chooser of a gallery pick, with a camera shot into the app's cache as an initial intent. */
    public static Intent getPickImageChooserIntent(Context context) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, getCaptureImageOutputUri(context));
        return Intent.createChooser(gallery, "Select source")
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {camera});
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data == null || data.getData() == null ? getCaptureImageOutputUri(context) : data.getData();
    }

    private static Uri getCaptureImageOutputUri(Context context) {
        File file = new File(context.getCacheDir(), "pickImageResult.jpeg");
        return FileProvider.getUriForFile(context, context.getPackageName() + ".cropper", file);
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {

        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** The stand-in's crop screen draws no guidelines. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).setData(source),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The stand-in's crop screen never fails, so a result carries no error. */
    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return null;
        }
    }
}

/*
 * Static helpers, with no shared state, that launch messaging, calling and share intents, show
 * toasts, load images into ImageViews with Glide, and run a pick-then-crop image flow. The image
 * flow takes two activity results. startCaptureImage opens a picker chooser under a request code,
 * and the caller's onActivityResult passes that result to processImageResults, which starts the
 * cropper. When the crop result returns under the cropper's own request code, the caller passes it
 * in again and the cropped bitmap is loaded.
 */
package com.zalrelix.glareme;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;

import permissions.dispatcher.NeedsPermission;

public class BasicUtils {

    public static void sendWhatsApp(Activity context, String subject, String smsNumber){
        Intent sendIntent = new Intent(Intent.ACTION_MAIN);
        sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
        sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators("91" + smsNumber) + "@s.whatsapp.net");

        // The package manager resolves nothing when that WhatsApp component isn't installed, so a
        // toast is shown instead of startActivity throwing.
        if (context.getPackageManager().resolveActivity(sendIntent, 0) == null) {
            Toast.makeText(context, "Sms app not found", Toast.LENGTH_SHORT).show();
        }else{
            context.startActivity(sendIntent);
        }
    }

    public static void callNumber(Activity context, String number){
        // Any exception from startActivity, including one from a missing handler, ends in the same
        // toast.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "call app not found", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareTextUrl(Activity context, String title, String message, String url) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, message);
        // The url argument becomes the chooser's title, and only message goes into EXTRA_TEXT.
        context.startActivity(Intent.createChooser(share, url));
    }

    public static void makePhoneCall(Activity activity, String number) {
        try {
            Intent my_callIntent = new Intent(Intent.ACTION_CALL);
            my_callIntent.setData(Uri.parse("tel:" + number));
            // The permission is only checked here, never requested; when it is missing the user
            // just sees an error toast.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                BasicUtils.showErrorMessage(activity, "App has no permissions, please contact us form contact page.");
            }else{
                activity.startActivity(my_callIntent);
            }
        } catch (ActivityNotFoundException e) {
            BasicUtils.showErrorMessage(activity, "Error in your phone call" + e.getMessage());
        }
    }

    public static void showMessage(Activity activity, String message) {
        // showMessage and showErrorMessage do the same thing: an info log under "TAG" and a long
        // toast.
        Log.i("TAG", "Message : " + message);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static void showErrorMessage(Activity activity, String message) {
        Log.i("TAG", "Message : " + message);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The annotation performs no check of its own; the method launches the chooser directly.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public static void startCaptureImage(MainActivity activity) {
        // The picker's result reaches the activity's onActivityResult under PICK_IMAGE_REQUEST,
        // which is the code processImageResults looks for.
        Intent intent = CropImage.getPickImageChooserIntent(activity);
        activity.startActivityForResult(intent, MainActivity.PICK_IMAGE_REQUEST);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public static void startCaptureImage(Activity activity, int imageKey) {
        Intent intent = CropImage.getPickImageChooserIntent(activity);
        activity.startActivityForResult(intent, imageKey);
    }

    public static void setImageGlide(Context context, ImageView imageView, Uri url) {
        // Clearing the drawable first keeps the previous image from showing while Glide loads the
        // new one.
        imageView.setImageDrawable(null);
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    public static void setImageGlide(Context context, ImageView imageView, int resource) {
        imageView.setImageDrawable(null);
        Glide.with(context).load(resource).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Returns the bitmap for a pick or crop result, or null otherwise, including when reading
     * fails. A pick also launches the cropper, so the uncropped image is shown and returned now,
     * and the cropped one arrives in a later call handled by the crop branch.
     */
    public static Bitmap processImageResults(int requestCode, int resultCode, Intent data, MainActivity activity, Context context, ImageView imageView)
    {
        // Camera case: a PICK_IMAGE_REQUEST with RESULT_OK and null data means the image is
        // resolved from the cropper library's camera output URI rather than from the intent.
        if (requestCode == MainActivity.PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data == null) {
            // No data means the image came from the camera
            Uri filePath = CropImage.getPickImageResultUri(context, data);
            try {
                // Starting the cropper here means a second result arrives later under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE, which the block further down handles.
                CropImage.activity(filePath)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(activity);
                setImageGlide(context, imageView, filePath);
                // getBitmap decodes the full image synchronously on the calling thread; an
                // IOException falls through to the final return null.
                return MediaStore.Images.Media.getBitmap(activity.getContentResolver(), filePath);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (requestCode == MainActivity.PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null)
        {
            Uri filePath = data.getData();

            try {
                CropImage.activity(filePath)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(activity);
                setImageGlide(context, imageView, filePath);
                return MediaStore.Images.Media.getBitmap(activity.getContentResolver(), filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Result of the crop activity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    setImageGlide(context, imageView, resultUri);
                    return MediaStore.Images.Media.getBitmap(activity.getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.e("TAG", "Crop failed", error);
            }
        }
        // Reached for unrelated request codes, non-OK picks, read failures, and crop errors or
        // cancels.
        return null;
    }
}

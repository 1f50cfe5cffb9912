/*
 * Shows a number field, call, photo and About buttons and an image view, and puts the call and
 * photo actions behind runtime permissions. Those clicks go through
 * MainActivityPermissionsDispatcher, which runs phoneCall or startCaptureImage once the annotated
 * permissions are held. Otherwise it shows the rationale dialog or a denial message, and it needs
 * onRequestPermissionsResult forwarded to it. Picture results come back through onActivityResult
 * and go to BasicUtils.processImageResults with the image view, which the tests show sends the
 * picture to the crop screen and loads it into the view.
 */
package com.zalrelix.glareme;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/** The app's start: a number to call, a picture to pick and crop, and the About screen. */
@RuntimePermissions
public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the pick-image chooser. The tests expect the chooser to be started with it
     * and feed pick results back under it.
     */
    static final int PICK_IMAGE_REQUEST = 100;

    /**
     * Read on every call tap, so the text present at that moment is what gets dialled.
     */
    EditText phoneNumber;
    /**
     * Receives the picked or cropped picture when results are processed.
     */
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        phoneNumber = findViewById(R.id.phoneNumber);
        imageView = findViewById(R.id.imageView);

        findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dispatcher calls phoneCall directly if CALL_PHONE is already held. Otherwise
                // it asks the system first.
                MainActivityPermissionsDispatcher.phoneCallWithPermissionCheck(MainActivity.this, phoneNumber.getText().toString());
            }
        });
        findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is passed twice: once as the dispatcher's target and once as the
                // argument that startCaptureImage forwards.
                MainActivityPermissionsDispatcher.startCaptureImageWithPermissionCheck(MainActivity.this, MainActivity.this);
            }
        });
        findViewById(R.id.btnAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AboutUsActivity.class));
            }
        });
    }

    /**
     * Both permissions are requested together. The tests show that a denied request starts no
     * chooser.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void startCaptureImage(MainActivity activity) {
        BasicUtils.startCaptureImage(activity);
    }

    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void phoneCall(String number) {
        BasicUtils.makePhoneCall(this, number);
    }

    @OnShowRationale(Manifest.permission.CALL_PHONE)
    void showRationaleForCallPhone(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage("Calling needs the phone permission.")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Proceeding issues the system permission request.
                        request.proceed();
                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling ends in onCallPhoneDenied, so the user sees the plain denial
                        // message.
                        request.cancel();
                    }
                })
                .show();
    }

    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    void onCallPhoneDenied() {
        BasicUtils.showErrorMessage(this, "Phone permission denied.");
    }

    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    void callPhoneNeverAskAgain() {
        // The tests reach this handler when a denial comes without a rationale having been shown.
        BasicUtils.showErrorMessage(this, "Phone permission denied: allow it in the app's settings.");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward the dispatcher never learns the outcome, so neither the guarded
        // methods nor the denial handlers would run after a system prompt.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes here whatever its request code. The tests show pick and crop (203)
        // results acting on the view and cancelled ones leaving it as it was.
        BasicUtils.processImageResults(requestCode, resultCode, data, this, this, imageView);
    }
}

/*
 * Gates two MainActivity actions, placing a phone call and capturing an image, behind runtime
 * permissions. Each WithPermissionCheck method runs the action at once when the permissions are
 * already held. Otherwise it stores a pending request in a static field and asks the system.
 * MainActivity must forward its onRequestPermissionsResult here, so the pending action is granted
 * or a denial callback runs, after which the pending field is cleared. Pending requests hold the
 * activity through a weak reference, and their actions are skipped if it has been collected. Only
 * the phone path has a rationale step.
 */
package com.zalrelix.glareme;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher
{

  /**
   * Static, so only one call can be pending; a newer request replaces an older one before its
   * result arrives.
   */
  private static GrantableRequest PENDING_PHONECALL;

  /**
   * Request codes 0 and 1 tell the two results apart in onRequestPermissionsResult, so the
   * activity must not reuse them for its own permission requests.
   */
  private static final int REQUEST_PHONECALL = 0;

  private static final String[] PERMISSION_PHONECALL = new String[] {"android.permission.CALL_PHONE"};

  private static GrantableRequest PENDING_STARTCAPTUREIMAGE;

  private static final int REQUEST_STARTCAPTUREIMAGE = 1;

  /**
   * Both camera and external-storage permissions must be held before capture starts.
   */
  private static final String[] PERMISSION_STARTCAPTUREIMAGE = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private MainActivityPermissionsDispatcher() { }

  static void startCaptureImageWithPermissionCheck(MainActivity target, MainActivity activity)
  {
    // target serves as the context for the check; activity is passed through unchanged to
    // startCaptureImage.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCAPTUREIMAGE))
    {
      target.startCaptureImage(activity);
    }
    else
    {
      // The capture path has no rationale step and goes straight to the system dialog.
      PENDING_STARTCAPTUREIMAGE = new MainActivityStartCaptureImagePermissionRequest(target, activity);
      ActivityCompat.requestPermissions(target, PERMISSION_STARTCAPTUREIMAGE, REQUEST_STARTCAPTUREIMAGE);
    }
  }

  static void phoneCallWithPermissionCheck(MainActivity target, String number)
  {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PHONECALL))
    {
      target.phoneCall(number);
    }
    else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PHONECALL))
    {
      PENDING_PHONECALL = new MainActivityPhoneCallPermissionRequest(target, number);
      target.showRationaleForCallPhone(PENDING_PHONECALL);
    }
    else
    {
      PENDING_PHONECALL = new MainActivityPhoneCallPermissionRequest(target, number);
      ActivityCompat.requestPermissions(target, PERMISSION_PHONECALL, REQUEST_PHONECALL);
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults)
  {
    switch (requestCode)
    {
      case REQUEST_PHONECALL:
        // The pending call runs only when the grant results verify as granted.
        if (PermissionUtils.verifyPermissions(grantResults))
        {
          if (PENDING_PHONECALL != null)
          {
            PENDING_PHONECALL.grant();
          }
        }
        else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PHONECALL))
        {
          target.callPhoneNeverAskAgain();
        }
        else
        {
          target.onCallPhoneDenied();
        }
        // Cleared whatever the outcome, so a stale request can't be granted by a later result.
        PENDING_PHONECALL = null;
        break;
      case REQUEST_STARTCAPTUREIMAGE:
        // A denied capture has no callback; the pending request is simply dropped.
        if (PermissionUtils.verifyPermissions(grantResults))
        {
          if (PENDING_STARTCAPTUREIMAGE != null)
          {
            PENDING_STARTCAPTUREIMAGE.grant();
          }
        }
        PENDING_STARTCAPTUREIMAGE = null;
        break;
      default:
        break;
    }
  }

  private static final class MainActivityPhoneCallPermissionRequest implements GrantableRequest
  {

    /**
     * A weak reference, so the pending request doesn't keep a destroyed activity alive.
     */
    private final WeakReference<MainActivity> weakTarget;

    private final String number;

    private MainActivityPhoneCallPermissionRequest(MainActivity target, String number)
    {
      weakTarget = new WeakReference<MainActivity>(target);
      this.number = number;
    }

    @Override
    public void proceed()
    {
      MainActivity target = weakTarget.get();
      if (target == null)
        return;
      // Called after the rationale is accepted; the result comes back through
      // onRequestPermissionsResult under REQUEST_PHONECALL.
      ActivityCompat.requestPermissions(target, PERMISSION_PHONECALL, REQUEST_PHONECALL);
    }

    @Override
    public void cancel()
    {
      MainActivity target = weakTarget.get();
      if (target == null)
        return;
      target.onCallPhoneDenied();
    }

    @Override
    public void grant()
    {
      MainActivity target = weakTarget.get();
      if (target == null)
        return;
      target.phoneCall(number);
    }
  }

  private static final class MainActivityStartCaptureImagePermissionRequest implements GrantableRequest
  {

    private final WeakReference<MainActivity> weakTarget;

    /**
     * Held by a strong reference, unlike weakTarget, and passed unchanged to startCaptureImage.
     */
    private final MainActivity activity;

    private MainActivityStartCaptureImagePermissionRequest(MainActivity target, MainActivity activity)
    {
      weakTarget = new WeakReference<MainActivity>(target);
      this.activity = activity;
    }

    @Override
    public void proceed()
    {
      MainActivity target = weakTarget.get();
      if (target == null)
        return;
      ActivityCompat.requestPermissions(target, PERMISSION_STARTCAPTUREIMAGE, REQUEST_STARTCAPTUREIMAGE);
    }

    /**
     * No denial handling on the capture path, so declining the rationale does nothing.
     */
    @Override
    public void cancel()
    {
    }

    @Override
    public void grant()
    {
      MainActivity target = weakTarget.get();
      if (target == null)
        return;
      target.startCaptureImage(activity);
    }
  }
}

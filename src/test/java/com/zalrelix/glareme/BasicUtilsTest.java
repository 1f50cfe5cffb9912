/*
 * Robolectric tests for the BasicUtils helpers. Each runs against a freshly started MainActivity
 * and its shadow, which records started activities, while ShadowToast and ShadowLog capture what
 * the user and the log see. They cover calling without the permission, the dial intent and its
 * fallback message, the messaging-app lookup, the share chooser, toasts and logging, Glide loading
 * and the capture request code.
 */
package com.zalrelix.glareme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.res.Resources;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BasicUtilsTest {

    /**
     * startMain also clears FileProvider's cached folders, so each test gets a fresh activity.
     */
    private final MainActivity main = MainActivityTest.startMain();
    private final ShadowActivity shadow = shadowOf(main);

    @Test
    public void makePhoneCallWithoutThePermissionOnlyTellsTheUser() {
        // No CALL_PHONE grant is held here, so only a toast is expected and no activity may start.
        BasicUtils.makePhoneCall(main, "5551234");
        assertEquals("App has no permissions, please contact us form contact page.", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void callNumberCallsOrSaysNoAppWasFound() {
        BasicUtils.callNumber(main, "5551234");
        assertEquals("tel:5551234", shadow.getNextStartedActivity().getDataString());
        // checkActivities(true) makes startActivity fail for intents that no activity resolves,
        // which drives the second call into its not-found toast.
        shadowOf(main.getApplication()).checkActivities(true);
        BasicUtils.callNumber(main, "5551234");
        assertEquals("call app not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendWhatsAppOpensTheConversationOnlyWhenInstalled() {
        // Nothing matches the conversation activity yet, so the first send only toasts and starts
        // nothing.
        BasicUtils.sendWhatsApp(main, "Hi", "5551234");
        assertEquals("Sms app not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        ComponentName conversation = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        // Registering the conversation activity with a MAIN filter lets the lookup succeed. The
        // expected jid is the number with 91 placed before it.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(conversation);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(conversation, new IntentFilter(Intent.ACTION_MAIN));
        BasicUtils.sendWhatsApp(main, "Hi", "5551234");
        assertEquals("915551234@s.whatsapp.net", shadow.getNextStartedActivity().getStringExtra("jid"));
    }

    @Test
    public void shareTextUrlOffersTheTextUnderTheUrl() {
        BasicUtils.shareTextUrl(main, "Subject", "Message", "http://example.com");
        Intent chooser = shadow.getNextStartedActivity();
        // The URL becomes the chooser's title, and the actual share intent travels inside the
        // chooser as EXTRA_INTENT.
        assertEquals("http://example.com", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Subject", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Message", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messagesAreToastedLongAndLogged() {
        BasicUtils.showMessage(main, "Saved");
        BasicUtils.showErrorMessage(main, "Failed");
        // Only the latest toast can be read, so this covers showErrorMessage. The log check below
        // covers showMessage, which logs under tag TAG with a "Message : " prefix.
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals("Message : Saved", ShadowLog.getLogsForTag("TAG").get(0).msg);
    }

    @Test
    public void setImageGlideClearsTheViewThenLoadsTheResource() throws Exception {
        // Glide finds the framework's picture through the package manager.
        shadowOf(main.getPackageManager()).addPackage("android");
        // Lets resource lookups for the framework package resolve to the system resources.
        ShadowPackageManager.resources.put("android", Resources.getSystem());
        main.imageView.setImageResource(android.R.drawable.star_on);
        BasicUtils.setImageGlide(main, main.imageView, android.R.drawable.star_big_on);
        // The view is cleared at once, before the load finishes. awaitImage then waits for the new
        // drawable.
        assertNull(main.imageView.getDrawable());
        MainActivityTest.awaitImage(main.imageView);
    }

    @Test
    public void startCaptureImageUsesTheCallersKey() {
        // The request code passes through unchanged to the started activity.
        BasicUtils.startCaptureImage(main, 7);
        assertEquals(7, shadow.getNextStartedActivityForResult().requestCode);
    }
}

/*
 * Tests the download service end to end under Robolectric by reacting to clipboard text. setUp
 * starts AppTestSupport's server, installs the downloads provider package and creates the service.
 * Each test then puts text on the clipboard and checks either what was enqueued on the shadow
 * DownloadManager or which toast appeared. The copy helper waits for either outcome, and tests
 * chain copies by passing the running request count. Expected destinations are built under the
 * public Download folder, in a subfolder named after app_name.
 */
package com.misano.videodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static support.AppTestSupport.waitFor;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppPhotoVideoServiceTest {
    /**
     * The provider package is installed in setUp because disabling it makes the service toast
     * instead of enqueuing. MEDIA is the prefix of every expected media URL.
     */
    static final String PROVIDER = "com.android.providers.downloads", MEDIA = "https://scontent.cdninstagram.com/v/";
    Application app;
    ClipboardManager clipboard;
    ShadowDownloadManager downloads;

    @Before
    public void startService() {
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        PackageInfo provider = new PackageInfo();
        provider.packageName = PROVIDER;
        shadowOf(app.getPackageManager()).installPackage(provider);
        Robolectric.buildService(AppPhotoVideoService.class).create();
        clipboard = app.getSystemService(ClipboardManager.class);
        downloads = shadowOf(app.getSystemService(DownloadManager.class));
    }

    /** Copies the text and returns the request it enqueued as the count'th, or null when a toast came instead. */
    ShadowDownloadManager.ShadowRequest copy(String text, int count) {
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", text));
        // count is the total expected after this copy, for example 2 for a test's second download.
        // A toast also ends the wait, which is how a failed copy returns without timing out.
        waitFor("the download or its toast", () -> downloads.getRequestCount() == count || ShadowToast.getTextOfLatestToast() != null);
        // With count 2 and only one request enqueued, 1 < 2 gives null. Otherwise the request at
        // index count - 1 is the one this copy added.
        return downloads.getRequestCount() < count ? null : shadowOf(downloads.getRequest(count - 1));
    }

    /** Where the downloads screen looks: Download/<app_name>. */
    String downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app.getString(R.string.app_name) + "/" + name).getPath();
    }

    @Test
    public void copiedPostLinkDownloadsItsVideoUnderTheOwnersName() {
        ShadowDownloadManager.ShadowRequest request = copy("Look at this https://www.instagram.com/p/CzAnna00005/", 1);
        assertEquals(MEDIA + "anna_p5.mp4", request.getUri().toString());
        assertEquals(downloaded("anna.berg.mp4"), request.getDestination().getPath());
        assertEquals("anna.berg's video", request.getTitle().toString());
    }

    @Test
    public void imagePageDownloadsItsImageAsJpg() {
        ShadowDownloadManager.ShadowRequest request = copy("https://www.instagram.com/p/CzBen000004/", 1);
        assertEquals(MEDIA + "ben_p4.jpg", request.getUri().toString());
        assertEquals(downloaded("ben.okafor.jpg"), request.getDestination().getPath());
    }

    @Test
    public void textWithoutLinkDownloadsNothing() {
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "instagram is fun"));
        // The link-less clip set just above must be ignored, so the next clip with a real link
        // becomes the first and only request.
        assertEquals(MEDIA + "dan_p1.jpg", copy("https://www.instagram.com/p/CzDan000001/", 1).getUri().toString());
        // Draining the main looper gives any late reaction to either clip a chance to show up
        // before the count and toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloads.getRequestCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failingPageAfterASuccessToastsInsteadOfDownloadingAgain() {
        // The first copy succeeds, so the toast that follows can only come from the failing page,
        // and the request count must stay at 1.
        copy("https://www.instagram.com/p/CzChloe0004/", 1);
        assertNull(copy("https://www.instagram.com/p/Missing0000/", 2));
        assertEquals("Problem occured,Try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void disabledDownloadsProviderToasts() {
        app.getPackageManager().setApplicationEnabledSetting(PROVIDER, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // copy's result is ignored here, because the waitFor below requires that a toast, not a
        // request, is what ended it.
        copy("https://www.instagram.com/p/CzDan000001/", 1);
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Problem occured,Try again later", ShadowToast.getTextOfLatestToast());
    }
}

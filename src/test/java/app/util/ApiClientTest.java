/*
 * Checks that a client built with the stored session fetches the reels tray, that a wrong session
 * id is answered with 403, and that clearing the id leaves no client.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ApiService;
import app.res.ReelsTrayResponse;
import retrofit2.Response;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void sessionCookieGetsTheTrayAndAWrongOneIsRefused() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppTestSupport.startServer();
        AppTestSupport.storeSession(ctx);
        Response<ReelsTrayResponse> tray = ApiClient.getClient(ctx, ApiClient.BASE_URL).create(ApiService.class).getReelsTray().execute();
        assertEquals(200, tray.code());
        // The three tray entries and the first user's full name come from the test server's data.
        assertEquals(3, tray.body().getTray().size());
        assertEquals("Ben Okafor", tray.body().getTray().get(0).getUser().getFullName());

        ApiClient.setSessionId("9001wrong");
        assertEquals(403, ApiClient.getClient(ctx, ApiClient.BASE_URL).create(ApiService.class).getReelsTray().execute().code());
        ApiClient.setSessionId(null);
        // With the session id null, getClient returns null instead of a client.
        assertNull(ApiClient.getClient(ctx, ApiClient.BASE_URL));
    }
}

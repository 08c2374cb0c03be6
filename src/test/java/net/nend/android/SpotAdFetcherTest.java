/*
 * Checks SpotAdFetcher.requestAd against a local AdApiServer. A valid request settles with the ad,
 * its image cached under the app's cache directory. An empty API key, a non-JSON answer and an
 * inactive network each reject with a specific error. Before each test, setUp starts a server,
 * points nend.api.url at its v2 path and reinitializes the shared SdkEnvironment with this test's
 * context. tearDown stops the server and clears the property.
 */
package net.nend.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import net.nend.android.exception.ApiException;
import net.nend.android.internal.utilities.video.NendVideoAdClientError;
import net.nend.android.model.AdResponse;
import net.nend.android.network.SdkEnvironment;
import net.nend.android.promise.Promise;
import net.nend.android.request.SpotAdFetcher;
import net.nend.stub.AdApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpotAdFetcherTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AdApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdApiServer(0);
        server.start();
        System.setProperty("nend.api.url", server.getUrl() + "v2/");
        // The environment is shared: point it at this test's application.
        SdkEnvironment.getInstance().initialize(context);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("nend.api.url");
    }

    /** Runs the main looper until the promise settles. */
    static <T> Promise<T> settle(Promise<T> promise) throws InterruptedException {
        // Alternates idling the main looper with 10 ms sleeps, at most 1000 times (about ten
        // seconds), then asserts that the promise is done so a hang fails instead of blocking.
        for (int i = 0; i < 1000 && !promise.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(promise.isDone());
        return promise;
    }

    private Throwable failure(int spotId, String apiKey) throws InterruptedException {
        // Settles a request and returns only its rejection error.
        return settle(new SpotAdFetcher(context).requestAd(spotId, apiKey, null, "user-1")).getError();
    }

    @Test
    public void requestAdResolvesWithCachedAd() throws Exception {
        Promise<AdResponse> promise = settle(new SpotAdFetcher(context).requestAd(3, "key", null, "user-1"));
        assertEquals(null, promise.getError());
        AdResponse ad = promise.getValue();
        assertEquals(3, ad.getSpotId());
        File image = new File(ad.getImagePath());
        // The image file must sit directly in the ad's cache directory, under the app's cache dir,
        // and be non-empty.
        assertEquals(new File(ad.getCacheDirectoryPath()), image.getParentFile());
        assertTrue(image.getPath().startsWith(context.getCacheDir().getPath()));
        assertTrue(image.length() > 0);
    }

    @Test
    public void refusedRequestRejectsWithApiException() throws Exception {
        // An empty API key must reject with status 400 and the message "apiKey is required".
        ApiException e = (ApiException) failure(3, "");
        assertEquals(400, e.getStatusCode());
        assertEquals("apiKey is required", e.getMessage());
    }

    @Test
    public void malformedAnswerRejectsWithIllegalArgumentException() throws Exception {
        // An address that answers with a PNG instead of JSON.
        System.setProperty("nend.api.url", server.getUrl() + "image.png");
        assertTrue(failure(3, "key") instanceof IllegalArgumentException);
    }

    @Test
    public void inactiveNetworkRejectsWithApiException() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        // With no active network, the rejection carries the NETWORK_IS_NOT_ACTIVE code as its
        // status; finally restores the previous network info.
        shadowOf(manager).setActiveNetworkInfo(null);
        try {
            ApiException e = (ApiException) failure(3, "key");
            assertEquals(NendVideoAdClientError.NETWORK_IS_NOT_ACTIVE.getCode(), e.getStatusCode());
        } finally {
            // The shared environment keeps this context for later tests.
            shadowOf(manager).setActiveNetworkInfo(active);
        }
    }
}

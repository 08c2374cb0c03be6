/*
 * Runnable example of the spot ad client. It starts a local AdApiServer and points nend.api.url at
 * its v2 path. It then requests spot 3 with SpotAdFetcherTest.settle and prints the ad and its
 * cached image path. Finally it stops the server and clears the property.
 */
package net.nend.android;

import net.nend.android.model.AdResponse;
import net.nend.android.promise.Promise;
import net.nend.android.request.SpotAdFetcher;
import net.nend.stub.AdApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad-request client's example. Run it with: mvn test -Dtest=SpotAdExample */
@RunWith(RobolectricTestRunner.class)
public class SpotAdExample {
    @Test
    public void main() throws Exception {
        AdApiServer server = new AdApiServer(0);
        server.start();
        // The trailing "v2/" selects the server's API path; the other fetcher tests point the same
        // property at other paths.
        System.setProperty("nend.api.url", server.getUrl() + "v2/");
        Promise<AdResponse> promise = SpotAdFetcherTest.settle(
                new SpotAdFetcher(RuntimeEnvironment.getApplication()).requestAd(3, "api-key", null, "user-1"));
        System.out.println(promise.getValue() + "\nimage: " + promise.getValue().getImagePath());
        server.stop();
        System.clearProperty("nend.api.url");
    }
}

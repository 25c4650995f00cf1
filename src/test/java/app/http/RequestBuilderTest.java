/*
 * Exercises RequestBuilder subclasses against a MockWebServer listening on the port of the
 * configured base URL, so requests built from the raw endpoint list reach it unchanged. A test
 * enqueues one reply and fires a request whose callback fills a two-slot array with the parsed
 * response and a tag. It then polls the main looper through awaitDelivery until a slot is set. The
 * cases cover spec parsing and URL building, header and path filling on execute, replies served
 * from the cache with no network, and the error text of a failed reply.
 */
package app.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.AppConfig;

import com.dorlalia.app.model.User;
import com.dorlalia.app.parser.JsonResponseParser;
import com.dorlalia.app.request.GetUserRequest;
import com.dorlalia.app.request.RequestOtpMessagesRequest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/** Requests as the app builds them: the spec line of res/raw/local_api, the URL and query, the reply cache. */
@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        AppConfig.companion.init(context);
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"),
                java.net.URI.create(com.dorlalia.app.config.AppConfig.getBaseUrl()).getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void specLineGivesMethodHeadersPathAndQuery() {
        GetUserRequest user = new GetUserRequest(context);
        assertEquals(HttpMethod.GET, user.getMethod());
        // getPathParams returns the bracketed header names from the spec line, not path values;
        // the $id placeholder stays in buildUrl until execute fills it.
        assertArrayEquals(new String[]{"Accept", "Accept-Language", "Authorization"}, user.getPathParams());
        assertEquals("/v2/users/$id", user.buildUrl());

        RequestOtpMessagesRequest otp = new RequestOtpMessagesRequest(context);
        assertEquals(HttpMethod.POST_JSON, otp.getMethod());
        // One value gives the deliver query, and an empty string removes it again. setQuery puts
        // its text after ? as given, with + and @ left unencoded.
        otp.addParams("+84901234567");
        assertEquals("/v2/otp_messages?deliver=+84901234567", otp.buildUrl());
        otp.addParams("");
        assertEquals("/v2/otp_messages", otp.buildUrl());
        otp.setQuery("deliver=a@b.example");
        assertEquals("/v2/otp_messages?deliver=a@b.example", otp.buildUrl());

        // An endpoint name absent from the spec list makes the constructor throw, so a misspelt
        // request fails as soon as it is built.
        assertThrows(RuntimeException.class, () -> new RequestBuilder<Object>(context, "no_such_endpoint") {
            @Override
            public Object parse(String response) {
                return null;
            }
        });
    }

    @Test
    public void executeSendsHeadersFillsThePathAndParsesTheReply() throws Exception {
        // execute("42") fills $id, so the recorded path ends in 42, and the three values given to
        // setHeaders arrive under the header names in spec order.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"id\":\"42\",\"name\":\"Lan\",\"email\":\"lan@mail.example\"}}"));
        Object[] got = new Object[2];
        new GetUserRequest(context)
                .setHeaders("application/json", "en", "Bearer token-1")
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback((response, tag) -> { got[0] = response; got[1] = tag; })
                .execute("42");
        // takeRequest waits up to five seconds and returns null if nothing arrived, which would
        // make the next line throw.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/v2/users/42", request.getPath());
        assertEquals("Bearer token-1", request.getHeader("Authorization"));
        assertEquals("en", request.getHeader("Accept-Language"));
        awaitDelivery(got);
        // JsonResponseParser("data") turns the object under the data key into a User; a successful
        // reply leaves the tag slot null.
        User user = (User) got[0];
        assertEquals("42", user.id);
        assertEquals("Lan", user.name);
        assertEquals("lan@mail.example", user.email);
        assertNull(got[1]);
    }

    @Test
    public void offlineRequestGetsTheLastCachedReply() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"id\":\"7\",\"name\":\"Mai\"}}"));
        Object[] online = new Object[2];
        // Both requests pass the same setUrl key, which ties the second lookup to the first reply.
        new GetUserRequest(context).setUrl("user_7")
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback((response, tag) -> online[0] = response)
                .execute("7");
        awaitDelivery(online);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the second request still gets the user, and a server count of one
        // proves that it never went out.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Object[] offline = new Object[2];
        new GetUserRequest(context).setUrl("user_7")
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback((response, tag) -> offline[0] = response)
                .execute("7");
        awaitDelivery(offline);
        assertEquals("Mai", ((User) offline[0]).name);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void errorReplyGivesTheServersTextAsTag() throws Exception {
        // On a 422 reply the detail of the first entry in errors is delivered as the tag.
        server.enqueue(new MockResponse().setResponseCode(422)
                .setBody("{\"errors\":[{\"detail\":\"Wrong password\"}]}"));
        Object[] got = new Object[2];
        new GetUserRequest(context)
                .setResponseParser(new JsonResponseParser("data"))
                .setCallback((response, tag) -> { got[0] = response; got[1] = tag; })
                .execute("1");
        awaitDelivery(got);
        assertEquals("Wrong password", got[1]);
    }

    /** The reply comes on a background thread and is delivered on the main looper. */
    private static void awaitDelivery(Object[] got) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds, each draining the main looper. On timeout
        // it returns quietly and leaves the assertions to fail.
        for (int i = 0; i < 200 && got[0] == null && got[1] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

/*
 * Tests that drive RequestManager against a local BackendServer started fresh for each test.
 * Before any request, setUp writes that server's address into the app's "server_host" preference.
 * Each test may register a route on the server's dispatcher, sends through RequestManager with a
 * Recorder as listener, and then pumps the main looper, where the listener callbacks are
 * delivered, until the Recorder reports an answer. The Recorder keeps the callbacks as an ordered
 * event list, so tests can check their order as well as the result.
 */
package com.app.net;

import static android.os.Looper.getMainLooper;
import static com.app.AppTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.app.YYApplication;
import com.app.model.request.RegisterRequest;
import com.app.model.response.InitAppResponse;
import com.app.model.response.RegisterResponse;
import com.app.server.BackendServer;
import com.app.server.Dispatcher;
import com.google.gson.JsonObject;
import com.yy.util.net.ChangeInfoListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /**
     * One server per test: created in setUp and stopped in tearDown, so routes and registered
     * users do not carry over between tests.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // This must come before any request, since the tests depend on requests reaching this
        // server's port.
        pointAt(server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void laterRequestsCarryTheSession() throws Exception {
        // the session's user, as the my-space area answers it
        server.getDispatcher().on("/space/myInfo", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) throws Dispatcher.Failure {
                JsonObject data = new JsonObject();
                data.add("user", call.requireUser());
                return data;
            }
        });
        // Registering first gives the app a session, and the later getMyInfo call is expected to
        // carry it.
        String id = register(1, "device-3").getId();

        Recorder recorder = new Recorder();
        RequestManager.getInstance().getMyInfo(JsonObject.class, recorder);
        await(recorder);

        // Index 1 holds the success event because index 0 is the start event from onResponeStart.
        // This checks both that the call succeeded and that start came before success.
        assertEquals("success /space/myInfo", recorder.events.get(1));
        assertEquals(id, YYApplication.getInstance().getCurrentUser().getId());
    }

    @Test
    public void cancelStopsTheCallbacks() throws Exception {
        Recorder recorder = new Recorder();
        RequestManager.getInstance().sendRequest(new RegisterRequest(30, 0, "1000001", null, "device-4"), RegisterResponse.class, recorder);
        // One idle lets the request begin. The loop then polls for up to 500 × 10 ms = 5 s while
        // the main looper stays idle, which stops as soon as something is posted to it.
        shadowOf(getMainLooper()).idle();
        // wait until the answer is queued on the main thread, then cancel before it is delivered
        for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Cancelling by listener and path before the looper runs the queued answer must drop that
        // answer.
        RequestManager.getInstance().cancel(recorder, "/user/register");
        shadowOf(getMainLooper()).idle();

        // Only the start event may remain: neither success nor failure reached the recorder after
        // cancel.
        assertEquals(Arrays.asList("start /user/register"), recorder.events);
    }

    @Test
    public void streamFieldGoesUpAsTheFilePart() {
        server.getDispatcher().on("/photo/uploadImg", new Dispatcher.Route() {
            @Override
            public JsonObject answer(Dispatcher.Call call) {
                JsonObject data = new JsonObject();
                // The route reads the uploaded part named "stream", which is the request's stream
                // field. "fileName" arrives as a plain string parameter.
                data.addProperty("size", call.files.get("stream").length);
                data.addProperty("name", call.string("fileName"));
                return data;
            }
        });
        Recorder recorder = new Recorder();
        // 3000 zero bytes and the name a.jpg are sent, and the route echoes both back, so the
        // asserts check that the full body and the name arrived.
        RequestManager.getInstance().sendRequest(new UploadImgRequest(new ByteArrayInputStream(new byte[3000]), "a.jpg"),
                JsonObject.class, recorder);
        await(recorder);

        // The cast holds because JsonObject.class was passed as the response type.
        JsonObject answer = (JsonObject) recorder.response;
        assertEquals(3000, answer.get("size").getAsInt());
        assertEquals("a.jpg", answer.get("name").getAsString());
    }

    @Test
    public void unreachableServerFailsWithMinus1() {
        // The server is stopped before the send, so the connection itself fails and no route is
        // involved.
        server.stop();
        Recorder recorder = new Recorder();
        RequestManager.getInstance().sendWithoutParams(InitAppResponse.class, recorder);
        await(recorder);

        // -1 is the errorNo that onFailure reports for a connection failure. The Throwable must
        // also be passed along.
        assertEquals(-1, recorder.code);
        assertNotNull(recorder.error);
    }

    private void pointAt(int port) {
        // commit writes synchronously, so the host is stored before setUp returns and before the
        // first request reads it.
        PreferenceManager.getDefaultSharedPreferences(YYApplication.getInstance()).edit()
                .putString("server_host", "http://127.0.0.1:" + port).commit();
    }

    /** runs the main looper until the listener got its answer (at most 5 s) */
    private static void await(Recorder recorder) {
        // Each round idles the main looper so that callbacks posted there run, then sleeps 10 ms
        // so the network thread can make progress. done is set only by onSuccess or onFailure.
        for (int i = 0; i < 500 && !recorder.done; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into an unchecked exception so the helper needs no throws
                // clause.
                throw new RuntimeException(e);
            }
        }
        assertTrue("no answer", recorder.done);
    }

    /** a request with a stream field, mapped by its simple name to "/photo/uploadImg" */
    private static class UploadImgRequest {
        /**
         * The InputStream type is what makes this field go up as a file part, while fileName stays
         * an ordinary field.
         */
        private final InputStream stream;
        private final String fileName;

        UploadImgRequest(InputStream stream, String fileName) {
            this.stream = stream;
            this.fileName = fileName;
        }
    }

    /**
     * Keeps every start, success and failure callback as "kind path" strings in arrival order. It
     * also keeps the last response, error and error number, and sets done on either final
     * callback.
     */
    private static class Recorder implements ChangeInfoListener {
        final List<String> events = new ArrayList<String>();
        /**
         * Polled by await. It becomes true on success or failure, never on start or loading.
         */
        boolean done;
        Object response;
        Throwable error;
        int code;

        @Override
        public void onResponeStart(String path) {
            events.add("start " + path);
        }

        @Override
        public void onLoading(String path, long total, long current) {
        }

        @Override
        public void onSuccess(String path, Object response) {
            events.add("success " + path);
            this.response = response;
            done = true;
        }

        @Override
        public void onFailure(String path, Throwable error, int errorNo, String strMsg) {
            events.add("failure " + path);
            this.error = error;
            code = errorNo;
            done = true;
        }
    }
}

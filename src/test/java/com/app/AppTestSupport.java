package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.app.model.User;
import com.app.model.request.RegisterRequest;
import com.app.model.response.RegisterResponse;
import com.app.net.RequestManager;
import com.app.server.BackendServer;
import com.app.widget.dialog.CustomDialog;
import com.app.widget.dialog.CustomDialog2;
import com.wbtech.ums.UmsAgent;
import com.yy.util.net.ChangeInfoListener;

import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.Callable;

/** Starts the backend replacement, points the app at it, and waits for answers on the main looper. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Also forgets the dialogs' shared static instance, the default event bus, the analytics events and
     * the requests still under way: each test has a new application, and a dialog, a subscriber, an event
     * or a request's answer left by an earlier test belongs to its old activities.
     */
    public static BackendServer startServer() throws Exception {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.<List<?>>getStaticField(UmsAgent.class, "EVENTS").clear();
        List<?> calls = ReflectionHelpers.getField(RequestManager.getInstance(), "calls");
        synchronized (calls) {
            calls.clear();
        }
        for (Class<?> dialog : new Class<?>[]{CustomDialog.class, CustomDialog2.class}) {
            ReflectionHelpers.setStaticField(dialog, "instance", null);
        }
        BackendServer server = BackendServer.start();
        PreferenceManager.getDefaultSharedPreferences(YYApplication.getInstance()).edit()
                .putString("server_host", "http://127.0.0.1:" + server.getPort()).commit();
        return server;
    }

    /** Registers a user of 28 through the app's RequestManager; the session becomes theirs. deviceId may be null. */
    public static User register(int gender, String deviceId) throws Exception {
        final RegisterResponse[] answer = new RegisterResponse[1];
        RequestManager.getInstance().sendRequest(new RegisterRequest(28, gender, "1000001", null, deviceId),
                RegisterResponse.class, new ChangeInfoListener.SimpleListener() {
                    @Override
                    public void onSuccess(String path, Object response) {
                        answer[0] = (RegisterResponse) response;
                    }
                });
        waitFor(() -> answer[0] != null);
        return answer[0].getUser();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}

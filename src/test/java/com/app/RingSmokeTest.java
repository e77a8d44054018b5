package com.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.app.model.Message;
import com.app.model.RetrospectMsg;
import com.app.model.User;
import com.app.model.request.RegisterRequest;
import com.app.model.response.RegisterResponse;
import com.app.net.RequestManager;
import com.app.server.BackendServer;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.ShamLoversActivity;
import com.app.ui.activity.XunYuanActivity;
import com.app.widget.dialog.CustomDialog;
import com.app.widget.dialog.CustomDialog2;
import com.google.gson.Gson;
import com.yy.util.net.ChangeInfoListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The chat, game and dialog screens open with a registered partner (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class RingSmokeTest {
    private BackendServer server;
    private User partner;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        partner = register(1, "partner-device");
        register(0, "my-device");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chatAndGameOpenWithAPartner() throws Exception {
        Activity chat = open(MessageContentActivity.class);
        Activity game = open(ShamLoversActivity.class);

        assertFalse(chat.isFinishing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void everyDialogTypeOpens() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(XunYuanActivity.class).setup().get();
        FragmentActivity chat = open(MessageContentActivity.class);
        // a rose as the server sends it
        Message rose = new Gson().fromJson("{\"content\":\"送你一朵玫瑰\",\"giftTips\":\"收到<b>1</b>朵玫瑰\"}", Message.class);
        Object[][] dialogs = {
                {1, partner}, {2, new ArrayList<RetrospectMsg>()}, {3}, {4, partner, "reason"}, {5}, {6, partner},
                {7, partner.getId(), "hello"}, {8, 3}, {9}, {10, 3}, {11, partner}};
        for (Object[] d : dialogs) {
            CustomDialog dialog = d.length == 1 ? CustomDialog.newInstance((Integer) d[0])
                    : d[1] instanceof String ? CustomDialog.newInstance((Integer) d[0], (String) d[1], (String) d[2])
                    : CustomDialog.newInstance((Integer) d[0], copy(d));
            dialog.showIfNotAdded((d[0].equals(2) ? chat : home).getSupportFragmentManager());
            shown(dialog);
            dialog.dismissAllowingStateLoss();
            idle();
        }
        Object[][] dialogs2 = {{1}, {2}, {3, partner, "7"}, {4, rose}};
        for (Object[] d : dialogs2) {
            CustomDialog2 dialog = d.length == 1 ? CustomDialog2.newInstance((Integer) d[0])
                    : CustomDialog2.newInstance((Integer) d[0], copy(d));
            dialog.showDialog(chat.getSupportFragmentManager());
            shown(dialog);
            dialog.dismissAllowingStateLoss();
            idle();
        }
    }

    private static Serializable[] copy(Object[] d) {
        Serializable[] objs = new Serializable[d.length - 1];
        for (int i = 1; i < d.length; i++) {
            objs[i - 1] = (Serializable) d[i];
        }
        return objs;
    }

    private static void shown(android.support.v4.app.DialogFragment dialog) {
        idle();
        assertTrue(dialog.isAdded() && dialog.getDialog().isShowing() && dialog.getView() != null);
    }

    /** Opens the screen with the partner as extra "user" and lets its first requests answer. */
    private <T extends FragmentActivity> T open(Class<T> type) throws Exception {
        Intent intent = new Intent(YYApplication.getInstance(), type).putExtra("user", partner);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        final long until = System.currentTimeMillis() + 1500;
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
        return activity;
    }

    private User register(int gender, String deviceId) throws Exception {
        final Object[] answer = new Object[1];
        RequestManager.getInstance().sendRequest(new RegisterRequest(28, gender, "1000001", null, deviceId),
                RegisterResponse.class, new ChangeInfoListener.SimpleListener() {
                    @Override
                    public void onSuccess(String path, Object response) {
                        answer[0] = response;
                    }
                });
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return ((RegisterResponse) answer[0]).getUser();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

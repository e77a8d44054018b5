/*
 * Checks that every row the speed-dating adapter builds shows the female default icon at first,
 * and that only the row whose thumbnail URL the local backend can serve later switches to that
 * photo. The row with an unknown photo id and the row with no image keep the default. The test
 * starts a backend server, stores a green JPEG as photo 77, builds one row per user, and then runs
 * the main looper until the loaded photo appears.
 */
package com.app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.app.AppTestSupport;
import com.app.R;
import com.app.YYApplication;
import com.app.model.Image;
import com.app.model.UserBase;
import com.app.server.BackendServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeedDatingAdapterTest {
    @Test
    public void eachHeadShowsTheFemaleDefaultUntilItsThumbnailLoads() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        // A solid green 40×40 picture is stored as base64 JPEG under "data" of photo 77, so the
        // loaded head can be told from the default icon by its colour alone.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        JsonObject stored = new JsonObject();
        stored.addProperty("data", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
        server.getState().table("photos").put("77", stored);
        String files = "http://127.0.0.1:" + server.getPort() + "/photo/file/";
        List<UserBase> users = new ArrayList<UserBase>();
        users.add(user(files + "77"));
        users.add(user(files + "78")); // not on the server
        // This user has no Image object at all, not just an empty URL.
        users.add(user(null));
        SpeedDatingAdapter adapter = new SpeedDatingAdapter(YYApplication.getInstance(), users);
        final List<ImageView> heads = new ArrayList<ImageView>();
        Bitmap female = BitmapFactory.decodeResource(YYApplication.getInstance().getResources(), R.drawable.female_user_default_icon);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView forces each row to be inflated fresh, so every head starts from
            // the adapter's default.
            heads.add((ImageView) adapter.getView(i, null, null).findViewById(R.id.iv_speed_item_image));
            assertTrue(bitmapOf(heads.get(i)).sameAs(female));
        }
        // Each poll advances the main looper by 100 ms so that loader results posted to the main
        // thread get applied.
        AppTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Bitmap head = bitmapOf(heads.get(0));
            // JPEG compression shifts colours slightly, so the test checks green above 200 at the
            // centre pixel rather than an exact match.
            return Color.green(head.getPixel(head.getWidth() / 2, head.getHeight() / 2)) > 200;
        });
        assertTrue(bitmapOf(heads.get(1)).sameAs(female));
        assertTrue(bitmapOf(heads.get(2)).sameAs(female));
        // The head keeps the URL it loaded as its tag.
        assertEquals(files + "77", heads.get(0).getTag());
        server.stop();
    }

    private static UserBase user(String thumbnailUrl) {
        UserBase user = new UserBase();
        if (thumbnailUrl != null) {
            Image image = new Image();
            image.setThumbnailUrl(thumbnailUrl);
            user.setImage(image);
        }
        return user;
    }

    /**
     * This cast assumes the view holds a BitmapDrawable and throws ClassCastException otherwise.
     */
    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}

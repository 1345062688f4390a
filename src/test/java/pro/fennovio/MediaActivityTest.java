package pro.fennovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static pro.fennovio.AppHarness.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AndroidKeyStoreStub;
import unnamed.SessionStore;
import unnamed.ZoomImageView;

/** The media viewer: an image from the app's server is fetched with the session's token and shown; a failed load offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // A 40×30 picture, all red, so both its size and a pixel in the middle can be checked once
        // it is shown.
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                picture.setRGB(x, y, Color.RED);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        byte[] image = png.toByteArray();
        // Port 0 lets the system choose a free port. base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The image is served only to a request that carries the session's token.
        server.createContext("/chat-media/", exchange -> {
            boolean allowed = "Bearer media-token".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = allowed ? image : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // A refused request gets 401 with length -1, which means no response body.
            exchange.sendResponseHeaders(allowed ? 200 : 401, allowed ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The key store stub is registered before the session is saved through SessionStore.
        AndroidKeyStoreStub.register();
        Activity host = Robolectric.buildActivity(Activity.class).get();
        // The app reads its server address from "server" in the "fennovio" preferences. A
        // path-only URL such as "/chat-media/7/red.png" then goes to this test server.
        host.getSharedPreferences("fennovio", 0).edit().putString("server", base).commit();
        // This token matches the Authorization header the handler above requires. With any other
        // token the image request gets 401.
        new SessionStore(host).saveSession(new JSONObject().put("accessToken", "media-token"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private MediaActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class)
                .putExtra("url", url).putExtra("kind", "image").putExtra("shareUrl", "");
        return Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
    }

    private static ZoomImageView imageView(View view) {
        if (view instanceof ZoomImageView) {
            return (ZoomImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ZoomImageView found = imageView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheImageFetchedWithTheSessionToken() throws Exception {
        MediaActivity activity = open("/chat-media/7/red.png");
        ZoomImageView image = imageView(activity.getWindow().getDecorView());
        assertNotNull(image);
        // The wait also ends on the error layout, so a failed load stops the wait and the next
        // assertion reports it.
        await(() -> image.getDrawable() != null || activity.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(20, 15));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheRetry() throws Exception {
        // No handler serves "/missing/", so HttpServer answers 404 and the viewer shows its error.
        MediaActivity activity = open(base + "/missing/red.png");
        await(() -> activity.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals("Не удалось загрузить изображение. Попробуйте ещё раз.", activity.errorText.getText().toString());
        assertNull(imageView(activity.getWindow().getDecorView()).getDrawable());
    }
}

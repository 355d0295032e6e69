package com.miui.cloudservice.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import com.squareup.picasso.PicassoProvider;

import localserver.CloudServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Ad images put on the local server, and ads the way the push sends them. */
final class AdImages {
    private AdImages() {
    }

    /** Creates the image loader's provider, as Android does with the app's providers at process start. */
    static void startImageLoader() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.miui.cloudservice.com.squareup.picasso");
    }

    /**
     * Lets the main thread and the clock run until done (the image loader batches its results on
     * a delay) or 20 s have passed.
     */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Puts a small PNG on the server; returns its URL. */
    static String put(CloudServer server, String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        server.store.put(null, "ad/image/" + name, Base64.getEncoder().encodeToString(png.toByteArray()));
        return server.url() + "/ad/images/" + name;
    }

    static AdInfo ad(String imageUrl, String action, String command) throws Exception {
        return AdInfo.fromJsonObject(new JSONObject().put("imageUrl", imageUrl).put("targetAction", action)
                .put("targetCommond", command).put("startTime", 0).put("endTime", Long.MAX_VALUE));
    }
}

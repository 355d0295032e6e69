/*
 * Tests the ad loader for floating and popup ads. It covers fetching a position's list from the
 * signed-in user's entry on the local server, keeping an ad only inside its time window, and
 * hiding a popup ad once it has been shown. It also checks that a click starts only a target that
 * resolves. Each test runs against a fresh local server.
 */
package com.miui.cloudservice.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.miui.cloudservice.SignIn;

import localserver.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatingAdTest {
    /**
     * Ad position the fetch test stores under and reads back; the server key is ad/operations/
     * followed by it.
     */
    private static final String POSITION = "8692073817440512";
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds one server operation with the given times. The image URL is padded with spaces, and
     * the fetch test expects them trimmed.
     */
    private static JSONObject operation(long start, long end) throws Exception {
        return new JSONObject().put("imageUrl", " https://example.com/float.png ").put("targetAction", "open_self_page")
                .put("targetCommond", "component=com.example/.Vip").put("startTime", start).put("endTime", end);
    }

    @Test
    public void fetchKeepsTheServersAdForItsTimeAndAnEmptyListClearsIt() throws Exception {
        SignIn.as(server, "1001");
        long now = System.currentTimeMillis();
        // A window from one second ago to a minute ahead contains now, so loadValid returns this
        // ad.
        server.store.put("1001", "ad/operations/" + POSITION, new JSONArray().put(operation(now - 1000, now + 60000)).toString());

        // get() blocks until the task has run on its executor, so the saved ad can be read at
        // once.
        new FetchFloatingAdTask(app, POSITION).executeOnExecutor(FetchFloatingAdTask.executor).get();

        AdInfo ad = AdLoader.loadValid(app, POSITION);
        assertEquals("https://example.com/float.png", ad.imageUrl);
        assertEquals("component=com.example/.Vip", ad.clickContent);

        // A window starting a minute ahead does not contain now, so loadValid gives null.
        server.store.put("1001", "ad/operations/" + POSITION, new JSONArray().put(operation(now + 60000, now + 120000)).toString());
        new FetchFloatingAdTask(app, POSITION).executeOnExecutor(FetchFloatingAdTask.executor).get();
        assertNull(AdLoader.loadValid(app, POSITION));

        server.store.put("1001", "ad/operations/" + POSITION, "[]");
        new FetchFloatingAdTask(app, POSITION).executeOnExecutor(FetchFloatingAdTask.executor).get();
        // An empty list clears the stored ad, so load, and not only loadValid, returns null.
        assertNull(AdLoader.load(app, POSITION));
    }

    @Test
    public void aShownPopupAdIsNotOfferedAgain() throws Exception {
        // This ad's window runs from 0 to Long.MAX_VALUE, so only the shown record can make
        // loadValid return null below.
        AdLoader.save(app, "5703280925606912", AdImages.ad("https://example.com/p.png", "open_browser_url", "https://example.com"));

        AdLoader.recordAdShown(app, "5703280925606912");

        assertNull(AdLoader.loadValid(app, "5703280925606912"));
    }

    @Test
    public void clickOpensTheTargetTheAdNamesWhenItExists() throws Exception {
        Intent vip = new Intent().setComponent(new ComponentName("com.example", "com.example.Vip"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example";
        info.activityInfo.name = "com.example.Vip";
        // Registers an activity for exactly the component the ad names, so only that intent
        // resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(vip, info);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        AdLoader.open(screen, AdImages.ad("https://example.com/p.png", "open_self_page", "component=com.example/.Vip"));
        // The short class ".Vip" in the command expands to com.example.Vip under the package
        // before it.
        assertEquals(vip.getComponent(), shadowOf(screen).getNextStartedActivity().getComponent());

        // getNextStartedActivity consumed the first start, so the null below covers all three
        // calls: an empty action, a deeplink nothing handles and an unknown target action.
        AdLoader.open(screen, AdImages.ad("https://example.com/p.png", "open_self_page", "action="));
        AdLoader.open(screen, AdImages.ad("https://example.com/p.png", "open_other_app", "deeplink=app://missing"));
        AdLoader.open(screen, AdImages.ad("https://example.com/p.png", "unknown", "component=com.example/.Vip"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

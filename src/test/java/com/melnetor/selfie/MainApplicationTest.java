/*
 * Tests what `MainApplication.onCreate` leaves behind, as Robolectric creates the manifest's
 * Application before each test. It checks the shared `AppConfig` and `AppContextHolder` contexts,
 * the engine flag, StatApi setup, the Router, and that a push message becomes a notification
 * opening `MainActivity`. A second test advances the main looper to start keep-alive work and
 * sends an unlock broadcast. `logged` waits for a StatApi line.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.push.pushCore.FireBaseAction;
import com.lanrovo.render.engine.EngineLoader;
import com.plugin.alive.KeepAliveManager;
import com.melnetor.homepage.TopBannerTest;
import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /**
     * Returns true whenever `waitFor` returns normally, so the wait itself carries the check; the
     * surrounding `assertTrue` adds nothing.
     */
    static boolean logged(String text) throws Exception {
        Waits.waitFor(() -> TopBannerTest.logged(text));
        return true;
    }

    @Test
    public void onCreateRunsEveryStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertSame(app, AppConfig.getInstance().context);
        // the render engine's native libraries loaded
        assertTrue(EngineLoader.sInitialized);
        // main-process steps
        assertSame(app, AppContextHolder.getInstance().context);
        // StatApi set up on the executor
        assertTrue(logged("init photo.editor.filter.camera"));
        // the Router knows the app's routes
        assertEquals(null, Router.getInstance().build("no_such_route").getIntent(app));

        // a push message reaches the push handler, which shows it opening the launcher
        Map<String, String> push = new HashMap<>();
        // The push is a plain map with "title" and "link" keys. Handling it returns true and posts
        // a notification whose content intent targets `MainActivity`.
        push.put("title", "New stickers");
        push.put("link", "router@shop");
        assertTrue(FireBaseAction.getInstance().onMessageReceived(app, push));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void keepAliveStartsAfter15sAndItsPostsReachOnEvent() throws Exception {
        // the keep-alive singleton outlives an earlier test's application
        ReflectionHelpers.setStaticField(KeepAliveManager.class, "instance", null);
        // Advances the main looper clock by 15 s, running what was posted for that delay.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // the hourly "event_bus_send_active_h"
        assertTrue(logged("keep_alive_active"));
        // the phone unlocked: "user_present_event_bus" preloads the launch ads
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Runs the queued delivery of the broadcast before the log is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(logged("receiver_user_present"));
    }
}

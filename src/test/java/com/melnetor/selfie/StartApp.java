package com.melnetor.selfie;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.login.server.LoginServerStandIn;
import com.cydelor.login.thirdLogin.PrimaryLogin;
import com.cydelor.login.thirdLogin.SecondaryLogin;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;
import com.cydelor.shop.extension.model.ShopResourceUtil;
import com.cydelor.shop.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a device would: the manifest's Application, then its launcher activity.
 * Starts the shop server's stand-in first. Writes a PNG of the screen to target/screens/start.png and prints the texts shown.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The shop server's stand-in on this machine; the app reaches it through its setting.
        ShopResourceUtil.serverUrl = ShopServer.start(new File("stubs/shop"), 0).getUrl();
        Application app = RuntimeEnvironment.getApplication();
        // The login server stand-in, and the account that each sign-in stand-in signs in.
        LoginServerStandIn.start(app);
        UserInfoFromThirdPart account = new UserInfoFromThirdPart();
        account.userId = "start-user";
        account.username = "Start User";
        PrimaryLogin.session.identity = account;
        SecondaryLogin.session.identity = account;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        ShadowLooper.idleMainLooper();
        // The launch cover stands over the home for its first seconds: skip it, as a user may.
        View skip = activity.findViewById(R.id.tv_ad_skip);
        if (skip != null) {
            skip.performClick();
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/screens/start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Started " + launch.getComponent().flattenToShortString() + " (package " + app.getPackageName() + ")");
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
        System.out.println("Visible texts:");
        printTexts(root, 0);
    }

    private static void printTexts(View v, int depth) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                System.out.println("  ".repeat(depth) + "- " + v.getClass().getSimpleName() + ": " + t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i), depth + 1);
            }
        }
    }
}

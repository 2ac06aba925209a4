/*
 * Turns a link string into navigation for the app. The link is first tried as a serialized intent,
 * then matched by prefix in a fixed order: class names under com.melnetor, Play Store links, web
 * links, router@ routes and editor@ modes. Most intents are pinned to the fixed package
 * "photo.editor.filter.camera", and shop screens start for result with request code 71. Every
 * exception is caught and printed, and each non-empty link that gets through without throwing is
 * logged, whether or not a branch matched.
 */
package com.melnetor.selfie.link;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.util.Util;
import com.melnetor.analytics.CategoryTracker;
import com.melnetor.gallery.GalleryTriggler;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.events.ValentineEntry;
import com.melnetor.selfie.route.Router;
import com.melnetor.stats.EventTracker;
import com.melnetor.util.IntentUtil;
import com.melnetor.util.MarketUtil;
import com.melnetor.util.ToastUtil;

import java.io.File;

public class LinkOpener {

    /**
     * @param activity 请提供 activity 实例
     * @param link     需要跳转的链接
     */
    public static void openLink(Activity activity, ImageView ivShopNew, String link, String fromPage) {
        // Any failure inside, including a bad class name or a cast in the gallery callback, is
        // printed and swallowed rather than passed to the caller.
        try {
            if (TextUtils.isEmpty(link)) {
                return;
            }
            //内嵌intent跳转， intent 解析 含有 Intent 关键子的那类
            Intent intent = IntentUtil.parseIntent(link);
            if (intent != null) {
                // When the activity is finishing nothing starts, but the click is still logged at
                // the end.
                if (!activity.isFinishing()) {
                    ComponentName component = intent.getComponent();
                    if (component != null) {
                        try {
                            // Keeps the parsed class name but moves it into the fixed package.
                            intent.setComponent(new ComponentName("photo.editor.filter.camera", component.getClassName()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    intent.setPackage("photo.editor.filter.camera");
                    //跳转至shop
                    if (link.contains("com.melnetor.shop.ShopActivity;")
                            || link.contains("#Intent;action=android.intent.action.selfie.shopdetail.preview;")
                            || link.contains("com.melnetor.shop.ShopHomeActivity")) {
                        // Shop screens start for result with request code 71 (also used below), so
                        // the caller's onActivityResult must handle 71. The push flag is set here
                        // even when fromPage is empty.
                        intent.putExtra("extra_key_shop_from_push", true);
                        // The push flag above is set for every shop intent, but the source page is
                        // attached only when known.
                        if (!TextUtils.isEmpty(fromPage)) {
                            intent.putExtra("frompage", fromPage);
                        }
                        activity.startActivityForResult(intent, 71);
                    } else {
                        activity.startActivity(intent);
                    }
                }
            } else if (link.startsWith("com.melnetor")) {
                if (!activity.isFinishing()) {
                    Intent in = new Intent();
                    // The whole link is taken as the fully qualified class name to start.
                    in.setClassName(activity, link);
                    in.setPackage("photo.editor.filter.camera");
                    //当deepUrl跳转的页面时shop时  加上其他参数
                    if ((link.equalsIgnoreCase("com.melnetor.shop.ShopActivity")
                            || link.equalsIgnoreCase("com.melnetor.shop.ShopHomeActivity")) && !TextUtils.isEmpty(fromPage)) {
                        // Shop class names reach this branch only with a non-empty fromPage.
                        in.putExtra("extra_key_shop_from_push", true);
                        in.putExtra("frompage", fromPage);
                        activity.startActivityForResult(in, 71);
                    } else {
                        // Shop class names with an empty fromPage also land here, so they start
                        // without a result, without the push extras and with NEW_TASK.
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if(link.equalsIgnoreCase("com.melnetor.selfie.subscribe.SubscribeActivity")){
                            in.putExtra("source", "home_banner");
                        }
                        activity.startActivity(in);
                    }
                }
            } else if (link.contains("play.google.com")) {
                // Checked before the http test, so https Play links open through ACTION_VIEW
                // directly and skip the Chrome preference and the special-link check in
                // openInBrowser.
                if (!activity.isFinishing()) {
                    // jump to GP scheme
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(in);
                }
            } else if (link.startsWith("http://") || link.startsWith("https://")) {
                if (!activity.isFinishing()) {
                    // jump to Browser
                    openInBrowser(activity, link);
                }
            } else if (link.startsWith("router@")) {
                //走自定义路由功能
                String realLink = link.replace("router@", "");
                // replace removes every "router@", not just the prefix; e.g. "router@editor"
                // builds the route "editor". This branch does not check isFinishing.
                Router.getInstance().build(realLink).setPackage("photo.editor.filter.camera").exec(activity);
            } else if (link.startsWith("editor@")) {
                // For example "editor@3" gives mode 3, while "editor@" or "editor@x" give -1,
                // which becomes mode 0.
                int switchMode = parseIdAfterAt(link);
                if (switchMode == -1) {
                    switchMode = 0;
                }
                final int finalSwitchMode = switchMode;
                // Opens the gallery with request code 41; the listener turns the picked photo into
                // an editor intent carrying the mode.
                GalleryTriggler.launcherGallery(activity, AppConfig.getInstance().isAvailable(), 41, new OnResultListener() {

                    @Override
                    public Intent onResultAttached(Object extra) {
                        PhotoInfo info = (PhotoInfo) extra;
                        // The photo's _data field is used as a local file path.
                        Uri uri = Uri.fromFile(new File(info._data));
                        return Router.getInstance().build("editor")
                                .setPackage("photo.editor.filter.camera")
                                .setData(uri)
                                .putExtra("extra_switch_mode", finalSwitchMode)
                                .putExtra("shareActivityCallFromBrowse", 4).getIntent(activity);
                    }
                });
                // Logged as soon as the gallery is launched, before any photo is picked.
                EventTracker.trackEvent(AppConfig.getInstance().context, "home_edit_click");
            }
            // Also runs for links no branch matched, but is skipped if an earlier step threw.
            CategoryTracker.onEvent(activity, "home_bk_enter_activity_ex_click", "link", link);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析类似editor@99这种链接中的99，解析失败返回 -1
     */
    private static int parseIdAfterAt(String uri) {
        int value = -1;
        try     {
            // Reads everything after the first '@'; with no '@', indexOf gives -1, so the whole
            // string is parsed.
            String idText = uri.substring(uri.indexOf("@") + 1);
            // Any text Integer.valueOf rejects, such as "12a", leaves value at -1.
            value = Integer.valueOf(idText);
        } catch (Exception e) {
        }
        return value;
    }

    //用浏览器打开链接
    private static void openInBrowser(Activity from, String uri) {
        if (TextUtils.isEmpty(uri) || from == null)
            return;
        // Links of this kind start the in-app entry and never reach a browser.
        if (ValentineEntry.isValentineLink(uri)) {
            new ValentineEntry().start(from,2);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Chrome is targeted when installed; otherwise the system picks a handler.
        if (MarketUtil.isAppInstalled(from, "com.android.chrome")) {
            intent.setPackage("com.android.chrome");
        }
        try {
            from.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The toast only appears when the failure happens on the main thread.
            if (Util.isOnMainThread()) {
                ToastUtil.showToast(from, R.string.no_browser_alter);
            }
        }
    }

}

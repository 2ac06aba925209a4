/*
 * Maps route names to activity classes and builds intents for them. init must run before the first
 * lookup, as routes() reads this package's activities through the stored application context. The
 * map is built once, under the instance lock, by loading each listed activity class and keeping
 * those annotated with Activity. build returns a Builder that fills one Intent with package, data
 * and extras; getIntent then resolves the path and sets the class, and exec starts it.
 */
package com.melnetor.selfie.route;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens a screen by its route name. The routes are the app's own activities that carry
 * {@link Activity}, found among the activities of the manifest.
 */
public class Router {
    private static final String TAG = "Router";
    /**
     * The single shared router; Builder is an inner class, so every builder looks routes up
     * through this instance.
     */
    private static final Router instance = new Router();
    private static boolean logEnabled;
    private static Context appContext;
    /**
     * Names added by addModuleName only appear in the debug log and play no part in the lookup.
     */
    private static final List<String> modules = new ArrayList<>();
    /**
     * Null until the first routes() call; after that it stays set, even when empty.
     */
    private Map<String, String> routes;

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void addModuleName(String... names) {
        modules.addAll(Arrays.asList(names));
    }

    public static Router getInstance() {
        return instance;
    }

    public Builder build(String path) {
        return new Builder(path);
    }

    /** Route name to activity class name, read once from the manifest's activities. */
    synchronized Map<String, String> routes() {
        if (routes == null) {
            routes = new HashMap<>();
            try {
                // GET_ACTIVITIES fills activities with each activity in this package's manifest.
                ActivityInfo[] activities = appContext.getPackageManager()
                        .getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                for (ActivityInfo info : activities) {
                    try {
                        // Loading each class by name lets a missing one be skipped with a warning
                        // while the rest are still read.
                        Activity route = Class.forName(info.name).getAnnotation(Activity.class);
                        if (route != null) {
                            routes.put(route.path(), info.name);
                        }
                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, "no class " + info.name);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The map stays empty rather than null, so a failed read is not retried and every
                // later lookup misses.
                Log.e(TAG, "routes", e);
            }
            if (logEnabled) {
                Log.d(TAG, "modules " + modules + " routes " + routes);
            }
        }
        return routes;
    }

    public class Builder {
        private final String path;
        private final Intent intent = new Intent();

        Builder(String path) {
            this.path = path;
        }

        public Builder setPackage(String packageName) {
            intent.setPackage(packageName);
            return this;
        }

        public Builder setData(Uri data) {
            intent.setData(data);
            return this;
        }

        public Builder putExtra(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        /** The intent for the route, or null when no activity has that route. */
        public Intent getIntent(Context context) {
            String className = routes().get(path);
            if (className == null) {
                Log.w(TAG, "no route " + path);
                return null;
            }
            // The same Intent object comes back on each call, so extras added later also reach an
            // Intent already handed out.
            return intent.setClassName(context, className);
        }

        public void exec(android.app.Activity activity) {
            // A request code of -1 means no result is delivered back, as with a plain
            // startActivity.
            exec(activity, -1);
        }

        public void exec(android.app.Activity activity, int requestCode) {
            Intent target = getIntent(activity);
            if (target != null) {
                activity.startActivityForResult(target, requestCode);
            }
        }
    }
}

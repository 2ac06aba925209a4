package com.lanrovo.render.engine.filter;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.shop.extension.model.ShopResourceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter catalogue: set up at start with the application context. The built-in filters are
 * listed in assets/filters/filters.txt, a line "name type" each (type 1 = locked); the extra
 * filters are those the shop saved under files/shop/4.
 */
public class FilterRepository {
    private static Context appContext;
    private static List<Filter> filters;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized List<Filter> getFilters() {
        if (filters == null) {
            filters = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    appContext.getAssets().open("filters/filters.txt"), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length == 2) {
                        filters.add(new Filter(appContext, parts[0], Integer.parseInt(parts[1])));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filters;
    }

    public static List<Filter> getExtraFilters() {
        List<Filter> extra = new ArrayList<>();
        File[] packages = ShopResourceUtil.getCategoryDir(4).listFiles();
        if (packages != null) {
            for (File dir : packages) {
                if (new File(dir, "filter.glsl").isFile()) {
                    extra.add(new Filter(appContext, dir.getName()));
                }
            }
        }
        return extra;
    }

    /** The name under which the shop and the unlock state know the filter. */
    public static String getResourceName(Filter filter) {
        return filter.getEnglishName();
    }
}

package com.cydelor.template;

import android.content.Context;
import android.util.Log;

import com.cydelor.shop.extension.model.ShopResourceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The templates for a number of photos, the count their names give (a template for one photo may
 * repeat it in several cells): the built-in ones, then those downloaded from the shop.
 */
public class CollageTemplateLoader {

    public static List<CollageTemplate> load(Context context, int cellCount) {
        List<CollageTemplate> templates = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("collage/templates.txt"), "UTF-8"))) {
            for (CollageTemplate template = new CollageTemplate(); template.read(reader, null);
                 template = new CollageTemplate()) {
                if (CollageTemplateUtil.getCellCount(template.getName()) == cellCount) {
                    templates.add(template);
                }
            }
        } catch (IOException e) {
            Log.e("CollageTemplateLoader", "templates", e);
        }
        File[] downloaded = ShopResourceUtil.getCategoryDir(9).listFiles();
        if (downloaded != null) {
            for (File folder : downloaded) {
                CollageTemplate template = new CollageTemplate(context, folder.getPath());
                if (template.getCellCount() > 0 && CollageTemplateUtil.getCellCount(template.getName()) == cellCount) {
                    templates.add(template);
                }
            }
        }
        return templates;
    }
}

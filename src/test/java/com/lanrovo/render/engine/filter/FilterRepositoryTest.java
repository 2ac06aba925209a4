/*
 * Checks the FilterRepository catalogue after init: five built-in filters, whose entries carry a
 * resource name, a type, a fragment shader and a root path. It then writes a filter.glsl into the
 * shop's package directory and checks that getExtraFilters finds it and that a Filter built from
 * the package name loads the same shader.
 */
package com.lanrovo.render.engine.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.shop.extension.model.ShopResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterRepositoryTest {

    /** The catalogue lists the built-in filters with their lock; the shop's filters come as extra. */
    @Test
    public void listsBuiltInAndShopFilters() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FilterRepository.init(context);
        List<Filter> filters = FilterRepository.getFilters();
        // Exactly five built-in filters are listed, in a fixed order that the indexes below rely
        // on.
        assertEquals(5, filters.size());
        Filter vintage = filters.get(3);
        assertEquals("vintage", FilterRepository.getResourceName(vintage));
        // The entry at index 3 is type 1, and its shader source mentions strength.
        assertEquals(1, vintage.getType());
        assertTrue(vintage.getFragmentShader().contains("strength"));
        assertTrue(filters.get(4).mRoot.endsWith("mirror-l"));

        // a filter package that the shop downloaded
        File dir = ShopResourceUtil.getPackageDir(4, "pink");
        dir.mkdirs();
        Files.write(new File(dir, "filter.glsl").toPath(), "void main() {}".getBytes(StandardCharsets.UTF_8));
        List<Filter> extra = FilterRepository.getExtraFilters();
        assertEquals(1, extra.size());
        assertEquals("void main() {}", extra.get(0).getFragmentShader());
        // A Filter built from the package name alone loads the same shader file.
        assertEquals("void main() {}", new Filter(context, "pink").getFragmentShader());
    }
}

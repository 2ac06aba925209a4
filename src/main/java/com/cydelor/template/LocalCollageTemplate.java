package com.cydelor.template;

import android.content.Context;

import com.cydelor.shop.extension.model.ShopResourceDownloader;
import com.melnetor.base.ResourceEvent;

import java.io.File;
import java.io.IOException;

/**
 * A shop template not yet downloaded: its place in the list, with the zip to fetch into
 * FOLDER.zip. Once fetched, toTemplate unpacks it into its folder and reads it.
 */
public class LocalCollageTemplate extends CollageTemplate {
    private final Context context;
    private final String folder;
    private ResourceEvent resourceInfo;
    private int cellCount;
    private String title;
    private String packageUrl;
    private CollageTemplate template;

    public LocalCollageTemplate(Context context, String folder) {
        this.context = context;
        this.folder = folder;
    }

    public void setResourceInfo(ResourceEvent resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public LocalCollageTemplate setCellCount(int cellCount) {
        this.cellCount = cellCount;
        return this;
    }

    /** The list draws the template's own picture: the thumbnail is not kept. */
    public LocalCollageTemplate setThumbUrl(String thumbUrl) {
        return this;
    }

    public LocalCollageTemplate setTitle(String title) {
        this.title = title;
        return this;
    }

    public LocalCollageTemplate setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
        return this;
    }

    public String getUrl() {
        return packageUrl;
    }

    @Override
    public String getName() {
        return resourceInfo != null ? resourceInfo.getResourceName() : new File(folder).getName();
    }

    @Override
    public String getPath() {
        return folder;
    }

    @Override
    public String getDesc() {
        return title;
    }

    @Override
    public boolean isFunny() {
        return true;
    }

    @Override
    public int getCellCount() {
        return cellCount;
    }

    /** The lock state the downloaded template declares. */
    public int getResourceState() {
        CollageTemplate downloaded = toTemplate();
        return downloaded == null ? 0 : downloaded.getState();
    }

    /** The downloaded template, unpacked from FOLDER.zip; null when it cannot be read. */
    public CollageTemplate toTemplate() {
        if (template == null) {
            File zip = new File(folder + ".zip");
            if (zip.isFile()) {
                try {
                    ShopResourceDownloader.unpack(zip, new File(folder));
                } catch (IOException e) {
                    return null;
                }
                zip.delete();
            }
            CollageTemplate read = new CollageTemplate(context, folder);
            template = read.getCellCount() > 0 ? read : null;
        }
        return template;
    }
}

package com.cydelor.advanceditor.photoedit;

import java.io.File;
import java.util.List;

/** Stand-in for the photo-edit SDK: it keeps the resource provider the app gives it. */
public class PhotoEditSdk {
    private static final PhotoEditSdk instance = new PhotoEditSdk();
    private final Config config = new Config();

    /** Gives the editor its downloadable resources. */
    public interface ResourceProvider {
        /** The folders of the downloaded packages of a category (4 filters, 7 stickers ...). */
        List<File> getDownloaded(int category);
    }

    public static class Config {
        private ResourceProvider resourceProvider;

        public Config setResourceProvider(ResourceProvider provider) {
            resourceProvider = provider;
            return this;
        }
    }

    public static PhotoEditSdk getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }
}

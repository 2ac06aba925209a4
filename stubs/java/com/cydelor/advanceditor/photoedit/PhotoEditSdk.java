package com.cydelor.advanceditor.photoedit;

/** Stand-in for the photo-edit SDK: it keeps the resource provider the app gives it. */
public class PhotoEditSdk {
    private static final PhotoEditSdk instance = new PhotoEditSdk();
    private final Config config = new Config();

    /** Gives the editor its downloadable resources. */
    public interface ResourceProvider {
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

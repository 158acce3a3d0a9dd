package com.chat.base.utils;

import java.io.File;

public class WKFileUtils {
    private WKFileUtils() {
    }

    private static class Holder {
        private static final WKFileUtils INSTANCE = new WKFileUtils();
    }

    public static WKFileUtils getInstance() {
        return Holder.INSTANCE;
    }

    public void createFileDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
    }
}

/*
 * Singleton file helper that creates directories and turns a picked file's Uri into a readable
 * local path. File Uris return their own path, while content Uris are copied into a "choose"
 * folder under the cache directory and the copy's path is returned.
 */
package com.chat.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具。
 */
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

    /**
     * 选择结果的本地路径：file Uri 直接取路径；content Uri 复制到缓存目录（保留原文件名）后返回副本路径，失败返回 null。
     */
    public String getChooseFileResultPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The last path segment is the fallback name when the provider gives no display name.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // 无法查询文件名时使用 Uri 的最后一段
        }
        File dir = new File(context.getCacheDir(), "choose");
        if (!dir.exists() && !dir.mkdirs()) return null;
        // getName strips any directory parts from the name so the copy stays inside the folder,
        // and the millisecond prefix keeps repeated picks of one name apart; a null name becomes
        // the text "null".
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(String.valueOf(name)).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // A provider that opens no stream gives null here, as do the read, write and
            // permission failures caught below.
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) os.write(buffer, 0, n);
        } catch (IOException | SecurityException e) {
            return null;
        }
        return out.getAbsolutePath();
    }
}

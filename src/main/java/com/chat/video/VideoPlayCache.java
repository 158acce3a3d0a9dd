/*
 * Picks the source a video player should open and fills a local cache in the background.
 * resolvePlayUrl tries a non-empty local file, then the cached copy at cacheFilePath(remoteUrl),
 * then the URL itself. prefetch downloads a URL into that same path. The static prefetching set
 * holds URLs whose download is in flight, so repeated calls don't start a second one.
 */
package com.chat.video;

import android.text.TextUtils;
import android.util.Log;

import com.chat.base.config.WKConstants;
import com.chat.base.net.ud.WKDownloader;
import com.chat.base.net.ud.WKProgressManager;
import com.chat.base.utils.WKFileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频播放用的简单本地缓存：已下载则直接播本地文件，否则播放 URL，可通过 prefetch 后台缓存。
 */
public final class VideoPlayCache {

    private VideoPlayCache() {}

    private static final String TAG = "VideoPlayCache";

    /**
     * A concurrent set, because adds by callers and removes in download callbacks may run on
     * different threads.
     */
    private static final Set<String> prefetching = ConcurrentHashMap.newKeySet();

    /**
     * 网络视频：已缓存用本地绝对路径，未缓存用远程 URL。
     * 有 localPath 但不存在时退回 remoteUrl 再查缓存。
     */
    public static String resolvePlayUrl(String localPath, String remoteUrl) {
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            // A zero-length file counts as missing and the lookup moves on.
            if (file.exists() && file.length() > 0) {
                return file.getAbsolutePath();
            }
        }
        if (!TextUtils.isEmpty(remoteUrl)) {
            File cache = new File(cacheFilePath(remoteUrl));
            if (cache.exists() && cache.length() > 0) {
                return cache.getAbsolutePath();
            }
            return remoteUrl;
        }
        // Reached only when remoteUrl is empty; localPath is returned as given, even if that file
        // is missing or empty.
        return localPath;
    }

    public static void prefetch(final String remoteUrl) {
        if (TextUtils.isEmpty(remoteUrl)) {
            return;
        }
        // Only URLs starting with "http" or "HTTP" are fetched, which includes https; other
        // strings return without work.
        if (!remoteUrl.startsWith("http") && !remoteUrl.startsWith("HTTP")) {
            return;
        }
        final String path = cacheFilePath(remoteUrl);
        File existing = new File(path);
        if (existing.exists() && existing.length() > 0) {
            return;
        }
        // add returns false if the URL is already downloading. This check sits after the file
        // check, so a cached URL returns without entering the set.
        if (!prefetching.add(remoteUrl)) {
            return;
        }
        WKFileUtils.getInstance().createFileDir(WKConstants.videoDir);
        WKDownloader.Companion.getInstance().download(remoteUrl, path, new WKProgressManager.IProgress() {
            @Override
            public void onProgress(Object tag, int progress) {
            }

            @Override
            public void onSuccess(Object tag, String filePath) {
                prefetching.remove(remoteUrl);
            }

            @Override
            public void onFail(Object tag, String msg) {
                prefetching.remove(remoteUrl);
                Log.w(TAG, "prefetch fail: " + msg);
                File f = new File(path);
                if (f.exists() && f.length() == 0) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
        });
    }

    public static String cacheFilePath(String url) {
        // The same URL always yields the same name: the 32-hex MD5 of its UTF-8 bytes, as
        // play_cache_<hex>.mp4 under videoDir.
        return WKConstants.videoDir + "play_cache_" + md5(url) + ".mp4";
    }

    private static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value, so each byte gives exactly
                // two lowercase hex digits.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Used if MD5 is unavailable: the decimal String hashCode, which may be negative and
            // may collide.
            return String.valueOf(text.hashCode());
        }
    }
}

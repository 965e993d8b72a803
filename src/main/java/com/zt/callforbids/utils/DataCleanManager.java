/*
 * Sums and empties the app's internal cache directory and, when external storage is mounted, its
 * external cache directory as well. Sizes come from a recursive walk over files, and clearing
 * removes each child but leaves the cache directories themselves in place.
 */
package com.zt.callforbids.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清除缓存（内部和外部cache目录）
 */
public class DataCleanManager {

    /**
     * 缓存大小，单位M，保留一位小数，例如"0.0M"
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        // Bytes become megabytes rounded half up to one decimal place, so 1572864 bytes is shown
        // as "1.5M".
        return new BigDecimal(size / 1024.0 / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
    }

    /**
     * 清空cache目录里的内容
     */
    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteChildren(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        // A null directory, as getExternalCacheDir can return, or a file that no longer exists
        // counts as zero.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null when the directory cannot be read, and that case adds nothing.
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                // Each child's absolute path is handed to DeleteFileUtil.delete, so nested folders
                // are handled there.
                DeleteFileUtil.delete(child.getAbsolutePath());
            }
        }
    }
}

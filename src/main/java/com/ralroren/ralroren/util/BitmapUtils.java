/*
 * Image helpers: a down-sampling local decoder, a blocking network download, JPEG encoding, a raw
 * file writer and Uri-to-path resolution. getPath chooses a lookup by Uri authority and scheme and
 * hands content queries to getDataColumn, which returns the _data column. The decode and download
 * methods report failure as null instead of throwing, and write2SDcard only logs its failures.
 */
package com.ralroren.ralroren.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * 按采样率解码本地图片，使长边约为 maxSize 像素；解码失败返回 null
     */
    public static Bitmap getBitmap(String path, float maxSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode fills only the size into opts, with no pixels, so the sample size is
        // chosen before any bitmap is allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int longer = Math.max(opts.outWidth, opts.outHeight);
        // A missing or non-image file leaves the bounds non-positive, so null is returned before
        // the real decode.
        if (longer <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while halving again still keeps the long side at or above maxSize;
        // 4000 px with maxSize 1000 goes to 2, then 4, and stops because 4000/8 = 500 < 1000,
        // giving about 1000 px. Below twice maxSize the sample stays 1.
        while (longer / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 同步下载网络图片，timeout 为连接和读取的超时(毫秒)；失败返回 null
     */
    public static Bitmap getbitmap(String url, int timeout) {
        HttpURLConnection conn = null;
        try {
            // Blocks for up to timeout while connecting and again on each read, so it must run off
            // the main thread.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            InputStream is = conn.getInputStream();
            // A body that is not an image decodes to null, which is returned as is; any I/O error
            // is logged and also yields null.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            ULog.e("BitmapUtils-getbitmap", e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                // The connection is released on every path, success or failure.
                conn.disconnect();
            }
        }
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 90; JPEG has no alpha, so transparent areas lose their transparency.
        bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return baos.toByteArray();
    }

    /** 写入文件（覆盖），父目录不存在时创建 */
    public static void write2SDcard(byte[] data, String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // FileOutputStream truncates an existing file; exceptions are logged and swallowed, so
            // callers cannot tell that a write failed.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            ULog.e("BitmapUtils-write2SDcard", e.getMessage());
        }
    }

    /** 文档或内容 Uri 对应的文件路径 */
    public static String getPath(Context context, Uri uri) {
        // DocumentsContract exists from API 19; earlier versions and non-document Uris fall
        // through to the scheme checks.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Resolves against the primary external storage directory, using the part of the
                // id after the colon.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download ids prefixed "raw:" already hold a file path; any other id is parsed as
                // a number and looked up under public_downloads, and a non-numeric id gives null.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The type before the colon picks the video, audio or images table, with images
                // for any other type; the part after it is the row's _id.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris from other authorities, and schemes other than content and file, resolve
        // to null.
        return null;
    }

    /** MediaStore 的 _data 列 */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the _data column is requested; exceptions from the query reach the caller.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Reads the first row only; getColumnIndexOrThrow throws IllegalArgumentException
                // if the provider lacks _data.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } finally {
            // The cursor is closed on every path, the return inside try included.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

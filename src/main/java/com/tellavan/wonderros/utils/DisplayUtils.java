/*
 * Captures what a WebView currently shows into a bitmap and writes it as a JPEG file in the
 * directory named by SearchDeviceActivity.photofile_path, returning whether the file was written.
 * An unset path, a view that has not been laid out, or a directory that cannot be created ends the
 * call early with false.
 */
package com.tellavan.wonderros.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.webkit.WebView;

import com.tellavan.wonderros.activity.SearchDeviceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DisplayUtils {
    // Draws the view into a bitmap and saves it as a JPEG named by the current time under
    // SearchDeviceActivity.photofile_path. True when the file was written.
    public static boolean getBitmap(WebView webView) {
        int width = webView.getWidth();
        int height = webView.getHeight();
        String path = SearchDeviceActivity.photofile_path;
        // A view that has not been laid out has 0 width or height, and createBitmap throws for a
        // zero size.
        if (width <= 0 || height <= 0 || path == null) {
            return false;
        }
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e("tellavan3", "cannot create " + path);
            return false;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        // The milliseconds field keeps two captures within the same second apart, and Locale.US
        // keeps the digits ASCII.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        boolean saved = false;
        // try-with-resources closes the stream before the finally block runs.
        try (FileOutputStream out = new FileOutputStream(file)) {
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("tellavan3", "cannot save " + file, e);
        } finally {
            // Recycled whether or not compress succeeded, which frees the full-size ARGB_8888
            // pixels at 4 bytes each.
            bitmap.recycle();
        }
        if (!saved) {
            // Removes a partly written or empty file after a failed compress or write.
            file.delete();
        }
        return saved;
    }
}

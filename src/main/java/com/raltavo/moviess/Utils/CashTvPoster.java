package com.raltavo.moviess.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltavo.moviess.entity.Poster;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk cache of poster bitmaps in the app cache dir, named by the poster's image value.
 */
public class CashTvPoster {

    public static Bitmap getImage(Context context, Poster poster) {
        File fileCache = cacheFile(context, poster);
        Bitmap img = null;
        // A null file is treated as a cache miss.
        if (fileCache == null) {
            return img;
        }

        try (FileInputStream in = new FileInputStream(fileCache)) {
            // Returns null if the file is absent or cannot be decoded.
            img = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    public static void putImage(Context context, Poster poster, Bitmap img) {
        File fileCache = cacheFile(context, poster);
        if (fileCache == null) {
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileCache);
            // JPEG at quality 50 is lossy and drops any alpha channel.
            img.compress(Bitmap.CompressFormat.JPEG, 50, fos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static File cacheFile(Context context, Poster poster) {
        File dir = context.getCacheDir();
        File fileCache = new File(dir + "/" + poster.getImage());
        try {
            // With cache dir /c, the name "../x" resolves to /x and is rejected. The trailing
            // separator also rejects a sibling such as /c2.
            String base = dir.getCanonicalPath() + File.separator;
            if (!fileCache.getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return fileCache;
    }

}

/*
 * Saves a Bitmap to a file as a JPEG at quality 100, closing the stream and recycling the bitmap
 * whatever the outcome, and returns whether compression succeeded.
 */
package com.jalmelin.app.girlxinh.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Returns false for a null bitmap or a file that cannot be opened; a non-null bitmap is
     * recycled even when saving fails, so callers must not draw it afterwards.
     */
    public static boolean writeBitmapToFile(Bitmap bmSrc, File fileDes) {
        FileOutputStream fOut = null;
        boolean result = false;
        if (bmSrc != null) {
            try {
                fOut = new FileOutputStream(fileDes);
                result = bmSrc.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bmSrc != null) {
                    bmSrc.recycle();
                }
            }
        }

        return result;
    }
}

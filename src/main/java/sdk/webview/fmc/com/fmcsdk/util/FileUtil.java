package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {
    /**
     * Longest side of a thumbnail is at least this and under twice this, unless the image is
     * smaller.
     */
    private static final int THUMB_SIZE = 480;
    private static final String[] UNITS = {"Byte", "KB", "MB", "GB", "TB"};

    /**
     * Deletes the file at path if there is one. Folders are left alone.
     */
    public static void deleteOneFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Writes a JPEG thumbnail of the H5 image imageName (ImageUtils.getH5ImagePath) to
     * ImageUtils.getH5ImageThumPath and returns that JPEG as one-line Base64.
     *
     * @throws FileNotFoundException when the image is missing or cannot be decoded
     */
    public static String encodeBase64FileToThum(String imageName, Context context) throws IOException {
        String path = ImageUtils.getH5ImagePath(imageName, context);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new FileNotFoundException("cannot decode " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        byte[] jpeg = out.toByteArray();
        try (FileOutputStream file = new FileOutputStream(ImageUtils.getH5ImageThumPath(imageName, context))) {
            file.write(jpeg);
        }
        return Base64.encode(jpeg);
    }

    /**
     * Size in bytes, 0 when the file is missing.
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * One decimal and a 1024-based unit, for example 0 gives "0.0Byte" and 1536 gives "1.5KB".
     */
    public static String formatFileSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.0").format(value) + UNITS[unit];
    }
}

/*
 * Static helpers that download, decode, shrink, re-encode and save images in a per-app folder on
 * external storage. Every path is built from the "APP_NAME" default preference, which falls back
 * to "fmsdk": files go under /fmc/<app>/image or /fmc/<app>/h5image, and thumbnails get a "th_"
 * prefix. down streams a URL into a file on a background thread and reports back to a Handler with
 * 1 or 0. handleIconImage and downloadImage supply that Handler to decode the file, show or
 * validate it, record preference keys and save a 100x100 thumbnail. Shrinking uses two decodes: a
 * bounds-only pass reads the size, then a sampled decode builds the bitmap.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能说明：图片相关静态共用方法工具类
 */
public class ImageUtils {


    /*****************************
     * 获取用户图标图片
     * @param context
     * @param imagePathOnServer 服务端对应的相对路径
     * @param fileName 本地文件名称
     * @param userPic imageview
     * @param defaultPic 默认图片资源
     ****************************/
    public static void handleIconImage(final Context context, String imagePathOnServer,
            final String fileName, final ImageView userPic, final int defaultPic) {

        // getImagePath also creates the image folder, so the download below can open its output
        // file there.
        File file = new File(getImagePath(fileName, context));

        // A cached file is decoded on the calling thread. A file that exists but won't decode,
        // such as an empty file left by a failed download, shows defaultPic and is not downloaded
        // again.
        if (file.exists()) {
            try {
                Bitmap map = BitmapFactory.decodeFile(getImagePath(fileName, context));
                if (map == null) {
                    userPic.setImageResource(defaultPic);
                } else {
                    userPic.setImageBitmap(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
                userPic.setImageResource(defaultPic);
            }
        } else {
            // new Handler() binds to the calling thread's Looper, which must exist, so
            // handleMessage runs back on this thread. down sends 1 once the body is written and 0
            // on any exception.
            down(context, imagePathOnServer, file, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            try {
                                Bitmap map2 = BitmapFactory.decodeFile(getImagePath(fileName,
                                        context));
                                // A null decode after a successful download leaves the ImageView
                                // unchanged; only an exception switches it to defaultPic.
                                if (map2 != null) {
                                    userPic.setImageBitmap(map2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                userPic.setImageResource(defaultPic);
                            }
                            break;
                        case 0:
                            userPic.setImageResource(defaultPic);
                            break;
                    }
                }
            });
        }

    }


    /**
     * Shows the thumbnail on the optional ImageView before writing it as a quality-100 JPEG to the
     * th_ path; write errors are only logged.
     */
    public static void saveThumBitmap(Bitmap bitmap, String fileName, ImageView iconim, Context context) {

        if (bitmap == null) {
            return;
        }

        // getThumbernailPath does not create folders, so this relies on getImagePath having
        // already created the image folder for the same app name. Otherwise FileOutputStream
        // throws FileNotFoundException.
        String thumbernailPath = getThumbernailPath(fileName, context);
        File f = new File(thumbernailPath);
        // ThumbnailUtils.extractThumbnail center-crops to exactly 100x100, so a non-square image
        // loses its edges.
        Bitmap iconBitmp = getThumbnail(bitmap, 100, 100, 80);
        if (iconim != null) {
            iconim.setImageBitmap(iconBitmp);
        }
        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(f);
            iconBitmp.compress(CompressFormat.JPEG, 100, fOut);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private static Uri iamgeUri;

    public static void downloadImage(final Context context, String imagePathOnServer,
            final String fileName, final SharedPreferences sp) {
        final File file = new File(getImagePath(fileName, context));
        // The old copy is removed first so the download replaces it completely.
        if (file.exists()) { // 已存在先删除原先的
            file.delete();
        }

        // Only message 1 is handled; a failure (0) leaves the preferences at their earlier values.
        down(context, imagePathOnServer, file, new Handler() {
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    case 1:
                        // The image is decoded at screen size only to check that it is a usable
                        // image. A null result deletes the file and writes no preference and no
                        // thumbnail.
                        Bitmap bitmap = getCompressBitmap(context, getImagePath(fileName, context));
                        if (bitmap == null) {
                            file.delete();
                            return;
                        } else {
                            // The checks run in order, so a name containing both "MainBG" and
                            // "StartBG" is stored only under "MainBG". The stored value is the
                            // bare file name, which getImagePath turns back into a path.
                            if (fileName.contains("MainBG")) {
                                sp.edit().putString("MainBG", fileName).apply();
                            } else if (fileName.contains("StartBG")) {
                                sp.edit().putString("StartBG", fileName).apply();
                            } else if (fileName.contains("AboutBG")) {
                                sp.edit().putString("AboutBG", fileName).apply();
                            }
                            saveThumBitmap(bitmap, fileName, null, context);
                        }
                        break;
                }

            }
        });
    }


    public static void down(final Context context, final String url, final File fileNameF,
            final Handler mhandler) {
        // An empty or null URL returns without sending any message, so the caller's Handler never
        // fires in that case.
        int myTid = android.os.Process.myTid();
        if (TextUtils.isEmpty(url))
            return;
        // Network and file I/O run on a new thread, and results reach the caller only through
        // mhandler messages.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int myTid = android.os.Process.myTid();
                InputStream inputStream = null;
                FileOutputStream fSnapshotImageSream = null;
                try {
                    // The output file is created or truncated before the connection is made, so a
                    // failed request can still leave an empty or partial file at this path.
                    fSnapshotImageSream = new FileOutputStream(fileNameF);

                    URL mURl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) mURl.openConnection();
                    // HttpsManager configures the connection only for https URLs when the "IS_SDK"
                    // preference is false and either the APP_NAME meta-data equals a fixed value
                    // or IS_HTTPS_TEST equals "fmc_true". Every other case keeps the default
                    // connection settings.
                    if (url.startsWith("https")
                            && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_SDK", false)){
                        String appName=(String) Utility.getMetaData(context,"APP_NAME");
                        String isHTTPSTest = (String) Utility.getMetaData(context, "IS_HTTPS_TEST");
                        if ("baq".equals(appName) || isHTTPSTest.equals("fmc_true")){
                            HttpsManager.setHttpsConnection(connection,context);
                        }
                    }
                    connection.connect();
                    inputStream = connection.getInputStream();
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    // Copies the body in 1 KB chunks; a read returning 0 or -1 ends the loop.
                    while ((len = inputStream.read(bytes)) > 0) {
                        fSnapshotImageSream.write(bytes, 0, len);
                    }
                    mhandler.sendEmptyMessage(1);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(0);
                } finally {
                    try {
                        if (fSnapshotImageSream != null) {
                            fSnapshotImageSream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static String getThumbernailPath(final String fileName, Context context) {
        // With no stored APP_NAME and fileName "a.jpg", the result is <external
        // storage>/fmc/fmsdk/image/th_a.jpg.
        String appName = PreferenceManager.getDefaultSharedPreferences(context).getString("APP_NAME", "fmsdk");
        final String projectDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/fmc/" + appName;
        return projectDir + "/image" + File.separator + "th_" + fileName;
    }

    public static String getImagePath(final String fileName, Context context) {
        String appName = PreferenceManager.getDefaultSharedPreferences(context).getString("APP_NAME", "fmsdk");
        final String projectDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/fmc/" + appName;
        // mkdirs also creates missing parent folders. Its result is not checked, so a failure only
        // shows up later, when the file is opened.
        File fImageCatalog = new File(projectDir + "/image");
        if (!fImageCatalog.exists()) {
            fImageCatalog.mkdirs();
        }
        return projectDir + "/image" + File.separator + fileName;
    }

    /**
     * Same layout as getImagePath but under h5image; compressIamge resolves its file names through
     * this method.
     */
    public static String getH5ImagePath(final String fileName, Context context) {
        String appName = PreferenceManager.getDefaultSharedPreferences(context).getString("APP_NAME", "fmsdk");
        final String projectDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/fmc/" + appName;
        File fImageCatalog = new File(projectDir + "/h5image");
        if (!fImageCatalog.exists()) {
            fImageCatalog.mkdirs();
        }
        return projectDir + "/h5image" + File.separator + fileName;
    }

    public static String getH5ImageThumPath(final String fileName, Context context) {
        String appName = PreferenceManager.getDefaultSharedPreferences(context).getString("APP_NAME", "fmsdk");
        final String projectDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/fmc/" + appName;
        File fImageCatalog = new File(projectDir + "/h5image");
        if (!fImageCatalog.exists()) {
            fImageCatalog.mkdirs();
        }
        // Creates the h5image folder like getH5ImagePath and adds the th_ prefix to the file name.
        return projectDir + "/h5image" + File.separator + "th_" + fileName;
    }


    public static String getImageName(Context context) {
        String imageName = null;
        // The name comes from DateUtil.getServerDate, formatted as yyyyMMddHHmmss; if formatting
        // throws, epoch milliseconds are used instead.
        Date current = DateUtil.getServerDate(context);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            imageName = sdf.format(current);
        } catch (Exception e) {
            imageName = String.valueOf(current.getTime());
        }
        return imageName;
    }

    /**
     * 功能说明：base64图片转化为本地图片
     *
     * @param base64     base64图片
     * @param saveAddres 图片保存地址
     */

    public static void base64ToBitmap(String base64, String saveAddres) {
        // 将Base64编码的字符串解码成一个byte数组
        byte[] data = Base64.decode(base64, android.util.Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image, and then nothing
        // is written.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // 以下为保存图片到硬盘，需要写外部存储权限
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The image is always re-encoded as quality-100 JPEG whatever the source format, so alpha
        // is not kept.
        bitmap.compress(CompressFormat.JPEG, 100, baos);
        byte[] bitmapBytes = baos.toByteArray();
        FileOutputStream fos = null;
        try {
            File file = new File(saveAddres);
            // An existing file is replaced. Write errors are swallowed, so the caller cannot tell
            // whether the file was written.
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            fos.write(bitmapBytes);

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 功能说明：获取缩略图
     *
     * @param image
     * @param width
     * @param height
     * @param options ThumbnailUtils选项
     * @return
     */
    public static Bitmap getThumbnail(Bitmap image, int width, int height, int options) {
        return ThumbnailUtils.extractThumbnail(image, width, height, options);
    }

    public static Bitmap compress(Context context, String imagePath) {
        // Uses the default bounds of 320 wide by 480 high.
        return compress(context, imagePath, 320, 480);
    }

    public static Bitmap compress(Context context, String imagePath, float width, float height) {
        // Returns null when no file exists at the path; otherwise it returns a downsampled decode,
        // or null if decoding fails.
        if (!new File(imagePath).exists()) {
            return null;
        }

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. The flag is cleared next so the second decode returns a bitmap.
        BitmapFactory.decodeFile(imagePath, newOpts);// 此时返回bitmap为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int inSampleSize = 1;
        // Only the longer side is compared with its bound. For example, 4000x3000 against
        // 1080x1920 gives 4000/1080 = 3.7, truncated to 3. Square images and images within bounds
        // keep 1.
        if (w > h && w > width) {
            inSampleSize = (int) (newOpts.outWidth / width);
        } else if (w < h && h > height) {
            inSampleSize = (int) (newOpts.outHeight / height);
        }
        // Clamps any result below 1 back to 1, since inSampleSize must be at least 1.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        newOpts.inSampleSize = inSampleSize;// 设置缩放比例
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // 设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收
        newOpts.inPurgeable = true;
        // 用于指定图片是否可以共享或拷贝，目前没有被使用
        newOpts.inInputShareable = true;
        // 开始压缩图片，注意此时已经把options.inJustDecodeBounds 设回false了
        Bitmap bitmap = decodeFile(context, imagePath, newOpts);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(imagePath, newOpts);
        }

        return bitmap;
    }

    /**
     * 按给定的解码参数从文件解析图片。
     *
     * @param photoPath 图片路径
     * @param options   解码参数
     * @return
     */
    public static Bitmap decodeFile(Context context, String photoPath, Options options) {

        // Returns null when the file can't be opened or decoded; errors are logged only, and the
        // stream is closed in finally after decoding.
        Bitmap image = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(photoPath);
            image = BitmapFactory.decodeFileDescriptor(input.getFD(), null, options);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }

    /**
     * 通过路径压缩图片，使之适应屏幕尺寸。
     *
     * @param imagePath 图片路径
     * @return
     */
    public static Bitmap getCompressBitmap(Context context, String imagePath) {
        // Bounds come from Utility's display metrics, so the result size depends on the device
        // screen, e.g. 1080x1920 in portrait.
        DisplayMetrics dm = Utility.getDisplayMetrics(context);
        return compress(context, imagePath, dm.widthPixels, dm.heightPixels);
    }

    /**
     * 根据图片的地址，获得图片的旋转角度。
     *
     * @param path 路径
     * @return
     */
    public static int readPictureDegree(String path) {
        // Only the plain 90, 180 and 270 EXIF rotations map to degrees; any other orientation,
        // including mirrored ones, or an unreadable file gives 0.
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * 根据图片旋转角度,和图片，本方法可以根据图片角度，讲图片旋转过来！！！
     *
     * @param angle  角度
     * @param bitmap 图片
     * @return
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        // createBitmap returns a new filtered bitmap and leaves the source as is; for 90 or 270
        // degrees width and height swap.
        matrix.postRotate(angle);
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * 压缩并保存图片
     *
     * @param context
     * @param imagePath
     * @param image_with   图片最大的宽带
     * @param image_height 图片最大的高度
     */
    public static void compressAndSave(Context context, String imagePath, int image_with,
            int image_height) {
        // Overwrites the source file with the downsampled image as quality-100 JPEG. A missing or
        // undecodable file is left untouched.
        Bitmap cameraBitmap = compress(context, imagePath, image_with, image_height);
        if (cameraBitmap == null) {
            return;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(imagePath);
            cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            // The bitmap is recycled once it has been encoded; it is local, so nothing else refers
            // to it.
            cameraBitmap.recycle();
            outputStream.flush();
        } catch (Exception e) {
        } finally {

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 功能说明：压缩图片,限制大小输出为maxSize
     */
    public static void compressIamge(Activity activity, String path) {
        // maxSize is in kilobytes, taken from the "image_size" preference with "50" as default. A
        // non-numeric value throws NumberFormatException to the caller.
        String imageSize = PreferenceManager.getDefaultSharedPreferences(
                activity).getString("image_size", "50");
        int maxSize = Integer.parseInt(imageSize);

        // path is a file name inside the h5image folder, and that file is overwritten in place.
        String image = getH5ImagePath(path, activity);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float hh = dm.heightPixels;
        float ww = dm.widthPixels;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image, newOpts);// 此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 缩放比取2的幂次，按较长的一边计算
        int be = 1;
        // The sample size is rounded up to a power of two. For 4000x3000 on a 1080x1920 screen,
        // ratio = 4000/1080 ≈ 3.70, log2 ≈ 1.89, ceil gives 2, so be = 4 and the decode is about
        // 1000x750.
        if (w <= ww && h <= hh) {
            be = 1;
        } else {
            double ratio = w >= h ? w / ww : h / hh;
            be = (int) Math.pow(2.0, Math.ceil(Math.log(ratio) / Math.log(2.0)));
        }
        newOpts.inSampleSize = be;// 设置缩放比例
        // 开始压缩图片，注意此时已经把options.inJustDecodeBounds 设回false了
        Bitmap bitmap = BitmapFactory.decodeFile(image, newOpts);
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        // 判断当前图像是否满足要求，不满足则进行压缩
        while (baos.toByteArray().length > maxSize * 1024) {
            baos.reset();
            bitmap.compress(CompressFormat.JPEG, quality, baos);
            quality -= 5;
        }
        FileOutputStream baosU = null;
        try {
            baosU = new FileOutputStream(image);
            // The buffer is written to the file only after the loop ends; errors are logged.
            baos.writeTo(baosU);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                baos.flush();
                baos.close();
                if (baosU != null) {
                    baosU.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new bitmap, or null for null input or any exception; the source bitmap is only
     * read.
     */
    public static Bitmap addTimeMark(Context context, Bitmap sourcebmp) {
        if (sourcebmp == null) {
            return null;
        }
        try {
            // Uses device time, unlike getImageName, which uses server time.
            String time = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis())).toString();
            int w = sourcebmp.getWidth();
            int h = sourcebmp.getHeight();
            Bitmap newbmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
            Canvas c = new Canvas(newbmp);
            Paint paint = new Paint();
            paint.setDither(true);
            c.drawBitmap(sourcebmp, 0, 0, paint); // 在 0，0坐标开始画入bmp
            Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            pText.setColor(Color.WHITE);
            pText.setShadowLayer(1, 1, 1, Color.BLACK);
            float textSize = 16;
            pText.setTextSize(16);
            // The text starts 16 px from the left edge, with its baseline 16 px above the bottom,
            // in white with a black shadow.
            float left = textSize;
            int bottom = h - 16;
            c.drawText(time, left, bottom, pText);
            // save followed at once by restore leaves the content as is, because the pixels are
            // already drawn into newbmp.
            c.save(Canvas.ALL_SAVE_FLAG);// 保存所有元素
            c.restore();// 存储
            return newbmp;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 根据系统获取displaymetrics
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static Bitmap compress(Context context, Bitmap bitMap, float width, float height) {
        // Works on a quality-100 JPEG copy of the bitmap in memory and uses the same longer-side
        // inSampleSize rule as the file-based compress. Returns null for null input or when
        // closing a stream throws.
        if (bitMap == null) {
            return null;
        }

        // 从内存中获取原图的二进制
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // A fresh stream is needed for each decode because the bounds pass consumes the first one.
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.decodeStream(bais, null, newOpts);// 此时返回bitmap为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int inSampleSize = 1;
        if (w > h && w > width) {
            inSampleSize = (int) (newOpts.outWidth / width);
        } else if (w < h && h > height) {
            inSampleSize = (int) (newOpts.outHeight / height);
        }
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        newOpts.inSampleSize = inSampleSize;// 设置缩放比例
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // 设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收
        newOpts.inPurgeable = true;
        // 用于指定图片是否可以共享或拷贝，目前没有被使用
        newOpts.inInputShareable = true;
        // 开始压缩图片，注意此时已经把options.inJustDecodeBounds 设回false了
        ByteArrayInputStream bais2 = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(bais2, null, newOpts);

        try {
            bais.close();
            bais2.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * 功能描述：base64字符串转图片文件
     * @param fileName
     */
    public static void base64ToImage(String base64,String fileName) {
        // Unlike base64ToBitmap, this keeps an existing file untouched and writes a quality-80
        // JPEG on a white background through saveBitmapToJPG. Failures are only logged.
        try {
            byte[] data = Base64.decode(base64, android.util.Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return;
            }
            File file = new File(fileName);
            if (file.exists()) {
                return;
            }
            saveBitmapToJPG(bitmap,file);
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
    public static void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        // The bitmap is drawn over white first so transparent areas come out white in the JPEG.
        // I/O errors propagate to the caller.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas( newBitmap );
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream( photo );
        newBitmap.compress( CompressFormat.JPEG, 80, stream );
        stream.close();
    }  
}

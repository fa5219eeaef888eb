/*
 * Downloads a URL into a folder on external storage behind a progress dialog, then opens the
 * result with a viewer app. showDownloadDialog stores the context, name, URL and expected size in
 * fields, then starts a worker thread. The thread writes to a .tmp file, updates the progress
 * fields and sends status codes to mHandler, which updates the views and dialogs on the thread
 * that created it. When the stream ends the tmp file is renamed to the final name and opened. If
 * the final file already exists it is opened without downloading again. Cancelling the dialog sets
 * interceptFlag, which the read loop checks after every chunk.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadFileManager {
    private Thread downLoadThread; // 下载文档线程
    private boolean interceptFlag; // 用户取消下载
    private ProgressBar mProgress;
    private TextView mProgressText;
    private Dialog downloadDialog; // 下载文档进度条窗口
    private String savePath = "";
    private String mFilePath = "";
    private String tmpFilePath = "";
    private String downloadUrl;
    private String downloadeName;
    private Context mContext;
    /**
     * Percentage from 0 to 100, written by the worker and read in the DOWN_UPDATE case.
     */
    private int progress;
    /**
     * Expected size in bytes as decimal text; the worker parses it with Integer.parseInt.
     */
    private String downloadByte; // 下载文档大小
    private String mFileSize; // 文件大小
    /**
     * Bytes received so far in MB, shown beside mFileSize.
     */
    private String tmpFileSize; // 实际下载文件大小
    // 下载状态
    private final int DOWN_NOSDCARD = 0;
    private final int DOWN_UPDATE = 1;
    private final int DOWN_OVER = 2;
    private final int DOWN_ERROR = 3;

    /**
     * Needs mContext to be set, so it can only run after showDownloadDialog.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_prompt);
        builder.setMessage(msg);
        builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * The fields are set before downloadFile because the worker thread reads them. The dialog is
     * shown first so that its progress views exist when the first DOWN_UPDATE arrives.
     */
    public void showDownloadDialog(Context context, String downloadeName, String downloadUrl, String downByte) {
        this.mContext = context;
        this.downloadeName = downloadeName;
        this.downloadUrl = downloadUrl;
        this.downloadByte = downByte;
        // 构造文件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.downing_file));
        // 给下载对话框增加进度条
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.update_progress, null);
        mProgress = v.findViewById(R.id.update_progress);
        mProgressText = v.findViewById(R.id.update_progress_text);
        builder.setView(v);
        // 取消下载
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                interceptFlag = true;
            }
        });
        downloadDialog = builder.create();
        // Stops a touch outside the dialog from cancelling the download.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
        downloadFile();
    }

    private void downloadFile() {
        // Without a network no thread starts; DOWN_ERROR closes the dialog and shows the error
        // message.
        if (!NetworkUtils.isAvailable(mContext)) { // 网络不可用
            Message msg = mHandler.obtainMessage(DOWN_ERROR);
            msg.obj = mContext.getString(R.string.msg_download_file_error);
            msg.sendToTarget();
            return;
        }
        downLoadThread = new Thread(mdownFileRunnable);
        downLoadThread.start();
    }

    private Runnable mdownFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The temp name is the part before the first dot plus ".tmp": "report.v2.pdf"
                // becomes "report.tmp".
                String realFileName = downloadeName.split("\\.")[0];
                realFileName = realFileName + ".tmp";
                // 判断是否挂载了SD卡
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
                    String appName = preference.getString("APP_NAME", "fmsdk");
                    // The folder is <external storage>/fmc/<APP_NAME preference, default
                    // "fmsdk">/H5file, created if missing.
                    savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fmc/" + appName;
                    savePath = savePath + "/H5file";
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    mFilePath = savePath + "/" + downloadeName;
                    tmpFilePath = savePath + "/" + realFileName;
                    // Rejects names whose resolved path leaves the folder, such as ones containing
                    // "..". It clears both paths and throws FileNotFoundException, which the catch
                    // at 569 turns into the file_does_not message.
                    if (!isInsideFolder(file, new File(mFilePath)) || !isInsideFolder(file, new File(tmpFilePath))) {
                        mFilePath = "";
                        tmpFilePath = "";
                        throw new FileNotFoundException(downloadeName);
                    }
                }

                if ((mFilePath == null) || ("".equals(mFilePath))) {
                    // 下载状态改为未下载状态
                    mHandler.sendEmptyMessage(DOWN_NOSDCARD);
                } else {
                    File oldFile = new File(mFilePath);
                    if (oldFile.exists()) {
                        // 不重复下载
                        downloadDialog.dismiss();
                        openFile();
                        return;
                    } else {
                        File tmpFile = new File(tmpFilePath);
                        FileOutputStream fos = new FileOutputStream(tmpFile);
                        URL url = new URL(downloadUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        //桥接https通信
                        if (downloadUrl.startsWith("https")) {
                            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
                            boolean is_sdk = preference.getBoolean("IS_SDK", false);
                            if (!is_sdk) {
                                String channelName = (String) Utility.getMetaData(mContext, "APP_NAME");
                                String metaData = (String) Utility.getMetaData(mContext, "IS_HTTPS_TEST");
                                if ("baq".equals(channelName) || metaData.equals("fmc_true")) {
                                    HttpsManager.setHttpsConnection(conn, mContext);
                                }
                            }
                        }
                        // 请求不压缩的数据
                        conn.setRequestProperty("Accept-Encoding", "identity");
                        // Asking for uncompressed data keeps the received byte count comparable to
                        // downloadByte, so the percentage lines up.
                        conn.connect();
                        int len;
                        int tmpDownByte = Integer.parseInt(downloadByte);
                        int tmp = 0;
                        byte[] buf = new byte[1024];
                        InputStream is = conn.getInputStream();
                        DecimalFormat formatter1 = new DecimalFormat("0.00");
                        // Shows the expected size in MB to two decimals: 1572864 bytes gives
                        // "1.50MB".
                        mFileSize = formatter1.format((tmpDownByte / 1024f / 1024f)) + "MB";
                        do {
                            // Each read updates the counters and sends DOWN_UPDATE. When read
                            // returns 0 or less, the tmp file is renamed to the final name and
                            // DOWN_OVER is sent only if the rename succeeds.
                            len = is.read(buf);
                            tmp += len;
                            tmpFileSize = formatter1.format((tmp / 1024f / 1024f)) + "MB";
                            // For example, 524288 of 1048576 bytes gives (524288 / 1048576) * 100
                            // = 50.
                            progress = (int) (((float) tmp / tmpDownByte) * 100);
                            mHandler.sendEmptyMessage(DOWN_UPDATE);
                            if (len <= 0) {
                                // 完成，执行重命名
                                if (tmpFile.renameTo(oldFile)) {
                                    // 完成
                                    mHandler.sendEmptyMessage(DOWN_OVER);
                                }
                                break;
                            }
                            fos.write(buf, 0, len);
                        } while (!interceptFlag); // 点击取消按钮
                        // The tmp file is still there only if the loop stopped on the cancel flag
                        // or the rename failed. It is deleted, and the toast is posted through
                        // mHandler so it shows on the handler's thread.
                        if (tmpFile.exists()) { // 取消下载删除未下载完全的文件
                            tmpFile.delete();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, R.string.canecl_download_success, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        fos.close();
                        is.close();
                    }
                }
            } catch (MalformedURLException e) {
                Message msg = mHandler.obtainMessage(DOWN_ERROR);
                msg.obj = mContext.getString(R.string.not_download_path);
                msg.sendToTarget();
            } catch (IOException e) {
                Message msg = mHandler.obtainMessage(DOWN_ERROR);
                // FileNotFoundException, thrown by the folder check or when the tmp file can't be
                // created, gets its own message; other I/O failures get the general download
                // error.
                msg.obj = mContext.getString(e instanceof FileNotFoundException ? R.string.file_does_not : R.string.msg_download_file_error);
                msg.sendToTarget();
            }
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so that
     * thread must have one, and the view updates below run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_NOSDCARD:
                    downloadDialog.dismiss();
                    Toast.makeText(mContext, R.string.msg_not_download_file, Toast.LENGTH_SHORT).show();
                    break;
                case DOWN_UPDATE:
                    // Shows whatever progress and size values the worker last wrote, which may be
                    // newer than when the message was sent.
                    mProgress.setProgress(progress);
                    mProgressText.setText(tmpFileSize + "/" + mFileSize);
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss();
                    openFile();
                    break;
                case DOWN_ERROR:
                    downloadDialog.dismiss();
                    String error = (String) msg.obj;
                    showErrorDialog(error);
                    break;
            }
        }
    };

    /**
     * Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
     * ".../H5file2" from passing as inside ".../H5file".
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    private void openFile() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        File file = new File(mFilePath);
        // Returns without any message when the final file is missing.
        if (!file.exists()) return;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String type = getMIMEType(file);
            intent.setDataAndType(Uri.fromFile(file), type);
            mContext.startActivity(intent);
        } catch (Exception e) {
            // Only a missing viewer app is reported, as a DOWN_ERROR dialog; other failures to
            // start the activity are dropped.
            if (e instanceof ActivityNotFoundException) {
                Message msg = mHandler.obtainMessage(DOWN_ERROR);
                msg.obj = mContext.getString(R.string.install_open);
                msg.sendToTarget();
            }
        }
    }

    // 获取文件类型
    private static String getMIMEType(File f) {
        String type;
        String fName = f.getName();
        // Takes the text after the last dot, in lower case: "Plan.PDF" gives "pdf". A name with no
        // dot uses the whole name, since lastIndexOf returns -1.
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            type = "image/*";
        } else if (end.equals("doc") || end.equals("docx")) {
            type = "application/msword";
        } else if (end.equals("ppt") || end.equals("pot") || end.equals("pps")) {
            type = "application/vnd.ms-powerpoint";
        } else if (end.equals("xla") || end.equals("xlc") || end.equals("xlm") || end.equals("xls") || end.equals("xlt") || end.equals("xlw") || end.equalsIgnoreCase("xlsx")) {
            type = "application/vnd.ms-excel";
        } else if (end.equals("xll")) {
            type = "application/x-excel";
        } else if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("zip")) {
            type = "application/zip";
        } else if (end.equals("rar")) {
            type = "application/x-rar-compressed";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (end.equals("txt")) {
            type = "text/plain";
        } else {
            type = "*/*";
        }
        return type;
    }
}

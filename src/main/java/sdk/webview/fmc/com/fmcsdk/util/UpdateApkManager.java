/*
 * Downloads an update APK on a background thread and asks the user to install it. The file is
 * cached under external storage, in fmc/<APP_NAME>/apk. downloadApk stores the URL and version,
 * then starts mdownApkRunnable. The runnable reuses a cached file, or streams a new one into a
 * .tmp file and renames it to .apk. It reports back through mHandler, which runs on the thread
 * that created this object. On DOWN_OVER, installApk checks that the APK's package name and
 * signatures match the installed app. If they do, it shows a non-cancelable dialog whose confirm
 * button launches the system installer.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.view.GPSCustomDialog;

public class UpdateApkManager {
    private Activity mContext;
    private String apkUrl = "";
    private String versionId = "";
    private Thread downLoadThread;
    private final int DOWN_NOSDCARD = 0;
    private final int DOWN_OVER = 2;
    private String versionName = "";
    private String savePath = "";
    private String apkFilePath = "";
    private String tmpFilePath = "";
    File apkfile;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the toast and the
     * dialog only reach the UI when the manager is created on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_NOSDCARD:
                    Toast.makeText(mContext, R.string.msg_not_download_apk, Toast.LENGTH_SHORT).show();
                    break;
                case DOWN_OVER:
                    installApk();
                    break;
            }
        }
    };
    public UpdateApkManager() {
    }
    /**
     * versionId goes into the file name and is also passed to DateUtil.dateToStamp, so it has to
     * be in the form that method parses.
     */
    public void downloadApk(Activity context, String url, String versionId) {
        mContext = context;
        apkUrl = url;
        this.versionId = versionId;
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String oldVersionTime = PreferenceManager.getDefaultSharedPreferences(mContext).getString("FMC_VERSION_TIME", "");
                String apkfileName = PreferenceManager.getDefaultSharedPreferences(mContext).getString("APP_NAME", "fmc") + "_" + versionId + ".apk";
                String tmpName = PreferenceManager.getDefaultSharedPreferences(mContext).getString("APP_NAME", "fmc") + "_" + versionId + ".tmp";
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String mSdcardPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
                    savePath = mSdcardPath + "/fmc/" + PreferenceManager.getDefaultSharedPreferences(mContext).getString("APP_NAME", "fmsdk");
                    savePath = savePath + "/apk";
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    apkFilePath = savePath + "/" + apkfileName;
                    tmpFilePath = savePath + "/" + tmpName;
                }
                // When storage is not mounted, apkFilePath keeps its initial empty value, and the
                // handler shows the cannot-download toast.
                if (apkFilePath == null || apkFilePath == "") {
                    // 发送消息，通知handler在主线程中更新UI
                    mHandler.sendEmptyMessage(DOWN_NOSDCARD);
                    return;
                }
                File ApkFile = new File(apkFilePath);

                // An existing APK means an earlier download finished. If no FMC_VERSION_TIME is
                // saved, nothing is done. If the saved time's stamp is earlier than versionId's
                // stamp, the cached file goes straight to install. Otherwise it is deleted and
                // downloaded again.
                if (ApkFile.exists()) {
                    if (TextUtils.isEmpty(oldVersionTime)) {
                        return;
                    }
                    if (DateUtil.dateToStamp(oldVersionTime) < DateUtil.dateToStamp(versionId)) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        return;
                    } else {
                        ApkFile.delete();
                    }
                }
                File tmpFile = new File(tmpFilePath);
                FileOutputStream fos = new FileOutputStream(tmpFile);

                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The extra HTTPS setup applies only when the APP_NAME metadata is "baq" or
                // IS_HTTPS_TEST is "fmc_true"; other https URLs use the default connection.
                if(apkUrl.startsWith("https")){
                    String appName = (String)Utility.getMetaData(mContext,"APP_NAME");
                    String isTest = (String)Utility.getMetaData(mContext,"IS_HTTPS_TEST");
                    if("baq".equals(appName) || "fmc_true".equals(isTest)){
                        HttpsManager.setHttpsConnection(conn,mContext);
                    }
                }
                // Asking for identity encoding keeps the server from compressing the response, so
                // the bytes written are the APK itself.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                conn.getContentLength();
                InputStream is = conn.getInputStream();

                byte[] buffer = new byte[1024];
                int numRead = 0;
                // read returns -1 at end of stream, which ends the loop.
                while ((numRead = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, numRead);
                }
                //实现重命名操作：当文件下载完成时，将文件的命名恢复正常
                if (tmpFile.renameTo(new File(apkFilePath))) {
                    // 下载完成之后，提示安装
                    mHandler.sendEmptyMessage(DOWN_OVER);
                }
                fos.close();
                is.close();
            } catch (MalformedURLException e) {

            } catch (IOException e) {
                XLog.i("APK下载失败"+e);
            }
        }
    };

    /**
     * 下载后安装
     */
    private void installApk() {
        File downloaded = new File(apkFilePath);
        // A downloaded file whose package or signatures differ from the running app is deleted and
        // never offered. A missing file skips this check and is caught again in doConfirm.
        if (downloaded.exists() && !hasInstalledAppSignature(downloaded)) {
            downloaded.delete();
            return;
        }
        // Showing a dialog on a finishing Activity would fail, so in that case nothing is shown.
        if (!mContext.isFinishing()) {
            GPSCustomDialog mUpdateDialog = new GPSCustomDialog(mContext,mContext.getString(R.string.update_message));
            mUpdateDialog.setCancelable(false);
            mUpdateDialog.show();
            mUpdateDialog.setClicklistener(new GPSCustomDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    apkfile = new File(apkFilePath);
                    if (!apkfile.exists()) {
                        return;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri=null;
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        XLog.i("package:"+mContext.getApplication().getPackageName());
                        uri= FileProvider.getUriForFile(mContext,mContext.getApplication().getPackageName()+".fileprovider",apkfile);
                        intent.setDataAndType(uri,"application/vnd.android.package-archive");
                        mContext.startActivity(intent);
                    }else{
                        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                                "application/vnd.android.package-archive");
                        mContext.startActivity(i);
                    }
                    mContext.finish();
                }

                @Override
                public void doCancel() {
                    // Declining the update closes every activity that AppManager tracks.
                    AppManager.getAppManager().finishAllActivity();
                }
            });
        }
    }

    /**
     * Returns true only when the package names match and both signature arrays hold the same set
     * of signatures, in any order. A null archive, missing signatures or any exception yields
     * false.
     */
    private boolean hasInstalledAppSignature(File file) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return installed.packageName.equals(archive.packageName)
                    && new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }
}

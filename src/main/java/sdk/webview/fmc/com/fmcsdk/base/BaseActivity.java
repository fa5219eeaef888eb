/*
 * Base screen for the SDK, pairing each activity with an optional presenter it creates itself.
 * onCreate sets the layout, registers with AppManager, reads the "standard" flag and the saved
 * language from default preferences, attaches the presenter, builds the loading dialog and then
 * hands off to the subclass's init. Start, resume, pause and stop are forwarded to the presenter.
 * A static foreground flag shared by every subclass makes onResume and onStop start or stop the
 * screen savers of LocationService.getGps once per switch between background and foreground. A bus
 * subscription, unbound with the activity's lifecycle, shows a GPS dialog on each GetGpsEvent.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.zaldalio.uniplugin.ifmmodule.R;

import java.util.List;

import rx.Observable;

import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.util.FMCLog;
import sdk.webview.fmc.com.fmcsdk.util.Language;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBusSubscriber;
import sdk.webview.fmc.com.fmcsdk.view.FMCProgressDialog;
import sdk.webview.fmc.com.fmcsdk.view.GetGpsEvent;
import sdk.webview.fmc.com.fmcsdk.view.GetGpsExcDialog;

public abstract class BaseActivity<V extends BaseView, T extends BasePresenter<V>> extends RxAppCompatActivity implements BaseView {
    /**
     * Shared by all instances: onResume sets it when the app comes back, and onStop clears it only
     * once isAppOnForeground reports false, so switching between two of the app's own screens
     * triggers nothing.
     */
    public static boolean isActive = false;
    public FMCLog logger;
    public Context context;
    /**
     * Read from the "standard" preference (default false); when true, the foreground and
     * background switches call isBackground and show a toast on leaving.
     */
    public boolean standard;
    protected T presenter;
    public SharedPreferences sharedPrefs;
    private GetGpsExcDialog getGpsExcDialog;
    public FMCProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, so subclasses can look up views in init.
        setContentView(getLayoutId());
        AppManager.getAppManager().addActivity(this);
        Log.d("BaseActivity", "onCreate:currentA " + AppManager.getAppManager().currentActivity());
        context = this;
        if (savedInstanceState != null) {
            Log.d("BaseActivity", "onCreate:ff ");
            // Runs only when the activity is recreated from saved state; the default recoveryData
            // does nothing.
            recoveryData(this, savedInstanceState);
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        standard = sharedPrefs.getBoolean("standard", false);
        logger = FMCLog.getInstance(this);
        // Stored language index, default 0, turned into a locale by Language.getLocal before any
        // presenter or subclass code runs.
        int langIndex = sharedPrefs.getInt("lang", 0);
        XLog.d("bingbing", "onCreate:language " + langIndex);
        Language.switchLanguage(context, Language.getLocal(langIndex));
        // createPresenter may return null; every lifecycle hook below checks for that before
        // forwarding.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this, logger);
            presenter.setSharedPrefs(sharedPrefs);
        }
        // Built before init, so subclasses may call showLoading from init without hitting a null
        // dialog.
        loadingDialog = new FMCProgressDialog(this);
        init(savedInstanceState);
        // Each created activity adds its own subscriber, which ends when it is destroyed.
        notifyGpsExe();
    }

    private void notifyGpsExe() {
        // bind() ties the subscription to this activity's lifecycle, so each instance stops
        // receiving events when it is torn down.
        RxBus.getDefault().toObservable(GetGpsEvent.class).compose(this.<GetGpsEvent>bind()).subscribe(new RxBusSubscriber<GetGpsEvent>() {
            @Override
            public void receive(GetGpsEvent variable) {
                XLog.d("bingbing", "notifyGps:ff ");
                SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
                if (systemSetting != null) {
                    SystemSetting.RecordBean record = systemSetting.getRecord();
                    if (record != null) {
                        String is_gps = record.getIS_GPS();
                        if(!TextUtils.isEmpty(is_gps)) {
                            // Shows the dialog only when the stored setting's IS_GPS is exactly
                            // "1"; a missing setting, a missing record or an empty value shows
                            // nothing. The field keeps only the latest dialog.
                            if (is_gps.equals("1")) {
                                getGpsExcDialog = new GetGpsExcDialog(BaseActivity.this);
                                getGpsExcDialog.setCancelable(false);
                                getGpsExcDialog.setCanceledOnTouchOutside(false);
                                getGpsExcDialog.show();
                            }
                        }
                    }
                }
            }
        });
    }

    protected abstract int getLayoutId();
    /**
     * Returns the field's text with leading and trailing whitespace removed.
     */
    public String getText(TextView editText) {
        return editText.getText().toString().trim();
    }

    protected abstract void init(Bundle savedInstanceState);
    protected abstract T createPresenter();

    public Context getViewContext() {
        return this;
    }

    @Override
    public void showEmptyHint() {
    }

    @Override
    public void hideEmptyHint() {
    }

    public void showLoading() {
        // Shows the dialog with empty text.
        showLoading("");
    }

    public void showLoading(String msg) {
        loadingDialog.setText(msg);
        loadingDialog.show();
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    public void ToastMessage(String string) {
        Toast mToast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        mToast.setText(string);
        mToast.show();
    }

    @Override
    public void ToastMessage(int stringid) {
        Toast mToast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        mToast.setText(stringid);
        mToast.show();
    }

    public void toast(String str) {
        Toast mToast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Hook with no default body: it gets 0 when the app returns to the foreground and 1 when it
     * goes to the background, and only when standard is true.
     */
    public void isBackground(int status) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Registers this instance with AppManager's cache whenever the system saves its state.
        AppManager.getAppManager().addCacheActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onViewStart();
        }
    }

    @Override
    protected void onResume() {
        // Runs only on the first resume after the app was in the background, before super.onResume
        // and the presenter's onViewResume.
        if (!isActive) {
            isActive = true;
            //通知程序从后台返回前台
            if (standard) {
                isBackground(0);
            }
            if (LocationService.getGps != null) {
                if (LocationService.getGps.getScreenSaver() != null) {
                    LocationService.getGps.getScreenSaver().start();
                }
                if (LocationService.getGps.getInnerScreenSaver() != null) {
                    LocationService.getGps.getInnerScreenSaver().start();
                }
            }
        }
        super.onResume();
        if (presenter != null) {
            presenter.onViewResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onViewPause();
        }
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop, while this activity is still counted in the process state; the
        // foreground check decides whether the whole app has left the screen.
        if (!isAppOnForeground()) {
            //应用已经进入后台
            isActive = false;
            if (standard) {
                String title = getApplicationInfo().loadLabel(getPackageManager()).toString();
                ToastMessage(title + "正在后台运行");
                isBackground(1);
            }
            XLog.d("bingbing", "BaseActivity:onStop: " + LocationService.getGps);
            if (LocationService.getGps != null) {
                if (LocationService.getGps.getScreenSaver() != null) {
                    LocationService.getGps.getScreenSaver().stop();
                }
                if (LocationService.getGps.getInnerScreenSaver() != null) {
                    LocationService.getGps.getInnerScreenSaver().stop();
                }
            }
        }
        super.onStop();
        if (presenter != null) {
            presenter.onViewStop();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse of the slide used in onCreate, so closing slides the screen out to the
        // right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        // Cleared after detaching, so any later lifecycle call skips the presenter.
        presenter = null;
        AppManager.getAppManager().finishActivity(this);
        XLog.d("bingbing", "onDestroy: " + this.getClass().getSimpleName());
        // Dismisses the last GPS dialog if it is still showing as the activity goes away.
        if (getGpsExcDialog != null && getGpsExcDialog.isShowing()) {
            getGpsExcDialog.dismiss();
        }
    }

    public void recoveryData(Context context, Bundle savedInstanceState) {

    }

    @Override
    public <T> Observable.Transformer<T, T> bind() {
        return bindToLifecycle();//bindToLifecycle()，Rx生命周期管理，避免rxjava内存泄露
    }

    /**
     * 判断应用是否在前台运行
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // The running process list can be null; that counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}

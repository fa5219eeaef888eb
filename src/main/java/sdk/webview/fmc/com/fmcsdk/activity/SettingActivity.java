/*
 * Settings screen that shows and stores user preferences: the sound, vibration, Wi-Fi upload and
 * log switches write straight to shared preferences, while sound picks come back through activity
 * results. Language choice starts from a list read from preferences and refreshed by the
 * presenter, goes through presenter.setLangList, and ends in setLangListSuccess, which stores the
 * choice and calls startHome. Cache clearing runs on a worker thread and reports to the
 * main-thread handler with message 0 or 1. The offline-download row restarts device caching, whose
 * progress arrives as RxBus events that the subscriptions turn into handler messages 136 and then
 * 135.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.util.ArrayList;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.bean.CacheDeviceResult;
import sdk.webview.fmc.com.fmcsdk.bean.CacheDeviceResultShowDialog;
import sdk.webview.fmc.com.fmcsdk.bean.DDTypeBean;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.interfaces.SettingView;
import sdk.webview.fmc.com.fmcsdk.presenter.SettingPresenter;
import sdk.webview.fmc.com.fmcsdk.service.CacheDeviceService;
import sdk.webview.fmc.com.fmcsdk.util.CacheDataManager;
import sdk.webview.fmc.com.fmcsdk.util.Language;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBusSubscriber;
import sdk.webview.fmc.com.fmcsdk.view.GPSCustomDialog;
import sdk.webview.fmc.com.fmcsdk.view.LangDialog;
import sdk.webview.fmc.com.fmcsdk.view.SwitchView;

/**
 * Acts as its own SettingView, so the presenter's callbacks (setLangListSuccess, getLangSuccess,
 * getPermissionsListSuccess and others) land back in this class.
 */
public class SettingActivity extends BaseActivity<SettingView, SettingPresenter>
        implements View.OnClickListener, SettingView {

    RelativeLayout rlFeedback;
    RelativeLayout rlClear;
    RelativeLayout rlAbout;
    RelativeLayout settingSwitchLanguageLl;
    RelativeLayout rlDownloadOffline;

    TextView tvLangHint;
    SwitchView sound_cb;
    SwitchView vibrate_cb;
    SwitchView wifi_up_cb;
    SwitchView openUploadLog;
    TextView svDownloadOffline;

    TitleBar titlebar;
    RelativeLayout rlNfc, notifySetting;
    int selectLang;
    private final int LANG_DIALOG = 6;

    /**
     * Request codes for the three sound pickers started in onClick; onActivityResult uses them to
     * pick which label to update.
     */
    private final int NEW_CODE = 1;
    private final int GRAB_CODE = 2;
    private final int MESSAGE_CODE = 3;
    /**
     * Handler message codes for device caching, kept apart from codes 0 and 1, which the
     * cache-clearing thread sends.
     */
    private static final int CACHE_DEVICE_RESULT = 135;
    private static final int SHOW_DIALOG_CACHE = 136;
    RelativeLayout rlNewTaskSound;
    RelativeLayout rlGrabTaskSound;
    RelativeLayout rlMessageNoticeSound;
    TextView tvNewSound;
    TextView tvGrabSound;
    TextView tvMessageSound;
    TextView tvData;
    RelativeLayout uploadLog;
    private DialogInterface dialogs;

    /**
     * Language options shown by LangDialog. It is filled first from the DDTypeBean saved in
     * preferences, then replaced by getLangSuccess.
     */
    private List<DDTypeBean.RecordsBean> langArrayList = new ArrayList<>();

    /**
     * Created during field initialisation on the activity's main thread, so every message it
     * handles runs there, whether it was sent from the ClearCache worker or from an RxBus
     * subscriber.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 清空缓存
                case 0:
                    hideLoading();
                    Toast.makeText(SettingActivity.this, getString(R.string.clean_success), Toast.LENGTH_SHORT)
                            .show();
                    try {
                        tvData.setText(CacheDataManager.getTotalCacheSize(SettingActivity.this));
                        startHome();
                    } catch (Exception e) {
                        hideLoading();
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    hideLoading();
                    Toast.makeText(SettingActivity.this, getString(R.string.clean_failure), Toast.LENGTH_SHORT)
                            .show();
                    break;

                case CACHE_DEVICE_RESULT:
                    // The completion toast shows only while the loading dialog is visible, for
                    // example after message 136 opened it. hideLoading runs either way.
                    if (context != null && loadingDialog.isShowing()) {
                        Toast.makeText(context, context.getResources().getString(R.string.cache_device_complete),
                                Toast.LENGTH_SHORT).show();
                    }
                    hideLoading();
                    break;
                // Sent when the caching service asks for a progress dialog; message 135 later
                // closes it.
                case SHOW_DIALOG_CACHE:
                    if (context != null) {
                        showLoading(context.getResources().getString(R.string.cache_device));
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        findView();
        try {
            tvData.setText(CacheDataManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        titlebar.setTitle(getString(R.string.system_setting));
        // Each switch reads the same key its listener in onSwitchListener writes. A key that is
        // missing reads as off.
        sound_cb.setState(sharedPrefs.getBoolean("sound", false));
        vibrate_cb.setState(sharedPrefs.getBoolean("vibrate", false));
        wifi_up_cb.setState(sharedPrefs.getBoolean("wifi_up", false));
        openUploadLog.setState(sharedPrefs.getBoolean("open_start_mode", false));

        rlFeedback.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlNfc.setOnClickListener(this);
        rlNewTaskSound.setOnClickListener(this);
        rlGrabTaskSound.setOnClickListener(this);
        rlMessageNoticeSound.setOnClickListener(this);
        rlClear.setOnClickListener(this);
        notifySetting.setOnClickListener(this);
        uploadLog.setOnClickListener(this);
        onSwitchListener();
        settingSwitchLanguageLl.setOnClickListener(this);
        // The stored int indexes the multi_language array. For example, lang 1, written by
        // setLangListSuccess for EN-US, shows the array's second entry.
        selectLang = sharedPrefs.getInt("lang", 0);
        tvLangHint.setText(getResources().getStringArray(R.array.multi_language)[selectLang]);
        tvGrabSound.setText(sharedPrefs.getString("sound_grab_name", getString(R.string.default_text)));
        tvNewSound.setText(sharedPrefs.getString("sound_new_name", getString(R.string.default_text)));
        tvMessageSound.setText(sharedPrefs.getString("sound_message_name", getString(R.string.default_text)));
        // Both subscriptions are made before the permission request, so cache events that follow
        // are already routed to the handler. Both end when the screen is destroyed.
        receiveCacheDeviceShowDialog();
        receiveCacheDeviceResult();
        // The answer arrives in getPermissionsListSuccess, which shows or hides the
        // offline-download row.
        presenter.getPermissionsList();
}

    @Override
    protected void onResume() {
        super.onResume();
        // A label saved in any of the three default spellings is replaced by the current
        // language's default text, so a stored "Default" reads correctly after a language switch.
        // Any other stored name is shown unchanged.
        String grabSoundName = sharedPrefs.getString("sound_grab_name", getString(R.string.default_text));
        if (grabSoundName.equals("默认") || grabSoundName.equals("Default") || grabSoundName.equals("默認")) {
            tvGrabSound.setText(getString(R.string.default_text));
        } else {
            tvGrabSound.setText(grabSoundName);
        }
        String newSoundName = sharedPrefs.getString("sound_new_name", getString(R.string.default_text));
        if (newSoundName.equals("默认") || newSoundName.equals("Default") || newSoundName.equals("默認")) {
            tvNewSound.setText(getString(R.string.default_text));
        } else {
            tvNewSound.setText(newSoundName);
        }
        String messageSoundName = sharedPrefs.getString("sound_message_name", getString(R.string.default_text));
        if (messageSoundName.equals("默认") || messageSoundName.equals("Default") || messageSoundName.equals("默認")) {
            tvMessageSound.setText(getString(R.string.default_text));
        } else {
            tvMessageSound.setText(messageSoundName);
        }

        // An empty MOBILE_FONT_COLOR leaves the hint colour as it is. A non-empty value goes to
        // Color.parseColor, which accepts forms such as #RRGGBB.
        SystemSetting settingData = PreferencesHelper.getData(SystemSetting.class);
        if (settingData != null) {
            String fontColor = settingData.getRecord().getMOBILE_FONT_COLOR();
            if (!TextUtils.isEmpty(fontColor))
                tvLangHint.setTextColor(Color.parseColor(fontColor));
        }
    }

    /**
     * Binds every view field used elsewhere and seeds the language list from the saved DDTypeBean.
     * presenter.getLang then requests a fresh list, so until getLangSuccess runs the dialog shows
     * the saved one.
     */
    private void findView() {
        notifySetting = findViewById(R.id.notify_setting);
        uploadLog = findViewById(R.id.upload_log);
        titlebar = findViewById(R.id.titlebar);
        rlFeedback = findViewById(R.id.rl_feedback);
        rlClear = findViewById(R.id.rl_clear);
        rlAbout = findViewById(R.id.rl_about);
        settingSwitchLanguageLl = findViewById(R.id.setting_switch_language_ll);
        rlDownloadOffline = findViewById(R.id.rl_download_offline);

        tvLangHint = findViewById(R.id.tv_lang_hint);
        sound_cb = findViewById(R.id.more_sound);
        vibrate_cb = findViewById(R.id.more_vibrate);
        wifi_up_cb = findViewById(R.id.more_wifi_up);
        openUploadLog = findViewById(R.id.open_uplaod_log);
        svDownloadOffline = findViewById(R.id.tv_download_offline);
        rlNfc = findViewById(R.id.rl_nfc);
        rlNewTaskSound = findViewById(R.id.rl_new_task_sound);
        rlGrabTaskSound = findViewById(R.id.rl_grab_task_sound);
        rlMessageNoticeSound = findViewById(R.id.rl_message_notice_sound);
        tvNewSound = findViewById(R.id.tv_new_sound);
        tvGrabSound = findViewById(R.id.tv_grab_sound);
        tvMessageSound = findViewById(R.id.tv_message_sound);
        tvData = findViewById(R.id.tv_data);
        DDTypeBean langDDTypeBean = PreferencesHelper.getData(DDTypeBean.class);
        if (langDDTypeBean != null) {
            langArrayList.addAll(langDDTypeBean.getRecords());
        }
        presenter.getLang();
    }

    /**
     * Each listener sets the switch state itself and then writes the matching preference key with
     * apply, so the value is stored off the caller's thread.
     */
    private void onSwitchListener() {
        sound_cb.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                sound_cb.setState(true);
                sharedPrefs.edit().putBoolean("sound", true).apply();
            }

            @Override
            public void toggleToOff() {
                sound_cb.setState(false);
                sharedPrefs.edit().putBoolean("sound", false).apply();
            }
        });

        vibrate_cb.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                vibrate_cb.setState(true);
                sharedPrefs.edit().putBoolean("vibrate", true).apply();
            }

            @Override
            public void toggleToOff() {
                vibrate_cb.setState(false);
                sharedPrefs.edit().putBoolean("vibrate", false).apply();
            }
        });

        wifi_up_cb.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                wifi_up_cb.setState(true);
                sharedPrefs.edit().putBoolean("wifi_up", true).apply();
            }

            @Override
            public void toggleToOff() {
                wifi_up_cb.setState(false);
                sharedPrefs.edit().putBoolean("wifi_up", false).apply();
            }
        });

        openUploadLog.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                openUploadLog.setState(true);
                sharedPrefs.edit().putBoolean("open_start_mode", true).apply();
            }

            @Override
            public void toggleToOff() {
                openUploadLog.setState(false);
                sharedPrefs.edit().putBoolean("open_start_mode", false).apply();
            }
        });
        // The click listener is attached here, but the row's visibility is decided later by
        // getPermissionsListSuccess.
        rlDownloadOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAndCacheDevice();
            }
        });
    }

    @Override
    protected SettingPresenter createPresenter() {
        return new SettingPresenter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_feedback) {
            Intent intent = new Intent(getViewContext(), FeedBackActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_nfc) {
            Intent intent = new Intent(getViewContext(), NFCActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_about) {
            Intent intent = new Intent(getViewContext(), AboutActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.setting_switch_language_ll) {
            showLangDialog();
        } else if (v.getId() == R.id.rl_new_task_sound) {
            Intent intent = new Intent(this, SoundSettingAcitivity.class);
            intent.putExtra("type", "new");
            startActivityForResult(intent, NEW_CODE);
        } else if (v.getId() == R.id.rl_grab_task_sound) {
            Intent intent = new Intent(this, SoundSettingAcitivity.class);
            intent.putExtra("type", "grab");
            startActivityForResult(intent, GRAB_CODE);
        } else if (v.getId() == R.id.rl_message_notice_sound) {
            Intent intent = new Intent(this, SoundSettingAcitivity.class);
            intent.putExtra("type", "message");
            startActivityForResult(intent, MESSAGE_CODE);
        } else if (v.getId() == R.id.rl_clear) {
            // The confirm dialog shows the loading indicator and starts ClearCache; cancel only
            // closes the dialog.
            final GPSCustomDialog customDialog = new GPSCustomDialog(this,
                    getString(R.string.confirm_clear_cache), getString(R.string.confirm_clear_cache_content));
            customDialog.show();
            customDialog.setClicklistener(new GPSCustomDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    customDialog.dismiss();
                    showLoading();
                    new Thread(new ClearCache()).start();
                }

                @Override
                public void doCancel() {
                    customDialog.dismiss();
                }
            });
        } else if (v.getId() == R.id.notify_setting) {
            Intent intent1 = new Intent(this, NotifySettingActivity.class);
            startActivity(intent1);
        } else if (v.getId() == R.id.upload_log) {
            Intent intent1 = new Intent(this, UploadLogActivity.class);
            startActivity(intent1);
        }
    }

    /**
     * The dialog's position indexes langArrayList, so the list must not change while the dialog is
     * open.
     */
    private void showLangDialog() {
        LangDialog dialog = new LangDialog(this, langArrayList);
        dialog.show();
        dialog.setOnItemClicklistener(new LangDialog.ClickListenerInterface()
        {
            @Override
            public void onItemClick(int position)
            {
                // Codes are compared without regard to case. EN-US gives type 1 and zh-CHT gives
                // type 2. A code matching none of the three keeps type 0 and an empty code.
                int langType=0;
                String langCode = "";
                if (langArrayList.get(position).getCode().equalsIgnoreCase("zh-CN")) {
                    langType = 0;
                    langCode = langArrayList.get(position).getCode();
                } else if (langArrayList.get(position).getCode().equalsIgnoreCase("EN-US")) {
                    langType = 1;
                    langCode = langArrayList.get(position).getCode();
                } else if (langArrayList.get(position).getCode().equalsIgnoreCase("zh-CHT")) {
                    langType = 2;
                    langCode = langArrayList.get(position).getCode();
                }
                presenter.setLangList(langType, langCode);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK updates a label. Cancelling the picker leaves the label that onResume
        // set.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case NEW_CODE:
                    tvNewSound.setText(data.getStringExtra("name"));
                    break;
                case GRAB_CODE:
                    tvGrabSound.setText(data.getStringExtra("name"));
                    break;
                case MESSAGE_CODE:
                    tvMessageSound.setText(data.getStringExtra("name"));
                    break;
            }
        }
    }

    /**
     * Called after the presenter accepts the language. The locale is switched first, the type and
     * code are then stored under "lang" and "lang_code", and startHome runs last.
     */
    @Override
    public void setLangListSuccess(int langType,String langCode) {
        Language.switchLanguage(context, Language.getLocal(langType));
        sharedPrefs.edit().putInt("lang", langType).apply();
        sharedPrefs.edit().putString("lang_code", langCode).apply();
        startHome();
    }

    @Override
    public void setLangListError() {
        ToastMessage(R.string.network_error);
    }

    /**
     * The received list is saved for the next findView, and the in-memory list is cleared before
     * refilling so the saved records are not listed twice.
     */
    @Override
    public void getLangSuccess(DDTypeBean ddTypeBean) {
        PreferencesHelper.saveData(ddTypeBean);
        langArrayList.clear();
        langArrayList.addAll(ddTypeBean.getRecords());
    }

    @Override
    public void getPermissionsListSuccess(boolean isSuccess) {
        if (isSuccess) {
            rlDownloadOffline.setVisibility(View.VISIBLE);
        } else {
            rlDownloadOffline.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a worker thread started from the clear-cache dialog. Both flags are written before
     * clearing starts, so they stay set even when clearAllCache throws and message 1 is sent.
     * Once the screen is destroyed its handler is null, and the result is dropped.
     */
    class ClearCache implements Runnable {
        @Override
        public void run() {
            try {
                sharedPrefs.edit().putBoolean("clearLocalStorage", true).apply();
                sharedPrefs.edit().putString("uploadedOfflineData", "0").apply();
                CacheDataManager.clearAllCache(SettingActivity.this);
                // Holds back the success message by one second after clearing ends.
                Thread.sleep(1000);
                // The field is copied into a local first because onDestroy on the main thread may
                // set it to null between the check and the send.
                Handler h = handler;
                if (h != null) h.sendEmptyMessage(0);
            } catch (Exception e) {
                Handler h = handler;
                if (h != null) h.sendEmptyMessage(1);
            }
        }
    }


    private void startHome() {
        Utility.
                startLoginActivityForH5Home(this);
    }

    /**
     * Stops a running device cache service, wipes the cached device and location tables
     * and starts the cache service again.
     */
    private void deleteAndCacheDevice() {
        Log.d("settingdebug", "deleteAndCacheDevice:entry ");
        // The static flag is reset by hand after stopService so the startService call below begins
        // from a stopped service.
        if (CacheDeviceService.isStart) {
            stopService(new Intent(this, CacheDeviceService.class));
            CacheDeviceService.isStart = false;
        }
        try {
            System.currentTimeMillis();
            // Both tables are emptied with no where clause, which removes every row. A failure is
            // only logged, and the service is restarted anyway.
            DBManager.getDBManager(context).delete("device", null, null);
            DBManager.getDBManager(context).delete("location", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both preference changes are applied before startService, so they are already stored when
        // the service starts.
        sharedPrefs.edit().remove("last_cache_device_time").apply();
        sharedPrefs.edit().putInt("is_can_cache", 1).apply();
        startService(new Intent(this, CacheDeviceService.class));
    }

    /**
     * bind() ties the subscription to this activity's lifecycle. Each CacheDeviceResult becomes
     * message 135, so the toast and hideLoading run on the main thread whatever thread posted the
     * event.
     */
    private void receiveCacheDeviceResult() {
        RxBus.getDefault().toObservable(CacheDeviceResult.class)
                .compose(this.<CacheDeviceResult>bind()).subscribe(new RxBusSubscriber<CacheDeviceResult>() {
            @Override
            public void receive(CacheDeviceResult result) {
                handler.obtainMessage(CACHE_DEVICE_RESULT).sendToTarget();
            }
        });
    }

    /**
     * Each CacheDeviceResultShowDialog event becomes message 136 on the main thread, which opens
     * the loading dialog.
     */
    private void receiveCacheDeviceShowDialog() {
        RxBus.getDefault().toObservable(CacheDeviceResultShowDialog.class)
                .compose(this.<CacheDeviceResultShowDialog>bind()).subscribe(new RxBusSubscriber<CacheDeviceResultShowDialog>() {
            @Override
            public void receive(CacheDeviceResultShowDialog showDialog) {
                handler.obtainMessage(SHOW_DIALOG_CACHE).sendToTarget();
            }
        });
    }

    private String getDefaultAddress() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("base_address_url", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(CACHE_DEVICE_RESULT);
        handler.removeMessages(SHOW_DIALOG_CACHE);
        handler = null;
    }
}

/*
 * Login screen that restores the last saved credentials and checks, in order, for a server
 * address, both fields, runtime permissions and the agreement before passing the credentials to
 * LoginPresenter. The presenter answers through the LoginView callbacks. Each resume fetches the
 * agreement once a base address is stored. agreementContent caches it in preferences, and
 * setAgreement redraws the agreement row from that cache. Login needs a non-null agreementBean, so
 * tapping login before the agreement arrives only shows a network error. Connection failures from
 * any path reopen LoginBottomDialog, which leads to ConnectSettingActivity by scan or manual
 * input.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaldalio.uniplugin.ifmmodule.R;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.interfaces.LoginView;
import sdk.webview.fmc.com.fmcsdk.presenter.LoginPresenter;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;
import sdk.webview.fmc.com.fmcsdk.view.LoginBottomDialog;

public class LoginActivity extends BaseActivity<LoginView, LoginPresenter> implements LoginView, View.OnClickListener {

    EditText username_view;
    EditText password_view;
    Button login_btn;
    TextView changeconnect_view;
    ImageView ivDeleteUsername;
    ImageView ivDeletePassword;


    /**
     * Holds the most recently built connection dialog; scanAddress, its input option and onDestroy
     * all dismiss through this field.
     */
    private LoginBottomDialog loginBottomDialog;

    /**
     * Requested together under code 321 before login; applyPermissions reads entries by index, so
     * reordering this array changes which permission each check covers.
     */
    private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

    private CheckBox checkbox;

    private LinearLayout ll_check;
    private TextView tv_xieyi;
    RelativeLayout rlBj;
    /**
     * Null until an agreement is cached or fetched; loginApp refuses to log in while it is null.
     */
    private AgreementBean agreementBean;
    TextView findPassword;
    /**
     * Base address read when the forgot-password link is tapped; the response handler builds the
     * H5 page address from this field rather than reading preferences again.
     */
    private String mBaseUrl;
    /**
     * Kept so onDestroy can unsubscribe the pending verify request; each tap overwrites it with
     * the newest subscription.
     */
    private Subscription forgetPasswordSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        Log.d("bingbing","init:2 ");
        // Resets is_can_cache to 0 every time the login screen is set up.
        sharedPrefs.edit().putInt("is_can_cache",0).apply();

        username_view = findViewById(R.id.login_username);
        password_view = findViewById(R.id.login_password);
        login_btn = findViewById(R.id.login_btn);
        changeconnect_view = findViewById(R.id.login_changeconnect);
        ivDeleteUsername = findViewById(R.id.iv_delete_username);
        ivDeletePassword = findViewById(R.id.iv_delete_password);
        findPassword = findViewById(R.id.login_forget_password);
        findPassword.setOnClickListener(this);
        rlBj = findViewById(R.id.rl_bj);

        login_btn.setOnClickListener(this);
        changeconnect_view.setOnClickListener(this);
        ivDeleteUsername.setOnClickListener(this);
        ivDeletePassword.setOnClickListener(this);
        setTextChangedListener();

        // The watchers are registered just above, so restoring non-blank saved values also makes
        // the clear icons visible.
        username_view.setText(sharedPrefs.getString("login_name", ""));
        password_view.setText(sharedPrefs.getString("login_password", ""));
        // Moves each cursor to the end of the restored text.
        username_view.setSelection(getText(username_view).length());
        password_view.setSelection(getText(password_view).length());
        checkbox = findViewById(R.id.checkbox);
        ll_check = findViewById(R.id.ll_checkbox);
        tv_xieyi = findViewById(R.id.tv_xieyi);
        // Draws from whatever agreement is already cached; onResume may later refresh it through
        // agreementContent.
        setAgreement();


    }

    /**
     * Decides the agreement row from the cached bean: hidden when a bean exists with empty
     * content, untouched when nothing is cached, otherwise shown with a localized title. For
     * example, lang 2 gives the Chinese title in 《》, lang 1 the English title in quotes and
     * underlined, and any other value the default title in 《》.
     */
    private void setAgreement() {
        agreementBean = PreferencesHelper.getData(AgreementBean.class);
        // Returns before the title, click listener and checkbox are set up, so the checkbox keeps
        // its earlier state.
        if(agreementBean!=null&&TextUtils.isEmpty(agreementBean.getContent())){
            ll_check.setVisibility(View.GONE);
            return;
        }

        //取消下划线
        tv_xieyi.getPaint().setFlags(0);


        if (agreementBean != null) {
            ll_check.setVisibility(View.VISIBLE);

            if(sharedPrefs.getInt("lang", 0)==2){
                tv_xieyi.setText("《" + agreementBean.getTitle_ch() + "》");
            }else if(sharedPrefs.getInt("lang", 0)==1){
                tv_xieyi.setText("\"" + agreementBean.getTitle_en() + "\"");
                tv_xieyi.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG );
                tv_xieyi.getPaint().setAntiAlias(true);
            }else {
                tv_xieyi.setText("《" + agreementBean.getTitle() + "》");
            }

            tv_xieyi.setOnClickListener(this);

            tv_xieyi.setTextColor(getResources().getColor(R.color.color_text_xieyi));
            // With isCustom 2 the box starts checked and loginApp blocks login while it is
            // unchecked; the listener swaps the drawable to match the state.
            if (agreementBean.getIsCustom() == 2) {
                checkbox.setButtonDrawable(R.mipmap.login_check);
                checkbox.setChecked(true);
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkbox.setButtonDrawable(R.mipmap.login_check);
                            checkbox.setChecked(true);
                        } else {
                            checkbox.setButtonDrawable(R.mipmap.login_uncheck);
                            checkbox.setChecked(false);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 是否第一次输入连接地址
        if (!TextUtils.isEmpty(sharedPrefs.getString("base_address_url", ""))) {
            presenter.getAgreement();
        }
    }

    /**
     * Each clear icon is visible only while its field's trimmed text is non-empty, so input made
     * only of spaces keeps the icon hidden.
     */
    private void setTextChangedListener() {
        username_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    ivDeleteUsername.setVisibility(View.VISIBLE);
                } else {
                    ivDeleteUsername.setVisibility(View.GONE);
                }
            }
        });

        password_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    ivDeletePassword.setVisibility(View.VISIBLE);
                } else {
                    ivDeletePassword.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Dispatches by view id. For login, both fields are stored first. Then it requires a base
     * address, a username and a password. On API 23 and above it goes through the permission
     * check; otherwise it logs in directly.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            // Saved before validation, so even an incomplete attempt replaces the values that init
            // restores next time.
            sharedPrefs.edit().putString("login_name", getText(username_view)).apply();
            sharedPrefs.edit().putString("login_password", getText(password_view)).apply();

            if (TextUtils.isEmpty(sharedPrefs.getString("base_address_url", ""))) {
                showConnectDialog(context.getString(R.string.need_input_connect_address));
                return;
            }
            if (TextUtils.isEmpty(getText(username_view))) {
                Toast.makeText(LoginActivity.this, R.string.msg_login_usernameisnull, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(getText(password_view))) {
                Toast.makeText(LoginActivity.this, R.string.msg_login_psdisnull, Toast.LENGTH_SHORT).show();
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                applyPermissions();
            } else {
                loginApp(context);
            }
        } else if (v.getId() == R.id.login_changeconnect) {
            showConnectDialog(context.getString(R.string.need_input_connect_address));
        } else if (v.getId() == R.id.iv_delete_username) {
            username_view.setText("");
            ivDeleteUsername.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_delete_password) {
            password_view.setText("");
            ivDeletePassword.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_xieyi) {
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("agreement_flag", 0);
            startActivity(intent);
        } else if (v.getId() == R.id.login_forget_password) {
            // Read at tap time so an address just changed in ConnectSettingActivity is used.
            mBaseUrl = sharedPrefs.getString("base_address_url", "");
            Log.d("print", "onClick: mBaseUrl--->" + mBaseUrl);
            // Probes the verify endpoint on an IO thread and handles the reply on the main thread,
            // because onNext and onError touch views and dialogs.
            forgetPasswordSubscription = ApiFactory.getFactory().create(UserApi.class)
                    .pinglink(mBaseUrl + "/uc/message/verify")
                    .subscribeOn(Schedulers.io())//请求在新的线程中执行
                    .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程中更新UI
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                            Log.d("print", "onCompleted: completed");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d("print", "onError: " + e.getMessage());
                            showConnectDialog(context.getString(R.string.msg_connect_error));
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String string = responseBody.string();
                                JSONObject jsonObject = new JSONObject(string);
                                //状态码
                                int code = jsonObject.getInt("code");
                                //状态信息
                                String message = jsonObject.getString("message");
                                // Only code 200 opens the reset page. The typed user name is
                                // escaped with Uri.encode, and lang_code defaults to zh-CN.
                                // Example: base X and user "a b" give
                                // X/h5/password/?statusBarHeight=0&userName=a%20b&language=zh-CN.
                                if (code == 200) {
                                    String language = sharedPrefs.getString("lang_code", "zh-CN");
                                    Log.d("print", "onNext: language---" + language);
                                    Utility.startForgetPasswordActivityForH5(LoginActivity.this, mBaseUrl + "/h5/password/?statusBarHeight=0&userName=" + Uri.encode(username_view.getText().toString()) + "&language=" + language);

                                } else {
                                    Log.d("print", "onNext: ---responseBody---" + message);
                                    showConnectDialog(context.getString(R.string.msg_connect_error));
                                }

                            } catch (Exception e) {
                                // An unreadable body, non-JSON text, or a missing code or message
                                // key ends here and shows the same connection-error dialog as a
                                // non-200 code.
                                Log.d("print", "onNext: e.getMessage()--->" + e.getMessage());
                                showConnectDialog(context.getString(R.string.msg_connect_error));
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Final gate before presenter.login. A null agreementBean means no agreement has loaded, so a
     * network-error toast is shown instead. With isCustom 2 the agreement checkbox must be
     * checked; any other value logs in without it.
     */
    private void loginApp(Context context) {
        if (agreementBean == null) {
            ToastMessage(R.string.network_error);
            return;
        }
        if (agreementBean.getIsCustom() == 2) {
            if (!checkbox.isChecked()) {
                Toast.makeText(LoginActivity.this, R.string.read_agreement, Toast.LENGTH_SHORT).show();
                return;
            }
            presenter.login(context, getText(username_view), getText(password_view));
        } else {
            presenter.login(context, getText(username_view), getText(password_view));
        }
    }

    /**
     * Each call builds a fresh dialog and stores it in loginBottomDialog, replacing the previous
     * reference.
     */
    private void showConnectDialog(String title_name) {
        loginBottomDialog = new LoginBottomDialog(this, title_name);
        loginBottomDialog.show();
        loginBottomDialog.setClicklistener(new LoginBottomDialog.ClickListenerInterface() {
            @Override
            public void scan() {
                // Scanning needs the camera; without it, request code 3 is sent, and
                // onRequestPermissionsResult calls scanAddress once the permission is granted.
                if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[] { Manifest.permission.CAMERA }, 3);
                } else {
                    scanAddress();
                }
            }

            @Override
            public void input() {
                loginBottomDialog.dismiss();
                Intent intent = new Intent(LoginActivity.this, ConnectSettingActivity.class);
                startActivity(intent);
            }

        });
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    /**
     * Presenter callback after a successful login. It records the saved user's login id, skipped
     * when no user is saved, and the address used. Then it opens the H5 home and closes this
     * screen.
     */
    @Override
    public void loginSuccess() {
        if (UserHelper.getSavedUser() != null) {
            sharedPrefs.edit().putString("last_login_name", UserHelper.getSavedUser().getRecord().getLoginId()).apply();
        }
        sharedPrefs.edit().putString("last_address", sharedPrefs.getString("base_address_url", "")).apply();
        Utility.startLoginActivityForH5Home(this);
        hideLoading();
        finish();
        Log.d("bingbing","loginSuccess:end ");

    }

    @Override
    public void connentError() {
        showConnectDialog(context.getString(R.string.msg_connect_error));
    }

    @Override
    public void agreementContent(AgreementBean bean) {
        PreferencesHelper.saveData(bean);
        setAgreement();
    }

    @Override
    public void AgreementDiffer() {
        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("agreement_flag", 1);
        startActivityForResult(intent, 5043);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-visible dialog avoids leaking its window. Unsubscribing stops the
        // verify callbacks from touching a destroyed activity.
        if (loginBottomDialog != null && loginBottomDialog.isShowing()) {
            loginBottomDialog.dismiss();
        }
        if (forgetPasswordSubscription != null) {
            forgetPasswordSubscription.unsubscribe();
        }
    }

    /**
     * Logs in at once when the first four array entries are granted; otherwise it asks for the
     * whole array under code 321. Index 4, fine location, is requested but not checked here.
     */
    private void applyPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int storageWritePermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]);
            int phoneStatePermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[1]);
            int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[2]);
            int locationPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[3]);
            if (storageWritePermission == PackageManager.PERMISSION_GRANTED && phoneStatePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED && locationPermission == PackageManager.PERMISSION_GRANTED) {
                loginApp(context);
            } else {
                startRequestPermission();
            }
        }
    }

    private void startRequestPermission() {
        // Whatever the user answers, code 321 leads back to loginApp in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(LoginActivity.this, permissions, 321);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {//登录不需要这些权限，有无都继续登录
            loginApp(context);
        } else if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Reached only for code 3 with a non-empty, granted result; after a denial the
            // connection dialog stays open.
            scanAddress();
        }
    }

    /**
     * Closes the dialog and opens ConnectSettingActivity with isScan true. It depends on
     * showConnectDialog having set loginBottomDialog first.
     */
    private void scanAddress() {
        loginBottomDialog.dismiss();
        Intent intent = new Intent(LoginActivity.this, ConnectSettingActivity.class);
        intent.putExtra("isScan", true);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes every activity AppManager tracks, then still lets the default back handling
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            AppManager.getAppManager().finishAllActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the agreement request that returns data is handled.
        if (requestCode == 5043 &&data!=null ) {
            // 0 is also the default when the extra is absent. That case stores LOOK_AGREEMENT true
            // and retries login; any other value stores false and stays on this screen.
            if (data.getIntExtra("Agreement_result", 0) == 0) {
                sharedPrefs.edit().putBoolean("LOOK_AGREEMENT", true).apply();
                loginApp(context);
            } else {
                sharedPrefs.edit().putBoolean("LOOK_AGREEMENT", false).apply();
            }

        }
    }


}

/*
 * Lets the user type or scan a base server address, checks it, and saves it in shared preferences
 * under "base_address_url". init fills the field from the saved value and, when the intent extra
 * "isScan" is true, opens CaptureActivity at once. onActivityResult cuts a scanned URL down to
 * scheme, host and port with getCharacterPosition and puts it in the field. The OK button saves
 * only after the checks pass.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.view.LoginFrameStyleColorButton;

/**
 * 设置基础连接地址Activity
 */

public class ConnectSettingActivity extends BaseActivity implements  View.OnClickListener{
    EditText address;
    TextView tv_title;
    ImageView ivBack;
    LoginFrameStyleColorButton ok_btn;
    /**
     * Request code used by both scan launches and matched in onActivityResult.
     */
    final int SCAN_CODE = 0;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        address = findViewById(R.id.address);
        tv_title = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        ok_btn = findViewById(R.id.connect_ok);
        boolean isScan = getIntent().getBooleanExtra("isScan",false);
        if(isScan){//如果是扫一扫就直接启动摄像头
            Intent intent = new Intent(context, CaptureActivity.class);
            intent.putExtra("bletooth", "0");
            startActivityForResult(intent,SCAN_CODE);
        }
        tv_title.setText(getString(R.string.address_setting));

        // A saved address is shown again so the user edits it rather than retyping it.
        if(!TextUtils.isEmpty(sharedPrefs.getString("base_address_url",""))){
            address.setText(sharedPrefs.getString("base_address_url",""));
        }

        ok_btn.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == ok_btn){
            if(getText(address).isEmpty()){//判空处理
                ToastMessage(R.string.address_not_null);
                return;
            }
            // The 15-character minimum also keeps the substring(0,8) call below from throwing on
            // short input.
            if(getText(address).length()<15){
                ToastMessage(R.string.input_ok_adderss);
                return;
            }

            if(!getText(address).substring(0,7).equalsIgnoreCase("http://") && !getText(address).substring(0,8).equalsIgnoreCase("https://")){
                ToastMessage(R.string.input_ok_adderss);
                return;
            }else{
                String url = getText(address);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if(url.substring(url.length()-1).equals("/")){
                    editor.putString("base_address_url", url.substring(0,url.length()-1));
                }else {
                    editor.putString("base_address_url", url);
                }
                editor.apply();
                finish();
            }
        }else if(v == ivBack){
            finish();
        }
    }


    /**
     * 扫描地址
     * @param v
     */
    public void scanaddress(View v){
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("bletooth", "0");
        startActivityForResult(intent,SCAN_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == SCAN_CODE) {
            // Only results starting with "http" are used; other scanned codes show a prompt and
            // leave the field unchanged.
            String msg = data.getStringExtra("scan_result");
            if(!msg.startsWith("http")){
                ToastMessage(R.string.please_scan);
                return;
            }
            int index = getCharacterPosition(msg);
            if (index<2){
                ToastMessage(R.string.please_scan);
                return;
            }
            if(index == 2){
               address.setText(msg);
            }else {
                address.setText(msg.substring(0, index));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    public static int getCharacterPosition(String string){
        /*
        number 记录查到的'/'个数；不足3个时返回个数，否则返回第3个'/'的位置
         */
        Matcher slashMatcher = Pattern.compile("/").matcher(string);
        int number = 0;
        while(slashMatcher.find()) {
            number++;
            if(number == 3){
                break;
            }
        }
        if(number<3){
            return number;
        }
        // The loop stops right after the third match, so start() is that slash's index, which is
        // always at least 7 for a string starting with "http".
        return slashMatcher.start();
    }

}

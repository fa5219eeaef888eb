package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.interfaces.AgreementView;
import sdk.webview.fmc.com.fmcsdk.presenter.AgreementPresenter;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.view.LoginFrameStyleColorButton;

/**
 * 服务协议界面
 */
public class AgreementActivity extends BaseActivity<AgreementView, AgreementPresenter>
        implements AgreementView, View.OnClickListener {

    private TextView tv_agreement;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleBar titleBar = findViewById(R.id.titlebar);
        //区分标示
        int flag = getIntent().getIntExtra("agreement_flag", 0);
        LoginFrameStyleColorButton bt_disagree = findViewById(R.id.disagree);
        LinearLayout linearLayout = findViewById(R.id.ll_button);
        LoginFrameStyleColorButton bt_agree = findViewById(R.id.agree);
        LoginFrameStyleColorButton bt_back = findViewById(R.id.bt_back);
        if (flag == 1) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            bt_back.setVisibility(View.VISIBLE);
        }
        bt_disagree.setOnClickListener(this);
        bt_agree.setOnClickListener(this);
        bt_back.setOnClickListener(this);

        tv_agreement = findViewById(R.id.tv_agreement);

        // The title and text come from the locally saved AgreementBean. If none is saved, both
        // stay as laid out until agreementContent sets the text.
        AgreementBean agreementBean = PreferencesHelper.getData(AgreementBean.class);
        if (agreementBean != null) {
            // lang 2 selects title_ch and lang 1 selects title_en. Any other value, including
            // unset, uses the default title.
            if (sharedPrefs.getInt("lang", 0) == 2) {
                titleBar.setTitle(agreementBean.getTitle_ch());
            } else if (sharedPrefs.getInt("lang", 0) == 1) {
                titleBar.setTitle(agreementBean.getTitle_en());
            } else {
                titleBar.setTitle(agreementBean.getTitle());
            }
            tv_agreement.setText(agreementBean.getContent());
        }

    }

    @Override
    protected AgreementPresenter createPresenter() {
        return new AgreementPresenter();
    }

    @Override
    public void agreementContent(String agreement) {
        // Replaces the text set in init with what the presenter delivers.
        tv_agreement.setText(agreement);
    }

    /**
     * Agree and disagree both return result code 5043, and the caller tells them apart by
     * Agreement_result: 0 means agreed, 1 means disagreed. Back finishes without setting a result,
     * so the caller gets the default canceled result.
     */
    @Override
    public void onClick(View view) {
       if (view.getId() == R.id.disagree) {
            Intent intent = new Intent();
            // 用户不同意服务协议
            intent.putExtra("Agreement_result", 1);
            setResult(5043, intent);
            finish();
        } else if (view.getId() == R.id.agree) {
            // 用户同意服务协议
            Intent intent = new Intent();
            intent.putExtra("Agreement_result", 0);
            setResult(5043, intent);
            finish();
        } else if (view.getId() == R.id.bt_back) {
            finish();
        }
    }
}

/*
 * Collects feedback text and passes it to FeedBackPresenter when the submit button is pressed. The
 * presenter comes from createPresenter, and it reports back through the FeedBackView method
 * submitSuccess, which closes the screen.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zaldalio.uniplugin.ifmmodule.R;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.interfaces.FeedBackView;
import sdk.webview.fmc.com.fmcsdk.presenter.FeedBackPresenter;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.view.FrameStyleColorButton;

public class FeedBackActivity extends BaseActivity<FeedBackView,FeedBackPresenter> implements FeedBackView{
    TitleBar titlebar;
    EditText text;
    FrameStyleColorButton submit;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar = findViewById(R.id.titlebar);
        text = findViewById(R.id.text);
        submit = findViewById(R.id.submit);
        titlebar.setTitle(getResources().getString(R.string.feed_back));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed on as typed; this screen makes no empty-text check before
                // calling the presenter.
                presenter.submit(getText(text));
            }
        });
    }

    @Override
    protected FeedBackPresenter createPresenter() {
        return new FeedBackPresenter();
    }

    @Override
    public void submitSuccess() {//提交成功
        // Closing happens only on this callback, so a submit that does not succeed leaves the
        // screen open.
        finish();
    }
}

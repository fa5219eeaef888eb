/*
 * Title bar view that inflates R.layout.view_title into itself and keeps references to its back
 * icon, two right-side icons, right text and title. The back icon is shown and wired at
 * construction. Tapping it finishes the hosting Activity. Each setter makes its child visible and
 * sets its content or click listener, so callers show only the parts they need.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

public class TitleBar extends FrameLayout implements View.OnClickListener {
    ImageView ivBack;
    ImageView ivRight;
    ImageView ivRightTwo;
    TextView tvRight;
    TextView tvTitle;
    RelativeLayout rlTitlebar;
    private Context context;
    private int[] colors;

    /**
     * This two-argument constructor is the one used when the view is declared in an XML layout.
     */
    public TitleBar(Context context,AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init();
    }

    private void init() {
        // Attaching the inflated layout to this FrameLayout is what makes the findViewById lookups
        // below succeed.
        LayoutInflater.from(getContext()).inflate(R.layout.view_title, this);
        ivBack = findViewById(R.id.iv_back);
        ivRight = findViewById(R.id.iv_right);
        ivRightTwo = findViewById(R.id.iv_right_two);
        tvRight = findViewById(R.id.tv_right);
        tvTitle = findViewById(R.id.tv_title);
        rlTitlebar = findViewById(R.id.rl_titlebar);
        showBack();
    }

    public void setTitle(String title) {
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setText(title);
    }

    public void showBack() {
        ivBack.setVisibility(VISIBLE);
        ivBack.setOnClickListener(this);
    }

    public void hideBack(){
        ivBack.setVisibility(GONE);
    }

    /**
     * getContext() must be an Activity. Any other context makes this cast throw a
     * ClassCastException when back is tapped.
     */
    @Override
    public void onClick(View v) {
        ((Activity) getContext()).finish();
    }

    /**
     * color is a color int, not a resource id.
     */
    public void setRightContent(String content,int color) {
        tvRight.setVisibility(VISIBLE);
        tvRight.setTextColor(color);
        tvRight.setText(content);
    }
    public void setRightContent(String content) {
        tvRight.setVisibility(VISIBLE);
        tvRight.setText(content);
    }

    public String getRightContent() {
        return tvRight.getText().toString();
    }

    /**
     * Only the text view receives this listener; the right-side icons take theirs from
     * setRightImgOnClick and setRightImgOnClickTwo.
     */
    public void setRightOnClick(OnClickListener listener) {
        tvRight.setOnClickListener(listener);
    }



    public void setRightImage(){
        ivRight.setVisibility(VISIBLE);
    }

    /**
     * img is a drawable resource id.
     */
    public void setRightImage(int img) {
        ivRight.setVisibility(VISIBLE);
        ivRight.setImageResource(img);
    }

    public void setRightImgOnClick(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }
    public void setRightImageTwo(){
        ivRightTwo.setVisibility(VISIBLE);
    }

    public void setRightImageTwo(int img) {
        ivRightTwo.setVisibility(VISIBLE);
        ivRightTwo.setImageResource(img);
    }

    public void setRightImgOnClickTwo(OnClickListener listener) {
        ivRightTwo.setOnClickListener(listener);
    }
}

/*
 * Shows a settings screen with two fragment pages under a tab row, plus a button that opens the
 * system settings. Tabs, swipes and two indicator views are kept in step: tapping a tab moves the
 * ViewPager and swaps the indicators, and the page-change listener updates the selected state of
 * the tab row's children and the indicators when the user swipes. The order of fragmentList fixes
 * which page is index 0 and 1, and llCategory's children must line up with it index for index.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.util.ArrayList;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.MyFragmentPagerAdapter;
import sdk.webview.fmc.com.fmcsdk.fragment.HuaweiFragment;
import sdk.webview.fmc.com.fmcsdk.fragment.XiaomiFragment;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.view.FrameStyleColorButton;

/**
 * 通知设置界面
 */

public class NotifySettingActivity extends BaseActivity implements View.OnClickListener {

    TitleBar titlebar;
    TextView tvHuawei;
    TextView tvXiaomi;
    LinearLayout llCategory;
    ViewPager vPager;
    /**
     * Indicator views for page 0 and page 1; the click and page handlers always leave exactly one
     * of them visible.
     */
    View view1, view2;
    /**
     * Page order here is the index used by both the pager and the children of llCategory.
     */
    private ArrayList<Fragment> fragmentList;
    FrameStyleColorButton tvSetting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify_setting;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar = findViewById(R.id.titlebar);
        tvHuawei = findViewById(R.id.tv_huawei);
        tvXiaomi = findViewById(R.id.tv_xiaomi);
        llCategory = findViewById(R.id.ll_category);
        vPager = findViewById(R.id.vpager);
        view1 = findViewById(R.id.view_1);
        view2 = findViewById(R.id.view_2);
        tvSetting = findViewById(R.id.tv_setting);
        titlebar.setTitle(getString(R.string.message_setting));
        // The first tab starts selected to match the pager's starting page 0.
        llCategory.getChildAt(0).setSelected(true);
        view1.setVisibility(View.VISIBLE);
        tvHuawei.setOnClickListener(this);
        tvXiaomi.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        initViewPager();
    }

    private void initViewPager() {
        fragmentList = new ArrayList<Fragment>();
        HuaweiFragment huaweiFragment = new HuaweiFragment();
        XiaomiFragment xiaomiFragment = new XiaomiFragment();
        fragmentList.add(huaweiFragment);
        fragmentList.add(xiaomiFragment);
        vPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        vPager.setCurrentItem(0);
        // Keeps the tab row and indicators in step when the user swipes instead of tapping.
        vPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_setting) {
            // Opens the top-level system Settings screen rather than a specific notification page.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        } else if (v.getId() == R.id.tv_huawei) {
            // setCurrentItem also triggers onPageSelected when the page actually changes, which
            // sets the indicators again and updates the tab selection.
            vPager.setCurrentItem(0);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_xiaomi) {
            vPager.setCurrentItem(1);
            view2.setVisibility(View.VISIBLE);
            view1.setVisibility(View.GONE);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // llCategory needs at least as many children as there are pages, since getChildAt
            // returns null past its last child.
            for (int j = 0; j < fragmentList.size(); j++) {
                if (j == position) {//第i页面被选中，让第i页的标签显示别的颜色
                    llCategory.getChildAt(j).setSelected(true);
                } else {//其他没被选中的标签把颜色还原成NORMAL的颜色
                    llCategory.getChildAt(j).setSelected(false);
                }
            }
            // Any position other than 0 is treated as the second page.
            if (position == 0) {
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
            } else {
                view2.setVisibility(View.VISIBLE);
                view1.setVisibility(View.GONE);
            }
        }
    }
}

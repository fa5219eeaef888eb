package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.Utility;

/**
 * about界面
 */
public class AboutActivity extends BaseActivity {

    TextView aboutVersion;
    TitleBar titlebar;
    private String version;
    ImageView ivAbout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter: this page only reads local data.
        return null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar = findViewById(R.id.titlebar);
        aboutVersion = findViewById(R.id.about_version);
        ivAbout = findViewById(R.id.iv_about);
        // The background path comes from the "AboutBG" preference. If the file cannot be decoded,
        // the image from the layout stays.
        Bitmap bitmap = BitmapFactory.decodeFile(
                ImageUtils.getImagePath(sharedPrefs.getString("AboutBG", ""), this));
        if (bitmap != null) {
            ivAbout.setImageBitmap(bitmap);
        }
        titlebar.setTitle(getString(R.string.about));
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.info("AboutActivity", e.getMessage());
        }
        version = packageInfo.versionName;

        // The version suffix depends on IS_SDK. App builds take it from the FMC_VERSION_TIME
        // meta-data; SDK builds use the fixed code below.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isSdk = sp.getBoolean("IS_SDK", false);
        if (!isSdk) {
            String metaData = (String) Utility.getMetaData(context, "FMC_VERSION_TIME");
            // With empty meta-data the version text is left as laid out.
            if (!TextUtils.isEmpty(metaData)) {
                // Only the part after the first underscore is shown; for example "a_b" gives "b".
                String[] parts = metaData.split("_");
                aboutVersion.setText(String.format(getString(R.string.version), version, parts[1]));
            }
        } else {
            String code = "20191021165201";
            aboutVersion.setText(String.format(getString(R.string.version), version,code));
        }
    }

}

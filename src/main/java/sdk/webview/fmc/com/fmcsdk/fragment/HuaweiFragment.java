/*
 * Shows one animated GIF. onCreateView inflates the fragment layout without attaching it to the
 * container, loads the xiaomi_lock drawable into the GifView and keeps the inflated root in
 * rootView.
 */
package sdk.webview.fmc.com.fmcsdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaldalio.uniplugin.ifmmodule.R;

import sdk.webview.fmc.com.fmcsdk.view.GifView;

public class HuaweiFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.huawei_fragment, container, false);
        GifView gifView = rootView.findViewById(R.id.iv_gif);
        gifView.setGifResource(R.drawable.xiaomi_lock);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

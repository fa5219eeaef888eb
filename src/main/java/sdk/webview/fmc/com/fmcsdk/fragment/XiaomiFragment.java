package sdk.webview.fmc.com.fmcsdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaldalio.uniplugin.ifmmodule.R;

import sdk.webview.fmc.com.fmcsdk.view.GifView;

/**
 * The Xiaomi page of the notification guide: a GIF showing how to keep the app unlocked.
 */
public class XiaomiFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xiaomi_fragment, container, false);
        GifView gifView = rootView.findViewById(R.id.iv_gif);
        gifView.setGifResource(R.drawable.xiaomi_lock);
        return rootView;
    }
}

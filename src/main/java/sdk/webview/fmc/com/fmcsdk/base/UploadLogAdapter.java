package sdk.webview.fmc.com.fmcsdk.base;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadLogAdapter extends CommonAdapter {
    List<Map<String, Object>> filesList;
    private int thePosition;
    private CheckBoxCallBack checkBoxCallBack;
    /**
     * Positions checked since the list was bound: a present key means checked. Binding reads the
     * row's "ischeck" instead.
     */
    private Map<Integer, Boolean> map = new HashMap<>();

    public UploadLogAdapter(Context context, List mDatas, int itemLayoutId, CheckBoxCallBack checkBoxCallBack) {
        super(context, mDatas, itemLayoutId);
        this.checkBoxCallBack = checkBoxCallBack;
        this.filesList = mDatas;
    }

    @Override
    public void convert(final ViewHolder helper, Object item, final int position) {
        thePosition = position;
        final CheckBox cb = helper.getView(R.id.cb);
        final TextView tv_name = helper.getView(R.id.tv_name);
        // The row's own "ischeck" holds its state: positions shift when uploaded rows leave. A
        // recycled checkbox is restored with no listener, so binding sends no callback.
        cb.setOnCheckedChangeListener(null);
        if (Boolean.TRUE.equals(((Map) item).get("ischeck"))) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    map.put(position, true);
                } else {
                    map.remove(position);
                }
                if (checkBoxCallBack != null) {
                    checkBoxCallBack.selectCheckBox(isChecked, position);
                }
            }
        });
        // Each map must have a non-null "filename" entry.
        tv_name.setText(((Map) item).get("filename").toString());

    }

    public interface CheckBoxCallBack {
        void selectCheckBox(boolean checked, int position);
    }

}

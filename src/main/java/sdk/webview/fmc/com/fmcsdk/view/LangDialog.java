/*
 * Shows a dialog that lists language records in a ListView at 80% of the screen width. Each row
 * shows a display name chosen from the record's code. A tap hands the row position to the
 * ClickListenerInterface, if one is set. The listener may be set at any time before a tap.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.util.List;

import sdk.webview.fmc.com.fmcsdk.base.CommonAdapter;
import sdk.webview.fmc.com.fmcsdk.base.ViewHolder;
import sdk.webview.fmc.com.fmcsdk.bean.DDTypeBean;

public class LangDialog extends Dialog {

    private final Context context;
    private final List<DDTypeBean.RecordsBean> list;
    public ClickListenerInterface clicklistener;


    public LangDialog(Context context, List<DDTypeBean.RecordsBean> list) {
        super(context);
        this.context = context;
        this.list = list;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lang_dialog);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Truncated to whole pixels, for example 1080 px screen width gives 864 px.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度
        dialogWindow.setAttributes(lp);
        ListView listView = findViewById(R.id.listview);

        // The list given to the constructor is handed straight to the adapter, so positions
        // reported to the listener index that same list.
        listView.setAdapter(new LangAdapter(context,list, R.layout.item_lang));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps made while no listener is set are ignored.
                if (clicklistener != null) {
                    clicklistener.onItemClick(position);
                }
            }
        });
    }

    class LangAdapter extends CommonAdapter<DDTypeBean.RecordsBean> {

        public LangAdapter(Context context, List<DDTypeBean.RecordsBean> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, DDTypeBean.RecordsBean item, int position) {
            // Codes are compared ignoring case and must not be null; a code matching none of the
            // three sets no text on the row.
            if (item.getCode().equalsIgnoreCase("zh-CN")) {
                holder.setText(R.id.text1,"简体中文");
            } else if (item.getCode().equalsIgnoreCase("EN-US")){
                holder.setText(R.id.text1,"English");
            } else if (item.getCode().equalsIgnoreCase("zh-CHT")) {
                holder.setText(R.id.text1,"繁體中文");
            }

        }
    }

    public void setOnItemClicklistener(ClickListenerInterface clicklistener) {
        this.clicklistener = clicklistener;
    }

    public interface ClickListenerInterface {
        void onItemClick(int position);
    }
}

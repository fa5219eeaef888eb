/*
 * Lists the log files under the external-storage folder fmc/<APP_NAME>/log, lets the user tick
 * some of them, and asks the presenter to upload each ticked file. Each row is a map holding the
 * file name, a check flag and a formatted size. The adapter reports checkbox changes through
 * selectCheckBox, which updates that same map. After a successful upload, uploadLogSuccess deletes
 * the file, removes its row and refreshes the list.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.UploadLogAdapter;
import sdk.webview.fmc.com.fmcsdk.interfaces.UploadLogView;
import sdk.webview.fmc.com.fmcsdk.presenter.UploadLogPresenter;
import sdk.webview.fmc.com.fmcsdk.util.FileUtil;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.view.LoginFrameStyleColorButton;

public class UploadLogActivity extends BaseActivity<UploadLogView, UploadLogPresenter> implements UploadLogView, UploadLogAdapter.CheckBoxCallBack,View.OnClickListener{

    ListView listview;
    LoginFrameStyleColorButton ok_btn;
    TitleBar titlebar;
    private UploadLogAdapter adapter;
    /**
     * Shared with the adapter, so changes to this list show up after notifyDataSetChanged.
     */
    List<Map<String, Object>> filesList;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_log;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        listview=findViewById(R.id.listview);
        ok_btn = findViewById(R.id.floating);
        ok_btn.setOnClickListener(this);
        titlebar=findViewById(R.id.titlebar);
        titlebar.setTitle(getString(R.string.upload_log));
        updateDate();
        ok_btn.setOnClickListener(this);
    }


    void updateDate(){
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Falls back to "fmsdk" when no APP_NAME is stored.
        String appName =PreferenceManager.getDefaultSharedPreferences(context).getString("APP_NAME","fmsdk");
        String fmc=rootPath+"/fmc/"+appName;
        File logPath=new File(fmc+"/log");
        File[] fileslist=null;
        filesList=new ArrayList<>();
        // When the log folder does not exist, no adapter is set and filesList stays empty.
        if(logPath.exists()){
            fileslist=logPath.listFiles();
            for (File file : fileslist) {
                String name = file.getName();
                // Keeps only names that begin with at least one digit and end in .log; for example
                // "12app.log" is kept and "app.log" is dropped.
                if(name.matches("^(\\d+)(.*)")) {
                    if (name.endsWith(".log")) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("filename", name);
                        map.put("ischeck", false);
                        map.put("size", FileUtil.formatFileSize(file.length()));
                        filesList.add(map);
                    }
                }
            }
            adapter=new UploadLogAdapter(context,filesList,R.layout.uploadlog_item,this);
            listview.setAdapter(adapter);
        }
    }


    @Override
    protected UploadLogPresenter createPresenter() {
        return new UploadLogPresenter();
    }


    @Override
    public void selectCheckBox(boolean flag, int position) {
        // position indexes filesList, the same list the adapter was built from.
        filesList.get(position).put("ischeck", flag);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.floating){
            // Starts one upload for each checked row, passing its file name and current index.
            for (int i = 0; i < filesList.size(); i++) {
                boolean checked=(boolean)filesList.get(i).get("ischeck");
                if(checked){
                    presenter.uploadLog((String)filesList.get(i).get("filename"),i);
                }

            }
        }
    }

    @Override
    public void uploadLogSuccess(File file,int position) {
        ToastMessage(R.string.upload_success);
        // The local copy is deleted only after the presenter reports the upload as successful.
        file.delete();
        // The uploads run in parallel, so the row is found by its file name: positions taken
        // before the uploads no longer hold once a row has left.
        for (int i = 0; i < filesList.size(); i++) {
            if (file.getName().equals(filesList.get(i).get("filename"))) {
                filesList.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
}

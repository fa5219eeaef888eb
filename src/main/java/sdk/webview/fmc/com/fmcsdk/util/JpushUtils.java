/*
 * Registers the current user with JPush for this app. startPush stores the context, preferences
 * and logger, then initJPush starts the SDK and posts one MSG_SET_ALIAS message to mHandler. The
 * message carries a Bundle with the user id, the saved address and the saved build value. The
 * handler turns these into tags and calls setAlias. The callback re-posts the same message 20 s
 * later whenever JPush reports a timeout.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

public class JpushUtils {
    private Context context;
    private FMCLog logger;
    public SharedPreferences sharedPrefs; //保存到SharedPreference
    private TagAliasCallback callback;
    StringBuffer sb_ = new StringBuffer();
    public static final int MSG_SET_ALIAS = 3;
    /**
     * Must run before any message reaches mHandler, because the handler and the callback read the
     * context, logger and preferences assigned here.
     */
    public void startPush(Context context) {
        this.context = context;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        logger = FMCLog.getInstance(context);
        initJPush();
    }

    /**
     * 极光推送
     */
    private void initJPush() {
        JPushInterface.init(context);
        // If push was stopped earlier, it is resumed here, so each startPush re-enables delivery.
        if(JPushInterface.isPushStopped(context.getApplicationContext())){
            JPushInterface.resumePush(context.getApplicationContext());
        }
        // Code 0 means success. Code 6002 (timeout) queues another MSG_SET_ALIAS after 20 000 ms
        // with a freshly built bundle, so the call repeats until it stops timing out. Any other
        // code is only logged.
        callback = new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs;
                switch (code) {
                    case 0:
                        logs = "Set tag and alias success";
                        logger.info("MainActivity",logs);
                        break;
                    case 6002:
                        logs = "Failed to set alias and tags due to timeout. Try again after 20s.";
                        logger.info("MainActivity",logs);
                        // 延迟 20 秒来调用 Handler 设置别名
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, getJPushBundle()), 20 * 1000);
                        break;
                    default:
                        logs = "Failed with errorCode = " + code;
                        break;
                }
                logger.info("MainActivity",logs);
                XLog.i("-------------JPUSH CODE = "+code,context);
            }
        };
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, getJPushBundle()));
    }
    /**
     * Values are read at call time, so a retry picks up changed preferences. Missing preferences
     * become empty strings, which means build is never null in the handler.
     */
    private Bundle getJPushBundle(){
        Bundle bundle = new Bundle();
        bundle.putString("alias", UserHelper.getUserId());
        XLog.i("地址"+sharedPrefs.getString("base_address_url", ""));
        bundle.putString("address", sharedPrefs.getString("base_address_url", ""));
        bundle.putString("build", sharedPrefs.getString("buid", ""));
        return bundle;
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs JpushUtils, so the
     * object must be created on a thread that has one, normally the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Bundle bundle = (Bundle) msg.obj;
                    String alias = bundle.getString("alias");
                    String address = bundle.getString("address");
                    String build = bundle.getString("build");
                    Set<String> tags = new HashSet<>();
                    if (!TextUtils.isEmpty(address) && address.length() < 40){
                        tags.add(address.replace("/","|").replace(":","="));
                    }
                    // For example, build "1-2" becomes "1_2", and an empty build adds an empty
                    // tag.
                    if (build.contains("-")){
                        tags.add(build.replace("-", "_"));
                    }else{
                        tags.add(build);
                    }
                    XLog.i("Set alias in handler."+"alias="+alias+"账号:"+UserHelper.getUserName()+",tag = "+tags.toString(),context);
                    // JPush receives only the alias and the callback; the tag set is used in the
                    // log line above.
                    JPushInterface.setAlias(context.getApplicationContext(), alias, callback);
                    break;
            }
        }
    };
}

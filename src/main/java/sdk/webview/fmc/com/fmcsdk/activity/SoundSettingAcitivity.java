/*
 * Lets the user pick and preview a notification sound for one of three kinds, chosen by the "type"
 * extra: "new", "grab", or anything else for message. init reads the stored url and name from
 * sharedPrefs under keys named after that kind, lets saved instance state override them, and fills
 * the list with the system ringtones. Tapping a ringtone row or the built-in default row sets
 * curUrl and musicName, plays a preview and refreshes the list, so the row whose uri matches
 * curUrl shows as selected. The confirm button writes both values back under the same keys and
 * returns the name as the result. Preview playback pauses on calls and in onPause, resumes on idle
 * or onResume, and is released in onDestroy.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.CommonAdapter;
import sdk.webview.fmc.com.fmcsdk.base.ViewHolder;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.view.FrameStyleColorButton;

public class SoundSettingAcitivity extends BaseActivity implements View.OnClickListener{
    ImageView soundItemSelectImageview;
    ListView soundRingtoneListview;
    LinearLayout soundItemRl;
    FrameStyleColorButton soundSureButton;
    TitleBar titlebar;
    private RingListAdapter adapter;
    private MediaPlayer mediaPlayer;
    /**
     * An empty value or an android.resource uri means the built-in default row is selected; any
     * other value is a system ringtone uri picked from the list.
     */
    private String curUrl = "";
    private String musicName;
    /**
     * Playback position in milliseconds recorded by pausePlay; -1 means there is nothing to
     * resume.
     */
    private int curPosition = -1;
    private String type;
    private PhoneListener phoneListener;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sound_setting_acitivity;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar=findViewById(R.id.titlebar);
        soundItemSelectImageview=findViewById(R.id.sound_item_select_imageview);
        soundRingtoneListview=findViewById(R.id.sound_ringtone_listview);
        soundItemRl=findViewById(R.id.sound_item_rl);
        soundItemRl.setOnClickListener(this);
        soundSureButton=findViewById(R.id.sound_sure_button);
        soundSureButton.setOnClickListener(this);
        // A null or unknown value fails both equalsIgnoreCase checks, so it is treated as the
        // message kind here and again in onClick.
        type = getIntent().getStringExtra("type");
        if ("new".equalsIgnoreCase(type)) {
            titlebar.setTitle(getString(R.string.sound_setting_new));
            curUrl=sharedPrefs.getString("sound_new_url", "");
            musicName=sharedPrefs.getString("sound_new_name", getString(R.string.sound_default));;
        }else if ("grab".equalsIgnoreCase(type)){
            titlebar.setTitle(getString(R.string.sound_setting_grab));
            curUrl=sharedPrefs.getString("sound_grab_url", "");
            musicName=sharedPrefs.getString("sound_grab_name", getString(R.string.sound_default));

        }else {
            titlebar.setTitle(getString(R.string.sound_setting_message));
            curUrl=sharedPrefs.getString("sound_message_url", "");
            musicName=sharedPrefs.getString("sound_message_name", getString(R.string.sound_default));
        }
        // A recreated screen keeps the sound picked before, over the stored one.
        if(savedInstanceState!=null){
            curPosition=savedInstanceState.getInt("curposition",-1);
            curUrl=savedInstanceState.getString("cururl",curUrl);
            musicName=savedInstanceState.getString("musicname",musicName);
        }
        // The raw sounds set in onClick all use the android.resource scheme, so a default choice
        // or no choice at all marks the default row. A content uri from the ringtone list leaves
        // it unmarked, and the adapter marks the matching list row instead.
        if(!TextUtils.isEmpty(curUrl)&&!curUrl.startsWith("android.resource")){
            soundItemSelectImageview.setImageResource(R.mipmap.item_normal);
        }else {
            soundItemSelectImageview.setImageResource(R.mipmap.item_selected);
        }

        // The ringtone query runs on the calling thread while the screen is being set up.
        adapter =new RingListAdapter(context,getRingList(),R.layout.sound_item);
        soundRingtoneListview.setAdapter(adapter);
        TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneListener = new PhoneListener();
        // Registered here and removed in destoyPlay, so call-state callbacks only reach this
        // screen while it exists.
        tpm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        soundRingtoneListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Record itemAtPosition = (Record) parent.getItemAtPosition(position);
                // curUrl must change before notifyDataSetChanged, because convert compares each
                // row's uri against it to choose the selected icon.
                curUrl=itemAtPosition.getString("uri");
                musicName=itemAtPosition.getString("title");
                startPlay(curUrl,-1);
                soundItemSelectImageview.setImageResource(R.mipmap.item_normal);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one Record per system ringtone, holding its title and its uri string. If the query
     * throws partway, the records collected so far are still returned, and the cursor is closed in
     * every case.
     */
    public List<Record> getRingList(){
        Cursor mCursor =null;

        List<Record> records=new ArrayList<>();
        RingtoneManager manager=new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        try {
            mCursor  = manager.getCursor();
            while(mCursor.moveToNext()){
                Record record=new Record(null);
                String title =mCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                // The ringtone uri is looked up by the cursor's current row position, so it stays
                // paired with the title read from the same row.
                String uri =manager.getRingtoneUri(mCursor.getPosition()).toString();
                record.setValue("title",title);
                record.setValue("uri",uri);
                records.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.warn("SoundSettingActivity",e);
        }finally {
            if(mCursor!=null){
                mCursor.close();
            }
        }
        return records;
    }

    private void startPlay(String url,int mSecond){
        Uri uri = Uri.parse(url);
        startPlay(uri,mSecond);
    }


    /**
     * A single player is reused for every preview. The value -1 for mSecond means play from the
     * start, and a null uri is ignored. A failure to load the source is only logged, so the
     * selection still changes even when the preview fails.
     */
    private void startPlay(Uri uri,int mSecond){
        if(uri==null){
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            // reset clears the previous source, so a new tap replaces the preview that is playing;
            // setDataSource cannot be called on a player that already holds a source.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
            // seeking is only valid once the player is prepared
            if(mSecond!=-1){
                mediaPlayer.seekTo(mSecond);
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            logger.warn("SoundSettingActivity",e);
        }

    }

    /**
     * Only a player that is actually playing records its position, so curPosition stays -1 if
     * nothing was ever played.
     */
    private void pausePlay(){
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            curPosition=mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    /**
     * Resumes only after a pause has recorded a position and a sound is selected. If the player
     * has been released, it is rebuilt from curUrl and seeks to the recorded position; otherwise
     * the paused player simply continues.
     */
    private void rePlay(){
        if(curPosition!=-1&&!TextUtils.isEmpty(curUrl)){
            if(mediaPlayer==null){
                startPlay(curUrl, curPosition);
            }else{
                mediaPlayer.start();
            }
        }
    }

    /**
     * Unregisters the call listener before releasing the player, so a late call-state change
     * cannot resume a player that no longer exists.
     */
    private void destoyPlay(){
        if(phoneListener!=null){
            TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tpm.listen(phoneListener,PhoneStateListener.LISTEN_NONE);
            phoneListener=null;
        }
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.sound_sure_button){
            if("new".equalsIgnoreCase(type)){
                // These keys match those read in init, so reopening the screen for the same kind
                // shows this choice.
                sharedPrefs.edit().putString("sound_new_url",curUrl).apply();
                sharedPrefs.edit().putString("sound_new_name",musicName).apply();
            }else if("grab".equalsIgnoreCase(type)){
                sharedPrefs.edit().putString("sound_grab_url",curUrl).apply();
                sharedPrefs.edit().putString("sound_grab_name",musicName).apply();
            }else{
                sharedPrefs.edit().putString("sound_message_url",curUrl).apply();
                sharedPrefs.edit().putString("sound_message_name",musicName).apply();
            }
            Intent intent=new Intent();
            // The caller receives only the display name; the uri is already stored in sharedPrefs.
            intent.putExtra("name",musicName);
            setResult(RESULT_OK,intent);
            finish();
        }else if(v.getId()==R.id.sound_item_rl){
            // A lang value of 2 selects the _cht variants for grab and new; the message kind has a
            // single built-in sound and ignores lang.
            int lang = sharedPrefs.getInt("lang", 0);
            if("grab".equalsIgnoreCase(type)){
                if(lang==2) {
                    curUrl="android.resource://"+context.getPackageName() + "/" + R.raw.newgrab_cht;
                }else{
                    curUrl="android.resource://"+context.getPackageName() + "/" + R.raw.newgrab;
                }
            }else if("new".equalsIgnoreCase(type)){
                if(lang==2) {
                    curUrl="android.resource://"+context.getPackageName() + "/" + R.raw.newtask_cht;
                }else {
                    curUrl = "android.resource://" + context.getPackageName() + "/" + R.raw.newtask;
                }
            }else{
                curUrl="android.resource://"+context.getPackageName() + "/" + R.raw.msgnotify;
            }
            // The default row always shows the generic default name, whichever raw sound was
            // chosen.
            musicName=getString(R.string.sound_default);
            startPlay(Uri.parse(curUrl),-1);
            soundItemSelectImageview.setImageResource(R.mipmap.item_selected);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only meaningful values are saved. Missing keys fall back to -1 and the stored sound in
        // init.
        if(curPosition!=-1){
            outState.putInt("curposition",curPosition);
        }
        if(!TextUtils.isEmpty(curUrl)){
            outState.putString("cururl",curUrl);
            outState.putString("musicname",musicName);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Marks a row as selected when its uri equals curUrl, ignoring case. Because the outer curUrl
     * is read at bind time, every refresh reflects the latest choice.
     */
    public class RingListAdapter extends CommonAdapter<Record>{
        public RingListAdapter(Context context, List<Record> datas, int layoutId) {
            super(context, datas, layoutId);
        }
        @Override
        public void convert(ViewHolder holder, Record record,int position) {
            TextView soundItemNameTextview = holder.getView(R.id.sound_item_name_textview);
            soundItemNameTextview.setText(record.getString("title"));
            ImageView soundItemSelectImageview= holder.getView(R.id.sound_item_select_imageview);
            if(record.getString("uri").equalsIgnoreCase(curUrl)){
                soundItemSelectImageview.setImageResource(R.mipmap.item_selected);
            }else{
                soundItemSelectImageview.setImageResource(R.mipmap.item_normal);
            }
        }
    }

    /**
     * Ringing and an active call both pause the preview, since the ringing case falls through to
     * off-hook. Returning to idle resumes it through rePlay.
     */
    public class PhoneListener extends PhoneStateListener{
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    rePlay();
                    break;
                //电话响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    //电话通话
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    pausePlay();
                    break;

            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the position so that onResume can continue from the same point.
        pausePlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        rePlay();
    }

    @Override
    protected void onDestroy() {
        // The player and listener are released before the base class tears down the activity.
        destoyPlay();
        super.onDestroy();
    }
}

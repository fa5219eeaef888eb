/*
 * Lets the user scan a piece of text on a scanner screen and then write that text onto an NFC tag
 * held to the device. init wires the views and the scan button, then setNFCAdapter builds the
 * pending intent, filter and tech list that onResume hands to foreground dispatch and onPause
 * withdraws. onActivityResult stores the scanned text in tvScanContent, and that view is the state
 * onNewIntent reads: when a tag intent arrives and the content is not empty, the text is written
 * through ParsedNFCRecord and the outcome is shown as a toast and a colored label. A tag can only
 * be written after a scan has filled the content view.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalio.uniplugin.ifmmodule.R;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.nfc.ParsedNFCRecord;
import sdk.webview.fmc.com.fmcsdk.view.GifView;

public class NFCActivity extends BaseActivity{

    TitleBar titlebar;
    ImageView ivScan;
    TextView tvScanContent;
    TextView tvWrite;
    TextView tvNfcMessage;
    /**
     * Null when the device has no NFC hardware; every use below checks for null before calling it.
     */
    private NfcAdapter mNfcAdapter;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private PendingIntent mPendingIntent;
    /**
     * Request code for the scanner screen; onActivityResult only reads results returned under this
     * code.
     */
    private static final int REQUEST_CODE = 12;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nfc;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar = findViewById(R.id.titlebar);
        GifView gifView = findViewById(R.id.iv_gif);
        gifView.setGifResource(R.drawable.nfc);
        tvNfcMessage = findViewById(R.id.tv_nfc_message);
        ivScan = findViewById(R.id.iv_scan);
        tvScanContent = findViewById(R.id.tv_scan_content);
        tvWrite = findViewById(R.id.tv_write);
        titlebar.setTitle(getString(R.string.nfc_setting));
        ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanned text comes back through onActivityResult under REQUEST_CODE.
                Utility.startScanActivity(NFCActivity.this, REQUEST_CODE);
            }
        });
        // 初始化NFC，并且检测NFC功能是否开启
        setNFCAdapter();
    }

    private void setNFCAdapter(){
        //实例化我们NfcAdapter
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP makes tag intents reach this running instance through
        // onNewIntent instead of starting a second copy of the activity.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Matches tech-discovered intents of any MIME type; the wildcard is a valid type, and the
        // catch only turns the checked exception into an unchecked one.
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        mFilters = new IntentFilter[]{ndef};
        // With foreground dispatch, a tech-discovered tag is delivered only if it supports NfcA.
        mTechLists = new String[][]{new String[]{NfcA.class.getName()}};
        checkNFCFunction();
    }
    private void checkNFCFunction(){
        // With hardware present, the no-NFC message is hidden; if NFC is switched off, a dialog
        // offers to open the system NFC settings, and Cancel only closes the dialog.
        if (mNfcAdapter != null){
            tvNfcMessage.setVisibility(View.GONE);
            if (!mNfcAdapter.isEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.remind));
                builder.setMessage(getString(R.string.want_to_nfc));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }
        }else {
            // No adapter at all: the message stays visible and the dispatch calls in onResume and
            // onPause do nothing.
            tvNfcMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs for each tag intent that foreground dispatch delivers; nothing is written to the
        // tag until a scan has filled tvScanContent.
        if (!TextUtils.isEmpty(getText(tvScanContent))) {
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())
                    || NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
                // The Tag object from the intent is what writeTag writes to.
                Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // 动态赋值写入后的标签返回
                if (ParsedNFCRecord.writeTag(tagFromIntent, getText(tvScanContent))) {
                    ToastMessage(R.string.write_success);
                    // The message now on the tag is the one just written; the intent's messages
                    // were read before the write.
                    Parcelable[] rawMessages = {new NdefMessage(ParsedNFCRecord.createTextRecord(getText(tvScanContent)))};
                    if (rawMessages != null && rawMessages.length > 0) {
                        // readTag parses the text back out of the rebuilt message; an empty result
                        // is reported with the label-is-empty toast instead of the success label.
                        String text = ParsedNFCRecord.readTag((NdefMessage) rawMessages[0]);
                        if (!TextUtils.isEmpty(text)) {
                            // The span covers only this prefix: for content "A1" the label becomes
                            // "写入成功,A1" with the first five characters green and "A1" in the
                            // default color.
                            String writeSuccess = "写入成功,";
                            SpannableString ss = new SpannableString(writeSuccess + getText(tvScanContent));
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF47b879"));
                            ss.setSpan(colorSpan, 0, writeSuccess.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvWrite.setText(ss);
                        } else {
                            ToastMessage(R.string.label_is_empty);
                        }
                    }
                } else {
                    ToastMessage(R.string.write_failure);
                }
            }
        } else {
            // A tag tapped before any scan only produces this toast and is left untouched.
            Toast.makeText(this, getString(R.string.scan_content_is_empty), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed scans leave whatever content was shown before.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    // The scanner returns its text in the scan_result extra of the result intent.
                    String result = data.getStringExtra("scan_result");
                    if (TextUtils.isEmpty(result)) {
                        // The content stays empty, so no tag is written with this message.
                        tvScanContent.setText("");
                        ToastMessage(R.string.scan_content_is_empty);
                    } else {
                        tvScanContent.setText(result);
                    }
                    break;
                default:
                    break;
            }
        }
        // Super still receives every result, including those with other request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开启前台调度系统
        enableForegroundDispatch();
    }

    //开启前台调度系统
    private void enableForegroundDispatch() {
        if (mNfcAdapter != null) {
            // Gives this activity first claim on matching tag intents only while it is in the
            // foreground; the platform requires the matching disable call in onPause.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters,
                    mTechLists);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //关闭前台调度系统
        disableForegroundDispatch();
    }

    //关闭前台调度系统
    private void disableForegroundDispatch() {
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used by this screen.
        return null;
    }
}

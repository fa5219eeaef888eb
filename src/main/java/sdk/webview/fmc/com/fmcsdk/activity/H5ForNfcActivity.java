package sdk.webview.fmc.com.fmcsdk.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.bean.NFCResult;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.nfc.ParsedNFCRecord;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.view.GifView;

/**
 * Waits for an NFC tag while in front, sends its text to the H5 page as an NFCResult (to the
 * page's scan callback when the "scanToOpenNfc" extra is true, else to its NFC callback) and
 * closes. A tag intent that starts this screen is read the same way.
 */
public class H5ForNfcActivity extends BaseActivity {
    private NfcAdapter nfcAdapter;
    private boolean scanToOpenNfc;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_for_nfc;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TitleBar) findViewById(R.id.titlebar)).setTitle(getString(R.string.nfc_read));
        ((GifView) findViewById(R.id.iv_gif)).setGifResource(R.drawable.nfc);
        scanToOpenNfc = getIntent().getBooleanExtra("scanToOpenNfc", false);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        ((TextView) findViewById(R.id.tv_nfc_message))
                .setText(nfcAdapter == null ? R.string.nfc_not_supported : R.string.nfc_read_hint);
        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.remind)
                    .setMessage(R.string.want_to_nfc)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS)))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        readTag(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readTag(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // Every tag comes to this screen (singleTop) while it is in front.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags);
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    private void readTag(Intent intent) {
        String action = intent.getAction();
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            return;
        }
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        NdefMessage message = messages != null && messages.length > 0 ? (NdefMessage) messages[0] : null;
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Ndef ndef = message == null && tag != null ? Ndef.get(tag) : null;
        if (ndef != null) {
            message = ndef.getCachedNdefMessage();
        }
        String text = message == null ? "" : readText(message);
        if (TextUtils.isEmpty(text)) {
            ToastMessage(R.string.label_is_empty);
            return;
        }
        NFCResult result = new NFCResult();
        result.setCode(text);
        result.setScanToOpenNfc(scanToOpenNfc);
        RxBus.getDefault().send(result);
        finish();
    }

    /**
     * The text of the first record. NFCActivity writes bare UTF-8 (ParsedNFCRecord); a standard
     * NFC Forum text record also has a status byte and a language code, which are dropped.
     */
    private static String readText(NdefMessage message) {
        NdefRecord record = message.getRecords()[0];
        byte[] payload = record.getPayload();
        int status = payload.length > 0 ? payload[0] & 0xFF : 0xFF;
        int langLength = status & 0x3F;
        boolean standard = record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)
                // A bare text never starts with a control character or a UTF-8 continuation byte.
                && (status < 0x20 || status >= 0x80 && status < 0xC0)
                && langLength > 0 && langLength < payload.length;
        if (!standard) {
            return ParsedNFCRecord.readTag(message);
        }
        return new String(payload, 1 + langLength, payload.length - 1 - langLength,
                status >= 0x80 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}

/*
 * Moves the entity text on and off NFC tags as a single NDEF record. readTag returns the first
 * record's payload bytes as a string. writeTag wraps the text in one well-known text record and
 * either overwrites an NDEF tag or formats a formatable blank tag with it. Both write paths report
 * success as a boolean and close the connection even when the write throws.
 */
package sdk.webview.fmc.com.fmcsdk.util.nfc;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import java.io.IOException;
import java.nio.charset.Charset;

public class ParsedNFCRecord {
    public static String readTag(NdefMessage msg) {
        NdefRecord[] records = msg.getRecords();
        if (records != null) {
            // Only the first record is read. A message carrying several records loses the rest.
            NdefRecord mRecord = records[0];
            byte[] payload = mRecord.getPayload();
            // Decoded with the platform default charset, while createTextRecord encodes with
            // UTF-8.
            return new String(payload);
        }
        return "";
    }

    public static boolean writeTag(Tag tag, NFCEntity entity) {
        return writeTag(tag, entity.toString());
    }

    public static boolean writeTag(Tag tag, String message) {
        NdefMessage ndef = new NdefMessage(
                new NdefRecord[]{
                        createTextRecord(message)
                });
        // The encoded size is computed up front so a message that cannot fit is refused before any
        // connection is opened.
        int size = ndef.toByteArray().length;
        try {
            Ndef ndefTag = Ndef.get(tag);
            if (ndefTag != null) {
                if (!ndefTag.isWritable()) {
                    return false;
                }
                if (ndefTag.getMaxSize() < size) {
                    return false;
                }
                ndefTag.connect();
                try {
                    ndefTag.writeNdefMessage(ndef);
                } finally {
                    ndefTag.close();
                }
                return true;
            } else {
                // Tags without NDEF support are tried as formatable, and format writes the message
                // in the same step.
                NdefFormatable format = NdefFormatable.get(tag);
                if (format != null) {
                    format.connect();
                    try {
                        format.format(ndef);
                    } finally {
                        format.close();
                    }
                    return true;
                }
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return false;
    }
    public static NdefRecord createTextRecord(String payload) {
        byte[] textBytes = payload.getBytes(Charset.forName("UTF-8"));
        // The payload is the raw UTF-8 text with no status or language prefix, which is the form
        // readTag expects back.
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], textBytes);
    }
}

/*
 * Personal-info screen callbacks reporting success or failure of image uploads, icon URL lookup
 * and user-info edits.
 */
package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;
import sdk.webview.fmc.com.fmcsdk.db.Record;

public interface PresionInfoView extends BaseView {
    void uploadImgForClientSuccess();

    void uploadImgForClientOnError();

    void getIconUrlSuccess(String data);

    void getIconUrlError();

    /**
     * Passes back the uploaded record with its list position so the caller can update that row.
     */
    void uploadDBImgsuccess(Record record, int position);

    void modifyUserInfoSuccess(String modifyKey, String modifyValue);

    void uploadDBImgOnError();
}

/*
 * Response whose record carries pwdEnforced; record and its field are both null until set.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

public class ModfiyPassword extends BaseData {

    private RecordBean record;

    public RecordBean getRecord() {
        return record;
    }

    public void setRecord(RecordBean record) {
        this.record = record;
    }

    public static class RecordBean {

        /**
         * Kept as text, so callers compare it as a string.
         */
        private String pwdEnforced;

        public String getPwdEnforced() {
            return pwdEnforced;
        }

        public void setPwdEnforced(String pwdEnforced) {
            this.pwdEnforced = pwdEnforced;
        }
    }
}

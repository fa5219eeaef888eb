/*
 * Holds the server settings returned by getSystemSettingInfo as one record of UI colors, image
 * paths, GPS and compression options. Every value is a String, numbers and flags included, so
 * callers must parse TRAJECTORY_CYCLE and check IS_GPS as text before using them.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

public class SystemSetting extends BaseData {
    private RecordBean record;

    public RecordBean getRecord() {
        return record;
    }

    public void setRecord(RecordBean record) {
        this.record = record;
    }

    /**
     * Field names match the uppercase keys in the sample, and each getter and setter keeps that
     * spelling. COMPRESSION_SIZE, loginTime, MOBILE_INDEX_ORG_NAME and ABOUT_PAGE_IMG do not
     * appear in the sample.
     */
    public static class RecordBean {

        /**
         * MOBILE_TITLE_LEFT_COLOR : #30B0C9
         * MOBILE_BUTTON_COLOR : #045DF5
         * TRAJECTORY_CYCLE : 60000
         * APP_START_PAGE_IMG : /fsDocUpload/META_APP/2115394/202008/page.png
         * IS_GPS : false
         * MOBILE_FONT_COLOR : #ffffff
         * MOBILE_TITLE_RIGHT_COLOR : #30405B
         */
        private String COMPRESSION_SIZE;
        private String loginTime;
        /**
         * Colors arrive as #RRGGBB hex text such as #30B0C9, the form Android's Color.parseColor
         * accepts; the other color fields follow the same form.
         */
        private String MOBILE_TITLE_LEFT_COLOR;
        private String MOBILE_BUTTON_COLOR;
        /**
         * A numeric string such as 60000; a null or non-numeric value fails when it is parsed as a
         * number.
         */
        private String TRAJECTORY_CYCLE;
        /**
         * In the sample this is a path beginning with /, not a full URL.
         */
        private String APP_START_PAGE_IMG;
        private String MOBILE_INDEX_ORG_NAME;
        /**
         * Text such as "false"; Boolean.parseBoolean reads null and any text other than "true", in
         * any case, as false.
         */
        private String IS_GPS;
        private String MOBILE_FONT_COLOR;
        private String MOBILE_TITLE_RIGHT_COLOR;
        private String ABOUT_PAGE_IMG;

        public String getCOMPRESSION_SIZE() {
            return COMPRESSION_SIZE;
        }

        public void setCOMPRESSION_SIZE(String COMPRESSION_SIZE) {
            this.COMPRESSION_SIZE = COMPRESSION_SIZE;
        }

        public String getLoginTime() {
            return loginTime;
        }

        public void setLoginTime(String loginTime) {
            this.loginTime = loginTime;
        }

        public String getMOBILE_TITLE_LEFT_COLOR() {
            return MOBILE_TITLE_LEFT_COLOR;
        }

        public void setMOBILE_TITLE_LEFT_COLOR(String MOBILE_TITLE_LEFT_COLOR) {
            this.MOBILE_TITLE_LEFT_COLOR = MOBILE_TITLE_LEFT_COLOR;
        }

        public String getMOBILE_BUTTON_COLOR() {
            return MOBILE_BUTTON_COLOR;
        }

        public void setMOBILE_BUTTON_COLOR(String MOBILE_BUTTON_COLOR) {
            this.MOBILE_BUTTON_COLOR = MOBILE_BUTTON_COLOR;
        }

        public String getTRAJECTORY_CYCLE() {
            return TRAJECTORY_CYCLE;
        }

        public void setTRAJECTORY_CYCLE(String TRAJECTORY_CYCLE) {
            this.TRAJECTORY_CYCLE = TRAJECTORY_CYCLE;
        }

        public String getAPP_START_PAGE_IMG() {
            return APP_START_PAGE_IMG;
        }

        public void setAPP_START_PAGE_IMG(String APP_START_PAGE_IMG) {
            this.APP_START_PAGE_IMG = APP_START_PAGE_IMG;
        }

        public String getMOBILE_INDEX_ORG_NAME() {
            return MOBILE_INDEX_ORG_NAME;
        }

        public void setMOBILE_INDEX_ORG_NAME(String MOBILE_INDEX_ORG_NAME) {
            this.MOBILE_INDEX_ORG_NAME = MOBILE_INDEX_ORG_NAME;
        }

        public String getIS_GPS() {
            return IS_GPS;
        }

        public void setIS_GPS(String IS_GPS) {
            this.IS_GPS = IS_GPS;
        }

        public String getMOBILE_FONT_COLOR() {
            return MOBILE_FONT_COLOR;
        }

        public void setMOBILE_FONT_COLOR(String MOBILE_FONT_COLOR) {
            this.MOBILE_FONT_COLOR = MOBILE_FONT_COLOR;
        }

        public String getMOBILE_TITLE_RIGHT_COLOR() {
            return MOBILE_TITLE_RIGHT_COLOR;
        }

        public void setMOBILE_TITLE_RIGHT_COLOR(String MOBILE_TITLE_RIGHT_COLOR) {
            this.MOBILE_TITLE_RIGHT_COLOR = MOBILE_TITLE_RIGHT_COLOR;
        }

        public String getABOUT_PAGE_IMG() {
            return ABOUT_PAGE_IMG;
        }

        public void setABOUT_PAGE_IMG(String ABOUT_PAGE_IMG) {
            this.ABOUT_PAGE_IMG = ABOUT_PAGE_IMG;
        }

    }
}

/*
 * Holds an agreement response: the inherited status and message, a list of code/value records, and
 * fields for the text, version and three titles. The getters and setters do no checks. Objects
 * stay null and isCustom stays 0 until set.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import java.util.List;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

/**
 * records comes from the server. The other fields are filled in locally before the bean is
 * saved: isCustom is 1 for a custom agreement, 2 for the plain one.
 */
public class AgreementBean extends BaseData {

    private List<RecordsBean> records;
    /**
     * Stays 0 until set, so a bean not yet filled in counts as neither custom (1) nor plain (2).
     */
    private int isCustom;
    private String content;
    private String version;
    private String title;
    private String title_en;
    private String title_ch;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public int getIsCustom() {
        return isCustom;
    }

    public void setIsCustom(int isCustom) {
        this.isCustom = isCustom;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getTitle_ch() {
        return title_ch;
    }

    public void setTitle_ch(String title_ch) {
        this.title_ch = title_ch;
    }

    /**
     * A single code/value pair from records, both as text.
     */
    public static class RecordsBean {

        private String code;
        private String value;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

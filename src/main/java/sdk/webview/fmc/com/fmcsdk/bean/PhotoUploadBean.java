/*
 * Reply for the page after an upload: numeric type and code, a msg, and one RecordBean per entry
 * with type, id, suffix, thumburl and url as text.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import java.util.List;

/**
 * Sent to the page as Gson JSON after an image upload.
 */
public class PhotoUploadBean {

    /**
     * type and code are ints that default to 0 when unset and are written as JSON numbers.
     */
    private int type;
    private int code;
    private String msg;
    /**
     * A list despite the singular name; null until set, and then left out of Gson output by
     * default.
     */
    private List<RecordBean> record;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<RecordBean> getRecord() {
        return record;
    }

    public void setRecord(List<RecordBean> record) {
        this.record = record;
    }

    /**
     * Entry of record; its type is text, separate from the outer numeric type.
     */
    public static class RecordBean {

        private String type;
        private String id;
        private String suffix;
        private String thumburl;
        private String url;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public String getThumburl() {
            return thumburl;
        }

        public void setThumburl(String thumburl) {
            this.thumburl = thumburl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

/*
 * Holds a reply for the page: code, msg, type and a list of DataBean entries, each with content,
 * size and id. The getters and setters do no checks, and everything stays null until set.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import java.util.List;

/**
 * Sent to the page as Gson JSON with the thumbnail in base64. Unlike PhotoUploadBean, code and
 * type are text.
 */
public class PhotoBase64Bean {

    private String code;
    private String msg;
    private String type;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String content;
        /**
         * size is a String too, so it reaches the JSON as a quoted value rather than a number.
         */
        private String size;
        private String id;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}

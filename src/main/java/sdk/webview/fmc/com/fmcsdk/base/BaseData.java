package sdk.webview.fmc.com.fmcsdk.base;

/**
 * Base of the response beans. status is text such as "200", "401" or "500".
 */
public class BaseData {

    private String status;
    private String message;

    public BaseData() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

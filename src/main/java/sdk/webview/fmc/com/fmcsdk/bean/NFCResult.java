package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * Carries a scanned code together with the scanToOpenNfc flag, which selects between the
 * card-reading and code-scanning flows.
 */
public class NFCResult {

    private String code;
    private boolean scanToOpenNfc;//true：触发刷物资卡行为；false：触发扫码

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isScanToOpenNfc() {
        return scanToOpenNfc;
    }

    public void setScanToOpenNfc(boolean scanToOpenNfc) {
        this.scanToOpenNfc = scanToOpenNfc;
    }
}

package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * Latitude and longitude are kept as text, so callers parse them and handle null.
 */
public class GPSBean {
    public String sLat;//纬度
    public String sLon;//经度
    public String Position;//中文描述位置
}

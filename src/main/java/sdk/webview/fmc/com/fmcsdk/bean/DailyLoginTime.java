/*
 * Holds the values of one login report, the same set that dailyLoginTime in UserApi sends as query
 * parameters.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

public class DailyLoginTime {

    public String loginId;
    public String authType;
    public String token;
    public String clientType;
    public String imei;
    public String brand;
    public String os;
    public String osVserion;
    public String vserion;
    public String result;
    public String exception;


    /**
     * Takes all eleven values by position in field order; since every one is a String, swapping
     * two arguments still compiles.
     */
    public DailyLoginTime(String loginId, String authType, String token, String clientType, String imei, String brand, String os, String osVserion, String vserion, String result, String exception) {
        this.loginId = loginId;
        this.authType = authType;
        this.token = token;
        this.clientType = clientType;
        this.imei = imei;
        this.brand = brand;
        this.os = os;
        this.osVserion = osVserion;
        this.vserion = vserion;
        this.result = result;
        this.exception = exception;
    }
}

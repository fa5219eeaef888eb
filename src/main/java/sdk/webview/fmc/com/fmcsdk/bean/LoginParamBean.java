/*
 * Holds the client details sent with login: clientType, imei, brand, os, osVersion and version.
 * All are text, with no checks or defaults beyond null.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * Serialized with Gson as the login attachment part.
 */
public class LoginParamBean {

    /**
     * Every field stays null until set, and Gson leaves null fields out of its JSON by default.
     */
    private String clientType;
    private String imei;
    private String brand;
    private String os;
    private String osVersion;
    private String version;

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

/*
 * Pairs a numeric ts with the text userid.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

public class UserBean {
    //登录帐号数字回传接口用
    public long ts;
    public String userid;
}

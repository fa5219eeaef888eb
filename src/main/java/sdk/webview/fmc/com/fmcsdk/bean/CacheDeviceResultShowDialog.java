package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * Declares no fields or methods, so an instance carries only its type.
 */
public final class CacheDeviceResultShowDialog {
}

/*
 * Single callback that asks the implementer to show a toast.
 */
package sdk.webview.fmc.com.fmcsdk.interfaces;

public interface IGpsExc {
    void notifyToast();
}

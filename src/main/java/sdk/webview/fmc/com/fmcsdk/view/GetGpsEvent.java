/*
 * Declares an empty class with no fields or methods.
 */
package sdk.webview.fmc.com.fmcsdk.view;

public class GetGpsEvent {
}

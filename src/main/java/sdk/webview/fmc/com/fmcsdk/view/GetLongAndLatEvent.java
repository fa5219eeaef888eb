/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package sdk.webview.fmc.com.fmcsdk.view;

public class GetLongAndLatEvent {
}

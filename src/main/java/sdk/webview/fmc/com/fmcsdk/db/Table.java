/*
 * Column names shared by the tables that implement this interface.
 */
package sdk.webview.fmc.com.fmcsdk.db;

public interface Table {
    String SYNC = "sync";
    String BUID = "buid";
}

/*
 * Declares an empty, package-private final class with no members.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer;

final  class GetCookiesInterceptor {
}

package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS set-up used when the app meta-data switches it on (see RetrofitFactory). No certificate
 * ships with the SDK, so it trusts what the platform trusts.
 */
public class HttpsManager {

    public static SSLContext getSSLContext(Context context) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, factory.getTrustManagers(), null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("TLS is not available", e);
        }
    }

    /**
     * Gives an HTTPS connection the socket factory of getSSLContext. Must run before connect().
     * Plain HTTP connections are left as they are.
     */
    public static void setHttpsConnection(HttpURLConnection connection, Context context) {
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(getSSLContext(context).getSocketFactory());
        }
    }
}

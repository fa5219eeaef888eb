/*
 * Wraps a file or a string into an OkHttp RequestBody tagged with the multipart/form-data media
 * type, for use as request parts.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodyCreator {
    public static final String TYPE_DEFAULT = "multipart/form-data";
    public static final String MULTIPART_HACK = "\"; filename=\"image.png";

    public static RequestBody create(File file) {
        return RequestBody.create(MediaType.parse(TYPE_DEFAULT), file);
    }

    public static RequestBody create(String value) {
        return RequestBody.create(MediaType.parse(TYPE_DEFAULT), value);
    }
}

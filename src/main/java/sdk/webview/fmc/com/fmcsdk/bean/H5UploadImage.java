/*
 * Describes an image request from the web page: ImageCount images of type uploadImageType, which
 * is PIC in the sample. The capitalised field name matches the sample key exactly.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

public class H5UploadImage {


    /**
     * ImageCount : 1
     * uploadImageType : PIC
     */
    private int ImageCount;
    private String uploadImageType;

    public int getImageCount() {
        return ImageCount;
    }

    public void setImageCount(int ImageCount) {
        this.ImageCount = ImageCount;
    }

    public String getUploadImageType() {
        return uploadImageType;
    }

    public void setUploadImageType(String uploadImageType) {
        this.uploadImageType = uploadImageType;
    }
}

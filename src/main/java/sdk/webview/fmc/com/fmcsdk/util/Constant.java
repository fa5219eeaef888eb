/*
 * Collects shared fixed values for the SDK: directory suffixes, string keys, a few short string
 * codes and some numeric settings. The class has no state and no methods. Every field is a static
 * final primitive or String set from a literal, so Java copies each value into every class that
 * reads it. A changed value therefore only takes effect in code recompiled against it.
 */
package sdk.webview.fmc.com.fmcsdk.util;

/**
 * 存放一些固定值
 */
public class Constant {
   /**
    * Each path suffix begins with a slash, so appending it to a directory string without a
    * trailing slash yields a child path, e.g. base plus "/apk".
    */
   public static final String APKPATH = "/apk";
   public static final String IMAGEPATH = "/image";
   public static final String H5IMAGEPATH = "/h5image";
   /**
    * Letter case differs among these suffixes ("/H5video" and "/H5file" versus "/h5image"); on
    * case-sensitive file systems a path must match this exact case.
    */
   public static final String H5VIDEOPATH = "/H5video";
   public static final String LOGPATH = "/log";
   public static final String H5FILEPATH = "/H5file";
   public static final String LOGIN_NAME = "login_name";
   public static final String LOGIN_PASSWORD = "login_password";
   public static final String LOGIN_TIME = "login_time";
   public static final String APP_NAME = "APP_NAME";
   public static final String FIRST_OPEN = "firstOpen";
   public static final String LOOK_AGREEMENT = "LOOK_AGREEMENT";
   public static final String LOGOUT_CLOSE_GPS = "LOGOUT_CLOSE_GPS";
   /**
    * These two are file names rather than keys; they differ only by the temp prefix, so the
    * temporary and final avatar images get distinct names.
    */
   public static final String TEMPSRCAVATAR = "tempsrcavatar.jpg";
   public static final String SRCAVATAR = "srcavatar.jpg";

   public static final String SIGNAL_VALUE = "signal_value";
   public static final String H5_URL = "h5_url";
   public static final String H5_TITLE = "h5_title";
   public static final String H5_TEST = "h5_test";
   public static final String H5_RECEIPT = "h5_receipt";
   public static final String H5_MESSAGE_ID = "h5_message_id";


   public static final String IS_H5_HOME = "IS_H5_HOME";

   public static final String IS_HTTPS_TEST = "IS_HTTPS_TEST";//测试环境

   public static final String LAST_LOGIN_NAME = "last_login_name";

   public static final String NOT_HAVE_CONNECT = "notHaveConnect";

   public static final String FMC_DEFAULT_ADDRESS = "FMC_DEFAULT_ADDRESS";//fmc总部网址

   public static final String LAST_ADDRESS = "last_address";//用于存储切换后的网址

   public static final String FMC_DEBUG_CONNECT = "fmc_true";//默认状态下长链接开启


   public static final String START_BG = "StartBG";
   public static final String LOGIN_BG = "LoginBG";
   public static final String MAIN_BG = "MainBG";
   public static final String ABOUT_BG = "AboutBG";

   public static final String VIBRATE = "vibrate";

   public static final String CLEAR_LOCAL_STORAGE = "clearLocalStorage";

   public static final String MESSAGE_NUMBER = "message_number";

   public static final int DEFAULT_VALUE_WIFI = -70;//默认开启wifi的值

   public static final int DEFAULT_VALUE_MOBLIE = 2;//默认开启流量的值

   public static final String WIFI_UP = "wifi_up";//wifi_up

   public static final String TASK_NUMBER = "task_number";//任务数量

   public static final String LAST_CACHE_DEVICE_TIME = "last_cache_device_time";

   public static final String IS_SDK = "IS_SDK";//当前是否是sdk启动App


   public static final String OPEN_OFFLINE_MODE = "open_offLine_mode";


   public static final String UPLOADED_OFFLINE_DATA = "uploadedOfflineData";

   public static final String UPLOAD_IMAGE_ING = "uploadImageIng";//缓存打卡到上传打卡中间的标志

   /**
    * Shares its description with UPLOAD_IMAGE_ING but holds a different string, so the two keys
    * never collide.
    */
   public static final String UPLOAD_IMAGE_COMPLETE = "uploadImageComplete";//缓存打卡到上传打卡中间的标志


   public static final String UPLOAD_IMAGE_ISWIFIUP = "uploadImageIsWifiUp";



   /**
    * Declared as float although written as 4, so arithmetic with it is done in floating point; for
    * example 1 / VIEWPAGER_PAGE_SIZE gives 0.25 rather than integer 0.
    */
   public static final float  VIEWPAGER_PAGE_SIZE= 4;






   /**
    * These upload-type codes and UPLOAD_VIDEO_SUCCESS are numeric strings ("1", "2", "3"), so
    * comparisons need String.equals; comparing against the int 1 would not match.
    */
   public static final String  UPLOAD_IMAGE_BASE64= "1";
   public static final String  UPLOAD_IMAGE_NETWORK= "2";


   public static final String IS_CAN_CACHE= "is_can_cache";

   public static final String RECORD_VIDEO_OK= "RECORD_VIDEO_OK";


   public static final String FMC_VERSION_TIME = "FMC_VERSION_TIME";

   public static final String LON_LAT_DESC = "LON_LAT_DESC";

   public static final String HIDE_HEADER = "hideH5Header";

   public static final String IMAGE_SIZE = "image_size";

   /**
    * Its value "3" continues the series after the two upload codes, keeping all three distinct.
    */
   public static final String UPLOAD_VIDEO_SUCCESS="3";

   public static final String  SCAN_TO_OPEN_NFC= "scanToOpenNfc";

   public static final String  STANDARD= "standard";

    public static final String  DEXCRCC= "DEXCRCC";

    public static final  int EDITIMAGE_OK =10;


    public static final String APP_NAME_BAQ = "baq";


    public static final String ISLOGIN = "fmc_islogin";


    public static final String PSD_MODIFIY = "PSD_MODIFIY";
    public static final String PSD_LEVEL = "psd_level";


    public static final String SOUND = "sound";

    public static final String SOUND_NEW_URL = "sound_new_url";
    public static final String SOUND_NEW_NAME = "sound_new_name";

    public static final String SOUND_MESSAGE_URL = "sound_message_url";
    public static final String SOUND_MESSAGE_NAME = "sound_message_name";


    public static final String SOUND_GRAB_URL = "sound_grab_url";
    public static final String SOUND_GRAB_NAME = "sound_grab_name";

    /**
     * HAVE_CONNECT and NOT_HAVE_CONNECT are separate strings, not negations of one value; each
     * must be used by name.
     */
    public static final String HAVE_CONNECT = "haveConnect";


    public static final String IMAGECOUNT = "imageCount";


    public static final String BUID = "buid";

    public static final String TIMESTAMP = "timeStamp";

    public static final String DEVICE_ID = "deviceID";

    public static final String VERSION = "version";


    public static final String VERSIONID = "versionId";


    public static final String ISCHECKPSD="isCheckPsd";

    public static final String BASE_ADDRESS_URL="base_address_url";

    public static final String UPLOAD_MESSAGE_NUMBER="uploadMessageNumber";


    /**
     * The BASE64_ constants carry the prefix only in their names; the values are the bare words
     * "code", "result" and "fileSize".
     */
    public static final String BASE64_CODE="code";
    public static final String BASE64_RESULT="result";
    public static final String BASE64_FILESIZE="fileSize";

    public static final String ISSHOWAVATAR="ISSHOWAVATAR";

    /**
     * PASSWORD and ADDRESS hold bare lower-case words, distinct from LOGIN_PASSWORD's
     * "login_password" and other prefixed keys, so they are separate entries.
     */
    public static final String PASSWORD="password";

    public static final String ADDRESS="address";

    public static final String ISFOREGROUND="isforeground";

    public static final String LOGLEVEL="loglevel";


    public static final String OFFLINE_IS_UPLOADIMAGE="offlineIsUploadImage";


    public static final String ACTIVITY_IS_EXIST="ActivityIsExist";


    public static final String OPEN_START_CACHE="open_start_cache";
    public static final String OPEN_START_MODE="open_start_mode";

    public static final String MESSAGEURL="messageUrl";



}

/*
 * Relative endpoint paths for the backend API, plus response status codes kept as strings. Several
 * paths are built by prefixing BASE_USER. For example, SEND_HEARTBEAT is "/uc/mobile/heartbeat"
 * and CHECKNEWVERSION is "/uc/mobile/getNewVersion". The others are written out in full under
 * prefixes such as /uc, /file, /pa, /org, /asset and /sys. All values are compile-time constants,
 * so classes that use them get the literal copied in.
 */
package sdk.webview.fmc.com.fmcsdk.util;

public class Url {
    /**
     * An empty string, so prefixing it changes nothing.
     */
    public static final String API = "";
    public static final String BASE_USER = "/uc/mobile/";
    public static final String LOGOUT = "/logout";
    public static final String SEND_HEARTBEAT = BASE_USER + "heartbeat";
    public static final String GET_SYS_SETTING = BASE_USER + "sett";
    public static final String CHECKNEWVERSION = BASE_USER + "getNewVersion";
    public static final String GET_MESSAGENUM = "/uc/msg/noReadCount";
    public static final String FEEDBACK = BASE_USER + "feedback";
    public static final String GET_MY_TASKNUM = BASE_USER + "getTodoTaskNumber";
    public static final String UPLOAD_LOG = BASE_USER + "/uploadLogs";
    public static final String UPLOAD_FILES_SERVICE = "/file/upload/commitToStore";
    public static final String LOGIN = "/uc/login";
    public static final String MODIFY_PASSWORD = BASE_USER + "modifyPassword";
    public static final String GET_USER_INFO = "/uc/user/getUserInfo";
    public static final String ASSET_LISTPAGE_NEW = "/asset/h5/getAssetBriefVOListPage";

    public static final String DAILYLOGINTIME = "/uc/user/addLoginHistory";
    public static final String MODIFY_USER_INFO = BASE_USER + "modifyUserInfo";
    public static final String GET_AUTH_PROJS = "/uc/user/getAuthProjs";
    public static final String GET_AUTH_INFO = "/uc/user/getAuthModuleAndApps";

    public static final String H5_MESSAGE_READ = "/uc/msg/read";
    public static final String H5_MESSAGE_RECEIPT = "/uc/msg/receipt";

    public static final String RECORD_GPS = "/uc/staff/recordGps";
    public static final String UPLOAD_IMG = "/file/upload/uploadArray";
    public static final String REPLACE_TOSTORE = "/file/upload/replaceToStore";
    public static final String UPLOAD_VIDEO = "/file/upload/uploadVideoFile";
    public static final String PROFILE_PHOTO = "/uc/user/profilePhoto";
    public static final String GET_DD_LIST = "/sys/common/dd/list";

    public static final String AGREEMENT = "/sys/settings/privacyContent"; //用户协议
    public static final String CHANGE_USER_LANG = "/uc/user/changeUserLang";


    public static final String GET_PSD_ENFORCED = "/pa/common/staff/pwdEnforced"; //密码是否强制修改
    public static final String GET_PSD_LEVEL = "/pa/common/staff/getPwdLevel";

    public static final String ADD_STAFF_OPERATIONLOG = "/pa/staff/addStaffOperationLog"; //记录打开功能日志
    public static final String FIND_LAST_OPERATELOG = "/pa/staff/findLastOperateLog"; //查询最后一条记录
    public static final String ASSET_LISTBYSTAFFID = "/pa/common/staffStructure/listByStaffId";

    /**
     * Written out in full, yet equal to BASE_USER + "getCrcSize".
     */
    public static final  String GETCRCSIZE = "/uc/mobile/getCrcSize";

    /**
     * 网络请求返回码
     */
    public static final String SUCCESS_STATUS = "200";
    public static final String ERROR_STATUS = "500";

    public static final String XMLHTTPREQUEST = "XMLHttpRequest";

    /**
     * 401 and 403 are kept apart from ERROR_STATUS so token problems can be told from general
     * server errors.
     */
    public static final String TOKEN_ERROR_STATUS = "401";
    public static final String TOKEN_FORBIDDEN = "403";
    public static final String ASSET_LISTPAGE = "/asset/asset/listpage";
    public static final String ASSET_PROLISTPAGE = "/org/authProj/listpage";
    public static final String PROJ_LOC_TREE = "/org/common/location/listtree";  //位置菜单
    public static final String PROJ_LOC_LIST = "/org/common/location/listPage";  //位置列表
}

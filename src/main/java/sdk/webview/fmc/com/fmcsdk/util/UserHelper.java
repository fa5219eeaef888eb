/*
 * Thin static wrapper over PreferencesHelper for the logged-in User. It saves, loads and removes
 * the whole object. The getters read one field from the saved record on each call and return an
 * empty string when no user is stored.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import sdk.webview.fmc.com.fmcsdk.bean.User;

public class UserHelper {
    public static void saveUser(User user){
        PreferencesHelper.saveData(user);
    }
    public static User getSavedUser(){
        return PreferencesHelper.getData(User.class);
    }
    public static String getToken(){
        // Each getter reloads the user from storage, so after clearUserInfo it returns "" at once.
        User user = getSavedUser();
        if(user != null){
            return user.getRecord().getAccessToken();
        }
        return "";
    }

    public static String getUserName(){
        User user = getSavedUser();
        if(user != null){
            return user.getRecord().getUserName();
        }
        return "";

    }

    public static String getUserId(){
        User user = getSavedUser();
        if(user != null){
            return user.getRecord().getUserId();
        }
        return "";

    }
    public static void clearUserInfo(){
        PreferencesHelper.remove(User.class);
    }
}

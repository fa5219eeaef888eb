/*
 * Collects the current password and a new password typed twice. It checks them against the saved
 * user's password and a strength level read from the default shared preferences, and passes them
 * to the listener only when every check succeeds. onCreate inflates the layout, wires both buttons
 * to one click handler and sets the window to 90% of the screen width. forcePasswordChange, called
 * once the views exist, turns the dialog into a required password change. Confirm trims the three
 * fields and hands them to checkPassword, while cancel goes straight to doCancel.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalio.uniplugin.ifmmodule.R;

import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class ChangePasswordDialog extends Dialog {

    private Context context;
    /**
     * Set through setClicklistener. It gets doConfirm only after validation succeeds, and doCancel
     * when the cancel button is tapped.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm(String initial_password, String new_password, String again_new_password);
        void doCancel();
    }

    private EditText et_initial_password;
    private EditText et_new_password;
    private EditText et_again_new_password;

    public ChangePasswordDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_dialog);

        TextView confirm = findViewById(R.id.confirm);
        TextView cancel = findViewById(R.id.cancel);
        et_initial_password = findViewById(R.id.et_initial_password);
        et_new_password = findViewById(R.id.et_new_password);
        et_again_new_password = findViewById(R.id.et_again_new_password);

        confirm.setOnClickListener(new clickListener());
        cancel.setOnClickListener(new clickListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9); //设置宽度
        dialogWindow.setAttributes(lp);
    }

    /**
     * 强制修改密码
     * @param force
     */
    public void forcePasswordChange(boolean force) {
        // Needs onCreate to have run, because it looks up views and fills et_initial_password.
        // With force false nothing changes. With force true the saved password is pre-filled, the
        // tips line is shown, the title switches to the first-change text, and the back key and
        // outside taps no longer close the dialog, leaving the cancel button's doCancel path.
        if (force) {
            String initialPwd  = UserHelper.getSavedUser().getRecord().getPassword();
            TextView tvTips = findViewById(R.id.tv_tips);
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(context.getResources().getString(R.string.change_password_first));
            tvTips.setVisibility(View.VISIBLE);
            et_initial_password.setText(initialPwd);
            setCancelable(false);
        }
    }

    private class clickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm) {
                // Spaces at either end are trimmed, so a password typed with leading or trailing
                // spaces is compared and sent without them.
                String initial_password = et_initial_password.getText().toString().trim();
                String new_password = et_new_password.getText().toString().trim();
                String again_new_password = et_again_new_password.getText().toString().trim();
                checkPassword(initial_password, new_password, again_new_password);
            } else if (id == R.id.cancel) {
                clickListenerInterface.doCancel();
            }
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * 检查密码
     *
     * @param initial_password
     * @param new_password
     * @param again_new_password
     */
    private void checkPassword(String initial_password, String new_password, String again_new_password) {
        // A psd_level of "1" selects the stricter rules. Any other value, including the default
        // "0" used when the key is missing, only applies the 6-character minimum.
        String psd_level = PreferenceManager.getDefaultSharedPreferences(context).getString("psd_level",
                "0");
        XLog.i("psdLevel--" + psd_level);

        UserHelper.getSavedUser().getRecord().getPassword();
        // Checks run in a fixed order, and the first failure shows its toast and returns. The
        // current password must equal the saved one, the two new entries must match, and the new
        // one must differ from the current one. The length and character rules come last.
        if (!initial_password.equals(UserHelper.getSavedUser().getRecord().getPassword())) {
            Toast.makeText(context, R.string.msg_setting_psdiserror, Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!new_password.equals(again_new_password)) {
                Toast.makeText(context, R.string.hint_setting_psdisdifferent, Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (new_password.equals(initial_password)) {
                    Toast.makeText(context, R.string.msg_setting_psdequalsodlpsw, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // A password under 6 characters fails at either level, but level 1 shows its
                    // 8-character message. For example, "abc12" at level 1 shows the 8-character
                    // toast.
                    if (new_password.length() < 6) {
                        if(psd_level.equals("1")) {
                            Toast.makeText(context, R.string.msg_setting_psdlengtherror8, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        } else {
                            Toast.makeText(context, R.string.msg_setting_psdlengtherror, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        // 高级密码校验模式
                        if (psd_level.equals("1")) {
                            // For example, at level 1 "Abcdef12" (8 characters with upper, lower
                            // and digit) passes, while "abcdef12" fails the mixed-case check.
                            if (new_password.length() < 8) {
                                Toast.makeText(context, R.string.msg_setting_psdlengtherror8, Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            } else {
                                // 密码必须含有大小写字母、数字
                                if(!isContainAll(new_password)) {
                                    Toast.makeText(context, R.string.msg_setting_psdlengtherror_letter, Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no rule above has returned.
        clickListenerInterface.doConfirm(initial_password, new_password, again_new_password);
    }

    /**
    * 功能描述: 校验密码大小写字母、数字
    * @param: [password]
    * @return: boolean
    */
    public static boolean isContainAll(String password) {
        // Returns true only if the string has at least one digit, one lowercase and one uppercase
        // letter, and contains nothing but ASCII letters and digits. The Character checks also
        // accept non-ASCII characters, so the regex is what rules them out. For example, "Ab1!"
        // sets all three flags but fails the regex. An empty string returns false.
        boolean isDigit = false;
        boolean isLowalCase = false;
        boolean isUpperCase = false;
        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                isDigit = true;
            } else {
                if (Character.isLowerCase(password.charAt(i))) {
                    isLowalCase = true;
                } else {
                    if (Character.isUpperCase(password.charAt(i))) {
                        isUpperCase = true;
                    }
                }
            }
        }
        boolean regex = password.matches("^[a-zA-Z0-9]+$");
        if(isDigit && isLowalCase && isUpperCase && regex) {
            return true;
        }

        return false;
    }
}

/*
 * Shows and edits the signed-in user's profile. Name, account, phone, email, post and department
 * come from the saved User, and the avatar is requested through the presenter. Row taps open
 * dialogs whose confirmed input goes to the presenter; its success callbacks update both the
 * labels and the stored user. The avatar flow picks from the album (request 1) or the camera (2),
 * then crops (3); the crop output, found through uritempFile, is re-encoded as JPEG and uploaded.
 * Logout first uploads any pending "h5_image" records, then tears down the session in
 * logoutSuccess.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.bean.H5UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.interfaces.PresionInfoView;
import sdk.webview.fmc.com.fmcsdk.presenter.PresionInfoPresenter;
import sdk.webview.fmc.com.fmcsdk.service.CacheDeviceService;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.view.AvatarSelectDialog;
import sdk.webview.fmc.com.fmcsdk.view.ChangePasswordDialog;
import sdk.webview.fmc.com.fmcsdk.view.CircleImageView;
import sdk.webview.fmc.com.fmcsdk.view.EditTextDialog;
import sdk.webview.fmc.com.fmcsdk.view.MarqueeTextView;
import sdk.webview.fmc.com.fmcsdk.view.UploadIamgeDialog;

/**
 * Serves as both the view the presenter calls back and the single click handler for every row. Its
 * view fields are bound once in findView.
 */
public class PresionInfoActivity extends BaseActivity<PresionInfoView, PresionInfoPresenter> implements PresionInfoView, View.OnClickListener {

    TitleBar titlebar;
    TextView tvPhone;
    RelativeLayout rlPhone;
    TextView tvEmail;
    RelativeLayout rlEmail;
    RelativeLayout rlModifyPassword;
    CircleImageView myAvatar;
    TextView tvFullname;
    TextView tvAccount;
    TextView tvPost;
    MarqueeTextView tvDepartment;
    TextView tvPhoneFlag;
    ImageView ivPhoneArrow;
    TextView tvEmailFlag;
    TextView tvLogout;
    RelativeLayout testUrl;
    RelativeLayout rlDepartmentFlag;
    /**
     * Set only by startPhotoZoom and read by setPicToView, so a crop result can be read only after
     * startPhotoZoom has run in this instance.
     */
    private Uri uritempFile;//重裁剪后的图片
    /**
     * Tap counters for rl_department_flag, rl_post_flag and rl_name. They only grow
     * and are never reset while this activity lives.
     */
    int departmentTaps = 0, postTaps = 0, nameTaps = 0;
    /**
     * Created in showUploadDialog. The record-upload callbacks dismiss it, so they rely on that
     * method having run first.
     */
    private UploadIamgeDialog iamgeDialog;
    /**
     * Pending "h5_image" records loaded when logout is confirmed. uploadDBImgsuccess removes each
     * finished record, and an empty list means every upload has come back.
     */
    private List<Record> recordList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presion_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        findView();
        titlebar.setTitle(getString(R.string.presion_setting));
        titlebar.setRightImage(R.mipmap.setting);
        // The title bar's right icon opens SettingActivity.
        titlebar.setRightImgOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getViewContext(), SettingActivity.class));
            }
        });
        // When no User has been saved, setUserInfo is skipped and the labels keep their layout
        // defaults.
        User user = PreferencesHelper.getData(User.class);
        if (user != null) {
            setUserInfo(user.getRecord());
        }
        // SystemSetting and its record are read without a null check, so both must already be
        // stored before this screen opens.
        SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
        String mobileFontColor = systemSetting.getRecord().getMOBILE_FONT_COLOR();
        // An empty color keeps the layout's logout color. A non-empty value must be in a form
        // Color.parseColor accepts, such as #RRGGBB, or it throws IllegalArgumentException.
        if (!TextUtils.isEmpty(mobileFontColor))
            tvLogout.setTextColor(Color.parseColor(mobileFontColor));

    }


    /**
     * Binds the views and registers this activity as the listener. The post, name and icon rows
     * are only locals because onClick tells them apart by id.
     */
    private void findView() {

        titlebar = findViewById(R.id.titlebar);
        tvPhone = findViewById(R.id.tv_phone);
        rlPhone = findViewById(R.id.rl_phone);
        tvEmail = findViewById(R.id.tv_email);

        rlEmail = findViewById(R.id.rl_email);
        rlModifyPassword = findViewById(R.id.rl_modify_password);
        myAvatar = findViewById(R.id.my_avatar);
        tvFullname = findViewById(R.id.tv_fullname);
        tvAccount = findViewById(R.id.tv_account);
        tvPost = findViewById(R.id.tv_post);
        tvDepartment = findViewById(R.id.tv_department);
        tvPhoneFlag = findViewById(R.id.tv_phone_flag);
        ivPhoneArrow = findViewById(R.id.iv_phone_arrow);
        tvEmailFlag = findViewById(R.id.tv_email_flag);
        tvLogout = findViewById(R.id.tv_logout);
        testUrl = findViewById(R.id.test_url);
        rlDepartmentFlag = findViewById(R.id.rl_department_flag);
        RelativeLayout rl_post_flag = findViewById(R.id.rl_post_flag);
        RelativeLayout rl_name = findViewById(R.id.rl_name);
        RelativeLayout rl_icon = findViewById(R.id.rl_icon);
        //手机号设置
        rlPhone.setOnClickListener(this);
        //邮箱设置
        rlEmail.setOnClickListener(this);
        //修改密码
        rlModifyPassword.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        testUrl.setOnClickListener(this);
        //注销
        tvLogout.setOnClickListener(this);
        rlDepartmentFlag.setOnClickListener(this);
        rl_post_flag.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_icon.setOnClickListener(this);
        // ISSHOWAVATAR is a string flag. Exactly "0", which is also the default when it is absent,
        // hides the avatar row; any other value shows it.
        String isshowavatar = sharedPrefs.getString("ISSHOWAVATAR", "0");
        if (isshowavatar.equals("0"))
            rl_icon.setVisibility(View.GONE);
        else
            rl_icon.setVisibility(View.VISIBLE);

        // INVISIBLE, unlike GONE, keeps the logout text's space in the layout when IS_SDK is true.
        if (sharedPrefs.getBoolean("IS_SDK", false))
            tvLogout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected PresionInfoPresenter createPresenter() {
        return new PresionInfoPresenter();
    }


    @Override
    public void onClick(View v) {
        // The branch is picked by view id; an id with no branch does nothing.
        int id = v.getId();
        if (id == R.id.rl_department_flag) {
            departmentTaps += 1;
            // Only a department tap can show the row, and only when post was tapped exactly once
            // and both other counts exceed 15. For example, with post at 1 and name at 16, the
            // 16th department tap shows it. A second post tap makes postTaps 2, and because the
            // counters never reset, the row can no longer appear.
            if (postTaps == 1 && departmentTaps > 15 && nameTaps > 15) {
                testUrl.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.rl_post_flag) {
            postTaps += 1;
        } else if (id == R.id.rl_name) {
            nameTaps += 1;
        } else if (id == R.id.tv_phone || id == R.id.rl_phone) {
            // The same EditTextDialog type is used for email, with a different title and hint.
            final EditTextDialog editTextDialog = new EditTextDialog(this, getString(R.string.phone), getString(R.string.hint_setting_phone));
            editTextDialog.show();
            editTextDialog.setClicklistener(new EditTextDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(String strPhone) {
                    // Input must be non-empty and longer than 4 characters, so "1234" is rejected
                    // and "12345" is sent; no other format check is made. On rejection this code
                    // returns without dismissing, leaving the dialog open for another try.
                    if (TextUtils.isEmpty(strPhone)) {
                        Toast.makeText(PresionInfoActivity.this, context.getString(R.string.wrongful_phone),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (strPhone.length() <= 4) {
                        Toast.makeText(PresionInfoActivity.this, getString(R.string.wrongful_phone),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // modifyUserInfoSuccess branches on these same mode strings, "phone" and
                    // "email", so they must stay in step.
                    presenter.modifyUserInfo("phone", strPhone);
                    editTextDialog.dismiss();
                }

                @Override
                public void doCancel() {
                    editTextDialog.dismiss();
                }
            });
        } else if (id == R.id.rl_email) {
            final EditTextDialog editTextDialog2 = new EditTextDialog(this, getString(R.string.email), getString(R.string.hint_setting_email));
            editTextDialog2.show();
            editTextDialog2.setClicklistener(new EditTextDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(String strMail) {
                    if (TextUtils.isEmpty(strMail)) {
                        Toast.makeText(PresionInfoActivity.this, getString(R.string.wrongful_email),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String reg = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
                    boolean matches = strMail.matches(reg);
                    if (!matches) {
                        Toast.makeText(PresionInfoActivity.this, getString(R.string.wrongful_email),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    presenter.modifyUserInfo("email", strMail);
                    editTextDialog2.dismiss();
                }

                @Override
                public void doCancel() {
                    editTextDialog2.dismiss();
                }
            });
        } else if (id == R.id.rl_modify_password) {
            final ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(this);
            changePasswordDialog.show();
            changePasswordDialog.setClicklistener(new ChangePasswordDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(String oldPassword, String newPassword, String confirmPassword) {
                    // No checks are made on the three passwords here, and the dialog closes right
                    // after the call whatever the outcome.
                    presenter.modifyPassword(oldPassword, newPassword, confirmPassword);
                    changePasswordDialog.dismiss();
                }

                @Override
                public void doCancel() {
                    changePasswordDialog.dismiss();
                }
            });
        } else if (id == R.id.rl_icon) {
            showAvatarDialog();
        } else if (id == R.id.test_url) {
            // The revealed row opens the page screen in its test-address mode.
            Intent intent = new Intent(this, H5Activity.class);
            intent.putExtra("h5_title", "输入测试地址");
            intent.putExtra("hideH5Header", true);
            startActivity(intent);
        } else if (id == R.id.tv_logout) {
            // A value of "1" only swaps the prompt for the unsubmitted-task warning; both prompts
            // lead to the same confirm handling. logoutSuccess resets the flag to "0".
            String isexitupok = sharedPrefs.getString("uploadedOfflineData", "0");
            if (isexitupok.equals("1"))
                showLogoutDialog(getString(R.string.unsubmitted_task_message));
            else
                showLogoutDialog(getString(R.string.is_logout));
        }
    }

    /**
     * Starts one upload per record and passes its index. The dialog stays up until
     * uploadDBImgsuccess empties recordList or uploadDBImgOnError fires.
     */
    private void showUploadDialog(List<Record> recordList) {
        iamgeDialog = new UploadIamgeDialog(this, getString(R.string.uploading_the_picture));
        iamgeDialog.show();
        for (int i = 0; i < recordList.size(); i++) {
            presenter.uploadDBImg(recordList.get(i), i);
        }
    }

    private void showLogoutDialog(String tip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_prompt);
        builder.setMessage(tip);
        // Back and outside taps cannot close the prompt, so the user must pick OK or cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The pending list is re-read on each confirm, so records saved after the screen
                // opened are included. With records pending, logout waits for their uploads; with
                // none, presenter.logout and the local teardown run at once.
                recordList = DBManager.getDBManager(PresionInfoActivity.this).getRecords("h5_image", null);
                if (recordList.size() > 0) {
                    showUploadDialog(recordList);
                } else {
                    presenter.logout();
                    logoutSuccess();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Both choices end in onActivityResult: the camera with request 2, after which the image is
     * expected at tempsrcavatar.jpg, and the album picker with request 1, which returns a content
     * URI.
     */
    private void showAvatarDialog() {
        final AvatarSelectDialog avatarSelectDialog = new AvatarSelectDialog(PresionInfoActivity.this);
        avatarSelectDialog.show();
        avatarSelectDialog.setClicklistener(new AvatarSelectDialog.ClickListenerInterface() {
            @Override
            public void takePhoto() {
                // Devices whose brand matches this value use the in-app CameraActivity; all others
                // go through Utility.startPhotoActivity. Both use the same request code and file
                // name.
                if (Build.BRAND.equalsIgnoreCase("samsung")) {
                    Intent intent = new Intent(PresionInfoActivity.this, CameraActivity.class);
                    intent.putExtra("imagename", "tempsrcavatar.jpg");
                    startActivityForResult(intent, 2);
                } else {
                    Utility.startPhotoActivity(PresionInfoActivity.this, 2, "tempsrcavatar.jpg");
                }
                avatarSelectDialog.dismiss();
            }

            @Override
            public void selectAlubm() {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
                avatarSelectDialog.dismiss();
            }
        });
    }

    /**
     * Starts the avatar fetch before filling the labels. Phone and email are overwritten only when
     * non-empty, so their layout text stays otherwise. Name, account, post and department are set
     * even when empty.
     */
    private void setUserInfo(User.Record record) {
        presenter.getIconUrl();
        tvFullname.setText(record.getUserName());
        tvAccount.setText(record.getLoginId());
        if (!TextUtils.isEmpty(record.getPhone()))
            tvPhone.setText(record.getPhone());
        if (!TextUtils.isEmpty(record.getEmail()))
            tvEmail.setText(record.getEmail());
        tvPost.setText(record.getEmployeeType());
        tvDepartment.setText(record.getDepartment());
    }

    @Override
    public void modifyUserInfoSuccess(String mode, String info) {
        // Writes the change into the saved user as well as the label, so it survives reopening the
        // screen. A mode other than "phone" or "email" re-saves the user unchanged.
        User user = UserHelper.getSavedUser();
        User.Record record = user.getRecord();
        if (mode.equals("phone")) {
            tvPhone.setText(info);
            record.setPhone(info);
        } else if (mode.equals("email")) {
            tvEmail.setText(info);
            record.setEmail(info);
        }
        user.setRecord(record);
        UserHelper.saveUser(user);
    }

    @Override
    public void uploadImgForClientSuccess() {
        // Shows the cropped file that was uploaded. If the file is gone the avatar is left as it
        // was; if it cannot be decoded the default avatar is shown.
        File file = new File(ImageUtils.getImagePath("tempsrcavatar.jpg", this));
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath()); // 读取图片操作可放在线程池执行，优化读取速度
            if (bitmap != null) {
                this.myAvatar.setImageBitmap(bitmap);
            } else {
                this.myAvatar.setImageResource(R.mipmap.icon_default_avatar);
            }
        }
    }

    @Override
    public void uploadImgForClientOnError() {
        ToastMessage(R.string.iamge_upload_failure);
        // On failure the default avatar replaces any picture shown before.
        this.myAvatar.setImageResource(R.mipmap.icon_default_avatar);
    }

    @Override
    public void uploadDBImgOnError() {
        // A failure of any single record ends the wait, shows the failure toast and runs the local
        // teardown; presenter.logout is not called on this path.
        if (iamgeDialog.isShowing())
            iamgeDialog.dismiss();
        ToastMessage(R.string.iamge_upload_failure);
        logoutSuccess();
    }

    @Override
    public void uploadDBImgsuccess(Record record, int count) {
        // The uploads run in parallel: logout runs once every record has been uploaded, then
        // the server is told as on the path without records. The local image is deleted for
        // every record.
        recordList.remove(record);
        if (recordList.isEmpty()) {
            if (iamgeDialog.isShowing())
                iamgeDialog.dismiss();
            presenter.logout();
            logoutSuccess();
        }
        Utility.deleteH5Image(this, record);

    }

    @Override
    public void getIconUrlSuccess(String base64) {
        // The server avatar is written to srcavatar.jpg, a file kept apart from tempsrcavatar.jpg,
        // which the crop flow uses. It is then decoded from that path; a missing file leaves the
        // view unchanged.
        ImageUtils.base64ToBitmap(base64, ImageUtils.getImagePath("srcavatar.jpg", this));
        String filePath = ImageUtils.getImagePath("srcavatar.jpg", this);
        File file = new File(filePath);
        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(filePath); // 读取图片操作可放在线程池执行，优化读取速度
            if (bm == null) {
                this.myAvatar.setImageResource(R.mipmap.icon_default_avatar);
            } else {
                this.myAvatar.setImageBitmap(bm);
            }
        }
    }

    @Override
    public void getIconUrlError() {
        // Falls back to the last local crop in tempsrcavatar.jpg. With no such file, the avatar
        // view keeps whatever it already shows.
        String filePath = ImageUtils.getImagePath("tempsrcavatar.jpg", this);
        File file = new File(filePath);
        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(filePath); // 读取图片操作可放在线程池执行，优化读取速度
            if (bm == null) {
                this.myAvatar.setImageResource(R.mipmap.icon_default_avatar);
            } else {
                this.myAvatar.setImageBitmap(bm);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick, shot or crop changes nothing. Requests 1
        // (album) and 2 (camera) both feed the crop, which returns as request 3.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1://相册
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                    break;
                case 2://拍照
                    // The camera result is read from the fixed file path, not from the returned
                    // intent.
                    startPhotoZoom(Uri.fromFile(new File(ImageUtils.getImagePath("tempsrcavatar.jpg", this))));
                    break;
                case 3:
                    // A null intent skips setPicToView. Otherwise its contents are ignored,
                    // because the picture is read from uritempFile.
                    if (data != null)
                        setPicToView(data);
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The teardown runs in order: hide the loading state and clear the offline-data flag. Then
     * stop the cached-device service and clear its static isStart flag so later checks see it
     * stopped. Then send LOGOUT_CLOSE_GPS on RxBus, finish every activity and hand over to the
     * login step.
     */
    public void logoutSuccess() {
        hideLoading();
        sharedPrefs.edit().putString("uploadedOfflineData", "0").apply();
        if (CacheDeviceService.isStart) {
            stopService(new Intent(this, CacheDeviceService.class));
            CacheDeviceService.isStart = false;
        }
        H5UploadImage uploadImage = new H5UploadImage();
        uploadImage.setUploadImageType("LOGOUT_CLOSE_GPS");
        RxBus.getDefault().send(uploadImage);
        AppManager.getAppManager().finishAllActivity();
        Utility.startLoginActivityOrClearData(context);
    }

    public void startPhotoZoom(Uri uri) {
        // Uses the non-public camera CROP action, so the result depends on which installed app
        // answers it. The grant flags let that app read the source and write the output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // The crop output reuses tempsrcavatar.jpg, the same file the camera writes, and
        // uritempFile keeps that URI for setPicToView.
        uritempFile = Uri.parse("file://" +
                ImageUtils.getImagePath("tempsrcavatar.jpg", this));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    /**
     * Decodes the picture at uritempFile and re-encodes it as JPEG at quality 100. It then
     * rewrites tempsrcavatar.jpg with the bytes before asking the presenter to upload.
     */
    private void setPicToView(Intent picdata) {
        Bitmap photo;
        FileOutputStream out = null;
        try {
            // try-with-resources closes the input stream before the file is deleted and rewritten
            // below.
            try (InputStream in = getContentResolver().openInputStream(uritempFile)) {
                photo = BitmapFactory.decodeStream(in);
            }
            XLog.i("uritempFile" + uritempFile);
            XLog.i("picdata" + photo);
            if (photo == null) {
                // The crop app wrote no picture that decodes: nothing is uploaded.
                ToastMessage("没有输出文件");
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encoding turns whatever format the crop app wrote into JPEG bytes held in memory.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();
            File savefile = new File(ImageUtils.getImagePath("tempsrcavatar.jpg", this));

            // uritempFile points at this same file; the bitmap is already decoded, so deleting and
            // rewriting it is done only from the in-memory bytes.
            if (savefile.exists()) {
                savefile.delete();
            }
            out = new FileOutputStream(savefile);
            out.write(data);
        } catch (FileNotFoundException e) {
            ToastMessage("没有输出文件");
        } catch (IOException e) {
            // write failure is ignored; the stream is closed below
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // close failure is ignored
            }
        }
        // Asks the presenter to upload; the avatar is then updated in uploadImgForClientSuccess or
        // uploadImgForClientOnError.
        presenter.uploadImgForClient();
    }


    private void updateToIcon(String srcImgPath) {
        Bitmap photo;
        FileOutputStream out = null;
        try {
            photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse("file://" + srcImgPath)));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();
            // Overwrites tempsrcavatar.jpg, the file that uploadImgForClientSuccess and
            // getIconUrlError display.
            File savefile = new File(ImageUtils.getImagePath("tempsrcavatar.jpg", this));
            if (savefile.exists()) {
                savefile.delete();
            }
            out = new FileOutputStream(savefile);
            out.write(data);
        } catch (FileNotFoundException e) {
            ToastMessage("没有输出文件");
        } catch (IOException e) {
            // write failure is ignored; the stream is closed below
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // close failure is ignored
            }
        }
        presenter.uploadImgForClient();
    }
}

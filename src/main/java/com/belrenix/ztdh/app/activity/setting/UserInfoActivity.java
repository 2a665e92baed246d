/*
 * Profile editing screen. It loads the current user through AppRepository, fills the form, and
 * lets the user change the avatar, sex and birthday through popups and a gallery-then-crop flow.
 * An avatar change is uploaded straight away, and only the URL it returns is kept. The other edits
 * stay in the sex and birthday fields and the name box. Pressing save in the title bar builds an
 * UpdateUserInfoBean from whatever was set and posts it, closing the screen on success. Network
 * calls run on the io scheduler and report back on the main thread, with a loading dialog shown in
 * between.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.app.PermissionHelper;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcUserinfoBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.UpdateUserInfoBean;
import com.library.net.bean.UserInfoBean;
import com.lxj.xpopup.core.BottomPopupView;

import dialog.LoadingDialog;
import app.helper.OnSingleClickListener;
import app.helper.PhotoChooseManager;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.lxj.xpopup.XPopup;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Fields are public so the popup classes in this package can read and write them through the
 * activity reference.
 */
public class UserInfoActivity extends BaseActivity<AcUserinfoBinding> {
    //1 女
    public int sex = -1;
    //出生日期
    public String birthday;
    /**
     * bindUserInfo fills this with the loaded values; submitUserInfo builds its own bean instead.
     */
    public UpdateUserInfoBean updateBean = new UpdateUserInfoBean();

    //头像图片
    public String avatarUrl;


    /**
     * Created in bodyMethod; it must exist before the avatar tap, because onGranted calls
     * pickFromGallery on it.
     */
    public PhotoChooseManager imagePicker;
    //选择图片返回代码
    public int pickRequestCode = 60;
    public int cameraRequestCode = 100;
    //裁剪
    public int cropRequestCode = 11111;

    @Override
    public void initView() {

    }

    @Override
    public void bodyMethod() {
        imagePicker = PhotoChooseManager.create();
        //显示用户数据

        AppRepository.getInstance().getUserInfo(new AppRepository.ResultCallback<UserInfoBean>() {
            @Override
            public void onSuccess(boolean isCache, UserInfoBean bean) {
                // Receives whichever bean the repository hands back, cached or fresh, and fills
                // the form from it.
                bindUserInfo(isCache, bean);
            }

            @Override
            public void onError(Exception exception) {

            }
        }, false);
    }

    private void bindUserInfo(boolean isCache, UserInfoBean bean) {
        // With no avatar, the layout's default image stays. Otherwise Glide crops the image to a
        // circle and shows icon_new_head while loading or on error.
        if (!TextUtils.isEmpty(bean.avatar)) {
            Glide.with(mContext).load(bean.avatar).transform(new CircleCrop()).placeholder(R.drawable.icon_new_head).error(R.drawable.icon_new_head).into(mViewBinding.ivHead);
            updateBean.avatar = bean.avatar;
        }
        mViewBinding.etName.setText(bean.nickName);
        updateBean.nickName = bean.nickName;

        // bean.sex is a string: "0" shows 男 and any other non-empty value shows 女. An empty value
        // leaves the box untouched.
        if (!TextUtils.isEmpty(bean.sex)) {
            mViewBinding.etSex.setText(bean.sex.equals("0") ? "男" : "女");
            updateBean.sex = bean.sex;
        }
        if (!TextUtils.isEmpty(bean.birthday)) {
            mViewBinding.etBirthday.setText(bean.birthday);
            updateBean.birthday = bean.birthday;
        }
        if (!TextUtils.isEmpty(bean.phonenumber)) {
            // Masks the middle digits, so 13812345678 becomes 138****5678. Expects at least four
            // characters.
            mViewBinding.etPhone.setText(bean.phonenumber.substring(0, 3) + "****" + bean.phonenumber.substring(bean.phonenumber.length() - 4));
        }
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarStyle(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.titleLayout.title.setText("个人资料");
        // Turns the title bar's right text into the save button, which is wired below.
        mViewBinding.titleLayout.rightTv.setVisibility(View.VISIBLE);
        mViewBinding.titleLayout.rightTv.setText("保存");
        mViewBinding.ivHead.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                requestAvatarPick();
            }
        });
        mViewBinding.titleLayout.rightTv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitUserInfo();
            }
        });

        // The sex and birthday boxes open pickers on tap, and the pickers write their text back
        // into them.
        mViewBinding.etSex.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showSexPicker();
            }
        });
        mViewBinding.etBirthday.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showBirthdayPicker();
            }
        });
    }


    public final void requestAvatarPick() {
        // Nothing is prepared until permission is granted; a denial only shows a toast.
        PermissionHelper.getInstance().requestPermission(this, 12, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // App-specific pictures directory on external storage, or internal files when that
                // call returns null.
                File screenshotDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                if (screenshotDirectory == null) {
                    screenshotDirectory = getFilesDir();
                }
                // Avatars go in a head subfolder. If the folder cannot be created, the flow stops
                // with a toast and no picker opens.
                File dir = new File(screenshotDirectory, "head");
                if (!dir.exists()) {
                    boolean suc = dir.mkdirs();
                    if (!suc) {
                        ToastUtil.showToast(mContext, "无法创建头像缓存目录");
                        return;
                    }
                }
                // A new file named by the current time in milliseconds. It must exist before the
                // pick, because the crop step later writes its output into it.
                photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
                try {
                    // false means a file of that name already exists, which is treated as a
                    // failure.
                    boolean newFile = photoFile.createNewFile();
                    if (newFile == false) {
                        ToastUtil.showToast(mContext, "无法创建头像文件");
                        return;
                    }
                } catch (IOException e) {
                    ToastUtil.showToast(mContext, "无法创建头像文件");
                    return;
                }
                // The chosen image returns to onActivityResult under pickRequestCode.
                imagePicker.pickFromGallery(mContext, pickRequestCode);
            }

            @Override
            public void onDenied() {
                ToastUtil.showToast(mContext, "无存储权限，该功能无法使用");
            }
        });
    }

    public File photoFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two stages: the gallery result starts the crop, and the crop result starts the upload.
        if (requestCode == pickRequestCode) {
            if (resultCode == Activity.RESULT_OK) {

                // A cancelled or empty pick does nothing. Without photoFile there is nowhere for
                // the crop to write, so the flow stops.
                if (data != null && data.getData() != null) {
                    if (photoFile == null) {
                        return;
                    }
                    // Crops the picked image through whatever activity answers this action.
                    Intent photoPickerIntent = new Intent("com.android.camera.action.CROP");
                    Uri uri = data.getData();
                    photoPickerIntent.setDataAndType(uri, "image/*");
                    photoPickerIntent.putExtra("scale", true);
                    //1：1
                    photoPickerIntent.putExtra("aspectX", 1);
                    photoPickerIntent.putExtra("aspectY", 1);
                    //定义宽高
                    photoPickerIntent.putExtra("outputX", 560);
                    // The cropped output is scaled to 560 by 560 pixels.
                    photoPickerIntent.putExtra("outputY", 560);
                    // photoFile is shared through the FileProvider so the crop activity can write
                    // to it. The authority must match the provider declared in the manifest.
                    Uri avatarUri = FileProvider.getUriForFile(this, "com.hgsx.shortplay.android.youjiaProvider", photoFile);
                    // The grant flags cover the intent's data and every URI in its ClipData, so
                    // the crop activity can read the source and write the output.
                    photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    ClipData clip = ClipData.newUri(getContentResolver(), "avatar source",
                            uri);
                    // Putting the output URI into ClipData is what extends the write grant to it;
                    // an EXTRA_OUTPUT extra alone carries no grant.
                    clip.addItem(new ClipData.Item(avatarUri));
                    photoPickerIntent.setClipData(clip);
                    //保存返回的文件
                    photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
                    startActivityForResult(photoPickerIntent, cropRequestCode);
                }
            }
        } else if (requestCode == cropRequestCode) {
            // photoFile was created empty, so a non-zero length shows the crop really wrote the
            // image. Any other outcome, including a cancel, shows a retry toast.
            if (resultCode == Activity.RESULT_OK && this.photoFile != null && this.photoFile.isFile() && this.photoFile.length() > 0) {
                uploadAvatar(this.photoFile.getAbsolutePath());
            } else {
                ToastUtil.showToast(mContext, "头像裁剪失败，请重试");

            }
        }
    }

    public final void uploadAvatar(String path) {
        // The dialog stays up until one of the two callbacks dismisses it.
        LoadingDialog.show(mContext);
        //创建一个file对象
        File file = new File(path);
        //创建RequestBody，类型为image/*,内容是file对象
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        // Sent as the multipart part named file, using the local file name as its filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // The upload runs on the io scheduler, and both handlers run on the main thread because
        // they touch views.
        getApiService().uploadOss(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAvatarUploaded, this::onAvatarUploadFailed);
    }

    private void onAvatarUploaded(BaseResponse baseResponse) {
        LoadingDialog.dismiss();
        // On success, the response message carries the uploaded image URL. It is shown right away
        // but reaches the profile only when save is pressed.
        if (mErrorManager.isSuccess(baseResponse)) {
            avatarUrl = baseResponse.getMsg();
            Glide.with(mContext).load(avatarUrl).transform(new CircleCrop()).placeholder(R.drawable.icon_new_head).error(R.drawable.icon_new_head).into(mViewBinding.ivHead);
        } else {
            mErrorManager.handleError(baseResponse);
        }
    }


    private void onAvatarUploadFailed(Throwable throwable) {
        throwable.printStackTrace();
        // Any transport or parsing failure lands here, and avatarUrl keeps its earlier value.
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }


    public final void submitUserInfo() {
        LoadingDialog.show(mContext);
        // A new bean holds only the fields set below; the rest stay at their defaults.
        UpdateUserInfoBean bean = new UpdateUserInfoBean();

        // The trimmed name is sent only when it is non-empty, so a blank box sends no nickname.
        if (!TextUtils.isEmpty(mViewBinding.etName.getText().toString().trim())) {
            bean.nickName = mViewBinding.etName.getText().toString().trim();
        }
        // Avatar, birthday and sex are sent only when set on this screen, that is after an upload,
        // a date pick, or OK in the sex popup.
        if (!TextUtils.isEmpty(avatarUrl)) {
            bean.avatar = avatarUrl;
        }
        if (!TextUtils.isEmpty(birthday)) {
            bean.birthday = birthday;
        }
        if (sex != -1) {
            // Sent as a string, so 1 becomes "1".
            bean.sex = sex + "";
        }
        new StringBuilder().append("aaaa userinfo:").append(bean);
        // Uses the same threading as the avatar upload, with both handlers on the main thread.
        getApiService().updateInfo(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUpdateResponse, this::onUpdateFailed);
    }

    private void onUpdateFailed(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    private void onUpdateResponse(BaseResponse baseResponse) {
        LoadingDialog.dismiss();
        // Success closes the screen. A failed response goes to mErrorManager, and the screen stays
        // open for another try.
        if (mErrorManager.isSuccess(baseResponse)) {
            ToastUtil.showCenterToast(mContext, "修改成功");
            finish();
        } else {
            mErrorManager.handleError(baseResponse);
        }
    }

    /**
     * Lets SexOkListener write into the sex box.
     */
    public AcUserinfoBinding getBinding() {
        return mViewBinding;
    }

    /**
     * 选择性别
     */
    public final void showSexPicker() {
        // A new SexPopup is built each time, so it starts at male. Back press and outside taps
        // close it without saving.
        new XPopup.Builder(this).dismissOnBackPressed(true).dismissOnTouchOutside(true)
                .navigationBarColor(getColor(R.color.main_text_color_night)).asCustom(new SexPopup(this, this)).show();
    }

    /**
     * 选择出生日期
     */
    public final void showBirthdayPicker() {

        // Anonymous bottom sheet holding a date wheel; the date is read only when OK is pressed.
        new XPopup.Builder(this)
                .dismissOnBackPressed(true).dismissOnTouchOutside(true)
                .navigationBarColor(getColor(R.color.main_text_color_night))
                .asCustom(new BottomPopupView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.dialog_userinfo_birth;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        DateWheelLayout datePicker = findViewById(R.id.datePicker);
                        // Dates can be picked from 1 January 1924 up to the current date.
                        datePicker.setRange(DateEntity.target(1924, 1, 1), DateEntity
                                .target(new Date()));
                        // The wheel opens on 1 January 2006.
                        datePicker.setDefaultValue(DateEntity.target(2006, 1, 1));
                        datePicker.setOnDateSelectedListener((year, month, day) -> {
                        });
                        datePicker.setTextAlign(4);
                        findViewById(R.id.iv_close).setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                // Closing leaves birthday and the box unchanged.
                                dismiss();
                            }
                        });
                        findViewById(R.id.ok).setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                // Built with unit characters and no zero padding, so 2006, 1, 1
                                // gives 2006年1月1日. The text is shown here and sent on save.
                                birthday = datePicker.getSelectedYear() + "年"
                                        + datePicker.getSelectedMonth() + "月"
                                        + datePicker.getSelectedDay() + "日";
                                mViewBinding.etBirthday.setText(birthday);
                                dismiss();
                            }
                        });
                    }
                }).show();
    }


}

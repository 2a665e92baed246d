/*
 * Collects a feedback text, a contact phone number and an optional picture, then submits them to
 * the server. The send button checks the input and calls onSendClicked, which chooses one of two
 * paths: with a picked photo it first uploads the file, and the upload's success handler stores
 * the returned URL and calls onSubmitClicked; without a photo it calls onSubmitClicked directly.
 * The add button checks storage permissions, then openCamera launches the gallery picker, and the
 * album branch of onActivityResult stores the chosen path and shows a preview. photoPath and
 * netImgUrl are the shared state that ties picking, deleting and sending together. Each network
 * step shows the loading dialog and dismisses it in both its success and its error handler.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belrenix.ztdh.app.app.PermissionHelper;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcFeedbackBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.FeedBackBody;
import com.library.net.http.ApiService;
import com.library.net.http.LoggingInterceptor;

import dialog.LoadingDialog;

import app.helper.ImageSaveUtil;
import app.helper.OnSingleClickListener;
import app.helper.PhotoChooseManager;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import util.ClipboardUtil;

import retrofit2.converter.gson.GsonConverterFactory;

public class FeedBackActivity extends BaseActivity<AcFeedbackBinding> {
    /**
     * Created in initView; openCamera and onActivityResult rely on it being set before the add
     * button can be pressed.
     */
    public PhotoChooseManager imagePicker;

    /**
     * Filled only by the portraitRequestCode branch of onActivityResult; it is normalised to ""
     * rather than left null.
     */
    public String localPortraitPath;
    /**
     * Set by openCamera to a timestamped .jpg path in the app's pictures directory.
     */
    public String cameraPhotoPath;
    // 最大照片数
    public final int MAX_IMAGE_COUNT = 3;
    // 当前用户选择照片的索引
    public int sPhotoIndex = -1;
    // 照片临时的地址
    public String[] uploadImgArg = new String[3];
    public Map extraParams = new HashMap<>();
    public List list_image_uuid = new ArrayList<>();
    public List uuids = new ArrayList<>();
    public final String feedbackUuidsSplit = ",";
    public final String feedbackUserTagSplit = "feedback";
    /**
     * Local path of the picked image. Null or empty means no photo, so onSendClicked skips the
     * upload.
     */
    public String photoPath;
    /**
     * URL returned by the upload (the response's msg). It is copied into FeedBackBody.img only
     * when it is non-empty.
     */
    public String netImgUrl;
    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.titleLayout.title.setText("反馈与帮助");
        mViewBinding.etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the character count of the current text; for example, typing
                // "hello" shows "5/200". The 200 is display text only, and this watcher does not
                // shorten the input.
                if (TextUtils.isEmpty(s.toString())){
                    mViewBinding.tvCount.setText("0/200");
                }else{
                    mViewBinding.tvCount.setText(String.format("%d/200",s.toString().length()));
                }
            }
        });

        mViewBinding.ivAdd.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Both read and write storage must be granted. If either one is missing,
                // permission is requested with code 11; a grant continues to openCamera and a
                // denial only shows a toast.
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionHelper.getInstance().requestPermission(mActivity, 11, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {

                            openCamera();

                        }

                        @Override
                        public void onDenied() {
                            ToastUtil.showToast(mContext, "无存储权限，该功能无法使用");

                        }
                    });
                } else {
                    openCamera();
                }



            }
        });

        mViewBinding.ivDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                //删除图片

                netImgUrl = "";

                // Clearing photoPath makes onSendClicked submit without uploading, and clearing
                // netImgUrl keeps an earlier upload's URL out of the body.
                photoPath = "";

                // INVISIBLE hides the preview but keeps its layout space.
                mViewBinding.rlPhoto.setVisibility(View.INVISIBLE);
            }
        });

        mViewBinding.llSend.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                //发送反馈

                if (TextUtils.isEmpty(mViewBinding.etContent.getText().toString())) {
                    ToastUtil.showCenterToast(mContext, "请输入问题或意见");
                    return;
                }

                if (TextUtils.isEmpty(mViewBinding.etPhone.getText().toString())) {
                    ToastUtil.showCenterToast(mContext, "请输入联系方式");
                    return;
                }

                if (!ClipboardUtil.isValidPhone(mViewBinding.etPhone.getText().toString())) {
                    ToastUtil.showCenterToast(mContext, "请输入正确的手机号");
                    return;
                }

                onSendClicked();
            }
        });

    }

    @Override
    public void initView() {
        imagePicker = PhotoChooseManager.create();


    }


    @Override
    public void bodyMethod() {

    }

    /**
     * 先上传图片，成功后再提交反馈
     *
     * @param i
     * @param uri 本地图片的路径
     */
    public final void uploadPhotoThenSendPhoto(int i, String uri) {
        // This dialog is dismissed by onUploadResponse or onUploadError. On success,
        // onSubmitClicked shows it again for the second request.
        LoadingDialog.show(mContext);

        File file = new File(uri);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        // This call uses its own client with 15-second timeouts and its own base URL, not
        // getApiService(). The setting that points the app at another backend
        // (AppRepository.getApiHost's "app.api.host") points this upload there too.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                // The upload is the user's: it carries the same token and device headers.
                .addInterceptor(new LoggingInterceptor(mContext))
                .build();

        // The base URL comes from a system property with a fallback. Retrofit requires a base URL
        // to end with '/'.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("app.api.host", "https://api.feedback.example/file/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        // The request runs on the IO scheduler, and both callbacks run on the main thread because
        // they touch views and the dialog.
        apiService.uploadOss(part)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onUploadResponse, this::onUploadError);
    }

    /**
     * On success the server's msg field is taken as the image URL, and the feedback submission
     * follows immediately. On failure, handleError runs and nothing is submitted.
     */
    private void onUploadResponse(BaseResponse response) {
        LoadingDialog.dismiss();
        if (mErrorManager.isSuccess(response)) {
            netImgUrl = response.getMsg();
            onSubmitClicked();
        } else {
            mErrorManager.handleError(response);

        }
    }

    /**
     * On a network failure nothing is submitted. photoPath is kept, so pressing send again retries
     * the upload.
     */
    private void onUploadError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }



    /**
     * Builds the request body from the current phone and content fields and netImgUrl. It is
     * reached either directly or after a successful upload.
     */
    public final void onSubmitClicked() {
        LoadingDialog.show(mContext);

        FeedBackBody feedBackBody = new FeedBackBody();

        // The img field stays unset when there is no uploaded URL, for example when no photo was
        // chosen or the delete button cleared it.
        if (!TextUtils.isEmpty(netImgUrl)) {
            feedBackBody.img = netImgUrl;
        }

        // The fields are read when this method runs, that is, after any upload has finished.
        feedBackBody.phone = mViewBinding.etPhone.getText().toString();
        feedBackBody.content = mViewBinding.etContent.getText().toString();

        getApiService().feedBack(feedBackBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFeedbackResponse, this::onFeedbackError);

    }

    /**
     * A successful submission shows a toast and closes the screen. A failure keeps the screen open
     * with the input intact.
     */
    private void onFeedbackResponse(BaseResponse response) {
        LoadingDialog.dismiss();
        if (mErrorManager.isSuccess(response)) {
            ToastUtil.showCenterToast(mContext, "反馈成功");
            finish();
        } else {
            mErrorManager.handleError(response);

        }
    }

    private void onFeedbackError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Chooses the path: photoPath null or empty goes straight to submission, and any other value
     * goes to the upload first.
     */
    public final void onSendClicked() {
        if (TextUtils.isEmpty(photoPath)) {
            onSubmitClicked();
        } else {
            uploadPhotoThenSendPhoto(sPhotoIndex, photoPath);
        }
    }

    /**
     * Request codes used to tell apart the results handled in onActivityResult.
     */
    public int cameraRequestCode = 50;
    public int albumRequestCode = 60;
    public int portraitRequestCode = 100;
    /**
     * Records a target camera path such as <pictures dir>/1234.jpg, but actually launches the
     * gallery with albumRequestCode. The result therefore arrives in the album branch.
     */
    public final void openCamera() {
        String cameraPhotoDir = ImageSaveUtil.getPicturesDir(mContext);
        String cameraPhotoName = System.currentTimeMillis() + ".jpg";
        File destFile = new File(cameraPhotoDir, cameraPhotoName);
        cameraPhotoPath = destFile.getAbsolutePath();

        // 打开选取图片的activity, 等待结果
        imagePicker.pickFromGallery(mContext,albumRequestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call comes first so the base class and fragments still receive the result.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == cameraRequestCode) {

            uploadImgArg[sPhotoIndex] = cameraPhotoPath;
            throw new NullPointerException();

        } else if (requestCode == albumRequestCode) {
            // Null data (for example, the picker was cancelled) returns early and leaves any
            // earlier photo and preview unchanged.
            if (data == null) {
                return;
            }

            // The path stored here is what onSendClicked later uploads.
            photoPath =  imagePicker.getPathFromIntent(mContext, data);

            Uri fileUri = new Uri.Builder()
                    .scheme("file")
                    .path(photoPath)
                    .build();

            mViewBinding.iconPhoto.setImageURI(fileUri);
            mViewBinding.rlPhoto.setVisibility(View.VISIBLE);

        }  else if (requestCode == portraitRequestCode) {
            // A null or empty result is stored as "".
            localPortraitPath = imagePicker.captureAndGetPath(mContext);
            if (TextUtils.isEmpty(localPortraitPath)) {
                localPortraitPath = "";
            }

        }
    }



}

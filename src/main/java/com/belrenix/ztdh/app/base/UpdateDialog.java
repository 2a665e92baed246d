/*
 * Shows an available update in a centered popup and runs the download-then-install flow. onCreate
 * looks up the views, wires cancel to CancelUpdateListener and wires ok to DownloadClickListener.
 * DownloadCallback then drives the progress bar through the static accessors and, on completion,
 * rewires ok to InstallClickListener. The accessors let the package's listeners reach the private
 * views; they return null until onCreate has run.
 */
package com.belrenix.ztdh.app.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.belrenix.ztdh.app.R;
import com.library.net.bean.VersionBack;
import com.lxj.xpopup.core.CenterPopupView;

class UpdateDialog extends CenterPopupView {
    private View centerLine;
    private TextView cancelButton;
    private TextView okButton;
    private ProgressBar progressBar;
    private View progressLayout;
    private Group uploadGroup;
    private TextView titleView;
    /**
     * The Context given to showUpdateDialog, used by InstallClickListener to start the install.
     */
    final Context hostContext;
    final AppRepository repository;
    final VersionBack versionBack;

    public UpdateDialog(AppRepository repository, Context context, VersionBack versionBack, Context hostContext) {
        super(context);
        this.repository = repository;
        this.versionBack = versionBack;
        this.hostContext = hostContext;
    }

    static TextView getOkButton(UpdateDialog dialog) {
        return dialog.okButton;
    }

    static ProgressBar getProgressBar(UpdateDialog dialog) {
        return dialog.progressBar;
    }

    static Group getUploadGroup(UpdateDialog dialog) {
        return dialog.uploadGroup;
    }

    static View getProgressLayout(UpdateDialog dialog) {
        return dialog.progressLayout;
    }

    static TextView getTitleView(UpdateDialog dialog) {
        return dialog.titleView;
    }

    @Override
    public void onCreate() {
        this.uploadGroup = findViewById(R.id.uploadGroup);
        this.titleView = findViewById(R.id.title);
        this.cancelButton = findViewById(R.id.btn_cancel);
        this.centerLine = findViewById(R.id.lineCenter);
        this.okButton = findViewById(R.id.btn_ok);
        this.progressLayout = findViewById(R.id.progressLl);
        this.progressBar = findViewById(R.id.progressBar);
        // An empty description keeps the layout's own title text.
        if (!TextUtils.isEmpty(versionBack.versionDesc)) {
            this.titleView.setText(versionBack.versionDesc);
        }
        // Only isForce 1 hides the cancel button and its divider; other values leave both visible.
        if (versionBack.isForce == 1) {
            this.cancelButton.setAlpha(0.4f);
            this.cancelButton.setVisibility(View.GONE);
            this.centerLine.setVisibility(View.GONE);
        }
        this.cancelButton.setOnClickListener(new CancelUpdateListener(this));

        // View.findViewById matches the view's own id first, so this finds okButton itself.
        okButton.findViewById(R.id.btn_ok).setOnClickListener(new DownloadClickListener(this));
    }


    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_yj_update;
    }
}

/*
 * Shows the app's about screen: two fixed labels for version and build date, where tapping the
 * underlined version label asks the server whether a newer build exists. The check runs
 * asynchronously behind a progress dialog. Its callback toasts that the app is current, toasts the
 * server's message on failure, or opens an upgrade dialog whose confirm button hands the download
 * URL and file name to UpdateManager. When the server marks the update as forced, declining it
 * closes this screen.
 */
package com.drabetor.main.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetor.R;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.bean.AppVersion;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.drabetor.nimconn.conn.util.UpdateManager;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;

public class AboutActivity extends UI {

    private TextView versionGit;

    private TextView versionDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.setting_about;
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);

        // Views must be bound before initViewData, which writes their text and attaches the click
        // listener to the version label.
        findViews();
        initViewData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void findViews() {
        versionGit = findViewById(R.id.version_detail_git);
        versionDate = findViewById(R.id.version_detail_date);
    }

    private void initViewData() {
        // The displayed version literal is the same string sent to the server in checkVersion, so
        // the label matches the version being checked.
        versionGit.setText("版本号: 2.2.2");
        versionDate.setText("Build Date:2022年3月15日 上午10:56:57");
        // OR-ing the underline flag into the current paint flags keeps any flags already set while
        // marking the label as tappable.
        versionGit.getPaint().setFlags(versionGit.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        versionGit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
    }

    private void checkVersion(){
        DialogMaker.showProgressDialog(this, null, false);
        AsyncHttpRequest.sendData(this,RequestData.getRequestByCheckVersion("2.2.2"),new AsyncObserverCallback(){

            @Override
            public void response(Response response) {
                // Dismissed before any branch, so the spinner goes away on success and failure
                // alike.
                DialogMaker.dismissProgressDialog();
                // The command ID check makes sure the reply belongs to the version-check request
                // before its payload is parsed.
                if(response.isSuccess() && response.getCommandID() == RequestData.COMMAND_CHECKVERSION){
                    final AppVersion appVersion = (AppVersion) response.getObjectWhitKey("version",AppVersion.class);
                    // No version object under the "version" key means there is no newer build,
                    // hence the up-to-date toast.
                    if(appVersion != null){
                        EasyAlertDialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(AboutActivity.this,"检测升级", appVersion.getIntro(), "立即下载", "下次再说", false, new EasyAlertDialogHelper.OnDialogActionListener() {
                            @Override
                            public void doCancelAction() {
                                // A forced update cannot be skipped: declining it closes the
                                // activity, while declining an optional one only dismisses the
                                // dialog.
                                if(appVersion.isForce()){
                                    finish();
                                }
                            }

                            @Override
                            public void doOkAction() {
                                UpdateManager manager = new UpdateManager(AboutActivity.this);
                                manager.setApkUrl(appVersion.getUrl());
                                manager.setApkname(appVersion.getFilename());
                                manager.showDownloadDialog();
                            }
                        });
                        // The reply arrives asynchronously, so the activity may already be
                        // finishing or destroyed; showing a dialog on a window that is gone would
                        // throw.
                        if(!isFinishing() && !isDestroyedCompatible()) {
                            dialog.show();
                        }
                    }else{
                        Toast.makeText(AboutActivity.this,"版本已最新",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(AboutActivity.this,response.getReturnmsg(),Toast.LENGTH_SHORT).show();
                }
            }
        },null);

    }

}

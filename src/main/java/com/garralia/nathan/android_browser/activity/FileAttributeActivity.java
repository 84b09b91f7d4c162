/*
 * Shows the stored details of one downloaded file taken from the intent and lets the user open
 * that file in another app or go back. Tapping the open text first requests read access to
 * external storage with request code 1, and permissionListener answers that code by calling
 * openFile or by showing a toast. openFile hands the file to an app that views its MIME type and
 * clears homeflag, so the pause caused by that app skips DayOrNightUtils.recover. back does the
 * same for the pause after finish, and onRestart applies the mode again and sets the flag back.
 */
package com.garralia.nathan.android_browser.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.javaBean.FileDownLoadedBean;
import com.garralia.nathan.android_browser.utils.DayOrNightUtils;
import com.garralia.nathan.android_browser.utils.NomalUtils;
import com.garralia.nathan.android_browser.utils.StatusBarUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.List;

public class FileAttributeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivType;
    private TextView tvName;
    private TextView tvTopName;
    private TextView tvType;
    private TextView tvSize;
    private TextView tvUrl;
    private TextView tvTime;
    private TextView tvOpen;
    private TextView tvBack;

    /**
     * Set once in initData from the intent extra "fileBean"; the text fields show its values, and
     * openFile uses its path.
     */
    private FileDownLoadedBean fileBean;

    /**
     * While true, onPause calls DayOrNightUtils.recover; openFile and back clear it before the
     * screen is left, and onRestart and the catch in openFile set it back to true.
     */
    private boolean homeflag = true;

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            // 1 is the request code passed in checkPermission; results for any other code are
            // ignored.
            if (requestCode == 1) {
                openFile();
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            if (requestCode == 1) {
                Toast.makeText(FileAttributeActivity.this, "打开失败，请前往系统设置开启读写权限", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        setContentView(R.layout.activity_file_attribute);
        ivType = findViewById(R.id.iv_type_file_attribute_activity);
        tvName = findViewById(R.id.tv_name_file_attribute_activity);
        tvTopName = findViewById(R.id.tv_name_top_file_attribute_activity);
        tvType = findViewById(R.id.tv_type_file_attribute_activity);
        tvSize = findViewById(R.id.tv_size_file_attribute_activity);
        tvUrl = findViewById(R.id.tv_url_file_attribute_activity);
        tvTime = findViewById(R.id.tv_time_file_attribute_activity);
        tvOpen = findViewById(R.id.tv_open_file_attribute_activity);
        tvBack = findViewById(R.id.tv_back_file_attribute_activity);
    }

    private void initData() {
        //夜间模式选择
        DayOrNightUtils.choiceMode(this);

        StatusBarUtils.setWindowStatusBarColor(this);

        // Gives the open text an underline.
        tvOpen.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        Bundle bundle = getIntent().getExtras();
        // The extras must hold the bean under "fileBean"; every value shown below is read from it.
        fileBean = (FileDownLoadedBean) bundle.getSerializable("fileBean");

        fileBean.getType();

        tvName.setText(fileBean.getName());
        tvTopName.setText(fileBean.getName());
        tvType.setText(fileBean.getType());
        // The raw size is formatted by NomalUtils.getPrintSize before it is shown.
        tvSize.setText(NomalUtils.getPrintSize(fileBean.getSize()));
        tvTime.setText(fileBean.getTime());
        tvUrl.setText(fileBean.getUrl());
    }

    private void initListener() {
        tvOpen.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open_file_attribute_activity:
                checkPermission();
                break;
            case R.id.tv_back_file_attribute_activity:
                back();
                break;
        }
    }

    /**
     * The outcome of the request arrives later through permissionListener, so openFile runs only
     * after the permission is granted.
     */
    private void checkPermission() {
        // 申请权限。
        AndPermission
                .with(this)
                .requestCode(1)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .callback(permissionListener)
                .start();
    }

    private void openFile() {
        if (fileBean != null) {
            String path = fileBean.getPath();
            File file = new File(path);
            // If nothing exists at the stored path, the nofile_or_delete toast is shown and no
            // intent is started.
            if (file.exists()) {

                //uri
                Uri uri = Uri.fromFile(file);

                //设置intent的Action属性
                Intent intent = new Intent(Intent.ACTION_VIEW);
                //获取文件file的mimeType
                String mimeType = NomalUtils.getMimeType(file);
                System.out.println("mimeType-->" + mimeType);
                //设置intent的data和Type属性
                intent.setDataAndType(uri, mimeType);
                //FLAG_ACTIVITY_CLEAR_TOP如果在新的Task中启动，则将在同一个Task中的其它Activity都干掉再启动这个Activity，
                // 这个Activity在onNewIntent里面接受新的Intent
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //跳转
                this.homeflag = false;
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this type: the screen stays, so onPause recovers again.
                    this.homeflag = true;
                    Toast.makeText(getApplicationContext(), "打开失败，没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.nofile_or_delete, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void back() {
        // homeflag is cleared in the same call as finish, before the closing pause runs, so that
        // pause skips recover.
        finish();
        this.homeflag = false;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        // The flag is true for an ordinary pause such as pressing Home, and false after back or a
        // successful openFile.
        if (homeflag) {
            DayOrNightUtils.recover(this);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Applies the mode again after a pause that may have called recover, and sets homeflag so
        // the next ordinary pause calls recover again.
        DayOrNightUtils.choiceMode(this);
        this.homeflag = true;
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the back text, then the event still goes on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
}

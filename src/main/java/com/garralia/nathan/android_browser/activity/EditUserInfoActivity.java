/*
 * Lets a signed-in user view and edit their profile. It loads the profile from the server using
 * the id and token from the launching Intent, shows name, email and sex, and sends each change
 * back as its own request. Network callbacks never touch views directly: they post a message code
 * to mHandler, whose switch updates the screen, saves values through PrefUtils or finishes the
 * activity. Name edits are debounced through delayRun, and sex is picked in a bottom popup. A new
 * head image goes through a permission check, then camera or gallery, then crop, upload and a
 * profile update, in that order; a server code of 419 ends the session everywhere.
 */
package com.garralia.nathan.android_browser.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.utils.DayOrNightUtils;
import com.garralia.nathan.android_browser.utils.HttpUtil;
import com.garralia.nathan.android_browser.utils.LocaleUtil;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.garralia.nathan.android_browser.utils.StatusBarUtils;
import com.garralia.nathan.android_browser.utils.ToastUtils;
import com.garralia.nathan.android_browser.utils.UserInfoManager;
import com.garralia.nathan.android_browser.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Message codes for mHandler and request and result codes share one numbering. PHOTO_REQUEST_*
     * and START_CHANGE_PASSWORD are request codes for startActivityForResult, while
     * UPDATE_USER_INFO and EXIT_LOGIN_SUCCESS are also used as result codes returned to the
     * caller.
     */
    private static final int GET_USER_INFO_BACK = 1;
    private static final int PHOTO_REQUEST_CAREMA = 2;
    private static final int PHOTO_REQUEST_GALLERY = 3;
    private static final int PHOTO_REQUEST_CUT = 4;
    /**
     * Name of the camera output file in the external storage root; the same file is then handed to
     * the crop step.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int UPLOAD_IMAGE_SUCCESS = 5;
    private static final int TOKEN_INVALID = 6;
    private static final int UPDATE_USER_INFO = 7;
    private static final int UPDATE_IMAGE_SUCCESS = 8;
    private static final int UPDATE_NAME_SUCCESS = 9;
    private static final int UPDATE_SEX_SUCCESS = 10;
    private static final int START_CHANGE_PASSWORD = 11;
    private static final int EXIT_LOGIN_SUCCESS = 12;
    private static final int EXIT_LOGIN_FAIL = 13;
    private CircleImageView mUserHead;
    private EditText mEtName;
    private EditText mEtEmail;
    private TextView mTvSex;
    private LinearLayout mLlSex;
    private ImageView mIvSelectGender;
    private TextView mTvBack;
    private PopupWindow selectGanderPopWindow;
    private Button mBtnFemale;
    private Button mBtnMale;
    private Button mBtnCancelSelectGender;
    private PopupWindow selectImagePopWindow;
    private Button mBtnPhoto;
    private Button mBtnCamera;
    private Button mBtnCancelSelectImage;
    private PopupWindow backWindow;
    private Bitmap backBitmap;
    private Button mBtnExitLogin;
    private Button mBtnChangePassword;
    /**
     * Both are read from the launching Intent extras in initData and sent with most requests;
     * UpDateImage alone reads id and token from PrefUtils instead.
     */
    private String id;
    private String token;
    /**
     * True while leaving the screen should trigger DayOrNightUtils.recover in onPause. Every path
     * that opens another screen of the app or finishes sets it false first, and onRestart sets it
     * true again.
     */
    public boolean homeflag = true;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * Looper. Every message posted from a network callback is therefore handled on the UI thread,
     * where views and finish() may be used.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //获取用户信息回调
                case GET_USER_INFO_BACK:
                    // msg.obj is the raw body string, so it is parsed a second time here.
                    // getString on data works whether data arrives as a nested object or as a JSON
                    // string, because either way the text is parsed again into userInfo.
                    String backString = (String) msg.obj;
                    Log.e("Chigo", "backString==>" + backString);
                    try {
                        JSONObject json = new JSONObject(backString);
                        int code = (int) json.get("code");
                        if (code == 200) {
                            String data = json.getString("data");
                            JSONObject userInfo = new JSONObject(data);
                            setUserInfo(userInfo);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), getString(R.string.get_user_info_failed));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case UPLOAD_IMAGE_SUCCESS:
                    // Here msg.obj is the upload response that is already parsed. The returned URL
                    // is stored in profile_photo before UpDateImage sends it, so
                    // UPDATE_IMAGE_SUCCESS saves the same value and the back paths return it to
                    // the caller.
                    JSONObject json = (JSONObject) msg.obj;
                    try {
                        JSONObject data = json.getJSONObject("data");
                        profile_photo = data.getString("profile_photo_url");
                        UpDateImage(profile_photo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case TOKEN_INVALID:
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.remote_login), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Clears stored user data and finishes without setting a result. homeflag is
                    // cleared before finish so the onPause that follows skips
                    // DayOrNightUtils.recover.
                    UserInfoManager.clear(getApplicationContext());
                    homeflag=false;
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                case UPDATE_IMAGE_SUCCESS:
                    PrefUtils.putString("profile_photo",profile_photo,getApplicationContext());
                    break;
                case UPDATE_NAME_SUCCESS:
                    // Saves stringName, which is the text that the debounced delayRun upload sent.
                    PrefUtils.putString("name",stringName,getApplicationContext());
                    break;
                case UPDATE_SEX_SUCCESS:
                    // Reads the sex back from the label at handling time rather than from the
                    // request; onClick set the label before upDateSex was called.
                    String sex = mTvSex.getText().toString();
                    System.out.println("sex-->" + sex);
                    PrefUtils.putString("sex", sex, getApplicationContext());
                    break;
                case EXIT_LOGIN_SUCCESS:
                    UserInfoManager.clear(getApplicationContext());
                    mTvSex.setText("");
                    mEtName.setText("");
                    mEtEmail.setText("");
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.exit_success));
                    // Cancels a name upload still waiting out its debounce delay, so it cannot
                    // fire after the session is cleared.
                    if(delayRun!=null){
                        mHandler.removeCallbacks(delayRun);
                    }
                    homeflag=false;
                    // Result code 12 lets the caller tell a logout apart from the UPDATE_USER_INFO
                    // (7) result of a normal back.
                    setResult(EXIT_LOGIN_SUCCESS);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                case EXIT_LOGIN_FAIL:
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.exit_failed));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Latest text of the name field. The TextWatcher writes it, and it is read when delayRun fires
     * and again when the name update succeeds.
     */
    private String stringName;

    //上传用户昵称
    private Runnable delayRun = new Runnable() {

        @Override
        public void run() {
            // Runs on the main thread 2000 ms after the last edit of the name field. Only the name
            // slot is filled; the sex and photo slots are empty strings.
            String vpnUserName = PrefUtils.getString("vpnUserName", "", getApplicationContext());
            String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "", getApplicationContext());
            HttpUtil.sendOkHttpRequestUpDateUserInfo(id, token, stringName, "", "", vpnUserName, vpnUserPassword, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseString = HttpUtil.response2String(response);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int code = (int) json.get("code");
                        // Only codes 200 and 419 lead to a message; any other code is not acted on
                        // here.
                        if (code == 200) {
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_NAME_SUCCESS));
                        }
                        if (code == 419) {
                            mHandler.sendMessage(mHandler.obtainMessage(TOKEN_INVALID));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    };
    /**
     * URL of the current head image. It is filled from the server profile, replaced by the upload
     * response, and returned to the caller as profile_photo_url.
     */
    private String profile_photo = "";
    /**
     * Target of the crop step. crop() sets it and onActivityResult reads it back for
     * PHOTO_REQUEST_CUT, so that branch depends on crop() having run first.
     */
    private Uri photoOutputUri = null;
    /**
     * Camera output file. It is assigned only when both camera permissions are granted and storage
     * is mounted.
     */
    private File tempFile;
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // Request codes 1 and 2 match the ones passed by checkCamera and checkAlbum.
            switch (requestCode) {
                case 1:
                    //打开照相机的动作，自动帮我们调用了权限申请的弹窗
                    if (AndPermission.hasPermission(getApplicationContext(), grantPermissions)) {
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可用，存储照片文件
                        if (hasSdcard()) {
                            // The file has a fixed name in the storage root, so each capture
                            // overwrites the last. Its URI is passed as EXTRA_OUTPUT so the camera
                            // writes the full image there; this happens only when storage is
                            // mounted.
                            tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        }
                        startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAREMA);
                        // Cleared after launching the camera so the onPause that follows skips
                        // DayOrNightUtils.recover.
                        homeflag = false;
                    }
                    break;
                case 2:
                    //打开相册的动作，自动帮我们调用了权限申请的弹窗
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
                    // Only images are offered; the picked URI comes back in onActivityResult as
                    // data.getData().
                    intentFromGallery.setType("image/*");// 设置文件类型
                    startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
                    homeflag = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 当用户没有授予改权限时会被回调。
            switch (requestCode) {
                case 1:
                    // Only a camera refusal is reported. A refused gallery request (code 2) falls
                    // to default and shows nothing.
                    Toast.makeText(EditUserInfoActivity.this, getString(R.string.open_permission_camera), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView, initData and initListener must run in this order. Listeners need the views and
        // popups built in initView, and initData starts the profile request whose later result
        // fills the name field that initListener watches.
        setContentView(R.layout.activity_edit_user_info);
        initView();
        initData();
        initListener();

    }


    private void initView() {


        this.mUserHead = (CircleImageView) findViewById(R.id.riv_head_edit_user_info_activity);
        this.mEtName = (EditText) findViewById(R.id.et_name_edit_user_info_activity);
        this.mTvSex = (TextView) findViewById(R.id.tv_sex_edit_user_info_activity);
        this.mEtEmail = (EditText) findViewById(R.id.et_email_edit_user_info_activity);
        this.mLlSex = (LinearLayout) findViewById(R.id.ll_sex_edit_user_info_activity);
        this.mIvSelectGender = (ImageView) findViewById(R.id.iv_select_genderedit_user_info_activity);
        this.mTvBack = (TextView) findViewById(R.id.tv_back_edit_user_info_activity);
        this.mBtnExitLogin = (Button) findViewById(R.id.btn_exit_edit_user_info_activity);
        this.mBtnChangePassword = (Button) findViewById(R.id.btn_change_password_edit_user_info_activity);

        // Both bottom popups share this one color drawable as their background.
        ColorDrawable cd = new ColorDrawable(getApplicationContext().getResources().getColor(R.color.colorSelectGenderPop));
        //选择性别界面
        View view = View.inflate(getApplicationContext(), R.layout.popwindow_gender_select, null);
        mBtnFemale = view.findViewById(R.id.btn_female_pop_gender_select);
        mBtnMale = view.findViewById(R.id.btn_male_pop_gender_select);
        mBtnCancelSelectGender = view.findViewById(R.id.btn_cancel_pop_gender_select);
        // Focusable popup that fills the screen width and is sized to its buttons. However it is
        // dismissed, the listener set in initListener also closes backWindow.
        selectGanderPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectGanderPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        selectGanderPopWindow.setBackgroundDrawable(cd);

        //选择图片界面
        View imageView = View.inflate(getApplicationContext(), R.layout.popwindow_select_image, null);
        mBtnPhoto = imageView.findViewById(R.id.btn_photo_pop_image_select);
        mBtnCamera = imageView.findViewById(R.id.btn_camera_pop_image_select);
        mBtnCancelSelectImage = imageView.findViewById(R.id.btn_cancel_pop_image_select);
        selectImagePopWindow = new PopupWindow(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectImagePopWindow.setAnimationStyle(R.style.popwin_anim_style);
        selectImagePopWindow.setBackgroundDrawable(cd);

        //背景界面
        LayoutInflater layoutInflater = getLayoutInflater();
        // Full-screen layer shown under each bottom popup to dim the screen behind it.
        View popupWindowView = layoutInflater.inflate(R.layout.popwindow_background,null);
        // 使背景变暗  //0~255， 透明度值 ，0为完全透明，255为不透明
        View background = popupWindowView.findViewById(R.id.pop_background);
        // An alpha of 50 out of 255 leaves the layer about 20 percent opaque (50 / 255 ≈ 0.196).
        background.getBackground().setAlpha(50);
        backWindow = new PopupWindow(popupWindowView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable cd2 = new ColorDrawable(getApplicationContext().getResources().getColor(R.color.colorBottomMenu));
        backWindow.setBackgroundDrawable(cd2);
        backWindow.setFocusable(true);
        backWindow.setOutsideTouchable(true);
        backWindow.update();


    }

    private void initData() {
        //昼夜模式
        DayOrNightUtils.choiceMode(this);
        //状态栏变色
        StatusBarUtils.setWindowStatusBarColor(this);
        //强制EditText不换行
        mEtName.setSingleLine();

        //获取用户数据
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, and these values are passed on as they
        // are.
        this.id = intent.getStringExtra("id");
        this.token = intent.getStringExtra("token");

        //通过服务器获取用户信息
        getUserInfoFromServer(id, token);

    }

    /**
     * 通过服务器获取用户信息
     * @param id
     * @param token
     */
    private void getUserInfoFromServer(String id, String token) {

        // VPN credentials are read from preferences with empty-string defaults and sent with every
        // request in this class.
        String vpnUserName = PrefUtils.getString("vpnUserName", "", getApplicationContext());
        String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "",getApplicationContext());

        HttpUtil.sendOkHttpRequestUserInfo(id, token, vpnUserName, vpnUserPassword, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseString = HttpUtil.response2String(response);
                System.out.println("getUserInfoFromServer-->" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int code = (int) json.get("code");
                    // Code 419 ends the session through TOKEN_INVALID. Only code 200 forwards the
                    // raw body, which the handler parses again.
                    if (code == 419) {
                        mHandler.sendMessage(mHandler.obtainMessage(TOKEN_INVALID));
                    }
                    if (code == 200) {
                        mHandler.sendMessage(mHandler.obtainMessage(GET_USER_INFO_BACK, responseString));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 设置服务器返回的用户信息
     *
     * @param userInfo
     */
    private void setUserInfo(JSONObject userInfo) {
        try {
            // Every key is read with getString, so a missing key throws JSONException and skips
            // the whole update, including the database insert and the views.
            String id = userInfo.getString("id");
            String username = userInfo.getString("username");
            profile_photo = userInfo.getString("profile_photo");
            String name = userInfo.getString("name");
            String sex = userInfo.getString("sex");
            String status = userInfo.getString("status");

            
            //更新用户信息数据库
            UserInfoManager.insert(getApplicationContext(),id,username,profile_photo,name,sex,status,true, LocaleUtil.getCurrentLanguageStr(this));

            // The username fills the email field and also stands in as the display name when the
            // server name is empty.
            mEtEmail.setText(username);
            // setText on mEtName fires the TextWatcher, which schedules delayRun. The
            // removeCallbacks call below cancels it so a name loaded from the server is not
            // uploaded back; it must stay after this setText.
            if (!TextUtils.isEmpty(name)) {
                mEtName.setText(name);
            } else {
                mEtName.setText(username);
            }
            // 服务器给的昵称不是用户改的, 不上传
            mHandler.removeCallbacks(delayRun);
            mTvSex.setText(sex);
            // Glide loads the URL asynchronously into the round head view and falls back to
            // user_login on error.
            Glide.with(getApplicationContext())
                    .load(profile_photo).asBitmap()
                    .error(R.drawable.user_login)
                    .into(mUserHead);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        this.mTvSex.setOnClickListener(this);
        this.mBtnCancelSelectGender.setOnClickListener(this);
        this.mBtnMale.setOnClickListener(this);
        this.mBtnFemale.setOnClickListener(this);
        this.mIvSelectGender.setOnClickListener(this);
        this.mTvBack.setOnClickListener(this);
        this.mUserHead.setOnClickListener(this);
        this.mBtnPhoto.setOnClickListener(this);
        this.mBtnCamera.setOnClickListener(this);
        this.mBtnCancelSelectImage.setOnClickListener(this);
        this.mBtnExitLogin.setOnClickListener(this);
        this.mBtnChangePassword.setOnClickListener(this);

        this.mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Debounce: each edit cancels the pending upload and reposts it 2000 ms later.
                // Typing "a" at 0 ms and "ab" at 500 ms sends only "ab", at 2500 ms.
                if (delayRun != null) {
                    mHandler.removeCallbacks(delayRun);
                }
                stringName = s.toString();
                mHandler.postDelayed(delayRun, 2000);
            }
        });

        // Both bottom popups close the dim layer however they are dismissed (button, outside touch
        // or back), so backWindow never stays on screen alone.
        selectGanderPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backWindow.dismiss();
            }
        });
        selectImagePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backWindow.dismiss();
            }
        });

    }


    @Override
    public void onClick(View v) {
        // The first child of the content frame is the root of activity_edit_user_info. It serves
        // only as the anchor window for showAtLocation.
        View view = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        switch (v.getId()) {
            case R.id.tv_sex_edit_user_info_activity:
                // The dim layer is shown first so the bottom popup opens above it.
                backWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                selectGanderPopWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.iv_select_genderedit_user_info_activity:
                backWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                selectGanderPopWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_cancel_pop_gender_select:
                selectGanderPopWindow.dismiss();
                break;
            case R.id.btn_male_pop_gender_select:
                selectGanderPopWindow.dismiss();
                // The label is set before upDateSex so UPDATE_SEX_SUCCESS can read the chosen
                // value back from it.
                mTvSex.setText(getString(R.string.sex_man));
                upDateSex(getString(R.string.sex_man));
                break;
            case R.id.btn_female_pop_gender_select:
                selectGanderPopWindow.dismiss();
                mTvSex.setText(getString(R.string.sex_woman));
                upDateSex(getString(R.string.sex_woman));
                break;
            case R.id.tv_back_edit_user_info_activity:
                // Same outcome as the back key in onKeyDown. Only a logged-in session returns
                // UPDATE_USER_INFO (7) with the current field values; otherwise the activity
                // finishes with no result set.
                String name = mEtName.getText().toString();
                String sex = mTvSex.getText().toString();
                if (PrefUtils.getBoolean("isLogin", false, getApplicationContext())) {
                    Intent intent = new Intent();
                    intent.putExtra("profile_photo_url", profile_photo);
                    intent.putExtra("id", id);
                    intent.putExtra("token", token);
                    intent.putExtra("name", name);
                    intent.putExtra("sex", sex);
                    // 为Activity设置返回数据
                    setResult(UPDATE_USER_INFO, intent);
                }
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.riv_head_edit_user_info_activity:
                backWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                selectImagePopWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_photo_pop_image_select:
                // The popup closes right after the permission request starts; the gallery or
                // camera is opened later from permissionListener.
                checkAlbum();
                selectImagePopWindow.dismiss();
                break;
            case R.id.btn_camera_pop_image_select:
                checkCamera();
                selectImagePopWindow.dismiss();
                break;
            case R.id.btn_cancel_pop_image_select:
                selectImagePopWindow.dismiss();
                break;
            case R.id.btn_exit_edit_user_info_activity:
                exitLogin();
                break;
            case R.id.btn_change_password_edit_user_info_activity:
                // homeflag is cleared because the password screen is another activity. Whatever it
                // returns, onActivityResult then finishes this one.
                if (PrefUtils.getBoolean("isLogin", false, getApplicationContext())) {
                    startActivityForResult(new Intent(this, ChangePasswordActivity.class), START_CHANGE_PASSWORD);
                    homeflag = false;
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.remote_login), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                break;
            default:
                break;
        }

    }

    /**
     * 退出登录
     */
    private void exitLogin() {
        // Two requests go out without waiting for each other: the VPN node disconnect, whose
        // response is not read, and the logout, whose outcome alone decides the message.
        String vpnUserName = PrefUtils.getString("vpnUserName","",getApplicationContext());
        String vpnUserPassword = PrefUtils.getString("vpnUserPassword","",getApplicationContext());
        HttpUtil.sendOkHttpRequestCancelConnectionVpnNode(token,id,vpnUserPassword,vpnUserName,vpnUserPassword,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
        HttpUtil.sendOkHttpRequestExitLogin(id, token,vpnUserName,vpnUserPassword, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is reported the same way as an unexpected code.
                mHandler.sendMessage(mHandler.obtainMessage(EXIT_LOGIN_FAIL));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = HttpUtil.response2String(response);
                try {
                    JSONObject json = new JSONObject(responseString);
                    System.out.println("jsonData--》" + json);
                    int code = (int) json.get("code");
                    if (code == 200) {
                        mHandler.sendMessage(mHandler.obtainMessage(EXIT_LOGIN_SUCCESS));
                    } else if (code == 419) {
                        mHandler.sendMessage(mHandler.obtainMessage(TOKEN_INVALID));
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(EXIT_LOGIN_FAIL));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 修改用户头像（修改数据库）
     */
    private void UpDateImage(String profile_photo) {
        // Unlike the other update calls, id and token here come from PrefUtils rather than from
        // the Intent extras.
        String id = PrefUtils.getString("id", "", getApplicationContext());
        String token = PrefUtils.getString("token", "", getApplicationContext());
        String vpnUserName = PrefUtils.getString("vpnUserName","",getApplicationContext());
        String vpnUserPassword = PrefUtils.getString("vpnUserPassword","",getApplicationContext());
        // The photo URL goes in the last profile slot, with the name and sex slots empty.
        HttpUtil.sendOkHttpRequestUpDateUserInfo(id, token, "", "", profile_photo,vpnUserName,vpnUserPassword, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = HttpUtil.response2String(response);
                Log.e("Chigo", "string==>" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int code = (int) json.get("code");
                    if (code == 200) {
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_IMAGE_SUCCESS));
                    }
                    if (code == 419) {
                        mHandler.sendMessage(mHandler.obtainMessage(TOKEN_INVALID));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * 修改性别数据
     */
    private void upDateSex(String sex) {
        String vpnUserName = PrefUtils.getString("vpnUserName","",getApplicationContext());
        String vpnUserPassword = PrefUtils.getString("vpnUserPassword","",getApplicationContext());
        // Sends only the sex, which is the localized string shown on the label; the name and photo
        // slots are empty.
        HttpUtil.sendOkHttpRequestUpDateUserInfo(id, token, "", sex, "",vpnUserName,vpnUserPassword, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = HttpUtil.response2String(response);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int code = (int) json.get("code");
                    if (code == 200) {
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_SEX_SUCCESS));
                    }
                    if (code == 419) {
                        mHandler.sendMessage(mHandler.obtainMessage(TOKEN_INVALID));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //调用照相机功能
    private void checkCamera() {
        // Request code 1 asks for camera and storage write together; permissionListener opens the
        // camera only if both are held.
        AndPermission.with(this)
                // 设置请求码，再回调中会验证
                .requestCode(1)
                // 设置权限
                .permission(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // 设置监听
                .callback(permissionListener)
                // 开始申请。
                .start();
    }

    //调用相册功能
    private void checkAlbum() {
        // Request code 2 asks only for storage write; on success permissionListener opens the
        // gallery without a further check.
        AndPermission.with(this)
                // 设置请求码，再回调中会验证
                .requestCode(2)
                // 设置权限
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // 设置监听
                .callback(permissionListener)
                // 开始申请。
                .start();
    }

    /*
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        // True only when the external storage state equals MEDIA_MOUNTED, the state in which
        // storage is readable and writable.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void crop(Uri uri) {
        // Uses the implicit crop action with a 1:1 ratio and a 250 by 250 output, written as JPEG
        // to photoOutputUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        //创建一个照片保存地址
        String fileName = String.valueOf(System.currentTimeMillis()) + "_" + id + ".jpg";
        // The file name is the current time in milliseconds, an underscore and the user id, e.g.
        // 1234567890123_42.jpg, so each crop writes a new file in the storage root.
        photoOutputUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
        //设置剪切之后照片保存的地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
        // Cleared so the onPause caused by the crop screen skips DayOrNightUtils.recover.
        homeflag = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Chigo", "onActivityResult");
        //判断requestCode是不是打开相册的请求码
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // A cancelled pick returns null data, so crop runs only when an image came back.
            if (data != null) {
                crop(data.getData());
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA) {
            // The camera result is the file given as EXTRA_OUTPUT, so crop gets the URI of
            // tempFile and nothing is taken from data.
            if (resultCode == RESULT_OK) {
                if (hasSdcard()) {
                    crop(Uri.fromFile(tempFile));
                } else {
                    ToastUtils.showToast(getApplicationContext(), "未找到存储卡，无法存储照片！");
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (resultCode == RESULT_OK) {
                // The cropped image is read from the path chosen in crop(), not from the returned
                // Intent. data only has to be non-null for the display and upload to go ahead.
                File fileNew = new File(photoOutputUri.getPath());
                Log.e("Chigo", "fileNew==>" + fileNew);
                if (data != null) {
                    // The new image is shown at once, before the upload finishes.
                    Glide.with(getApplicationContext())
                            .load(fileNew).asBitmap()
                            .error(R.drawable.user_login)
                            .into(mUserHead);

                    //上传图片
                    String vpnUserName = PrefUtils.getString("vpnUserName","",getApplicationContext());
                    String vpnUserPassword = PrefUtils.getString("vpnUserPassword","",getApplicationContext());

                    // Upload chain: on 200 the parsed JSON goes to UPLOAD_IMAGE_SUCCESS. That case
                    // sends the returned URL to UpDateImage, and its success saves the URL in
                    // preferences.
                    HttpUtil.sendOkHttpRequestUpLoadFile(fileNew, token, id,vpnUserName,vpnUserPassword, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String responseString = HttpUtil.response2String(response);
                            Log.e("Chigo", "String ==>" + responseString);

                            try {
                                JSONObject json = new JSONObject(responseString);
                                int code = (int) json.get("code");
                                if (code == 200) {
                                    mHandler.sendMessage(mHandler.obtainMessage(UPLOAD_IMAGE_SUCCESS, json));
                                } else if(code == 419){
                                    // This 419 branch handles the invalid token itself instead of
                                    // going through TOKEN_INVALID. The toast and finish are posted
                                    // to the UI thread, while the stored user data is cleared on
                                    // the callback's own thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(),"此用户在异地登录！",Toast.LENGTH_LONG).show();
                                            homeflag = false;
                                            finish();
                                        }
                                    });
                                    UserInfoManager.clear(getApplicationContext());
                                    UserInfoManager.sysout(getApplicationContext());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                }
            }

        }else if(requestCode == START_CHANGE_PASSWORD){
            // Any return from the password screen closes this screen too, with no result set.
            homeflag = false;
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Skipped when homeflag is false, which is when this activity is opening one of the app's
        // screens or finishing.
        if (homeflag) {
            DayOrNightUtils.recover(this);
        }
        super.onPause();
    }


    @Override
    protected void onRestart() {
        // 切换夜间白天模式
        DayOrNightUtils.choiceMode(this);
        // Reapplies the day or night mode on return and resets homeflag, so a later pause, such as
        // going to the home screen, calls recover again.
        homeflag = true;
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Mirrors the back text in onClick: the result is set only when logged in, and
            // homeflag is cleared before the resulting onPause runs.
            if (PrefUtils.getBoolean("isLogin", false, getApplicationContext())) {
                String name = mEtName.getText().toString();
                String sex = mTvSex.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("profile_photo_url", profile_photo);
                intent.putExtra("id", id);
                intent.putExtra("token", token);
                intent.putExtra("name", name);
                intent.putExtra("sex", sex);
                // 为Activity设置返回数据
                setResult(UPDATE_USER_INFO, intent);
            }
            finish();
            homeflag = false;
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // The key is still passed to super after finish has been called, and its return value is
        // returned unchanged.
        return super.onKeyDown(keyCode, event);
    }
}

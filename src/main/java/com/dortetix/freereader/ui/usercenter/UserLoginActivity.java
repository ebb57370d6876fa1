/*
 * Login screen that allows any login only once the terms box is ticked. The tick state is kept in
 * the "config" SharedPreferences under loginReadClause and counts as ticked when unset. Account
 * login sends the trimmed phone and password with platform to UpdataNetUtil.loginUserWithAccount.
 * On success it marks the user logged in, builds the user-center URL and opens UserInfoActivity,
 * then finishes. Two other buttons start UserTreeLoginActivity with a platform number, and the
 * remaining links open registration, password recovery or the terms pages in WebActivity.
 */
package com.dortetix.freereader.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.interfac.RequestCallbackInterface;
import com.dortetix.freereader.util.UpdataNetUtil;
import com.dortetix.freereader.view.BaseActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 用户登录activity
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPhoneNumEt;
    private EditText mPasswordEt;
    private Button liginBt;
    private LinearLayout login_agreed_readme_ll;
    private ImageView login_agreed_readme_iv;
    /**
     * Passed as the whereUser extra or to loginUserWithAccount. It starts at 3, and the branches
     * that set 1 or 2 finish this activity right after.
     */
    private int platform = 3;
    /**
     * Mirrors the stored flag; both this initial value and the read default are true.
     */
    private boolean readedMe = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_activity);
        initView();
    }

    private void initView() {
        LinearLayout ib_back = findViewById(R.id.boe_back_bt);
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        TextView tv_title = findViewById(R.id.top_title_tv);
        tv_title.setText("登录");
        LinearLayout registered = findViewById(R.id.title_right_tv);
        registered.setVisibility(View.VISIBLE);
        TextView find_password_tv = findViewById(R.id.find_password_tv);

        mPhoneNumEt = findViewById(R.id.phone_number_et);
        mPasswordEt = findViewById(R.id.phone_password_et);
        liginBt = findViewById(R.id.login_user_bt);
        ImageView user_login_td = findViewById(R.id.user_login_td);
        ImageView user_login_xw = findViewById(R.id.user_login_xw);
        login_agreed_readme_iv = findViewById(R.id.login_agreed_readme_iv);
        login_agreed_readme_ll = findViewById(R.id.login_agreed_readme_ll);
        TextView service_provision_tv = findViewById(R.id.service_provision_tv);
        TextView privacy_policy_tv = findViewById(R.id.privacy_policy_tv);
        service_provision_tv.setOnClickListener(this);
        privacy_policy_tv.setOnClickListener(this);

        user_login_td.setOnClickListener(this);
        user_login_xw.setOnClickListener(this);
        login_agreed_readme_ll.setOnClickListener(this);
        registered.setOnClickListener(this);
        find_password_tv.setOnClickListener(this);
        liginBt.setOnClickListener(this);
        // Read after the views are bound so the icon matches the stored state on every launch.
        readedMe = getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("loginReadClause", true);
        if (readedMe) {
            login_agreed_readme_iv.setImageResource(R.drawable.user_login_greede_yes);
        } else {
            login_agreed_readme_iv.setImageResource(R.drawable.user_login_greede_no);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv://注册
                // Finishes this screen after starting ForgetActivity, so back from there does not
                // return here.
                Intent intent = new Intent(UserLoginActivity.this, ForgetActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.find_password_tv://忘记密码
                Intent intent2 = new Intent(UserLoginActivity.this, FindPassWordActivity.class);
                // Not finished, so back from password recovery returns to this screen.
                startActivity(intent2);
                break;
            case R.id.user_login_td:
                // Same gate as the login button: no terms consent, no third-party login.
                if (!readedMe) {
                    showToast("请同意服务条款后再点击登录", Toast.LENGTH_SHORT);
                    return;
                }
                platform = 2;
                Intent intentTd = new Intent(UserLoginActivity.this, UserTreeLoginActivity.class);
                // Tells UserTreeLoginActivity which platform to use: 2 for this button, 1 for the
                // other.
                intentTd.putExtra("whereUser", platform);
                startActivity(intentTd);
                overridePendingTransition(R.anim.move_right_startactivity, R.anim.move_left_stopactivity);
                finish();
                break;
            case R.id.user_login_xw:
                if (!readedMe) {
                    showToast("请同意服务条款后再点击登录", Toast.LENGTH_SHORT);
                    return;
                }
                platform = 1;
                Intent intentXw = new Intent(UserLoginActivity.this, UserTreeLoginActivity.class);
                intentXw.putExtra("whereUser", platform);
                startActivity(intentXw);
                overridePendingTransition(R.anim.move_right_startactivity, R.anim.move_left_stopactivity);
                finish();
                break;
            case R.id.login_agreed_readme_ll://同意服务条款
                // Toggles the flag and writes it at once with commit, a synchronous write, so the
                // next launch restores the same state.
                readedMe = !readedMe;
                SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
                sp.edit().putBoolean("loginReadClause", readedMe).commit();
                if (readedMe) {
                    login_agreed_readme_iv.setImageResource(R.drawable.user_login_greede_yes);
                } else {
                    login_agreed_readme_iv.setImageResource(R.drawable.user_login_greede_no);
                }
                break;
            case R.id.service_provision_tv://服务条款
                Intent intentService = new Intent(UserLoginActivity.this, WebActivity.class);
                // The page address comes from config and is passed as the url extra; the privacy
                // branch does the same with its own key.
                String path = AppData.getConfig().getUrl("url_service_provision");
                intentService.putExtra("url", path);
                startActivity(intentService);
                overridePendingTransition(R.anim.move_right_startactivity, R.anim.move_left_stopactivity);
                break;
            case R.id.privacy_policy_tv://隐私策略
                Intent intentPolicy = new Intent(UserLoginActivity.this, WebActivity.class);
                String path2 = AppData.getConfig().getUrl("url_privacy_policy");
                intentPolicy.putExtra("url", path2);
                startActivity(intentPolicy);
                overridePendingTransition(R.anim.move_right_startactivity, R.anim.move_left_stopactivity);
                break;
            case R.id.login_user_bt://登录
                //是否已经同意了服务和隐私条款
                if (!readedMe) {
                    showToast("请同意服务条款后再点击登录", Toast.LENGTH_SHORT);
                    return;
                }

                // This is the only caller, always with true.
                loginUser(true);
                break;
            default:
                break;
        }
    }

    /**
     * @param isNeedMd5 判断是否需要md5加密
     */
    private void loginUser(boolean isNeedMd5) {
        // Both fields are trimmed, so whitespace-only input counts as empty. The account is
        // checked first, so only the first missing field is reported.
        String mobile = mPhoneNumEt.getText().toString().trim();
        if (mobile.equals("")) {
            showToast("帐号不能为空", Toast.LENGTH_SHORT);
        } else {
            String password = mPasswordEt.getText().toString().trim();
            if (password.equals("")) {
                showToast("密码为空", Toast.LENGTH_SHORT);
            } else {
                // The progress dialog is hidden in both the success and failure branches of the
                // callback.
                showProgressCancel("", "", "加载中");
                UpdataNetUtil.loginUserWithAccount(mobile, password, isNeedMd5, platform, new RequestCallbackInterface() {

                    @Override
                    public void requestCode(int requestCode, JSONObject ResultData) {
                        switch (requestCode) {
                            case 393217:// 登录成功
                                hideProgress();
                                // The user is marked logged in before the URL is built, which
                                // reads the current user's ID.
                                AppData.getCurrentUser().setLogin(true);
                                Intent intent = new Intent(UserLoginActivity.this, UserInfoActivity.class);
                                String path = AppData.getConfig().getUrl("urlscuserindex");
                                JSONObject params = new JSONObject();
                                try {
                                    // userGuid and userType 1 go through getWebParamMap and
                                    // getWebUrl to form the full user-center URL on the apiscindex
                                    // base.
                                    params.put("userGuid", AppData.getCurrentUser().getID());
                                    params.put("userType", 1);
                                    Map<String, String> map = UpdataNetUtil.getWebParamMap(path, params.toString(), true);
                                    String url = UpdataNetUtil.getWebUrl(AppData.getConfig().getUrl("apiscindex"), path, map);
                                    intent.putExtra("url", url);
                                    intent.putExtra("title", "个人中心");
                                    startActivity(intent);
                                    // Finishes only when the URL was built; a JSONException leaves
                                    // this screen open with the dialog already hidden.
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 393218:// 登录失败
                                hideProgress();
                                showToast("登录失败", Toast.LENGTH_SHORT);
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    private void goBack() {//关闭软键盘。
        // Hides the soft keyboard of the focused view before finishing; with no focused view this
        // step is skipped.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        finish();
        // Slide-out animation matching the one used when the screen closes elsewhere.
        overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
    }
}

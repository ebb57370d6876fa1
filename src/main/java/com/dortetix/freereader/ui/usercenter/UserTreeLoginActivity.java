/*
 * Logs a user in with an account and password. The "whereUser" extra picks the platform: value 1
 * or 2 changes the title and hint text, and the value is also sent with the login request. After
 * non-empty input is checked, loginUserWithAccount reports a result code to a callback. On
 * success, the callback marks the user logged in, builds a signed user-center URL, opens
 * UserInfoActivity and finishes this screen. On failure, it shows a toast.
 */
package com.dortetix.freereader.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
 * 帐号密码登录
 * 
 */
public class UserTreeLoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mPhoneNumEt;// 帐号
	private EditText mPasswordEt;// 密码
	private Button liginBt;// 登录按钮
	/**
	 * Read once in initView and passed unchanged to every login request.
	 */
	private int platform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_tree_login_activity);
		initView();
	}

	private void initView() {
		// 返回键
		LinearLayout ib_back = (LinearLayout) findViewById(R.id.boe_back_bt);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		TextView mTitle = ((TextView) findViewById(R.id.top_title_tv));
		TextView mHint2 = (TextView) findViewById(R.id.hint_text2);
		LinearLayout btSkipReg = ((LinearLayout) findViewById(R.id.title_right_tv));
		btSkipReg.setVisibility(View.GONE);

		mPhoneNumEt = (EditText) findViewById(R.id.phone_number_et);
		mPasswordEt = (EditText) findViewById(R.id.phone_password_et);

		liginBt = (Button) findViewById(R.id.login_user_bt);
		liginBt.setOnClickListener(this);

		// With the default 3, or any value other than 1 or 2, the switch leaves the layout's own
		// title and hint text.
		platform = getIntent().getIntExtra("whereUser", 3);
		switch (platform) {
		case 1:
			mTitle.setText("香网登录");
			mPhoneNumEt.setHint("请输入香网帐号");
			mHint2.setText(R.string.tree_login_text2);

			break;
		case 2:
			mTitle.setText("天地登录");
			mPhoneNumEt.setHint("请输入天地中文网帐号");
			mHint2.setText(R.string.tree_login_text2_td);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_user_bt:

			loginUser(true);

			break;

		default:
			break;
		}
	}

	/**
	 * 用户登录
	 */
	private void loginUser(boolean isNeedMd5) {
		// 帐号密码验证、登录
		String mobile = mPhoneNumEt.getText().toString().trim();
		// Both fields are trimmed, so input of only spaces counts as empty. The password is
		// checked only after the account passes, and no request is sent unless both are filled.
		if (mobile.equals("")) {
			showToast("帐号不能为空", Toast.LENGTH_SHORT);
		} else {
			String password = mPasswordEt.getText().toString().trim();
			if (password.equals("")) {
				showToast("密码为空", Toast.LENGTH_SHORT);
			} else {
				// hideProgress is called only in the two result branches below.
				showProgressCancel("", "", "加载中");
				// 用户登录
				UpdataNetUtil.loginUserWithAccount(mobile, password, isNeedMd5, platform,
						new RequestCallbackInterface() {

							@Override
							public void requestCode(int code, JSONObject resultData) {
								switch (code) {
								// Marks the user logged in before building the URL, so getID
								// reflects the account that just logged in.
								case 393217:
									hideProgress();
									AppData.getCurrentUser().setLogin(true);
									Intent intent = new Intent(UserTreeLoginActivity.this,
											UserInfoActivity.class);
									String path = AppData.getConfig().getUrl("urlscuserindex");
									// Builds the params as JSON, for example {"userGuid": id,
									// "userType": 1}. That JSON is turned into a param map for the
									// user-center path, and the map is joined onto the
									// "apiscindex" base URL. If the JSON step throws, the screen
									// stays open and nothing is launched.
									JSONObject object = new JSONObject();
									try {
										object.put("userGuid", AppData.getCurrentUser().getID());
										object.put("userType", 1);
										Map<String, String> map = UpdataNetUtil.getWebParamMap(
												path, object.toString(), true);

										String url = UpdataNetUtil.getWebUrl(AppData.getConfig()
												.getUrl("apiscindex"), path, map);
										intent.putExtra("url", url);
										intent.putExtra("title", "个人中心");
										startActivity(intent);
										finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}

									break;
								case 393218:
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

	/**
	 * Hides the soft keyboard before finishing, so it does not stay open over the previous screen
	 * during the slide-out animation.
	 */
	private void goBack() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		finish();
		overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
	}

}

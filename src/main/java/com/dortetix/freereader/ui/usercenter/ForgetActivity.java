/*
 * Handles sign-up: the account, nickname and password fields are trimmed and checked in that
 * order, and the first empty one stops the process with a toast. After that,
 * UpdataNetUtil.registerUser runs behind a cancellable progress dialog. Callback code 393217
 * builds the signed user-centre URL from the current user's ID, opens UserInfoActivity with it and
 * closes this page, while 393218 hides the dialog and shows a failure toast. Back, from the title
 * bar or the key, closes with the slide-left animation.
 */
package com.dortetix.freereader.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
 * 注册：帐号、昵称、密码
 */
public class ForgetActivity extends BaseActivity {
	private EditText mAccountEt;
	private EditText mNicknameEt;
	private EditText mPasswordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_activity);
		LinearLayout ivBack = (LinearLayout) findViewById(R.id.boe_back_bt);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.top_title_tv);
		tvTitle.setText("注册");
		mAccountEt = (EditText) findViewById(R.id.register_account_et);
		mNicknameEt = (EditText) findViewById(R.id.register_nickname_et);
		mPasswordEt = (EditText) findViewById(R.id.register_password_et);
		findViewById(R.id.register_user_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerUser();
			}
		});
	}

	private void registerUser() {
		String account = mAccountEt.getText().toString().trim();
		String nickname = mNicknameEt.getText().toString().trim();
		// The password is trimmed too, so leading and trailing spaces never reach the server.
		String password = mPasswordEt.getText().toString().trim();
		if (account.equals("")) {
			showToast("帐号不能为空", Toast.LENGTH_SHORT);
			return;
		}
		if (nickname.equals("")) {
			showToast("昵称不能为空", Toast.LENGTH_SHORT);
			return;
		}
		if (password.equals("")) {
			showToast("密码为空", Toast.LENGTH_SHORT);
			return;
		}
		// With an empty cancel message, dismissing the dialog with the back key shows no toast.
		showProgressCancel("", "", "加载中");
		UpdataNetUtil.registerUser(account, nickname, password, "", new RequestCallbackInterface() {

			@Override
			public void requestCode(int requestCode, JSONObject ResultData) {
				switch (requestCode) {
				case 393217:// 注册成功，进入个人中心
					hideProgress();
					Intent intent = new Intent(ForgetActivity.this, UserInfoActivity.class);
					String path = AppData.getConfig().getUrl("urlscuserindex");
					JSONObject params = new JSONObject();
					try {
						// The user ID is read only after registration reports success, and it is
						// sent together with userType 1 as the page parameters.
						params.put("userGuid", AppData.getCurrentUser().getID());
						params.put("userType", 1);
						Map<String, String> map = UpdataNetUtil.getWebParamMap(path, params.toString(), true);
						String url = UpdataNetUtil.getWebUrl(AppData.getConfig().getUrl("apiscindex"), path, map);
						intent.putExtra("url", url);
						intent.putExtra("title", "个人中心");
						startActivity(intent);
						// Finishing after the user centre starts keeps the sign-up form off the
						// back stack.
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 393218:// 注册失败，原因已由getErrorMassage提示
					hideProgress();
					showToast("注册失败", Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		finish();
		overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
	}
}

/*
 * Collects feedback text and posts it to the server as a Volley request on the app's shared
 * request queue. The submit button calls postFeedback, which rejects blank input and wraps the
 * text as a JSON object under content. It then builds the parameter map from the feedback path,
 * that JSON and the login state, and posts to the apiindex base joined with the feedback path. A
 * ServerNo of SN000 thanks the user and closes the page; any other code goes to
 * UpdataNetUtil.getErrorMassage.
 */
package com.dortetix.freereader.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.protocol.JsonObjectPostRequest;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.util.UpdataNetUtil;
import com.dortetix.freereader.view.BaseActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
	private static final String TAG = "FeedbackActivity";
	private EditText mContentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback_activity);
		initTitle("意见反馈");
		mContentEt = (EditText) findViewById(R.id.feedback_content_et);
		findViewById(R.id.feedback_submit_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postFeedback();
			}
		});
	}

	private void postFeedback() {
		// Because of the trim, input made only of spaces counts as empty and is rejected below.
		String content = mContentEt.getText().toString().trim();
		if (content.equals("")) {
			showToast("请输入反馈内容", Toast.LENGTH_SHORT);
			return;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String urlbase = AppData.getConfig().getUrl("apiindex");
		String urlpath = AppData.getConfig().getUrl("feedback");
		Map<String, String> maps = UpdataNetUtil.getParamMap(urlpath, object.toString(),
				AppData.getCurrentUser().isLogin());
		JsonObjectPostRequest request = new JsonObjectPostRequest(urlbase + urlpath,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DebugLog.d(TAG, "反馈--" + response.toString());
						// Only the exact ServerNo SN000 counts as success; a response without the
						// field also takes the error branch.
						String serverNo = response.optString("ServerNo");
						if ("SN000".equals(serverNo)) {
							showToast("感谢您的反馈", Toast.LENGTH_SHORT);
							finish();
						} else {
							UpdataNetUtil.getErrorMassage(FeedbackActivity.this, serverNo);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A transport failure only shows a toast, so the page stays open with the
						// text intact and the user can submit again.
						showToast("网络错误", Toast.LENGTH_SHORT);
					}
				}, maps);
		AppData.getRequestQueue().add(request);
	}
}

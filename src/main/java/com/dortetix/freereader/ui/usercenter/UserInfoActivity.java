/*
 * Shows a user-center web page in a WebView and runs the avatar-change flow behind it. A call from
 * the page script through the JsAndroid bridge opens a popup offering gallery or camera. Either
 * result goes through onActivityResult to a square crop, and the cropped bitmap is written to the
 * user logo file. That file is uploaded with AliyPostUtil, and the uploaded name is then posted to
 * the server with Volley; on success the page reloads. Back navigation steps back one page inside
 * the WebView while the bridge's level is 1; otherwise it finishes, returning REFRESH_USER_INFO
 * when launched with comeUser.
 */
package com.dortetix.freereader.ui.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.interfac.RequestCallbackInterface;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortetix.freereader.protocol.JsonObjectPostRequest;
import com.dortetix.freereader.ui.bookstore.JavaScriptInterface;
import com.dortetix.freereader.util.AliyPostUtil;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.util.UpdataNetUtil;
import com.dortetix.freereader.view.BaseWebViewActivity;
import com.dortetix.freereader.view.MyWebView;
import com.dortetix.freereader.view.PopupWindows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 用户中心页面
 */
public class UserInfoActivity extends BaseWebViewActivity implements View.OnClickListener {
    /**
     * 刷新个人中心页面的结果码 value：4
     */
    public static final int REFRESH_USER_INFO = 4;
    private static final String TAG = "UserInfoActivity";
    /**
     * These request codes share one switch in onActivityResult with REFRESH_USER_INFO (4), so they
     * must stay distinct from it and from each other.
     */
    private static final int REQUEST_GALLERY = 1;    // 读取本地图片
    private static final int REQUEST_TAKE_PHOTO = 2;// 拍照获取图片
    private static final int REQUEST_SAVE_PHOTO = 3;// 裁剪后的图片


    /**
     * Registered with the WebView and also read by goBack, whose web level flag decides whether
     * back stays inside the page.
     */
    private JavaScriptInterface javaScriptInterface;
    private String title;
    private String mUrl;
    /**
     * Only compared with the literal "comeUser" in goBack; any other value, or null, finishes
     * without a result.
     */
    private String comeUser;
    /**
     * Set just before the camera is launched and read back in onActivityResult to rebuild the same
     * file path.
     */
    private String mTakePhotoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_main);
        // Must run before initView, which loads mUrl and uses title.
        initData();
        initView();
    }

    private void initData() {
        // Missing extras give null; a null or empty title makes initView let MyWebView fill the
        // title view instead.
        mUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        comeUser = getIntent().getStringExtra("comeUser");
    }

    private void initView() {
        LinearLayout ivBack = findViewById(R.id.boe_back_bt);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        TextView tvTitle = findViewById(R.id.top_title_tv);
        LinearLayout ivRight = findViewById(R.id.title_right_tv);
        TextView mainRight = findViewById(R.id.main_top_right);
        mainRight.setOnClickListener(this);
        ivRight.setVisibility(View.VISIBLE);

        MyWebView myWeb = findViewById(R.id.myWebView);
        // Assigns the inherited mWebView field that goBack, onActivityResult and postUserInfoPic
        // all use, so it must be set before anything else runs.
        mWebView = myWeb.getWebView();

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            //消掉webview长按复制文字事件
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView never starts text
                // selection.
                return true;
            }
        });
        javaScriptInterface = new JavaScriptInterface(this);
        javaScriptInterface.setView(mWebView);
        // typeCode is ignored: any callback from the bridge opens the photo source popup.
        javaScriptInterface.setCallBack(new UpdataNetUtil.PayCallbackInterface() {

            @Override
            public void requestCode(String typeCode) {
                PopupWindows pop = new PopupWindows(UserInfoActivity.this, mWebView);
                pop.setOnItemClickListener(new PopupWindows.ItemClickListener() {

                    @Override
                    public void onPhotoClick() {
                        // The picked image comes back as a content Uri in the REQUEST_GALLERY
                        // branch.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, REQUEST_GALLERY);
                    }

                    @Override
                    public void onCameraClick() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 指定调用相机拍照后照片存储的路径
                        mTakePhotoName = "photo" + System.currentTimeMillis() + ".jpg";
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppData.getConfig().getCameraPath(), mTakePhotoName)));
                        startActivityForResult(intent, REQUEST_TAKE_PHOTO);

                    }
                });
            }
        });
        // Registered before loadUrl so the first page already sees the bridge under this name.
        mWebView.addJavascriptInterface(javaScriptInterface, "JsAndroid");
        mWebView.loadUrl(mUrl);
        if (TextUtils.isEmpty(title)) {
            myWeb.setTitleView(tvTitle);
        } else tvTitle.setText(title);

    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        //如果当前页面是已经跳转页面，则返回到上一个页面
        if (mWebView.canGoBack() && javaScriptInterface.getWebBlevel() == 1) {
            mWebView.goBack();
            javaScriptInterface.setWebBlevel(0);
        }
        //根据来源，决定是否返回刷新结果码
        else if ("comeUser".equals(comeUser)) {
            // The Intent carries no extras; the caller learns only the result code 4.
            Intent intent = new Intent(this, UserInfoActivity.class);
            setResult(REFRESH_USER_INFO, intent);
            finish();
            overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
        } else {
            finish();
            overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GALLERY:
                // Only the presence of data is checked, not resultCode.
                if (data != null) {
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            case REQUEST_TAKE_PHOTO:
                // The exists check covers a cancelled capture, where the camera wrote no file and
                // no crop starts.
                File temp = new File(AppData.getConfig().getCameraPath() + "/" + mTakePhotoName);
                if (temp.exists()) {
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case REQUEST_SAVE_PHOTO:
                if (data != null) {
                    setPicToView(data);
                }
                break;
            case REFRESH_USER_INFO:
                // Reloads when a child activity started with request code 4 returns.
                mWebView.reload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_top_right:
                Intent intent2 = new Intent(UserInfoActivity.this, UserSettingActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Asks for a 1:1 crop scaled to 100×100 and, through return-data, for the bitmap in the
        // result extras under "data", which setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //可裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_SAVE_PHOTO);
    }

    private void setPicToView(Intent picdata) {
        // With no extras nothing happens and no toast is shown.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo == null) {
                showToast("修改头像失败", Toast.LENGTH_LONG);
                return;
            }
            // Every new avatar overwrites the same logo file, so it is deleted first.
            File f = new File(AppData.getConfig().getUserLogoPath());
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                // Writes the bitmap as JPEG at quality 90.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the stream is closed here before the toast, because the normal close
                // was skipped.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception closing) {
                    closing.printStackTrace();
                }
                showToast("修改头像失败", Toast.LENGTH_LONG);
                return;
            }
            Log.e("", "已经保存");
            final AliyPostUtil aliyPost = AliyPostUtil.getInstance(this);
            // Kept final so the upload callback can hand the same name to postUserInfoPic.
            final String onlineFileName = aliyPost.getAliyPicName(true, 0);
            aliyPost.postFileonAliy(f.getAbsolutePath(), onlineFileName, new RequestCallbackInterface() {

                @Override
                public void requestCode(int requestCode, JSONObject ResultData) {
                    // Codes other than these two are ignored, with no message to the user.
                    switch (requestCode) {
                        case 393217:// 上传成功
                            DebugLog.e("", "上传成功");
                            postUserInfoPic(onlineFileName);
                            break;
                        case 393218:// 上传失败
                            showToast("修改头像失败", Toast.LENGTH_LONG);
                            break;
                        default:
                            break;
                    }

                }
            });
        }
    }

    public void postUserInfoPic(final String onlineFileName) {
        // The request body carries only user_img. A JSONException is logged and the body is sent
        // without it.
        JSONObject params = new JSONObject();
        try {
            params.put("user_img", onlineFileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String indexUrl = AppData.getConfig().getUrl("apiindex");
        String path = AppData.getConfig().getUrl("urlupdatelogo");
        // The map built from path and the JSON body is given to JsonObjectPostRequest as its
        // parameters.
        final Map<String, String> map = UpdataNetUtil.getParamMap(path, params.toString(), true);
        DebugLog.e("头像参数", map.toString());
        DebugLog.e("请求url", indexUrl + path);
        JsonObjectPostRequest jsonObjectRequest = new JsonObjectPostRequest(indexUrl + path, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                DebugLog.e("修改头像：", response.toString());
                try {
                    String error_code = response.getString("ServerNo");
                    // Success needs ServerNo "SN000" and a non-empty ResultData; anything else
                    // falls through to the server error message for error_code.
                    if ("SN000".equals(error_code)) {
                        String data = response.getString("ResultData");
                        if (!TextUtils.isEmpty(data)) {
                            DebugLog.e("postUserInfoPic", "修改头像成功");
                            mWebView.reload();
                            // Besides reloading the page, sends message code 393219 through the
                            // client.
                            AppData.getClient().sendCallBackMsg(393219);
                            return;
                        }
                    }
                    DebugLog.e("postUserInfoPic", "修改头像失败");
                    UpdataNetUtil.getErrorMassage(UserInfoActivity.this, error_code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the user sees no message.
                DebugLog.e("postUserInfoPic", "修改头像失败");
            }
        }, map);
        // The request runs asynchronously; both listeners are called later from the queue.
        AppData.getRequestQueue().add(jsonObjectRequest);
    }
}

/*
 * Lets a logged-in user compose a post of text plus up to six pictures and publish it to the board
 * named by the "plate_id" extra. The chosen picture paths live in pathlist: the image selector's
 * result replaces it, a camera shot is appended to it, and the grid adapter shows and trims it.
 * Publishing first uploads every path through AliyPostUtil, counting the success callbacks, and
 * only when all have succeeded sends one JSON post request through the app's Volley queue. On
 * success the activity finishes and broadcasts refreshWebView; any failure hides the progress
 * dialog and shows a toast. Leaving by either back route clears pathlist.
 */
package com.dortetix.freereader.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.community.imagepicker.ImageConfig;
import com.dortetix.freereader.community.imagepicker.ImageGlideLoader;
import com.dortetix.freereader.community.imagepicker.ImageSelector;
import com.dortetix.freereader.community.util.AlbumHelper;
import com.dortetix.freereader.community.util.ImageBucket;
import com.dortetix.freereader.interfac.RequestCallbackInterface;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortetix.freereader.protocol.JsonObjectPostRequest;
import com.dortetix.freereader.ui.usercenter.UserLoginActivity;
import com.dortetix.freereader.util.AliyPostUtil;
import com.dortetix.freereader.util.BroadcastReceiverAction;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.util.FileUtil;
import com.dortetix.freereader.util.UpdataNetUtil;
import com.dortetix.freereader.view.BaseActivity;
import com.dortetix.freereader.view.PopupWindows;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布话题
 * 
 */
public class PublshDynamicActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, PopupWindows.ItemClickListener {

	private GridView noScrollgridview;
	private GridAdapter adapter;
	private TextView mFinish;
	private LinearLayout mCancle;
	private EditText mDynamicContent;
	private TextView mTitle;

	private TextView main_top_right;
	private LinearLayout addTopicBt;
	/**
	 * Set by getCaptureFilePath just before the camera starts; onActivityResult appends its
	 * absolute path when the camera returns RESULT_OK.
	 */
	private File avatarFile;
	/**
	 * Request code for the camera, kept apart from ImageSelector.IMAGE_REQUEST_CODE so
	 * onActivityResult can tell the two results apart.
	 */
	private static final int TAKE_PICTURE = 0;

	private InputMethodManager manager;
	private ProgressDialog progressDialog;
	
	private File file;
	/**
	 * Shared list of local picture paths, read by GridAdapter, putData and postWord; its order
	 * fixes the index of each uploaded name in the "files" array.
	 */
	private ArrayList<String> pathlist = new ArrayList<String>();
	// 查看多张项目照片set
	public static Bitmap bimap;
	private String plate_id;
	/**
	 * Value 0 marks a text-only post and 1 a post with pictures; postWord uses them for both the
	 * "type" field and the choice to add "files".
	 */
	private static int PLATA_TYPE_WORD = 0;
	private static int PLATA_TYPE_PICTURE = 1;

	private boolean sucessWord = false;
	/**
	 * Counts upload success callbacks for the current publish attempt; putData resets it so a
	 * retry starts from zero.
	 */
	private int sucessNum = 0;
	private LinearLayout add_piciure;
	//图片选择组件
	private List<ImageBucket> contentList;
	AlbumHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_dynamic);
		//选图
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// Bucket list handed to ImageGridActivity in onPhotoClick; onDestroy calls clearHelper to
		// pair with this getHelper/init.
		contentList = helper.getImagesBucketList(true);
		plate_id = getIntent().getStringExtra("plate_id");
		
		
		
		initView();
		initEvent();
	}



	private void initView() {
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mCancle = (LinearLayout) findViewById(R.id.boe_back_bt);
		mTitle = (TextView) findViewById(R.id.top_title_tv);
		add_piciure = (LinearLayout) findViewById(R.id.add_piciure);
		add_piciure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//此处的颜色还有ToolBar的颜色需要设置成和你的App风格一样，但是状态栏颜色要设置成黑色，改库未判空，如果App里没找到对应的颜色值，就会报错
				ImageConfig imageConfig = new ImageConfig.Builder(new ImageGlideLoader())
						// 如果在 4.4 以上，启动透明状态栏，那么建议把toolbar的颜色设成透明，否则设置状态栏颜色的API会自动帮我们加上状态栏高度
						.steepToolBarColor (PublshDynamicActivity.this.getResources().getColor(R.color.black))
						// 设置标题栏颜色
						.titleBgColor(PublshDynamicActivity.this.getResources().getColor(R.color.main_title_redbg))
						// 设置标题栏文字按钮的颜色
						.titleSubmitTextColor(PublshDynamicActivity.this.getResources().getColor(R.color.white))
						// 设置标题栏文字的颜色
						.titleTextColor(PublshDynamicActivity.this.getResources().getColor( R.color.white))
						// 设置使用多选模式
						.mutiSelect()
						// 设置要显示的图片最大数量
						// 1、假设你设置最大值为9，单选拍照模式下会有拍照按钮占一个位置
						// 2、假设你设置最大值为9，多选模式下拍照不会占用位置，但是在你选择图片og不足9时，选择框会增加一个拍照按钮供你拍照选取
						// 3、单选模式默认无拍照按钮
						.mutiSelectMaxSize (6)
						// 设置要添加的拍照按钮，默认不添加拍照按钮
						.showCamera ()
						//设置原始图片以选中的路径
						.pathList(pathlist)
						// 保存文件的路径
						.filePath("/ImageSelector/Pictures")
						.build();
				ImageSelector.open(PublshDynamicActivity.this, imageConfig);
			}
		});
		main_top_right = (TextView) findViewById(R.id.main_top_right);
		addTopicBt = (LinearLayout) findViewById(R.id.title_right_tv);
		addTopicBt.setVisibility(View.VISIBLE);
		main_top_right.setText("发表");
		mTitle.setText("我要发帖");
		mDynamicContent = (EditText) findViewById(R.id.dynamic_content);

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		// A transparent selector hides the pressed highlight on grid cells.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	private void initEvent() {
		mCancle.setOnClickListener(this);
		main_top_right.setOnClickListener(this);
		// Both touch listeners route to onTouch, which hides the soft keyboard when the user taps
		// the picture area.
		noScrollgridview.setOnTouchListener(this);
		add_piciure.setOnTouchListener(this);
	}

	@Override
	public void onPhotoClick() {
		// 进入相册
		Intent it = new Intent(this, ImageGridActivity.class);
		it.putExtra("imagelistall", (Serializable) contentList);

		startActivity(it);
	}

	@Override
	public void onCameraClick() {
		// 拍照	
		Intent openCameraIntent = new Intent();
		// EXTRA_OUTPUT makes the camera write the full image to the file chosen in
		// getCaptureFilePath. If no SD card is present, that Uri is null and avatarFile keeps its
		// earlier value.
		openCameraIntent.setAction ("android.media.action.IMAGE_CAPTURE");				
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureFilePath());				
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	/**
	 * Builds a name such as "avatar_123.JPEG" from the current millisecond time inside the
	 * configured camera folder, creating the folder first. Slashes are stripped so the name cannot
	 * add subfolders. Returns null and shows a toast when no SD card is available.
	 */
	private Uri getCaptureFilePath() {  
        Uri uri = null;  
        if (FileUtil.isSdcardAvailable()) {
        	String filePath= AppData.getConfig().getCameraPath();
			FileUtil.createSaveDir(filePath);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("avatar").append("_")
					.append(System.currentTimeMillis()).append(".JPEG");
			//文件夹
			avatarFile = new File(filePath, stringBuilder.toString()
					.replaceAll("/", ""));
			uri = Uri.fromFile(avatarFile);
        } else {  
            Toast.makeText(PublshDynamicActivity.this, "请查看sd卡是否存在",Toast.LENGTH_SHORT).show();  
        }  
        return uri;  
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		helper.clearHelper();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The selector's result replaces pathlist outright; because the selector was given the old
		// list, earlier picks the user kept are already in it.
		if (requestCode == ImageSelector.IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			//返回已选择照片
			pathlist = data.getStringArrayListExtra(ImageSelector.EXTRA_RESULT);
			//按需求处理路径
			adapter.notifyDataSetChanged();
		} else if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && avatarFile != null) {
			pathlist.add(avatarFile.getAbsolutePath());
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Shows one cell per entry in pathlist. getItem returns null, so callers must read pathlist
	 * directly.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; 

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return pathlist.size();
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return arg0;
		}

		private ViewHolder holder;

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {

			// Recycled cells reuse their ViewHolder from the tag, which saves a findViewById for
			// each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.image_delete_bt = (ImageButton) convertView.findViewById(R.id.image_delete_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 显示删除按钮
			holder.image_delete_bt.setVisibility(View.VISIBLE);

				// Glide loads the local path center-cropped and caches the transformed result on
				// disk.
				Glide.with(PublshDynamicActivity.this)
						.load(pathlist.get(position))
						.centerCrop()
						.crossFade()
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.into(holder.image);

			//删除列表照片
			holder.image_delete_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DebugLog.e("", "你点击了删除,删除第"+position);
					// Removes by the position bound to this cell; notifyDataSetChanged then
					// rebinds every cell, so later cells get their shifted positions.
					pathlist.remove(position);
					adapter.notifyDataSetChanged();

				}
			});

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public ImageButton image_delete_bt;
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.boe_back_bt:
			// The back button discards the selected paths before closing.
			deletePhotos();
			finish();
			break;
		case R.id.main_top_right:
			String mContent = mDynamicContent.getText().toString();
			// Publishing is refused only when there is no text and no picture; text-only or
			// picture-only posts go ahead.
			if ((mContent == null || mContent.length() == 0)
					&& (file == null || file.length() == 0)
					&& pathlist.size() == 0) {
				Toast.makeText(getApplicationContext(), "没有发布内容",
						Toast.LENGTH_SHORT).show();
			} else {
				putData(mContent);
			}

			break;

		default:
			break;
		}
	}



	/*
	 * 清空所选照片列表
	 */
	private void deletePhotos() {
		if (pathlist != null) {
			pathlist.clear();
		}
	}

	/**
	 * When xiaci is empty it is replaced with a default caption, so a picture-only post still
	 * sends content. If the user is not logged in, only the login screen opens and nothing is
	 * uploaded; the user must tap publish again.
	 */
	private void putData(String xiaci) {

		if (xiaci == null || xiaci.length() == 0) {
			xiaci = "发表了图片";
		}
		sucessWord = false;
		sucessNum = 0;
		if (!AppData.getCurrentUser().isLogin()) {
			// 未登录!
			Intent intent = new Intent(PublshDynamicActivity.this,UserLoginActivity.class);
			startActivity(intent);
		} else {
			showProgress("", "正在上传...");
			// 先上传文件
			AliyPostUtil aliyPostUtil = AliyPostUtil.getInstance(PublshDynamicActivity.this);

			final String str = xiaci;
			// paths has one slot per picture; slot i receives the online name of pathlist entry i,
			// so the "files" array keeps the order of the grid.
			final Object[] paths = new String[pathlist.size()];
			DebugLog.e("文件长度——", pathlist.size() + "");
			// With no pictures, the post is sent at once with an empty paths array.
			if (pathlist.size() == 0) {
				postWord(xiaci, paths);
			} else {
				for (int i = 0; i < pathlist.size(); i++) {
					String path = pathlist.get(i);
					String onlinePath = aliyPostUtil.getAliyPicName(false, i);
					paths[i] = onlinePath;
					// Uploads run asynchronously and may finish in any order, so completion is
					// detected by counting. With 3 pictures, whichever success comes third makes
					// sucessNum 3, equal to the size, and postWord runs once.
					aliyPostUtil.postFileonAliy(path,onlinePath,new RequestCallbackInterface() {
								@Override
								public void requestCode(int code, JSONObject jsonObject) {
									switch (code) {
									// 上传成功
									case 393217:
										sucessNum++;
										DebugLog.e("上传图片数—", sucessNum+ ",,list.size___" + pathlist.size());
										if (sucessNum == pathlist.size()) {
											postWord(str, paths);
										}									
										break;
										// 上传失败
										case 393218:
											hideProgress();
											showToast("发表失败", Toast.LENGTH_LONG);
										break;
									}
								}
							});
				}
			}
		}
	}

	/**
	 * Builds the body {content, files when there are pictures, plate_id, type} and posts it. type
	 * is always PLATA_TYPE_PICTURE (1); only sendType depends on whether pathlist is empty.
	 */
	private void postWord(final String xiaci, final Object[] paths) {
		String url = AppData.getConfig().getUrl("apiindex");
		String urlAddTopicDir = AppData.getConfig().getUrl("urladdtopic");

		Map<String, String> map = null;
		int type = PLATA_TYPE_PICTURE;
		int sendType = PLATA_TYPE_WORD;

		if (pathlist.size() > 0) {
			sendType = PLATA_TYPE_PICTURE;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("content", xiaci);
			// 图片话题
			if (sendType == PLATA_TYPE_PICTURE) {
				JSONArray jsonarray = new JSONArray();
				for (int i = 0; i < paths.length; i++) {
					// Each online name goes to the same index it had in paths.
					jsonarray.put(i, paths[i]);
				}
				DebugLog.e("发表文字", "带有图片" + jsonarray.toString());
				object.put("files", jsonarray);
			}
			DebugLog.e("", "话题属于板块—" + plate_id);
			object.put("plate_id", plate_id);
			object.put("type", type);
		} catch (JSONException e1) {
			// A JSON error is only logged; the request is still sent with whatever fields were
			// already put.
			e1.printStackTrace();
		}
		DebugLog.e("参数——", object.toString());
		map = UpdataNetUtil.getParamMap(urlAddTopicDir, object.toString(), true);
		// The full URL is the "apiindex" base followed by the "urladdtopic" endpoint; the
		// parameter map built from that endpoint and the JSON text goes with it.
		JsonObjectPostRequest request2 = new JsonObjectPostRequest(url + urlAddTopicDir,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								DebugLog.e(
										"URL_ADD_TOPIC",response.toString());
								try {
									String retCode = response.getString("ServerNo");
									// Success needs ServerNo "SN000" and a non-empty ResultData. A
									// missing key makes getString throw, which the catch treats as
									// a failure.
									if ("SN000".equals(retCode)
											&& !TextUtils.isEmpty(response.getString("ResultData"))) {
										hideProgress();
										showToast("发表成功", Toast.LENGTH_LONG);
										deletePhotos();
										finish();	
										// The broadcast lets listeners for refreshWebView reload
										// so the new topic appears.
										Intent intent = new Intent(BroadcastReceiverAction.refreshWebView);
										sendBroadcast(intent);	
									} else {
										hideProgress();
										showToast("发表失败", Toast.LENGTH_LONG);
										// Passes the server's code to getErrorMassage in addition
										// to the generic failure toast.
										UpdataNetUtil.getErrorMassage(PublshDynamicActivity.this,retCode);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									hideProgress();
									showToast("发表失败", Toast.LENGTH_LONG);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Network or HTTP errors reported by Volley end up here.
								DebugLog.e("putData", "传文字失败");
								hideProgress();
								showToast("发表失败", Toast.LENGTH_LONG);
							}
						}, map);
		AppData.getRequestQueue().add(request2);
	}

	/* 点击任意空白处隐藏键盘 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts on ACTION_DOWN only. Returning false lets the touch carry on to normal handling, so
		// clicks on the same views still fire.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return false;
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// The selection is cleared after the default back handling has finished the activity.
		super.onBackPressed();
		deletePhotos();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}

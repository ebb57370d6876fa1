/*
 * Runs PublshDynamicActivity for plate "7" against the local backend. It covers text-only and
 * picture posts, the send from a guest going to login, and failed uploads and posts. It also
 * covers the ImageSelectorActivity picker, with its six-picture limit and camera cell, and the
 * album path through ImageGridActivity. Posts are checked end to end: the test reads the community
 * page back from the server and compares the stored file bytes with the ones uploaded.
 */
package com.dortetix.freereader.community;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.ServerTest;
import com.dortetix.freereader.community.imagepicker.ImageSelectorActivity;
import com.dortetix.freereader.community.util.ImageBucket;
import com.dortetix.freereader.ui.usercenter.UserLoginActivity;
import com.dortetix.freereader.util.BroadcastReceiverAction;
import com.dortetix.freereader.util.UpdataNetUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishTopicTest extends ServerTest {

	private static PublshDynamicActivity publish() {
		// The plate_id extra "7" is what later shows on the page as "[板块7]".
		return Robolectric.buildActivity(PublshDynamicActivity.class, new Intent().putExtra("plate_id", "7")).setup().get();
	}

	private static void post(Activity a, String text) {
		((EditText) a.findViewById(R.id.dynamic_content)).setText(text);
		// main_top_right is the send action, so this enters the text and then posts it.
		a.findViewById(R.id.main_top_right).performClick();
	}

	private static Adapter grid(Activity a, int id) {
		return ((GridView) a.findViewById(id)).getAdapter();
	}

	private static String submit(Activity picker) {
		return ((TextView) picker.findViewById(R.id.imagepicker_submit)).getText().toString();
	}

	/**
	 * Asserts that the add-picture button starts ImageSelectorActivity for request 1002, and
	 * returns that intent so a result can be delivered to the same request.
	 */
	private static Intent openPicker(Activity a) {
		a.findViewById(R.id.add_piciure).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1002, started.requestCode);
		assertEquals(ImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	private static void pick(Activity a, String... paths) {
		// This fakes the picker's answer: select_result holds the given paths, and calling with no
		// paths sends an empty list.
		Intent data = new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(paths)));
		shadowOf(a).receiveResult(openPicker(a), Activity.RESULT_OK, data);
	}

	private static void waitFor(final Activity a, final String toast) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A null toast waits for the activity to finish, which is how success shows;
				// otherwise it waits until the latest toast has exactly that text.
				return toast == null ? a.isFinishing() : toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Adds pictures (folder, name) to the device's MediaStore. */
	private static void media(String folder, String... names) {
		// RELATIVE_PATH is the folder that later shows as the bucket name, as the album test's
		// DCIM count relies on.
		for (String n : names) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
			v.put(MediaStore.Images.Media.DISPLAY_NAME, n);
			AppData.getApplicationInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	/** the page's param ">>>" is "Pj4+" in base64: the "+" must reach the server as signed */
	private static String communityPage() throws Exception {
		String url = UpdataNetUtil.getWebUrl(AppData.getConfig().getUrl("apiscindex"), "community",
				UpdataNetUtil.getWebParamMap("community", ">>>", false));
		// The "\\A" delimiter makes next() return the whole response in one string.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void nothingToPostIsRefusedAndAGuestIsSentToLogin() {
		PublshDynamicActivity a = publish();
		// With nobody registered, empty text is refused by a toast first; non-empty text then
		// leads to UserLoginActivity.
		post(a, "");
		assertEquals("没有发布内容", ShadowToast.getTextOfLatestToast());
		post(a, "你好");
		assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void textAlonePostsTheTopicAndTheCommunityRefreshes() throws Exception {
		register("poster", "pw");
		PublshDynamicActivity a = publish();
		post(a, "今天读完了");
		// Finishing marks success, and the last broadcast sent must be refreshWebView.
		waitFor(a, null);
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		assertEquals(BroadcastReceiverAction.refreshWebView, sent.get(sent.size() - 1).getAction());
		assertTrue(communityPage().contains("[板块7] poster：今天读完了"));
	}

	@Test
	public void picturesAreUploadedThenPostedWithTheirNames() throws Exception {
		register("poster", "pw");
		String[] p = new String[3];
		// Widths 8, 9 and 10 make each JPEG's bytes different, so a mix-up between files would
		// fail the byte comparison.
		for (int i = 0; i < 3; i++) {
			p[i] = AppData.getApplicationInstance().getCacheDir() + "/" + i + ".jpg";
			FileOutputStream out = new FileOutputStream(p[i]);
			Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		PublshDynamicActivity a = publish();
		pick(a, p);
		Adapter grid = grid(a, R.id.noScrollgridview);
		assertEquals(3, grid.getCount());
		// Deleting grid item 1 leaves p[0] and p[2] to upload.
		grid.getView(1, null, null).findViewById(R.id.image_delete_bt).performClick();
		assertEquals(2, grid.getCount());
		// With pictures attached, empty text is allowed to post.
		post(a, "");
		waitFor(a, null);
		String page = communityPage();
		assertTrue(page.contains("poster：发表了图片"));
		Matcher m = Pattern.compile("files/(topic/[^\"]+)").matcher(page);
		// Each upload appears as files/topic/… on the page; i takes 0 and 2, matching the
		// remaining pictures in order, and no third match may follow.
		for (int i = 0; i < 3; i += 2) {
			assertTrue(m.find());
			assertArrayEquals(Files.readAllBytes(new File(p[i]).toPath()), server.file(m.group(1)));
		}
		assertFalse(m.find());
	}

	@Test
	public void aFailedUploadOrPostSaysPublishingFailed() throws Exception {
		register("poster", "pw");
		PublshDynamicActivity a = publish();
		// A missing file makes the upload fail, and the failure toast appears without the activity
		// finishing.
		pick(a, "/nowhere/missing.jpg");
		post(a, "");
		waitFor(a, "发表失败");
		// An empty pick clears the pictures; the toast reset keeps the first failure toast from
		// satisfying the next wait.
		pick(a);
		ShadowToast.reset();
		// With the server stopped, even a text-only post fails and the activity stays open.
		server.stop();
		post(a, "服务器不在");
		waitFor(a, "发表失败");
		assertFalse(a.isFinishing());
	}

	@Test
	public void pickerReturnsTheChosenPathsAndTheTakenPhotoUpToTheMax() {
		PublshDynamicActivity a = publish();
		media("DCIM", "0.jpg", "1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg", "6.jpg");
		Intent open = openPicker(a);
		ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, open).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.imagepicker_grid);
		// 8 cells: the camera cell at 0 plus the seven pictures.
		assertEquals(8, grid.getCount());
		// Clicking 1 to 7 selects six and refuses the seventh with the limit toast; clicking 2
		// again unselects it, leaving 5/6.
		for (int i = 1; i <= 7; i++) {
			grid.performItemClick(null, i, i);
		}
		assertEquals("最多选择6张", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 2, 2);
		assertEquals("完成(5/6)", submit(picker));
		// Cell 0 is the camera; the photo file is to be written under ImageSelector/Pictures on
		// external storage.
		grid.performItemClick(null, 0, 0);
		Intent camera = shadowOf(picker).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(Environment.getExternalStorageDirectory() + "/ImageSelector/Pictures", photo.getParent());
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		picker.findViewById(R.id.imagepicker_submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// Worked trace: the kept picks were cells 1, 3, 4, 5 and 6. The photo is inserted after
		// the camera cell, so they move to 2, 4, 5, 6 and 7. The result lists them in that order,
		// with the photo path last as the sixth.
		Adapter s = grid.getAdapter(); // the photo is now first, after the camera
		assertEquals(Arrays.asList(s.getItem(2), s.getItem(4), s.getItem(5), s.getItem(6), s.getItem(7), photo.getPath()),
				result.getStringArrayListExtra("select_result"));
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, result);
		assertEquals(6, grid(a, R.id.noScrollgridview).getCount());
		open = openPicker(a);
		picker = Robolectric.buildActivity(ImageSelectorActivity.class, open).setup().get();
		// Reopening starts at 6/6, so the picker gets the current selection; a cancelled result
		// then leaves the publisher's grid at 6.
		assertEquals("完成(6/6)", submit(picker));
		shadowOf(a).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertEquals(6, grid(a, R.id.noScrollgridview).getCount());
	}

	@Test
	public void theAlbumShowsThePicturesOfItsFoldersAndTheCameraAddsAPhoto() {
		// DCIM gets two pictures and Pictures gets one, so the album has one bucket of 2 and one
		// of 1.
		media("DCIM", "a.jpg", "c.jpg");
		media("Pictures", "b.jpg");
		PublshDynamicActivity a = publish();
		a.onPhotoClick();
		Intent album = shadowOf(a).getNextStartedActivity();
		List<Object> all = new ArrayList<Object>();
		for (ImageBucket b : (List<ImageBucket>) album.getSerializableExtra("imagelistall")) {
			assertEquals(b.bucketName.equals("DCIM") ? 2 : 1, b.imageList.size());
			all.addAll(b.imageList);
		}
		// ImageGridActivity shows all three pictures in the same order as the buckets list them.
		Adapter shown = grid(Robolectric.buildActivity(ImageGridActivity.class, album).setup().get(), R.id.image_grid);
		assertEquals(3, shown.getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(all.get(i), shown.getItem(i));
		}
		// The camera path needs mounted storage; after an OK result the publisher's grid holds the
		// one new photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.onCameraClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(1, grid(a, R.id.noScrollgridview).getCount());
	}
}

/*
 * Robolectric tests of Config and User against the app's stored settings. They cover URL lookup
 * from the settings file, the server property that redirects URLs, the camera directory and avatar
 * path, and values read back by freshly built Config and User objects, as after a restart.
 */
package com.dortetix.freereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@After
	public void tearDown() {
		// Clearing the property keeps the redirected server from leaking into later tests.
		System.clearProperty(Config.SERVER_PROPERTY);
	}

	@Test
	public void urlsComeFromTheSettingsFileAndTheServerSettingPointsThemElsewhere() {
		Config config = AppData.getConfig();
		assertEquals("http://www.reader-site.example/", config.getUrl("apiindex"));
		assertEquals("user/login", config.getUrl("account_login"));
		// Once the property is set, the looked-up URLs are built on the given server, with the
		// "/web/" and "/yisou/contents" paths appended.
		System.setProperty(Config.SERVER_PROPERTY, "http://127.0.0.1:8090");
		assertEquals("http://127.0.0.1:8090/web/", config.getUrl("apiscindex"));
		assertEquals("http://127.0.0.1:8090/yisou/contents", config.getUrl("yisoucontents"));
	}

	@Test
	public void avatarIsWrittenWhereTheMainScreenReadsIt() {
		AppData.getCurrentUser().setID("42");
		Config config = AppData.getConfig();
		String camera = config.getCameraPath();
		assertTrue(camera.endsWith("/"));
		assertTrue(new File(camera).isDirectory());
		// MainActivity reads getCameraPath() + "avatar_" + ID + ".jpg"
		assertEquals(camera + "avatar_42.jpg", config.getUserLogoPath());
	}

	@Test
	public void openLastSettingAndUserAreKeptAcrossARestart() {
		AppData.getConfig().setIsOpenLast(true);
		User user = AppData.getCurrentUser();
		user.setID("7");
		user.setToken("tok");
		user.setLogin(true);
		user.setRecommand();

		// New Config and User objects built from the application read only what the earlier calls
		// saved.
		AppData app = (AppData) RuntimeEnvironment.getApplication();
		assertTrue(new Config(app).isIsOpenLast());
		User again = new User(app);
		assertTrue(again.isLogin());
		assertEquals("7", again.getID());
		assertEquals("tok", again.getToken());
		assertTrue(again.isRecommand());

		// The cleared state is saved too: a fresh User is logged out, has an empty ID, and has
		// sync time "0".
		again.clearUserInfo();
		User cleared = new User(app);
		assertEquals(false, cleared.isLogin());
		assertEquals("", cleared.getID());
		assertEquals("0", cleared.getSynchroTime());
	}
}

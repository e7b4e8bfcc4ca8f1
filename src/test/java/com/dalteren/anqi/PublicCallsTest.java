/*
 * Exercises the app's shared helpers directly: HttpUtils downloads and requests,
 * GlobalSharedPreferences, and the activity stack kept by MyApplication. A private HTTP server on
 * a free local port serves a zip and a failing path, while province and city requests go to
 * Constant.BASE_URL. Callbacks arrive on other threads and append to one synchronized list. Each
 * test waits on the list's size before reading an entry, so checks follow the order of calls.
 */
package com.dalteren.anqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalteren.anqi.comm.Constant;
import com.dalteren.anqi.login.LoginActivity;
import com.dalteren.anqi.util.GlobalSharedPreferences;
import com.dalteren.anqi.util.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PublicCallsTest extends ScreenTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/**
	 * Saved so that stop() can restore the static folder the zip test redirects; otherwise later
	 * tests would write under a deleted temporary folder.
	 */
	private final String sdCard = Constant.SD_CARD_ANQI;
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** A server of the test's own: /zip serves a zip, /broken answers 500. */
	@Before
	public void serve() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			// The entries are a directory, a nested file, a top-level file and a name that leads
			// out of the target folder with ../. Directory entries get no bytes.
			for (String name : new String[] { "img/", "img/a.txt", "b.txt", "../evil.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.endsWith("/") ? new byte[0] : ("in " + name).getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		// Port 0 lets the system pick a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/zip", ex -> {
			ex.sendResponseHeaders(200, zip.size());
			try (OutputStream body = ex.getResponseBody()) {
				body.write(zip.toByteArray());
			}
		});
		server.createContext("/broken", ex -> {
			// A 500 with a four-byte body, so a failure report can be checked for both status and
			// message.
			ex.sendResponseHeaders(500, 4);
			try (OutputStream body = ex.getResponseBody()) {
				body.write("boom".getBytes("UTF-8"));
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
		Constant.SD_CARD_ANQI = sdCard;
	}

	private HttpUtils.DownLoadZipCallBack zipCallBack() {
		return new HttpUtils.DownLoadZipCallBack() {
			public void isOk() {
				calls.add("ok");
			}

			public void isNotOk() {
				calls.add("not ok");
			}
		};
	}

	private HttpUtils.CallBack callBack() {
		return new HttpUtils.CallBack() {
			public void onSuccess(int requestCode, String result) {
				calls.add(requestCode + " " + result);
			}

			public void onFailure(int requestCode, int status, String msg) {
				calls.add(requestCode + " failed " + status + " " + msg);
			}
		};
	}

	@Test
	public void downloadZipExtractsUnderTheAppFolderOnly() throws Exception {
		File anqi = folder.newFolder("sd", "anqi");
		Constant.SD_CARD_ANQI = anqi.getPath() + "/";
		// Files are expected under Constant.SD_CARD_ANQI, set here with a trailing slash, and the
		// ../ entry must not write into its parent.
		new HttpUtils().downloadZip(base + "/zip", zipCallBack());
		waitFor(() -> calls.size() == 1);
		assertEquals("ok", calls.get(0));
		assertEquals("in img/a.txt", new String(Files.readAllBytes(new File(anqi, "img/a.txt").toPath()), "UTF-8"));
		assertEquals("in b.txt", new String(Files.readAllBytes(new File(anqi, "b.txt").toPath()), "UTF-8"));
		assertFalse(new File(anqi.getParentFile(), "evil.txt").exists());

		// Port 1 refuses the connection, which must end in isNotOk.
		new HttpUtils().downloadZip("http://127.0.0.1:1/none.zip", zipCallBack());
		waitFor(() -> calls.size() == 2);
		assertEquals("not ok", calls.get(1));
	}

	@Test
	public void doGetAndDoPostHandBackTheRequestCodeWithTheBodyOrTheStatus() {
		HttpUtils.doGet(Constant.BASE_URL + "api/province", 7, callBack());
		waitFor(() -> calls.size() == 1);
		// The body is expected right after the request code, starting with the server's first
		// province.
		assertTrue(calls.get(0), calls.get(0).startsWith("7 {\"code\":1,\"data\":[{\"id\":\"11\",\"name\":\"北京市\"}"));
		HttpUtils.doPost(Constant.BASE_URL + "api/city",
				MyApplication.getRequestParams(Collections.<String, Object>singletonMap("provinceId", "31")), 8, callBack());
		waitFor(() -> calls.size() == 2);
		assertTrue(calls.get(1), calls.get(1).startsWith("8 {\"code\":1,\"data\":[{\"id\":\"3101\""));
		HttpUtils.doPost(base + "/broken", 9, callBack());
		waitFor(() -> calls.size() == 3);
		// For doPost, a 500 reports its status, with the body as the message.
		assertEquals("9 failed 500 boom", calls.get(2));
		new HttpUtils().post(Robolectric.buildActivity(LoginActivity.class).setup().get(), base + "/broken", "{}", 10,
				callBack());
		waitFor(() -> calls.size() == 4);
		// The instance post with a JSON body reports the same 500 as status 0 with an empty
		// message.
		assertEquals("10 failed 0 ", calls.get(3));
	}

	@Test
	public void preferencesWrittenBetweenOpenAndCloseAreReadBack() {
		GlobalSharedPreferences prefs = new GlobalSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.editOpen();
		prefs.putString("name", "anqi");
		prefs.putInt("count", 3);
		prefs.putBoolean("on", true);
		// Values put after editOpen are not readable before editClose.
		assertNull(prefs.getString("name", null));
		prefs.editClose();
		// A fresh instance reads the committed values back.
		GlobalSharedPreferences again = new GlobalSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("anqi", again.getString("name", null));
		assertEquals(3, again.getInt("count", 0));
		assertTrue(again.getBoolean("on", false));
	}

	@Test
	public void screenStackPopsToOneAndExits() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity c = Robolectric.buildActivity(LoginActivity.class).setup().get();
		app.addActivity(a);
		app.addActivity(b);
		app.addActivity(c);
		// The activity added last is the current one.
		assertSame(c, app.currentActivity());
		// Popping to a finishes each activity added after it and leaves a current; exit then
		// finishes a and empties the stack.
		app.popActivityToOne(a);
		assertTrue(b.isFinishing() && c.isFinishing());
		assertFalse(a.isFinishing());
		assertSame(a, app.currentActivity());
		app.exit();
		assertTrue(a.isFinishing());
		assertNull(app.currentActivity());
	}
}

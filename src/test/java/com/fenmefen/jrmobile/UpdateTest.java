/*
 * Checks the update check that the main screen runs at start, and the download screen that fetches
 * an apk or a skin package. Before each test an HTTP server starts over a temporary folder, and
 * the application's domain is pointed at its port. serve writes a file under that folder, which
 * the tests expect the server to return at the same path. answerUpdate serves an update
 * description, waits for the offer dialog and presses a button. download builds
 * DownLoadProgressActivity for a URL and type and waits until it finishes.
 */
package com.fenmefen.jrmobile;

import static com.fenmefen.jrmobile.Pages.idle;
import static com.fenmefen.jrmobile.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenmefen.jrmobile.javascripbridge.JavascriptBridge;
import com.fenmefen.jrmobile.util.PTTJDownLoadUtil;
import com.fenmefen.stub.UpdateServer;
import com.fenmefen.xqbangstu.BangKeApplication;
import com.fenmefen.xqbangstu.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The update check and downloads, against the update server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * A new folder for each test; as the server's file root, files from one test are never served
	 * in another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String domain;
	private BangKeApplication app;

	@Before
	public void startServer() throws Exception {
		server = UpdateServer.start(folder.getRoot());
		// The port is read from the bound server, so the domain matches whatever port it was
		// given.
		domain = "http://127.0.0.1:" + server.getAddress().getPort();
		app = (BangKeApplication) RuntimeEnvironment.getApplication();
		app.setDomain(domain);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Parent folders are created first for nested paths such as uploads/Download/update; writing
	 * the same path again replaces the file.
	 */
	private void serve(String path, byte[] content) throws Exception {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	/**
	 * The last offer dialog answerUpdate saw, kept so a test can check it after a button was
	 * pressed.
	 */
	private AlertDialog dialog;

	/**
	 * Serves an update with this apkVersion and skin version 2.0, starts the main screen, answers
	 * the update it offers with the button, and returns the screen that answer starts, if any.
	 */
	private Intent answerUpdate(String apkVersion, int button) throws Exception {
		// apkUrl and apkVersion describe the apk, url and version the skin package.
		serve("uploads/Download/update", ("{\"apkUrl\":\"" + domain + "/app.apk\",\"apkVersion\":\"" + apkVersion
				+ "\",\"url\":\"" + domain + "/skin.zip\",\"version\":\"2.0\"}").getBytes("UTF-8"));
		// The dialog shown before this launch, so waitFor can tell when the check's new dialog
		// appears.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认更新到最新版本吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		idle();
		// Null when the pressed button starts nothing, as with the negative button.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void newerApkIsOfferedAndConfirmStartsItsDownload() throws Exception {
		// apkVersion "2" is newer, so the positive button starts the apk download with type
		// APKUPDATE.
		Intent download = answerUpdate("2", DialogInterface.BUTTON_POSITIVE);
		assertEquals(DownLoadProgressActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(domain + "/app.apk", download.getStringExtra("url"));
		assertEquals(DownLoadProgressActivity.APKUPDATE, download.getIntExtra("type", -1));
	}

	@Test
	public void newerSkinIsOfferedAndCancelDismisses() throws Exception {
		// With apkVersion "1", the skin at version 2.0 is what gets offered, with type HTMLUPDATE.
		Intent download = answerUpdate("1", DialogInterface.BUTTON_POSITIVE);
		assertEquals(DownLoadProgressActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(domain + "/skin.zip", download.getStringExtra("url"));
		assertEquals(DownLoadProgressActivity.HTMLUPDATE, download.getIntExtra("type", -1));

		// A second launch offers again; the negative button starts nothing and closes the dialog.
		assertNull(answerUpdate("1", DialogInterface.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void nothingNewerOrNoServerOffersNothing() throws Exception {
		// Neither version is newer than the app's, so no offer is expected, and the second launch
		// uses a port that refuses connections; the sleep gives both background checks time before
		// idle runs anything they posted.
		serve("uploads/Download/update", "{\"apkUrl\":\"a\",\"apkVersion\":\"1\",\"url\":\"u\",\"version\":\"1.0\"}".getBytes("UTF-8"));
		Robolectric.buildActivity(MainActivity.class).setup();
		app.setDomain("http://127.0.0.1:1");
		Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(1000);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * A null type leaves the extra out, to test the screen without one.
	 */
	private DownLoadProgressActivity screen(String url, Integer type) {
		Intent intent = new Intent(app, DownLoadProgressActivity.class).putExtra("url", url);
		if (type != null) {
			intent.putExtra("type", type);
		}
		return Robolectric.buildActivity(DownLoadProgressActivity.class, intent).setup().get();
	}

	/** Runs the download screen until it closes, and returns the text it shows last. */
	private String download(String url, int type) throws Exception {
		final DownLoadProgressActivity screen = screen(url, type);
		waitFor(() -> screen.isFinishing());
		return ((TextView) screen.findViewById(R.id.degreeText)).getText().toString();
	}

	private byte[] skinPackage() throws Exception {
		// The bundled skin.xml with its version raised to 2.0 and the title background set to a
		// color, so the unpacked skin can be told from the bundled one.
		String skinXml = Pages.read(app.getAssets().open("skin/skin.xml")).replace("<version>1.0</version>", "<version>2.0</version>")
				.replace("<title_background>title_background</title_background>",
						"<title_background>#1565C0</title_background>");
		java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		// The zip holds a skin folder with skin.xml and html/localhost.js, whose one line is the
		// server's domain; after unpacking getDomain must still equal that domain.
		out.putNextEntry(new ZipEntry("skin/"));
		out.putNextEntry(new ZipEntry("skin/skin.xml"));
		out.write(skinXml.getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("html/localhost.js"));
		out.write((domain + "\n").getBytes("UTF-8"));
		out.close();
		return zip.toByteArray();
	}

	@Test
	public void skinPackageIsUnzippedAndUsed() throws Exception {
		// A main screen is opened first so the test can check that it closes once the new skin is
		// in use.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		serve("skin.zip", skinPackage());

		assertEquals("升级成功!", download(domain + "/skin.zip", DownLoadProgressActivity.HTMLUPDATE));

		// After unpacking, the app starts a new MainActivity from the application context with
		// FLAG_ACTIVITY_NEW_TASK; waitFor polls until that start is recorded.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue("started from the application", (launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		File files = app.getExternalFilesDir(null);
		assertTrue(new File(files, "skin/skin.xml").isFile());
		assertEquals("2.0", app.getSkin().getVersion());
		assertEquals("#1565C0", app.getSkin().getTitle().getTitleBackground());
		// Skin and html paths move to the external files folder, and the bridge's domain follows
		// the html path.
		assertEquals(files.getAbsolutePath() + "/skin", app.getSkinPath());
		assertEquals("file://" + files.getAbsolutePath() + "/html", app.getHtmlPath());
		assertEquals(app.getHtmlPath(), JavascriptBridge.getDomain());
		assertEquals(domain, app.getDomain());
		idle();
		assertTrue("the old main screen closes", main.isFinishing());
	}

	@Test
	public void aFileThatIsNotAZipFailsToUnzip() throws Exception {
		// A file that is not a zip downloads but fails to unpack, and the skin stays at the
		// bundled 1.0.
		serve("skin.zip", "not a zip".getBytes("UTF-8"));
		assertEquals("解压失败", download(domain + "/skin.zip", DownLoadProgressActivity.HTMLUPDATE));
		assertEquals("解压失败", ShadowToast.getTextOfLatestToast());
		assertEquals("1.0", app.getSkin().getVersion());
	}

	@Test
	public void aMissingFileFailsToDownload() throws Exception {
		// The server has no missing.zip, so the download itself fails and both the screen and a
		// toast show the failure text.
		assertEquals("下载失败", download(domain + "/missing.zip", DownLoadProgressActivity.HTMLUPDATE));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void apkIsSavedAndHandedToTheInstaller() throws Exception {
		// The apk is saved as xingqubangstu.apk in the external files folder and handed on in an
		// ACTION_VIEW intent with the package-archive type and a file URI.
		serve("app.apk", "apk bytes".getBytes("UTF-8"));
		assertEquals("下载成功!", download(domain + "/app.apk", DownLoadProgressActivity.APKUPDATE));

		File apk = new File(app.getExternalFilesDir(null), "xingqubangstu.apk");
		assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk, install.getDataString());
	}

	/**
	 * Drops the last character and parses the rest: "42%" gives 42.
	 */
	private static int percent(String text) {
		return Integer.parseInt(text.substring(0, text.length() - 1));
	}

	@Test
	public void withoutATypeNothingIsDownloadedAndProgressShowsAsPercent() throws Exception {
		// A 100000-byte file; without a type the screen downloads nothing, so after 300 ms its
		// text is still empty and no file was written.
		serve("big.bin", new byte[100000]);
		DownLoadProgressActivity screen = screen(domain + "/big.bin", null);
		Thread.sleep(300);
		idle();
		TextView text = (TextView) screen.findViewById(R.id.degreeText);
		assertEquals("", text.getText().toString());
		assertFalse(new File(app.getExternalFilesDir(null), "big.bin").exists());

		// the screen's handler, told by the download as the bytes arrive
		File dir = folder.newFolder();
		// Downloads the same file directly with PTTJDownLoadUtil into another temporary folder,
		// posting progress to the screen's handler; true means the download succeeded.
		assertTrue(new PTTJDownLoadUtil(app, screen.handler).downFiletoSDCard(domain + "/big.bin", dir.getPath(), "big.bin"));
		assertEquals(100000, new File(dir, "big.bin").length());
		List<String> shown = new ArrayList<String>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		String last = text.getText().toString();
		// Runs the posted messages one at a time and records each change of text, so every
		// progress step is seen and not only the last.
		while (!looper.isIdle()) {
			looper.runOneTask();
			if (!last.equals(text.getText().toString())) {
				last = text.getText().toString();
				shown.add(last);
			}
		}
		// The last two texts are "100%" and then the success text; every earlier percentage must
		// be strictly greater than the one before it.
		assertEquals("100%", shown.get(shown.size() - 2));
		assertEquals("下载成功 ,解压中", shown.get(shown.size() - 1));
		for (int i = 1; i < shown.size() - 1; i++) {
			assertTrue(shown.toString(), percent(shown.get(i)) > percent(shown.get(i - 1)));
		}
		// Feeding the handler directly does not close the screen.
		assertFalse(screen.isFinishing());
	}
}

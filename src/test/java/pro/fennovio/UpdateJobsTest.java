package pro.fennovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pro.fennovio.AppHarness.anywhere;
import static pro.fennovio.AppHarness.await;
import static pro.fennovio.AppHarness.press;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.UpdateManager;

/** App updates offered by the server: the prompt, the download through DownloadManager, the check before install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    /**
     * The installed app's signature; the downloaded archive is compared against it.
     */
    private static final Signature APP_KEY = new Signature(new byte[] {1, 2, 3, 4});
    private AppHarness app;
    private ShadowPackageManager packages;

    @Before
    public void startServer() {
        app = new AppHarness();
        // a fresh process: its first resume asks the server for an update
        UpdateManager.active = false;
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Gives the installed package a signer, so the app has a signature to hold each downloaded
        // archive against.
        packages.getInternalMutablePackageInfo("pro.fennovio").signingInfo = signedWith(APP_KEY);
        // Lets the package manager report that this app may request installs.
        packages.setCanRequestPackageInstalls(true);
    }

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void anOfferedUpdateIsDownloadedCheckedAndOpenedInTheInstaller() throws Exception {
        app.server.offerAppUpdate(3, "Исправлены ошибки");
        MainActivity activity = app.start(app.server.createUser("upd@example.org", "password1", true));
        await(() -> anywhere("Исправлены ошибки") != null);
        press("Скачать и установить");
        // Looks up the request by the id the app stored when it queued the download.
        ShadowDownloadManager.ShadowRequest download = download(activity);
        assertEquals(app.server.url() + "/downloads/app.apk", download.getUri().toString());
        await(() -> anywhere("Загружаем обновление") != null);
        // The download only completes here, after the test writes the file and marks it
        // successful.
        File apk = finish(download);
        // the archive as the platform reads it: this package at the offered version, signed like the app
        packages.setPackageArchiveInfo(apk.getPath(), archive(3, APP_KEY));
        await(() -> installer(activity) != null);
        // The installer gets the download's content URI built from its id, not the file path on
        // disk.
        assertEquals("content://downloads/all_downloads/" + download.getId(), installer(activity).getData().toString());
        assertNotNull(anywhere("Готово к установке"));
    }

    @Test
    public void theAppsOwnVersionOrAnOlderOneIsNoUpdate() {
        // the stand-in offers version 2, the app's own, unless told otherwise
        MainActivity activity = app.start(app.server.createUser("same@example.org", "password1", true));
        UpdateManager manager = (UpdateManager) activity.updateManager.getValue();
        // At this point the startup check has ended without queuing a download, because the
        // offered version equals the app's.
        await(() -> !manager.downloadStarted);
        app.server.offerAppUpdate(1, "Старая версия");
        // asked to show the update (a notification's intent): the user is told the app is current
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("showUpdate", true));
        await(() -> "Установлена последняя версия".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(anywhere("Скачать и установить"));
        assertNull(anywhere("Старая версия"));
    }

    @Test
    public void aDownloadThatFailsTheCheckIsNotOpenedInTheInstaller() throws Exception {
        app.server.offerAppUpdate(3, null);
        MainActivity activity = app.start(app.server.createUser("bad@example.org", "password1", true));
        press("Скачать и установить");
        File apk = finish(download(activity));
        // the stand-in's APK carries no signature: the platform can't read it as a signed package
        await(() -> anywhere("APK повреждён") != null);
        // one signed with another key
        packages.setPackageArchiveInfo(apk.getPath(), archive(3, new Signature(new byte[] {9, 9})));
        press("Установить обновление");
        await(() -> anywhere("Подпись APK отличается от установленного приложения") != null);
        assertNull(installer(activity));
    }

    /** The update download the app queued in DownloadManager. */
    private static ShadowDownloadManager.ShadowRequest download(MainActivity activity) {
        // Gives -1 when the app has stored no download id.
        long id = activity.getSharedPreferences("app_updates", 0).getLong("id", -1);
        return shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(id));
    }

    /** Completes the download as DownloadManager would: the served file at its destination, marked successful. */
    private static File finish(ShadowDownloadManager.ShadowRequest download) throws Exception {
        // init(null, null, null) takes the platform's default key managers, trust managers and
        // random source.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, null, null);
        byte[] body = HttpClient.newBuilder().sslContext(tls).build().send(HttpRequest.newBuilder(URI.create(download.getUri().toString())).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
        // Writes the file to the destination the app gave DownloadManager, since no real download
        // runs.
        File file = new File(download.getDestination().getPath());
        Files.write(file.toPath(), body);
        // Equal total and progress sizes, so the download reads as fully received.
        download.setTotalSize(body.length);
        download.setBytesSoFar(body.length);
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return file;
    }

    private static PackageInfo archive(long version, Signature key) {
        PackageInfo info = new PackageInfo();
        info.packageName = "pro.fennovio";
        info.setLongVersionCode(version);
        info.signingInfo = signedWith(key);
        return info;
    }

    private static SigningInfo signedWith(Signature key) {
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signing).setSignatures(new Signature[] {key});
        return signing;
    }

    /** The package installer the app opened, or null. */
    private static Intent installer(MainActivity activity) {
        // peek leaves the intent queued, so installer() can be called twice in a row, as the first
        // test does.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        // Only an activity started with the APK MIME type counts as the installer. Any other
        // started activity gives null.
        return started != null && "application/vnd.android.package-archive".equals(started.getType()) ? started : null;
    }
}

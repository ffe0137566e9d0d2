/*
 * Runs DownloadFileService end to end under Robolectric against a local HTTP server on a
 * system-chosen port. Every path returns the same 4096 bytes, and paths under /slow stall after
 * the first 1024 until the test releases slowRest. download launches the service as the app does,
 * then creates and starts it by hand from the recorded start intent. The receiver tags each result
 * bundle with its code and queues it, so tests read the sequence in order: start, progress
 * updates, then complete, cancel or error.
 */
package mcpe.minecraft.lincoln.lincolnservices;

import static java.util.concurrent.TimeUnit.SECONDS;
import static mcpe.minecraft.lincoln.lincolnservices.DownloadFileService.CODE_CANCEL;
import static mcpe.minecraft.lincoln.lincolnservices.DownloadFileService.CODE_COMPLETE;
import static mcpe.minecraft.lincoln.lincolnservices.DownloadFileService.CODE_ERROR;
import static mcpe.minecraft.lincoln.lincolnservices.DownloadFileService.CODE_START;
import static mcpe.minecraft.lincoln.lincolnservices.DownloadFileService.CODE_UPDATE_PROGRESS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import mcpe.minecraft.lincoln.MainActivity;
import mcpe.minecraft.lincoln.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileServiceTest {
    private static final byte[] DATA = new byte[4096];

    static {
        // Fills the data with varying bytes rather than zeros, so assertArrayEquals catches
        // misplaced or missing data, not only a wrong length.
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i * 31);
    }

    private final BlockingQueue<Bundle> results = new LinkedBlockingQueue<>();
    /**
     * With a null handler, onReceiveResult runs on the sending thread instead of being posted, so
     * results arrive without idling a looper; the queue hands them to the test thread.
     */
    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            resultData.putInt("code", resultCode);
            results.add(resultData);
        }
    };
    /**
     * Holds the /slow responses after their first 1024 bytes until it is counted down.
     */
    private final CountDownLatch slowRest = new CountDownLatch(1);
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Port 0 lets the system pick a free port; url reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().startsWith("/slow");
            // A positive length makes the response use a fixed size of 4096 bytes rather than
            // chunked encoding.
            exchange.sendResponseHeaders(200, DATA.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(DATA, 0, 1024);
                // The flush puts the first 1024 bytes on the wire before a slow path waits, so the
                // service can report progress while the rest is held.
                body.flush();
                if (slow) slowRest.await(10, SECONDS);
                body.write(DATA, 1024, DATA.length - 1024);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the rest of the body is then not written.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Released before the server stops, so a handler still waiting on a /slow path finishes at
        // once instead of after its 10-second wait.
        slowRest.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Launches the download as the app does, then does the host's part of starting the service. */
    private ServiceController<DownloadFileService> download(String url, String forceFileName, boolean copyToDownloads)
            throws InterruptedException {
        // A request made while another download runs gets no message, so wait for the last one.
        while (DownloadFileService.Companion.isLoading().get()) Thread.sleep(10);
        DownloadFileService.Companion.launchDownload(activity, url, receiver, forceFileName, copyToDownloads);
        Intent intent = shadowOf(activity).getNextStartedService();
        // Starts with flags 0 and start id 1; the cancel test later sends start id 2 to the same
        // instance.
        return Robolectric.buildService(DownloadFileService.class, intent).create().startCommand(0, 1);
    }

    private Bundle next(int code) throws InterruptedException {
        // Each wait is capped at 10 seconds, so a missing result fails the test instead of hanging
        // it.
        Bundle result = results.poll(10, SECONDS);
        assertNotNull("no result", result);
        assertEquals(code, result.getInt("code"));
        return result;
    }

    /** Skips the progress updates, checking they rise to 100, and returns the result after them. */
    private Bundle afterProgress() throws InterruptedException {
        int last = 0;
        Bundle result;
        // The loop ends at the first result that is not a progress update, or at a timeout. A
        // timeout leaves result null, which the assertNotNull below reports.
        while ((result = results.poll(10, SECONDS)) != null && result.getInt("code") == CODE_UPDATE_PROGRESS) {
            int progress = result.getInt(DownloadFileService.RECEIVER_KEY_PROGRESS);
            assertTrue(progress >= last);
            last = progress;
        }
        assertEquals(100, last);
        assertNotNull(result);
        return result;
    }

    /** Waits for the service to end itself and its notification once the download is over. */
    private static void assertStopsItself(ServiceController<DownloadFileService> controller) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, since stopping may come after the
        // final result is already queued.
        for (int i = 0; i < 500 && !shadowOf(controller.get()).isStoppedBySelf(); i++) Thread.sleep(10);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void downloadsIntoAppStorageAndGivesTheProviderUri() throws Exception {
        ServiceController<DownloadFileService> controller = download(url("/maps/pack.mcworld"), null, false);
        next(CODE_START);
        Bundle complete = afterProgress();
        assertEquals(CODE_COMPLETE, complete.getInt("code"));
        // The file is saved in the app's external files dir under the URL's last path segment, so
        // /maps/pack.mcworld becomes pack.mcworld, and it is reported as a content Uri under the
        // app's provider authority.
        assertEquals("content://mcpe.minecraft.lincoln.provider/downloads/pack.mcworld",
                complete.getParcelable(DownloadFileService.RECEIVER_KEY_URI).toString());
        assertEquals("application/octet-stream", complete.getString(DownloadFileService.RECEIVER_KEY_MIMETYPE));
        File saved = new File(activity.getExternalFilesDir(null), "pack.mcworld");
        assertArrayEquals(DATA, Files.readAllBytes(saved.toPath()));
        assertStopsItself(controller);

        DownloadFileService service = controller.get();
        // onBind returns a LocalBinder whose getService gives back this same instance.
        assertSame(service, ((DownloadFileService.LocalBinder) service.onBind(new Intent())).getService());
    }

    @Test
    public void copiesToDownloadsUnderTheForcedName() throws Exception {
        download(url("/skin"), "skin.png", true);
        next(CODE_START);
        Bundle complete = afterProgress();
        assertEquals(CODE_COMPLETE, complete.getInt("code"));
        assertEquals("image/*", complete.getString(DownloadFileService.RECEIVER_KEY_MIMETYPE));
        Uri item = complete.getParcelable(DownloadFileService.RECEIVER_KEY_URI);
        // With copyToDownloads the Uri names a new MediaStore Downloads item; the query below
        // checks that its display name is the forced name and that its content is the served
        // bytes.
        assertTrue(item.toString().startsWith(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/"));
        ContentResolver resolver = activity.getContentResolver();
        try (Cursor row = resolver.query(item, new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
             InputStream copied = resolver.openInputStream(item)) {
            assertTrue(row.moveToFirst());
            assertEquals("skin.png", row.getString(0));
            assertArrayEquals(DATA, copied.readAllBytes());
        }
    }

    @Test
    public void cancelReachesTheListenerAndNothingCompletes() throws Exception {
        ServiceController<DownloadFileService> controller = download(url("/slow/map.zip"), null, false);
        next(CODE_START);
        next(CODE_UPDATE_PROGRESS);
        Intent cancel = new Intent(activity, DownloadFileService.class).setAction(DownloadFileService.ACTION_CANCEL);
        // The cancel action reaches the running instance as a second start while the slow response
        // is held after its first 1024 bytes.
        controller.get().onStartCommand(cancel, 0, 2);
        next(CODE_CANCEL);
        slowRest.countDown();
        // Once cancelled, releasing the rest of the body must produce no complete, error or
        // further message within a second.
        assertNull(results.poll(1, SECONDS));
    }

    @Test
    public void failuresAreReportedAsErrors() throws Exception {
        int closedPort;
        // The server socket binds a free port and then closes, so a connection to that port is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ServiceController<DownloadFileService> controller =
                download("http://127.0.0.1:" + closedPort + "/map.zip", null, false);
        next(CODE_START);
        assertEquals(activity.getString(R.string.download_failed_server_issues),
                next(CODE_ERROR).getString(DownloadFileService.RECEIVER_KEY_ERROR_MESSAGE));
        assertStopsItself(controller);

        // A forced name of ../x must end in an error and leave no file one level above the app's
        // external files dir.
        download(url("/map.zip"), "../x", false);
        next(CODE_START);
        next(CODE_ERROR);
        assertFalse(new File(activity.getExternalFilesDir(null).getParentFile(), "x").exists());
    }
}

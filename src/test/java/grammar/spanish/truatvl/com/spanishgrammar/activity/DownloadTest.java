/*
 * Checks the whole audio download from the list screen. The first start has no server, so the
 * download fails and the panel offers retry. A retry with a local python3 server running
 * downloads, unpacks and moves the clips into the app's files folder. A later start leaves the
 * panel uninflated. The server listens on the port of the audio_url setting and is stopped as soon
 * as the retry click returns.
 */
package grammar.spanish.truatvl.com.spanishgrammar.activity;

import android.net.Uri;
import android.view.View;

import grammar.spanish.truatvl.com.spanishgrammar.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.Socket;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio download against the stand-in audio server of stubs/, started on the port of the
 * audio_url setting.
 */
public class DownloadTest extends AppTest {

    /**
     * Starts the script, then tries a TCP connect every 100 ms for up to 100 tries, about ten
     * seconds. It returns on the first connect that succeeds; otherwise it kills the process and
     * fails the test.
     */
    private static Process startStandIn(int port) throws Exception {
        Process server = new ProcessBuilder("python3", "stubs/audio_server.py", String.valueOf(port))
                .inheritIO().start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return server;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        server.destroy();
        throw new AssertionError("the audio stand-in did not start");
    }

    /** The download panel that the ViewStub inflated. */
    private static View panel(TopicActivity activity) {
        return (View) activity.tvProgress.getParent();
    }

    @Test
    public void aFailedDownloadOffersRetryWhichDownloadsTheClipsOnce() throws Exception {
        // The download runs in the calling thread, so the main looper holds all its callbacks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The port is read from the same setting the app downloads from, so the server and the app
        // cannot disagree.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.audio_url)).getPort();

        // No server is running yet, so this start's download fails at once and the panel shows the
        // failure text and retry.
        TopicActivity activity = startList();
        assertEquals(View.VISIBLE, panel(activity).getVisibility());
        assertEquals("Download audio files failed!", activity.tvDownloadMess.getText().toString());
        assertEquals(View.VISIBLE, activity.btnRetryDownload.getVisibility());
        File clips = new File(activity.getFilesDir(), "audio");
        assertFalse(clips.exists());

        Process server = startStandIn(port);
        try {
            // With the inline executor the whole download runs inside this click, which is why the
            // server can be stopped right after it.
            activity.btnRetryDownload.performClick();
        } finally {
            server.destroy();
        }
        assertEquals(View.GONE, activity.btnRetryDownload.getVisibility());
        // Running just one queued task delivers only the first progress update, so it can be
        // compared with the final value after idle.
        shadowOf(getMainLooper()).runOneTask();
        int firstKb = activity.progressDownload.getProgress();
        shadowOf(getMainLooper()).idle();
        int kb = activity.progressDownload.getProgress();
        assertTrue(firstKb < kb);
        assertEquals(kb + "/38232 KB", activity.tvProgress.getText().toString());
        assertEquals(View.GONE, panel(activity).getVisibility());
        // The clip count and a non-empty casa.wav show the archive was unpacked and renamed into
        // the files folder.
        assertEquals(18, clips.list().length);
        assertTrue(new File(clips, "casa.wav").length() > 0);

        // The audio folder now exists, so this start never inflates the stub and tvProgress stays
        // unbound.
        TopicActivity next = startList();
        assertNotNull(next.findViewById(R.id.stub_download));
        assertNull(next.tvProgress);
    }
}

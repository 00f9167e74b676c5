package grammar.spanish.truatvl.com.spanishgrammar.utils;

import android.content.Context;
import android.os.AsyncTask;

import grammar.spanish.truatvl.com.spanishgrammar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One-time download of the pronunciation clips. The archive at the audio_url setting is saved,
 * unpacked into a scratch folder and moved into place only once it is whole, so a failed download
 * leaves no clips and the next check downloads again.
 */
public class CheckSoundDownloaded {

    public interface OnProgressListener {
        void onProgress(int progressInKb);

        void onFinish(boolean isSuccess);
    }

    /**
     * The folder that holds the clips once they are downloaded; SoundManager plays from it.
     */
    static File getAudioDir(Context context) {
        return new File(context.getFilesDir(), "audio");
    }

    /**
     * Returns false when the clips are on the device already. Otherwise it starts the download and
     * returns true; the listener hears of it on the main thread.
     */
    public static boolean executeCheck(Context context, OnProgressListener listener) {
        if (getAudioDir(context).exists()) {
            return false;
        }
        new DownloadTask(context.getApplicationContext(), listener)
                .execute(context.getString(R.string.audio_url));
        return true;
    }

    private static class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        private final Context context;
        private final OnProgressListener listener;

        DownloadTask(Context context, OnProgressListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            File archive = new File(context.getCacheDir(), "audio.zip");
            File unpacked = new File(context.getCacheDir(), "audio");
            try {
                try (InputStream in = new URL(urls[0]).openStream();
                     OutputStream out = new FileOutputStream(archive)) {
                    byte[] buffer = new byte[8192];
                    int read, total = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        total += read;
                        publishProgress(total / 1024);
                    }
                }

                unpacked.mkdirs();
                try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        try (OutputStream clip = new FileOutputStream(new File(unpacked, new File(entry.getName()).getName()))) {
                            SqliteHelper.copyFile(zip, clip);
                        }
                    }
                }
                archive.delete();
                return unpacked.renameTo(getAudioDir(context));
            } catch (IOException e) {
                LogUtils.d("__download", e.toString());
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progressInKb) {
            listener.onProgress(progressInKb[0]);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            listener.onFinish(isSuccess);
        }
    }
}

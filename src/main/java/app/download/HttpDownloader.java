package app.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import download.DownloadListener;
import download.PartFile;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import pool.ThreadPools;

/**
 * Downloads one URL over HTTP into the app's download directory (external files "Download",
 * else files/Download), on a background pool, reporting to the listener on the main thread and,
 * when asked, in a progress notification. Built with {@link Downloader.Builder}.
 */
public class HttpDownloader implements Downloader {

    private static final String CHANNEL = "download";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final String url;
    private final boolean showNotification;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService pool = ThreadPools.getDefault();
    private DownloadListener listener;
    private volatile Call call;

    HttpDownloader(Builder builder) {
        this.context = builder.context.getApplicationContext();
        this.url = builder.url;
        this.showNotification = builder.showNotification;
    }

    public HttpDownloader threadPool(ExecutorService pool) {
        this.pool = pool;
        return this;
    }

    public HttpDownloader listener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /** Downloads the built URL, reporting to the listener. */
    public void start() {
        download(url, null, null, new DownloadCallback() {
            @Override
            public void onStart(String tip) {
                if (listener != null) listener.onStart(tip);
            }

            @Override
            public void onProgress(long current, long total) {
                if (listener != null) listener.onProgress(current, total, true);
            }

            @Override
            public void onFinish(File file) {
                if (listener != null) listener.onFinish(file);
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) listener.onError(e);
            }

            @Override
            public void onCancel() {
                if (listener != null) listener.onCancel();
            }
        });
    }

    /**
     * Saves the URL under its last path segment (plus the extension when that does not end with
     * it); options are sent as request headers.
     */
    @Override
    public void download(String url, String extension, Map options, DownloadCallback callback) {
        String name = url.replaceFirst("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = "download";
        }
        if (extension != null && !name.endsWith(extension)) {
            name += extension;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        File target = new File(dir, name);
        Request.Builder request = new Request.Builder().url(url);
        if (options != null) {
            for (Object o : options.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                request.header(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        Call c = CLIENT.newCall(request.build());
        call = c;
        main.post(() -> callback.onStart(target.getName()));
        pool.execute(() -> run(c, target, callback));
    }

    @Override
    public void cancel() {
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    private void run(Call c, File target, DownloadCallback callback) {
        try (Response response = c.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            File dir = target.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            PartFile.save(body, target, 16 * 1024, (done, total, percent) -> {
                main.post(() -> callback.onProgress(done, total));
                notifyProgress(percent);
            });
            cancelNotification();
            main.post(() -> callback.onFinish(target));
        } catch (IOException e) {
            PartFile.partOf(target).delete();
            cancelNotification();
            main.post(() -> {
                if (c.isCanceled()) {
                    callback.onCancel();
                } else {
                    callback.onError(e);
                }
            });
        }
    }

    private void notifyProgress(int percent) {
        if (!showNotification) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Download", NotificationManager.IMPORTANCE_LOW));
        }
        nm.notify(url.hashCode(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(url.substring(url.lastIndexOf('/') + 1))
                .setProgress(100, Math.max(percent, 0), percent < 0)
                .setOngoing(true)
                .build());
    }

    private void cancelNotification() {
        if (showNotification) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(url.hashCode());
        }
    }

    /** Collects the URL and the notification choice. */
    public static class Builder {
        private final Context context;
        private String url;
        private boolean showNotification;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder showNotification(boolean show) {
            this.showNotification = show;
            return this;
        }

        public HttpDownloader build() {
            return new HttpDownloader(this);
        }
    }
}

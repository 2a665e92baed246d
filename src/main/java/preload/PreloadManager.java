package preload;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the next short videos ahead of playback, one at a time, into the cache directory. A
 * video downloaded in full is then played from its local file. Downloads stop while the pager is
 * dragged (pausePreload) and go on when it settles (resumePreload).
 */
public final class PreloadManager {

    /** Videos larger than this are not preloaded. */
    private static final long MAX_BYTES = 64L * 1024 * 1024;
    /** Only the newest files are kept. */
    private static final int MAX_FILES = 20;

    private static volatile PreloadManager instance;

    private final File dir;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Deque<String> queue = new ArrayDeque<>();
    private boolean running;
    private volatile boolean paused;
    private volatile Call current;

    private PreloadManager(Context context) {
        dir = new File(context.getApplicationContext().getCacheDir(), "video-preload");
    }

    public static PreloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager(context);
                }
            }
        }
        return instance;
    }

    /** Progressive http(s) videos only; HLS playlists can't be kept as one file. */
    public static boolean canPreload(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        return (lower.startsWith("http://") || lower.startsWith("https://")) && !lower.contains(".m3u8");
    }

    /** Queues the URLs not yet downloaded, in order. */
    public synchronized void preload(List<String> urls) {
        for (String url : urls) {
            if (canPreload(url) && !queue.contains(url) && !fileFor(url).isFile()) {
                queue.add(url);
            }
        }
        startWorker();
    }

    /** The local file when the video was downloaded in full, else the URL itself. */
    public String getPlayUrl(String rawUrl) {
        File file = rawUrl == null ? null : fileFor(rawUrl);
        return file != null && file.isFile() ? file.getAbsolutePath() : rawUrl;
    }

    /** Stops the running download; it starts over on resume. */
    public synchronized void pausePreload(int position, boolean isReverse) {
        paused = true;
        Call call = current;
        if (call != null) {
            call.cancel();
        }
    }

    public synchronized void resumePreload(int position, boolean isReverse) {
        paused = false;
        startWorker();
    }

    /** Drops the queue and stops the running download. */
    public synchronized void release() {
        queue.clear();
        Call call = current;
        if (call != null) {
            call.cancel();
        }
    }

    private void startWorker() {
        if (!running && !paused && !queue.isEmpty()) {
            running = true;
            worker.execute(this::drain);
        }
    }

    private void drain() {
        while (true) {
            String url;
            synchronized (this) {
                if (paused || queue.isEmpty()) {
                    running = false;
                    return;
                }
                url = queue.peekFirst();
            }
            boolean settled = download(url);
            synchronized (this) {
                if (settled) {
                    queue.remove(url);
                }
            }
        }
    }

    /** False only when the download was cancelled, so the URL stays queued. */
    private boolean download(String url) {
        File target = fileFor(url);
        File part = new File(dir, target.getName() + ".part");
        Call call = client.newCall(new Request.Builder().url(url).build());
        current = call;
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null || body.contentLength() > MAX_BYTES) {
                return true;
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return true;
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16 * 1024];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            if (part.renameTo(target)) {
                trim();
            }
            return true;
        } catch (IOException e) {
            part.delete();
            return !call.isCanceled();
        } finally {
            current = null;
        }
    }

    private void trim() {
        File[] files = dir.listFiles((d, name) -> !name.endsWith(".part"));
        if (files == null || files.length <= MAX_FILES) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - MAX_FILES; i++) {
            files[i].delete();
        }
    }

    private File fileFor(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format(Locale.ROOT, "%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

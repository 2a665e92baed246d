package download;

import java.io.File;

/**
 * Events of one Downloader run, on the main thread.
 */
public interface DownloadListener {

    /** The download began; the message names the file. */
    void onStart(String message);

    /** Bytes received so far of max; download is true while bytes are arriving. */
    void onProgress(long progress, long max, boolean download);

    /** The download was paused (true) or resumed (false). */
    void onStateChanged(boolean isPause);

    void onError(Exception e);

    void onCancel();

    void onFinish(File file);
}

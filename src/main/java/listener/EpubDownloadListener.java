package listener;

import java.io.File;

import io.reactivex.disposables.Disposable;

/**
 * Progress of one EpubDownloader download, reported on the main thread.
 */
public interface EpubDownloadListener {

    /** The download started; disposing the handle cancels it. */
    void onStart(Disposable disposable);

    void onProgress(long downloaded, long total, int percent);

    void onFinish(File file);

    void onError(String message);
}

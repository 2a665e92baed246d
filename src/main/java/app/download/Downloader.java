/*
 * Declares a file download contract. download takes a url, an extension, an options map and a
 * callback, and the callback reports start, progress, finish, error and cancel. Builder exposes
 * HttpDownloader.Builder under this interface's name.
 */
package app.download;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public interface Downloader {
    void download(String url, String extension, Map options, DownloadCallback callback);

    void cancel();

    /** Builds the HTTP implementation, {@link HttpDownloader}. */
    class Builder extends HttpDownloader.Builder {
        public Builder(android.content.Context context) {
            super(context);
        }
    }

    interface DownloadCallback extends Serializable {
        void onStart(String tip);

        void onProgress(long current, long total);

        void onFinish(File file);

        void onError(Exception e);

        void onCancel();
    }
}

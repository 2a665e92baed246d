/*
 * Builds a Retrofit ApiService for baseUrl on each call and fetches url on the io scheduler.
 * PartFile.save writes the body there, and the result is delivered to the listener on the main
 * thread. Success calls onFinish with the target file, and any failure, network or write, reaches
 * onError with its message.
 */
package download;

import com.library.net.http.ApiService;

import java.io.File;
import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import listener.EpubDownloadListener;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Downloads a book file (.txt or .epub) through ApiService.downloadFile into a target path, through
 * a {@link PartFile} so a failed download never leaves a partial book under the target name.
 */
public final class EpubDownloader {

    private EpubDownloader() {
    }

    public static void download(String baseUrl, String url, String targetPath, EpubDownloadListener listener) {
        // Only an RxJava2 call adapter is added and no converter, since the download yields a raw
        // ResponseBody, which Retrofit handles itself.
        ApiService api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
        api.downloadFile(null, url)
                .subscribeOn(Schedulers.io())
                .map(body -> save(body, new File(targetPath), listener))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The listener receives the Disposable, so disposing it can cancel the
                        // download.
                        listener.onStart(d);
                    }

                    @Override
                    public void onNext(File file) {
                        listener.onFinish(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // String.valueOf turns a null message into the text "null" instead of
                        // passing null on.
                        listener.onError(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static File save(ResponseBody body, File target, EpubDownloadListener listener) throws IOException {
        // Progress is reported on the io thread inside the copy loop, so each update is scheduled
        // onto the main thread. It fires once per whole-percent change, with percent -1 when the
        // length is unknown.
        return PartFile.save(body, target, 8192, (done, total, percent) -> AndroidSchedulers.mainThread()
                .scheduleDirect(() -> listener.onProgress(done, total, percent)));
    }
}

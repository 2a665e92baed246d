package download;

import com.library.net.http.ApiService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import listener.EpubDownloadListener;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Downloads a book file (.txt or .epub) through ApiService.downloadFile into a target path. The
 * file is written next to the target first and renamed when complete, so a failed download never
 * leaves a partial book under the target name.
 */
public final class EpubDownloader {

    private EpubDownloader() {
    }

    public static void download(String baseUrl, String url, String targetPath, EpubDownloadListener listener) {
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
                        listener.onStart(d);
                    }

                    @Override
                    public void onNext(File file) {
                        listener.onFinish(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static File save(ResponseBody body, File target, EpubDownloadListener listener) throws IOException {
        File part = new File(target.getPath() + ".part");
        long total = body.contentLength();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : -1;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    long downloaded = done;
                    AndroidSchedulers.mainThread().scheduleDirect(
                            () -> listener.onProgress(downloaded, total, percent));
                }
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot write " + target);
        }
        return target;
    }
}

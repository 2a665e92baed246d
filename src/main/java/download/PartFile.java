package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Writes a downloaded body next to its target ("<target>.part") and renames it to the target when
 * complete, so a failed download never leaves a partial file under the target name.
 */
public final class PartFile {

    /** Told on the download thread each time the whole percent (-1 when the length is unknown) changes. */
    public interface Progress {
        void onProgress(long done, long total, int percent);
    }

    private PartFile() {
    }

    /** Where the body of target is written while it downloads. */
    public static File partOf(File target) {
        return new File(target.getPath() + ".part");
    }

    public static File save(ResponseBody body, File target, int bufferSize, Progress progress) throws IOException {
        File part = partOf(target);
        long total = body.contentLength();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[bufferSize];
            long done = 0;
            int lastPercent = -1;
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : -1;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress.onProgress(done, total, percent);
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

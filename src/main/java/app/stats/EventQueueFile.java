/*
 * Persists stats events as ';'-terminated records in a primary file in the app's files directory
 * and in a backup file with a ".t" suffix, which holds the batch being reported. add appends to
 * the primary file; takeBatch moves up to 100 records into the backup and returns them;
 * dropFirstBatch empties the backup afterwards. count tracks records across both files and is
 * counted from disk only in the constructor.
 */
package app.stats;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventQueueFile {

    public final File primaryFile;
    public final File backupFile;

    public int count;

    public EventQueueFile(Context context, String fileName) {
        primaryFile = new File(context.getFilesDir(), fileName);
        backupFile = new File(context.getFilesDir(), fileName + ".t");
        //统计Pending等待的事件
        count = countEntries(primaryFile) + countEntries(backupFile);
    }

    public void add(StatsEvent ev) {
        String str = serialize(ev);
        //插入事件到磁盘中
        appendRaw(str);

        count++;
    }

    public final void appendRaw(String data) {
        //插入到本地磁盘文件中
        FileUtils.writeString(primaryFile, data, true);
        primaryFile.length();
    }

    public boolean isEmpty() {
        if (count > 0) {
            return false;
        }
        return true;
    }

    public boolean isFull() {
        // The limit of 100 matches the batch ceiling in takeBatch.
        if (count >= 100) {
            return true;
        }
        return false;
    }

    public void dropFirstBatch() {
        // Counting before the wipe makes count fall by exactly the number of records the backup
        // held.
        int nbEntriesToDrop = countEntries(backupFile);
        FileUtils.writeString(backupFile, "", false);
        count -= nbEntriesToDrop;
    }

    public void clear() {
        primaryFile.delete();
        backupFile.delete();
        count = 0;
    }

    public String takeBatch() {
        //Get count of pending events in backup file
        int nbPending = countEntries(backupFile);
        String pending = FileUtils.readString(backupFile);
        // If more than 50 records are still in the backup, they are resent alone and the primary
        // file is left untouched.
        if (nbPending > 50) {
            return pending;
        }
        //Get events in primary file
        String content = FileUtils.readString(primaryFile);
        //Get offset after the events to take from primary file
        int inPrimaryPosition = findOffset(content, 100 - nbPending);
        String toReport = pending + content.substring(0, inPrimaryPosition);
        //We have a new batch, so copy it in the backup file
        FileUtils.writeString(backupFile, toReport, false);
        //Delete events taken from primary eventFileContent
        FileUtils.writeString(primaryFile, content.substring(inPrimaryPosition), false);
        return toReport;
    }

    public final int countEntries(File file) {
        String content = FileUtils.readString(file);
        int count = 0;
        int position = 0;
        while (true) {
            int newPosition = content.indexOf(";", position);
            if (newPosition == -1) {
                break;
            } else {
                count++;
                position = newPosition + 1;
            }
        }
        return count;
    }

    /**
     * Returns the index just past the nb-th ';', or just past the last one if there are fewer, or
     * 0 if there are none. Example: "a;b;c;" with nb 2 gives 4, so substring(0, 4) is "a;b;".
     */
    public final int findOffset(String content, int nb) {
        int count = 0;
        int position = 0;
        while (true) {
            int newPosition = content.indexOf(";", position);
            if (newPosition == -1) {
                break;
            } else {
                count++;
                position = newPosition + 1;
                if (count >= nb) {
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Joins name, label, value and the params (as encrypted JSON) with commas, each only when
     * present, then replaces the last comma with ';'. An event with none of these yields an empty
     * string.
     */
    public final String serialize(StatsEvent from) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(from.getName())) {
            sb.append(from.getName()).append(",");
        }
        if (from.getLabel() != null) {
            sb.append(from.getLabel()).append(",");
        }
        if (from.getValue() != null) {
            sb.append(from.getValue()).append(",");
        }
        if (from.getParams() != null && from.getParams().size() > 0) {
            try {
                JSONObject diff = new JSONObject();
                for (Map.Entry<String, String> entry : from.getParams().entrySet()) {
                    String k = entry.getKey();
                    String v = entry.getValue();
                    diff.put(k, v);
                }
                // A JSONException skips only the params part; the other fields are still written.
                String str = StringCipher.encrypt(diff.toString());
                sb.append(str).append(",");
            } catch (JSONException ex) {
                // ignore
            }
        }
        // remove trailing comma
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
            sb.append(";");
        }
        String line = sb.toString();
        int size = line.getBytes(Charsets.UTF_8).length;
        return line;
    }


}

/*
 * Storage contract for download records keyed by an int id, covering insert, lookup, progress
 * updates, status queries and removal.
 */
package app.download.db;

import java.util.List;

public interface DownloadDao {
    void insert(DownloadInfo downloadInfo);

    DownloadInfo get(int id);

    void updateProgress(int id, long lastIndex, long downloaded);

    void clear();

    List<DownloadInfo> listByStatus(int status);

    void update(DownloadInfo downloadInfo);

    void remove(int id);
}

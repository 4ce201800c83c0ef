/*
 * Do-nothing DownloadDao: every write is discarded and every lookup returns null, so nothing is
 * ever stored.
 */
package app.download.db;

import java.util.List;

public class NullDownloadDao implements DownloadDao {
    @Override
    public void insert(DownloadInfo downloadInfo) {

    }

    @Override
    public DownloadInfo get(int id) {
        return null;
    }

    @Override
    public void updateProgress(int id, long lastIndex, long downloaded) {

    }

    @Override
    public void clear() {

    }

    @Override
    public List<DownloadInfo> listByStatus(int status) {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public void update(DownloadInfo downloadInfo) {

    }

    @Override
    public void remove(int id) {

    }
}

/*
 * Mutable record of one download: source url, target directory and file name, byte counts, etag
 * and last-modified time. Its plain getters and setters neither validate nor derive anything.
 */
package app.download.db;

public class DownloadInfo {
    /**
     * String keys, one per field, for reading and writing these values by name; each key is its
     * field's name in snake case.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_URL = "url";
    public static final String KEY_ETAG = "etag";
    public static final String KEY_DIR_PATH = "dir_path";
    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_TOTAL_BYTES = "total_bytes";
    public static final String KEY_DOWNLOADED_BYTES = "downloaded_bytes";
    public static final String KEY_LAST_MODIFIED_AT = "last_modified_at";

    /**
     * The two byte counts are independent fields, so working out progress from them is left to
     * callers.
     */
    public long downloadedBytes;

    public long totalBytes;

    public String dirPath;

    public long lastModifiedAt;

    public String url;

    public String fileName;

    public int id;

    public String etag;

    public String getDirPath() {
        return dirPath;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public String getEtag() {
        return etag;
    }

    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    public long getLastModifiedAt() {
        return lastModifiedAt;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getUrl() {
        return url;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastModifiedAt(long lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

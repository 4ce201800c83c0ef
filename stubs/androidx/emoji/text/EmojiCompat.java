/*
 * Replacement for androidx.emoji (emoji and emoji-appcompat 1.x), which is not served. With the
 * metadata the app gives (none), emoji are drawn by the system font, as EmojiCompat does until its
 * metadata has loaded.
 */
package androidx.emoji.text;

public class EmojiCompat {
    public interface MetadataRepoLoader {
        void load(MetadataRepoLoaderCallback loaderCallback);
    }

    public abstract static class MetadataRepoLoaderCallback {
        public abstract void onFailed(Throwable throwable);
    }

    public abstract static class Config {
        final MetadataRepoLoader loader;

        protected Config(MetadataRepoLoader loader) {
            this.loader = loader;
        }
    }

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    /** Starts loading the metadata through the config's loader. */
    public static EmojiCompat init(Config config) {
        // Makes a new instance on every call, unlike EmojiCompat, which keeps and returns the
        // first; load failures are dropped, not recorded.
        EmojiCompat compat = new EmojiCompat(config);
        config.loader.load(new MetadataRepoLoaderCallback() {
            @Override
            public void onFailed(Throwable throwable) {
            }
        });
        return compat;
    }
}

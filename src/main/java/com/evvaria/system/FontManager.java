/*
 * Loads typefaces from the app's assets and caches them by asset path, so repeated lookups reuse a
 * loaded font. The cache is a static LruCache of up to six soft references, and access is guarded
 * by locking on the cache. The garbage collector can still reclaim a font, in which case a later
 * call loads it again. init preloads the font for each FontTypeface constant.
 */
package com.evvaria.system;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;

import com.evvaria.utils.Utils;

import java.lang.ref.SoftReference;

public class FontManager {

    /**
     * Each constant pairs a font with its asset path; init walks all of them.
     */
    public enum FontTypeface {

        Brandon("fonts/Brandon_reg.otf");

        private final String mFilename;

        FontTypeface(@NonNull final String filename) {
            mFilename = filename;
        }

        public String getFilename() {
            return mFilename;
        }
    }

    private static FontManager sInstance;
    private static final LruCache<String, SoftReference<Typeface>> sTypefaceCache = new LruCache<>(6);

    private FontManager() {
    }

    /**
     * Creates the instance lazily, taking the lock only while it is still null.
     */
    public static FontManager getInstance() {
        if (sInstance == null) {
            synchronized (FontManager.class) {
                if (sInstance == null) {
                    sInstance = new FontManager();
                }
            }
        }
        return sInstance;
    }

    public Typeface getTypeface(@NonNull final FontTypeface typeface) {
        return getTypeface(typeface.getFilename());
    }

    /**
     * Falls back to Typeface.SERIF when loading yields null. If createFromAsset throws, for
     * example for a missing asset, the exception is logged and null is returned, because the
     * fallback step is skipped.
     */
    public Typeface getTypeface(@NonNull final String filename) {
        synchronized (sTypefaceCache) {
            Typeface typeface = null;
            try {
                SoftReference<Typeface> reference = sTypefaceCache.get(filename);
                // A cleared soft reference reads as null and triggers a reload, whose result
                // replaces the cache entry.
                typeface = reference == null ? null : reference.get();

                if (typeface == null) {
                    typeface = Typeface.createFromAsset(AppContext.getApplicationContext().getAssets(), filename);

                    if (typeface != null) {
                        sTypefaceCache.put(filename, new SoftReference<>(typeface));
                    }
                }

                if (typeface == null) {
                    typeface = Typeface.SERIF;
                }

            } catch (final Exception e) {
                Utils.toLog(e);
            }
            return typeface;
        }
    }

    public void init() {
        for (final FontTypeface fontTypeface : FontTypeface.values()) {
            getTypeface(fontTypeface.getFilename());
        }
    }
}

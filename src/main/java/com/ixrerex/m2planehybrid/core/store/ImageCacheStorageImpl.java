/*
 * Caches bitmaps as PNG files named by key in the app cache directory, fronted by an in-memory
 * SimpleLRUMap. getItem checks the map first, then decodes the file opened by getItemToRead, which
 * deletes and skips files older than expireMillis. An exception while decoding removes the key
 * from memory and disk. putItem compresses the bitmap into a freshly created file from
 * getItemToWrite and then records the same object in the map. The file's modification time is the
 * only age record, and the enabled flag turns every operation into a no-op.
 */
package com.ixrerex.m2planehybrid.core.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrerex.m2planehybrid.core.common.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import roboguice.util.Ln;

public class ImageCacheStorageImpl implements ImageCacheStorage {

    /**
     * When false, reads return null and writes and removals do nothing; files already on disk are
     * served again once re-enabled.
     */
    private boolean enabled = true;

    /**
     * Checked before the disk file. A hit here counts only while its file has not expired.
     */
    private Map<String, Bitmap> cached = new SimpleLRUMap<String, Bitmap>(20);

    @Override
    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    private File dir() {
        AppContext ctx = AppContext.getContext();
        return ctx.getCacheDir();
    }


    @Override
    public Bitmap getItem(String key, long expireMillis) {
        if (!enabled)
            return null;
        Bitmap result = null;
        // try memory first (faster), while the file stored with it has not expired
        if (cached.containsKey(key) && (expireMillis <= 0
                || System.currentTimeMillis() - new File(dir(), key).lastModified() <= expireMillis)) {
            // A missing file gives lastModified 0, so with a positive expireMillis a memory entry
            // whose file was deleted is treated as expired.
            result = cached.get(key);
        } else {
            InputStream is = null;
            try {
                is = getItemToRead(key, expireMillis);
                if (is == null)
                    return null;
                // BitmapFactory.decodeStream returns null for undecodable data rather than
                // throwing, so such a file yields null here, which is also put in the map.
                result = BitmapFactory.decodeStream(is);
                cached.put(key, result);
            } catch (Exception e) {
                result = null;
                removeItem(key);
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    @Override
    public void putItem(String key, Object data) {
        if (!enabled)
            return;
        // A null argument becomes a NULL marker, which is not a Bitmap, so the next check returns
        // and nothing is stored for null.
        if (data == null)
            data = new NULL();
        if (!(data instanceof Bitmap))
            return;
        OutputStream os = null;
        try {
            os = getItemToWrite(key);
            if (os == null)
                return;
            ((Bitmap) data).compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            // The map holds the caller's own Bitmap object, stored only after compress and flush
            // succeed.
            cached.put(key, (Bitmap) data);
        } catch (Exception ex) {
            Ln.w(ex, "cant store cached result '%s'", key);
        } finally {
            try {
                os.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes any existing file so createNewFile can succeed; returns null after logging if
     * creation or opening fails.
     */
    protected OutputStream getItemToWrite(String key) {
        if (!enabled)
            return null;
        FileOutputStream result = null;
        try {
            File file = new File(dir(), key);
            if (file.exists())
                file.delete();
            if (!file.createNewFile()) {
                Ln.w("can't create a file '%s'", key);
            } else {
                result = new FileOutputStream(file);
            }
        } catch (Exception e) {
            Ln.e(e, "attempt to read '%s'", key);
        }
        return result;
    }

    /**
     * With expireMillis 60000, a file last modified 90000 ms ago gives diff 90000 > 60000, so it
     * is deleted and null returned; non-positive limits skip the check.
     */
    protected InputStream getItemToRead(String key, long expireMillis) {
        if (!enabled)
            return null;
        FileInputStream result = null;
        try {

            File file = new File(dir(), key);
            if (!file.exists())
                return null;
            if (expireMillis > 0) {
                long diff = System.currentTimeMillis() - file.lastModified();
                if (diff > expireMillis) {
                    file.delete();
                    return null;
                }
            }
            result = new FileInputStream(file);
        } catch (Exception e) {
            Ln.e(e, "attempt to read '%s'", key);
        }
        return result;
    }

    /**
     * Removes the memory entry before the file, so the map stops serving the key even if deletion
     * throws.
     */
    @Override
    public void removeItem(String key) {
        if (!enabled)
            return;
        cached.remove(key);
        try {
            File file = new File(dir(), key);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            Ln.e(e, "attempt to delete '%s'", key);
        }
    }


    @Override
    public boolean isEnabled() {
        return enabled;
    }
}

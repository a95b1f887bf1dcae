/*
 * Caches serializable objects as files named by their key in the app cache directory, with an
 * in-memory SimpleLRUMap in front of them. getItem checks the map first, then opens the file
 * through getItemToRead, which deletes and skips files older than expireMillis. Deserialization is
 * then attempted, and any exception removes the key from both memory and disk. putItem writes
 * through getItemToWrite, which recreates the file, and records the object in the map only after
 * the write. The file's modification time is the only age record, so memory hits expire with their
 * file, and the enabled flag makes every operation a no-op.
 */
package com.ixrerex.m2planehybrid.core.store;

import com.ixrerex.m2planehybrid.core.common.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Map;

import roboguice.util.Ln;

public class CacheStorageImpl implements CacheStorage {

    /**
     * When false, getItem returns null and putItem and removeItem do nothing, so entries left on
     * disk are served again once re-enabled.
     */
    private boolean enabled = true;

    /**
     * Checked before the disk file. A hit here counts only while its file has not expired.
     */
    private Map<String, Serializable> cached = new SimpleLRUMap<String, Serializable>(20);

    @Override
    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    private File dir() {
        AppContext ctx = AppContext.getContext();
        return ctx.getCacheDir();
    }


    /**
     * A non-positive expireMillis means no age limit. If the key's file is missing, lastModified
     * gives 0, so with a limit of 60000 a memory entry whose file is gone has an age of the
     * current time. That counts as expired, and the disk path then returns null.
     */
    @Override
    public Serializable getItem(String key, long expireMillis) {
        if (!enabled)
            return null;
        Serializable result = null;
        // try memory first (faster), while the file stored with it has not expired
        if (cached.containsKey(key) && (expireMillis <= 0
                || System.currentTimeMillis() - new File(dir(), key).lastModified() <= expireMillis)) {
            result = cached.get(key);
        } else {
            InputStream is = null;
            try {
                is = getItemToRead(key, expireMillis);
                // getItemToRead gives null for a missing, expired or unopenable file; the finally
                // block still runs, and the exception from closing a null stream is swallowed.
                if (is == null)
                    return null;
                ObjectInputStream ois = new ObjectInputStream(is);
                result = (Serializable) ois.readObject();
                // Refilling the map here lets the next call within the expiry window skip the
                // disk.
                cached.put(key, result);
            } catch (Exception e) {
                result = null;
                // A corrupt or unreadable file is dropped from disk and memory so later calls
                // don't retry it.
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
        // A stored null becomes a CacheStorage.NULL instance, so getItem returns that marker
        // instead of null and a cached null can be told apart from a miss.
        if (data == null)
            data = new CacheStorage.NULL();
        if (!(data instanceof Serializable))
            return;
        OutputStream os = null;
        try {
            os = getItemToWrite(key);
            if (os == null)
                return;
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(data);
            // The map is updated only after writeObject succeeds, so a failed write never leaves a
            // memory entry.
            cached.put(key, (Serializable) data);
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
     * Deletes any existing file first so createNewFile can succeed; returns null after logging if
     * the file can't be created or opened.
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
     * Age is now minus the file's modification time; with expireMillis 60000, a file written 90000
     * ms ago gives diff 90000 > 60000, so it is deleted and null is returned.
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
     * Clears the memory entry before the file, so even if deletion throws, the map no longer
     * serves the key.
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

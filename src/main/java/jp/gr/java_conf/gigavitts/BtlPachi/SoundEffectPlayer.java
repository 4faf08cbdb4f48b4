package jp.gr.java_conf.gigavitts.BtlPachi;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;

/**
 * Sound-effect id/handle slot manager built on SoundPoolHolder.
 */
class SoundEffectPlayer extends SoundPoolHolder {
    /**
     * Static, so all instances share one slot table. The static initializer sizes it from
     * GameConfig.bufferSize at class load.
     */
    static SoundSlot[] slots;
    static int nextSlot;

    static {
        resetSlots();
    }

    /**
     * Allocate/reset backing slot table.
     */
    static void resetSlots() {
        nextSlot = 0;
        slots = new SoundSlot[GameConfig.bufferSize];
        for (int i = 0; i < GameConfig.bufferSize; i++) {
            slots[i] = new SoundSlot();
            slots[i].inUse = 0;
        }
    }

    /**
     * Resolve pool sound id by logical slot id.
     * @param slotId logical sound slot id
     * @return stored sound id or -1
     */
    int findSoundId(int slotId) {
        // Linear scan that returns the first matching slot that is in use. It returns -1 when that
        // id was never loaded or has been unloaded.
        for (int i = 0; i < GameConfig.bufferSize; i++) {
            SoundSlot slot = slots[i];
            if (slot.inUse == 1 && slot.id == slotId) {
                return slot.soundId;
            }
        }
        return -1;
    }

    /**
     * Load sound-effect bytes from opened asset descriptor.
     * @param slotId logical sound slot id
     * @param afd asset file descriptor
     * @param offset payload offset in asset
     * @param length payload size in bytes
     * @return loaded sound id, or 0 on failure
     */
    int loadFromAsset(int slotId, AssetFileDescriptor afd, long offset, long length) {
        int soundId = 0;
        if (findFreeSlot() >= 0) {
            soundId = pool.load(
                    afd.getFileDescriptor(),
                    afd.getStartOffset() + offset,
                    length,
                    1);
            // Entries are written at nextSlot. The index from findFreeSlot only decides whether a
            // load is attempted.
            if (soundId != 0) {
                slots[nextSlot].inUse = 1;
                slots[nextSlot].id = slotId;
                slots[nextSlot].soundId = soundId;
                nextSlot++;
            }
        }

        if (soundId == 0) {
            Log.d("TEST :", "Se load err");
        }
        return soundId;
    }

    /**
     * Load sound-effect bytes from raw file descriptor.
     * @param slotId logical sound slot id
     * @param fd file descriptor
     * @param offset payload offset in file
     * @param length payload size in bytes
     * @return loaded sound id, or 0 on failure
     */
    int loadFromFd(int slotId, FileDescriptor fd, long offset, long length) {
        int soundId = 0;
        if (findFreeSlot() >= 0) {
            // Unlike loadFromAsset, the offset is used as is, with no descriptor start offset
            // added.
            soundId = this.pool.load(fd, offset, length, 1);
            if (soundId != 0) {
                slots[nextSlot].inUse = 1;
                slots[nextSlot].id = slotId;
                slots[nextSlot].soundId = soundId;
                nextSlot++;
            }
        }
        if (soundId == 0) {
            Log.d("TEST :", "Se load err");
        }
        return soundId;
    }

    /**
     * Unload all cached sounds and reset allocator cursor.
     */
    void reset() {
        // unloadAll() frees every slot, then the cursor restarts at 0 so later loads fill the
        // table from the start.
        unloadAll();
        nextSlot = 0;
    }

    /**
     * Find index of first free slot.
     * @return free index or -1 when full
     */
    protected int findFreeSlot() {
        // Once bufferSize loads have been recorded, the table reports full without scanning.
        if (nextSlot >= GameConfig.bufferSize) {
            return -1;
        }
        for (int i = 0; i < GameConfig.bufferSize; i++) {
            if (slots[i].inUse == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unload all loaded sounds from the pool.
     */
    void unloadAll() {
        if (slots == null) {
            return;
        }
        for (int i = 0; i < GameConfig.bufferSize; i++) {
            if (slots[i].inUse == 1) {
                slots[i].inUse = 0;
                // Uses the shared static pool, so it must run before
                // SoundPoolHolder.releasePool().
                this.pool.unload(slots[i].soundId);
            }
        }
    }
}

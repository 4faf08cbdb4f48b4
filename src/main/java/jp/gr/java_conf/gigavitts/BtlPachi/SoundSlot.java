package jp.gr.java_conf.gigavitts.BtlPachi;

/**
 * Small mutable record that associates logical sound id and pool sound id.
 */
class SoundSlot {
    /**
     * inUse is 1 when occupied and 0 when free. id is the logical table index, and soundId is the
     * id that SoundPool returned.
     */
    int inUse;
    int id;
    int soundId;
}

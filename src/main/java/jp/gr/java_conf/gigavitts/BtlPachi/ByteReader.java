package jp.gr.java_conf.gigavitts.BtlPachi;

/**
 * Little-endian int reader utility for packaged sound index buffers.
 */
class ByteReader {

    /**
     * Read one little-endian int from the byte array.
     * @param b source bytes
     * @param pos start offset
     * @return decoded int
     */
    public static int readIntLE(byte b[], int pos) {
        // Each byte is masked to 0..255 before shifting; b[pos]..b[pos+3] must exist. Example:
        // {0x01,0x02,0x00,0x00} gives 513, and a top byte of 0x80 or more gives a negative int.
        return (b[pos] & 0xFF)
            +  ((b[pos+1] & 0xFF)<<8)
            +  ((b[pos+2] & 0xFF)<<16)
            +  ((b[pos+3] & 0xFF)<<24);
    }
}

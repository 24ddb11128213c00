/*
 * Maps four frequencies to byte codes equal to their numbers; for example, EIGHT yields 8 from
 * toByte.
 */
package raldemex.utils;

public enum LedFrequency {
    EIGHT(8),
    FOUR(4),
    TWO(2),
    ONE(1);

    private final byte freqByte;

    LedFrequency(int f) {freqByte = (byte) f;}

    public byte toByte() {
        return freqByte;
    }
}

/*
 * Maps four LED modes to byte codes 0 to 3 in declaration order, so UNCHANGED yields 0.
 */
package raldemex.utils;

public enum LedMode {
    UNCHANGED(0),
    ON(1),
    OFF(2),
    FLASH(3);

    private final byte modeByte;

    LedMode(int m) {modeByte = (byte) m;}

    public byte toByte() {
        return modeByte;
    }
}

/*
 * Lists four LED colors, OFF among them, with no byte codes attached.
 */
package raldemex.utils;

public enum LedColor {
    OFF,
    GREEN,
    ORANGE,
    RED
}

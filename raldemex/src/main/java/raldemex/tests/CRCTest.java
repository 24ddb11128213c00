/*
 * Checks CRC16.crc16 against fixed inputs whose checksums are known, printing each input, the
 * computed CRC and the expected one in hex, then whether they match. main sends each input and
 * expected pair through checkCRC in turn. Nothing is asserted, so a mismatch shows only as false
 * in the output.
 */
package raldemex.tests;

import raldemex.utils.ByteUtils;
import raldemex.utils.CRC16;

/**
 * testing the crc16 algorithm
 * 
 */
public class CRCTest {

    private static void checkCRC(byte[] input, byte[] result) {
        System.out.println("checking: " + ByteUtils.byteArrayToHex(input));

        byte[] crc = CRC16.crc16(input);

        System.out.println("crc: " + ByteUtils.byteArrayToHex(crc));
        System.out.println("res: " + ByteUtils.byteArrayToHex(result));

        // Prints true or false rather than throwing, so every later pair is still checked after a
        // mismatch.
        System.out.println(ByteUtils.sameContents(crc, result));
    }

    public static void main(String[] args) {

        // each input is paired with its expected crc

        byte[] TST0 = { 5, -1, 105 };
        // The expected CRC is two bytes, written as signed Java byte literals.
        byte[] RES0 = { -119, 1 };
        checkCRC(TST0, RES0);

        byte[] TST1 = { 17, 0, -80, 0, 1, 0, 0, 1, 0, 0, 0, 0, -13, -62, 62 };
        byte[] RES1 = { -9, -106 };
        checkCRC(TST1, RES1);

        byte[] TST2 = { 0x07, -1, -80, 0x01, 0 };
        byte[] RES2 = { 0x1C, 0x56 };
        checkCRC(TST2, RES2);

        byte[] TST3 = { 0x06, 0, -80, 0x01 };
        byte[] RES3 = { 0x5C, 0x63 };
        checkCRC(TST3, RES3);

        byte[] TST4 = { 0x06, 0, 0x69, 0 };
        byte[] RES4 = { -10, -6 };
        checkCRC(TST4, RES4);

        byte[] TST5 = { 0x0D, -1, 113, 0, 0x07, 0, 0x0D, 0, 0x32, 0, 0 };
        byte[] RES5 = { -70, 76 };
        checkCRC(TST5, RES5);

    }

}

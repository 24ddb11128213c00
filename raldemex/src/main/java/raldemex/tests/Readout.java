/*
 * Dumps every tag in the field, pass after pass: its serial, user byte count, all bytes in hex,
 * and the stored string with its length. After each pass it waits for the user before reading
 * again, so tags can be swapped between passes. The loop has no exit of its own and ends only
 * through an exception. NoTransponder prints a message, any other RFIDException prints a FAIL
 * line, and the device is closed in finally either way.
 */
package raldemex.tests;

import java.io.IOException;
import java.util.Vector;

import raldemex.exceptions.NoTransponder;
import raldemex.exceptions.RFIDException;
import raldemex.rfid.Device;
import raldemex.rfid.Transponder;
import raldemex.utils.ByteUtils;

public class Readout {

    public static void main(String[] args) {
        Device d = null;

        // Pass counter: shown as 1 on the first pass and raised after each pass.
        int i = 1;

        try {
            System.out.println("starting test");

            d = new raldemex.rfid.Device();

            System.out.println("device found");

            try {
                // loops until no transponder is left in the field
                while (true) {
                    Vector<Transponder> tags = d.readTransponders(true);

                    System.out.println("pass " + i);

                    for (Transponder t : tags) {
                        System.out.println("  tag: " + t.getSerial());
                        System.out.println("    size: " + t.getUser_byte_num());
                        System.out.println("    read: "
                                + ByteUtils.byteArrayToHex(t.readAll()));

                        String content = t.getString();
                        System.out.println("    read: " + content);

                        System.out.println("    used: (" + content.length()
                                + ")");
                        System.out.println("  --");

                    }

                    i++;
                    System.out.println("hit enter to continue...");
                    try {
                        // System.in.read returns after one byte. The rest of the entered line
                        // stays buffered, so with a two-byte line ending the next pass's read
                        // returns at once without waiting.
                        System.in.read();
                    } catch (IOException e) {
                        // An IOException is only printed, and the loop goes straight on to the
                        // next pass.
                        e.printStackTrace();
                    }

                }

            } catch (NoTransponder e) {
                System.out.println("no transponders");
            }
        } catch (RFIDException e2) {
            System.err.println("FAIL: " + e2.getClass() + ": "
                    + e2.getMessage());
        } finally {
            System.err.println("closing device");

            if (d != null) {
                d.close();
            }

            System.err.println("closed device");
        }
    }
}

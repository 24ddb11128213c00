/*
 * Like a readout loop, but it also writes to each tag. For every tag found in a pass it shows the
 * serial, size, raw bytes and stored string, reads a line from the user, wipes the tag and stores
 * that line with putString. Passes repeat each time the user presses enter, until an exception
 * ends the loop. NoTransponder prints a message, any other RFIDException prints a FAIL line, and
 * finally closes the device on every path.
 */
package raldemex.tests;

import java.io.IOException;
import java.util.Scanner;
import java.util.Vector;

import raldemex.exceptions.NoTransponder;
import raldemex.exceptions.RFIDException;
import raldemex.rfid.Device;
import raldemex.rfid.Transponder;
import raldemex.utils.ByteUtils;

public class WriteCustom {

    public static void main(String[] args) {
        Device d = null;

        // Pass counter: shown as 1 on the first pass and raised after each pass.
        int i = 1;

        try {
            System.out.println("starting test");

            d = new raldemex.rfid.Device();

            System.out.println("device found");

            // One Scanner for the whole run: Scanner buffers what it reads, so a new one per tag
            // would lose lines an earlier one took ahead (input from a file or pipe).
            Scanner in = new Scanner(System.in);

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

                        System.out
                                .println("enter a string to write to the tag: ");

                        // nextLine blocks until a full line is entered. If input has ended it
                        // throws NoSuchElementException, which no catch here handles, though
                        // finally still closes the device.
                        String s = in.nextLine();
                        System.out.println("got: " + s + " writing ...");

                        // wipe comes before putString. The new content is not read back here; the
                        // next pass prints it.
                        t.wipe();
                        t.putString(s);

                        System.out.println("  --");
                    }

                    i++;
                    System.out.println("hit enter to continue...");
                    try {
                        // This reads straight from System.in and not through the Scanner. Bytes
                        // the Scanner has already buffered are not seen here, and the byte taken
                        // here is lost to the Scanner. It returns after one byte, so with a
                        // two-byte line ending the rest is left for the Scanner to read.
                        System.in.read();
                    } catch (IOException e) {
                        // An IOException is only printed, and the loop goes on to the next pass.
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

/*
 * Reads from the first transponder in the field in three ways, then writes a string to it and
 * reads that string back. The device is closed in finally on every path. NoTransponder only prints
 * a message, while any other RFIDException prints a FAIL line.
 */
package raldemex.tests;

import raldemex.exceptions.NoTransponder;
import raldemex.exceptions.RFIDException;
import raldemex.rfid.Device;
import raldemex.rfid.Transponder;
import raldemex.utils.ByteUtils;

public class ReadWriteTest {

    public static void main(String args[]) {
        Device d = null;

        try {
            System.out.println("starting test");

            d = new raldemex.rfid.Device();

            System.out.println("device found");

            try {
                Transponder t = d.first();

                System.out.println("transponder found trying read");

                System.out.println(t.getSerial());

                // new String(byte[]) decodes the returned bytes with the platform default charset.
                System.out.println("read: " + new String(t.read((byte) 0, 4)));
                System.out.println("read: "
                        + ByteUtils.byteArrayToHex(t.read((byte) 0, 49)));
                System.out.println("read: "
                        + ByteUtils.byteArrayToHex(t.readAll()));

                System.out.println("read done, trying putString");

                // The text holds the current time in milliseconds, so each run stores a different
                // value and the getString output below shows whether this write took effect.
                t.putString("time: " + System.currentTimeMillis());

                System.out.println("putString done, trying getString");

                System.out.println("read: " + t.getString());

            } catch (NoTransponder e) {
                System.out.println("no transponders");
            }

        } catch (RFIDException e2) {
            System.err.println("FAIL: " + e2.getClass() + ": "
                    + e2.getMessage());
        } finally {
            System.err.println("closing device");

            // d is null here if the constructor threw.
            if (d != null) {
                d.close();
            }

            System.err.println("closed device");
        }

    }
}

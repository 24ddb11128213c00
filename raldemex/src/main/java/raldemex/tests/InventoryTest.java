/*
 * Tries three ways of finding tags on one Device in turn: the raw inventory reply, the parsed list
 * from readTransponders, and first. The device is opened once and shared by all three steps. It is
 * closed in finally whether a step fails or not. An RFIDException from any step ends the run with
 * a FAIL line on stderr.
 */
package raldemex.tests;

import java.util.Enumeration;
import java.util.Vector;

import raldemex.exceptions.NoTransponder;
import raldemex.exceptions.RFIDException;
import raldemex.rfid.Device;
import raldemex.rfid.HexCommand;
import raldemex.rfid.Transponder;
import raldemex.utils.ByteUtils;

public class InventoryTest {

    public static void main(String[] args) throws RFIDException {

        Device d = null;

        try {
            System.out.println("starting test");

            d = new raldemex.rfid.Device();

            System.out.println("device found, trying inventory");

            HexCommand reply;

            try {
                reply = d.inventory(true);
            } catch (NoTransponder e) {
                // NoTransponder from inventory becomes an empty HexCommand, so the run goes on to
                // readTransponders instead of ending.
                reply = new HexCommand();
            }

            System.out.println("inventory: "
                    + ByteUtils.byteArrayToHex(reply.toByteArray()));

            System.out.println("inventory done, trying readTransponders");

            Vector<Transponder> tags = d.readTransponders(true);
            System.out.println("tags: " + tags);
            Enumeration<Transponder> e = tags.elements();
            while (e.hasMoreElements()) {
                System.out.println(ByteUtils.byteArrayToHex(e.nextElement()
                        .getSerial().toByteArray()));
            }

            System.out.println("readTransponders done, trying first");

            try {
                Transponder t = d.first();

                System.out.println(t.getSerial());

            } catch (NoTransponder e1) {
                System.out.println("no transponders");
            }

        } catch (RFIDException e2) {
            System.err.println("FAIL: " + e2.getClass() + ": "
                    + e2.getMessage());
        } finally {
            System.err.println("closing device");

            // d is still null when the constructor threw, and then there is nothing to close.
            if (d != null) {
                d.close();
            }

            System.err.println("closed device");
        }
    }

}

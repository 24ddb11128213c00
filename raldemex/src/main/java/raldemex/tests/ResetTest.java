/*
 * Opens the device, prints what resetRF returns and closes the device again, printing a FAIL line
 * if an RFIDException is thrown first.
 */
package raldemex.tests;

import raldemex.exceptions.RFIDException;
import raldemex.rfid.Device;

public class ResetTest {

    public static void main(String[] args) {
        Device d = null;

        try {
            System.out.println("starting test");

            d = new raldemex.rfid.Device();

            System.out.println("device found");

            System.out.println("reset radio frequency: " + d.resetRF());

        } catch (RFIDException e) {
            System.err.println("FAIL: " + e.getClass() + ": " + e.getMessage());
        } finally {
            System.err.println("closing device");

            // Skipped when the constructor threw and d was never set.
            if (d != null) {
                d.close();
            }

            System.err.println("closed device");
        }
    }
}

/*
 * Calls readTransponders STRESS_ME times in a row on one open device and prints how many tags each
 * call returned, so counts that change between calls can be seen. The first RFIDException stops
 * the loop, and finally still closes the device.
 */
package raldemex.tests;

import java.util.Vector;

import raldemex.exceptions.DriverException;
import raldemex.exceptions.RFIDException;
import raldemex.rfid.Device;
import raldemex.rfid.Transponder;

/**
 * testing stability of inventory
 */
public class Stress {

    /** change this for more/less stress-testing */
    static int STRESS_ME = 200;

    public static void main(String[] args) throws RFIDException {

        Device d = null;

        try {
            d = new raldemex.rfid.Device();
            // With STRESS_ME at 200 this makes calls 0 to 199. The field is static and not final,
            // so it can be changed before main runs.
            for (int i = 0; i < STRESS_ME; i++) {
                Vector<Transponder> tags = d.readTransponders(true);
                System.out.println("inventory " + i + " size: " + tags.size());
            }
        } catch (DriverException e) {
            System.err.println("FAIL: " + e.getClass() + ": "
                    + e.getMessage());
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

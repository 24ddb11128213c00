/*
 * Steps the device LED through red, green, orange and off, holding each colour for ten seconds so
 * the change can be watched. It then sets the LED red again before closing. Any of the three
 * caught exceptions prints a FAIL line and skips the remaining colours, and finally still closes
 * the device.
 */
package raldemex.tests;

import raldemex.exceptions.DriverException;
import raldemex.exceptions.RFIDException;
import raldemex.rfid.Device;
import raldemex.utils.LedColor;

public class LedTest {

    static int STRESS_ME = 200;

    public static void main(String[] args) throws RFIDException {

        Device d = null;

        try {
            d = new raldemex.rfid.Device();
            System.out.println("going red");
            d.colorLed(LedColor.RED);
            // Thread.sleep takes milliseconds, so 10000 is ten seconds.
            Thread.sleep(10000);
            System.out.println("going green");
            // This two-argument call passes 100 as well, which the single-argument calls for red
            // leave out.
            d.colorLed(LedColor.GREEN, 100);
            Thread.sleep(10000);
            System.out.println("going orange");
            d.colorLed(LedColor.ORANGE, 100);
            Thread.sleep(10000);
            System.out.println("going off");
            d.colorLed(LedColor.OFF, 100);
            Thread.sleep(10000);
            d.colorLed(LedColor.RED);
        } catch (InterruptedException e2) {
            System.err.println("FAIL: " + e2.getClass() + ": "
                    + e2.getMessage());
        } catch (DriverException e) {
            System.err.println("FAIL: " + e.getClass() + ": "
                    + e.getMessage());
        } catch (RFIDException e2) {
            System.err.println("FAIL: " + e2.getClass() + ": "
                    + e2.getMessage());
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

package raldemex.driver;

import raldemex.utils.ByteUtils;

public class DriverTest {

    public static void main(String args[]) {

        System.out.println("RFID Driver test:");
        Driver driver = new Driver();

        /* let's create an instance of Driver */
        System.out.println("  created new driver");

        /* let's get the first device */
        long rfid_device = driver.rfid_open(0);

        System.out.println("  opened device");
        System.out.println("  - rfid pointer: " + rfid_device);

        if (rfid_device == 0) {
            System.out.println("  - no device found :(");
            return;
        }

        /* A test sends an RF reset command and checks the answer */

        /* IN and OUT buffers */
        byte[] out = {0x05, (byte) 0xFF, 0x69, (byte) 0x89, 0x01};
        byte[] in = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        
        System.out.print("  - command to send: ");
        System.out.println(ByteUtils.byteArrayToHex(out));

        /* Test: send first command */
        int length_out = driver.rfid_requestOUT(rfid_device, out, out.length);
        int length_in = driver.rfid_requestIN(rfid_device, in, in.length);

        System.out.println("  - got out len: " + length_out);
        System.out.println("  - got in len: " + length_in);

        System.out.print("  - got result: ");
        System.out.println(ByteUtils.byteArrayToHex(in));

        /* is good answer? */
        byte[] check = new byte[]{0x06, 0x00, 0x69, 0x00, (byte) 0xF6, (byte) 0xFA};
        System.out.println("  - correct answer: " + ByteUtils.sameContents(check, in));

        /* now close */
        driver.rfid_close(rfid_device);
        System.out.println("Test completed.");
    }
}

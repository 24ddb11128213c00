/*
 * Binds Java to a native RFID library; rfid_open returns a long handle that the request and close
 * calls take.
 */
package raldemex.driver_legacy;

public class Driver {

    public native long rfid_open(int n);

    public native int rfid_requestIN(long handle, byte[] data, int length);

    public native int rfid_requestOUT(long handle, byte[] data, int length);

    public native void rfid_close(long handle);

    public Driver(String driver_lib) {
        System.load(driver_lib);
    }

    public Driver() {
        System.loadLibrary("Driver");
    }

}

package raldemex.driver;

/**
 * JNI binding to the reader's driver, the native library libDriver on java.library.path:
 * open a reader, send it a frame (requestOUT), take its reply (requestIN), close it.
 */
public class Driver {

    public native long rfid_open(int n);

    public native int rfid_requestIN(long handle, byte[] data, int length);

    public native int rfid_requestOUT(long handle, byte[] data, int length);

    public native void rfid_close(long handle);

    public Driver() {
        System.loadLibrary("Driver");
    }

}

/*
 * Checks whether Serial compares by content. s and t are built from separate arrays holding the
 * same bytes, so s.equals(t) in both orders shows whether equality follows the bytes rather than
 * the array object. u differs from them only in its last byte. The Vector check then tests the
 * same thing through contains, which calls equals on the elements.
 */
package raldemex.tests;

import java.util.Vector;

import raldemex.rfid.Serial;

/**
 * tests for serial number class
 * 
 */
public class TagSerialTest {

    public static void main(String[] args) {

        // New byte arrays start as zeros, so byte 0 stays 0 and only bytes 1 and 2 are set, giving
        // 0,1,2 here.
        byte[] bytes = new byte[3];
        bytes[1] = 1;
        bytes[2] = 2;

        Serial s = new Serial(bytes);

        byte[] bytes1 = new byte[3];
        bytes1[1] = 1;
        bytes1[2] = 2;
        Serial t = new Serial(bytes1);

        byte[] bytes2 = new byte[3];
        bytes2[1] = 1;
        bytes2[2] = 4;
        Serial u = new Serial(bytes2);

        byte[] bytes3 = new byte[3];
        bytes3[1] = 1;
        bytes3[2] = 5;
        Serial v = new Serial(bytes3);

        byte[] bytes4 = new byte[3];
        bytes4[1] = 1;
        bytes4[2] = 6;
        Serial w = new Serial(bytes4);

        byte[] bytes5 = new byte[3];
        bytes5[1] = 1;
        bytes5[2] = 7;
        Serial x = new Serial(bytes5);

        byte[] bytes6 = new byte[3];
        bytes6[1] = 1;
        bytes6[2] = 8;
        Serial y = new Serial(bytes6);

        System.out.println(s.equals(t)); // true
        System.out.println(t.equals(s)); // true
        System.out.println(s.equals(u)); // false

        Vector<Serial> serials = new Vector<Serial>();
        serials.add(x);
        serials.add(w);
        serials.add(v);
        // t is the only element with the same bytes as s; every other element differs in its last
        // byte.
        serials.add(t);
        serials.add(y);
        serials.add(u);

        System.out.println(s + " in? " + serials);

        System.out.println(serials.contains(s)); // should be true!

    }

}

package raldemex.rfid;

import java.util.Arrays;

import raldemex.utils.ByteUtils;

/**
 * Serial number of a tag, 8 bytes as the reader reports them (most significant first: for ISO 15693
 * tags 0xE0, then the vendor's code). Serials are equal when their bytes are.
 */
public class Serial {

	private byte[] serial;

	public Serial(byte[] serial) {
		this.serial = serial;
	}

	/**
	 * @return the bytes of the serial
	 */
	public byte[] toByteArray() {
		return serial;
	}

	/**
	 * @return the vendor's code of an ISO 15693 serial, e.g. 0x04 Philips, 0x07 Texas Instruments
	 */
	public byte vendorID() {
		return serial[1];
	}

	/**
	 * @return the bytes in hex, without blanks
	 */
	public String toHexString() {
		return ByteUtils.byteArrayToHex(serial).replace(" ", "");
	}

	/**
	 * @return the bytes as decimal values from 0 to 255, separated by dots
	 */
	public String toString() {
		StringBuilder s = new StringBuilder();
		for(int i = 0; i < serial.length; i++) {
			if(i > 0) s.append('.');
			s.append(serial[i] & 0xff);
		}
		return s.toString();
	}

	public boolean equals(Object o) {
		return o instanceof Serial && Arrays.equals(serial, ((Serial)o).serial);
	}

	public int hashCode() {
		return Arrays.hashCode(serial);
	}
}

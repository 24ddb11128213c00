package raldemex.utils;

/**
 * CRC16 of the reader's frames: polynomial 0x8408 (x^16 + x^12 + x^5 + 1, bits reversed),
 * preset 0xFFFF, no final inversion.
 */
public class CRC16 {

	private static final int POLYNOMIAL = 0x8408;
	private static final int PRESET = 0xffff;

	/**
	 * @param data the frame from its length byte up to the last data byte
	 * @return the checksum, low byte first, as it closes the frame
	 */
	public static byte[] crc16(byte[] data) {
		int crc = PRESET;
		for(byte b : data) {
			crc ^= b & 0xff;
			for(int i = 0; i < 8; i++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ POLYNOMIAL : crc >>> 1;
			}
		}
		return new byte[] {(byte)crc, (byte)(crc >>> 8)};
	}
}

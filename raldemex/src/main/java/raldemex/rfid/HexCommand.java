package raldemex.rfid;

import raldemex.utils.ByteUtils;
import raldemex.utils.CRC16;

/**
 * A frame of the reader's standard protocol: length, address, command, data, CRC16 low byte then
 * high byte. The length counts the whole frame. In a reply the first data byte is the status.
 */
public class HexCommand {

	private byte[] frame;

	/**
	 * an empty command, holding no frame
	 */
	public HexCommand() {
		this.frame = new byte[0];
	}

	/**
	 * a request; its length and checksum are added
	 * @param address bus address of the reader, 0xFF for any
	 * @param command e.g. Protocol.RF_RESET
	 * @param data the command's data
	 */
	public HexCommand(byte address, byte command, byte[] data) {
		this.frame = new byte[data.length + 5];
		this.frame[0] = (byte)frame.length;
		this.frame[1] = address;
		this.frame[2] = command;
		System.arraycopy(data, 0, frame, 3, data.length);
		byte[] crc = CRC16.crc16(ByteUtils.range(0, data.length + 2, frame));
		this.frame[frame.length - 2] = crc[0];
		this.frame[frame.length - 1] = crc[1];
	}

	/**
	 * a frame as the reader sent it
	 */
	public HexCommand(byte[] frame) {
		this.frame = frame;
	}

	/**
	 * @return the whole frame
	 */
	public byte[] toByteArray() {
		return frame;
	}

	/**
	 * @return true if the length byte and the checksum fit the frame
	 */
	public boolean checksumOK() {
		if(frame.length < 5 || (frame[0] & 0xff) != frame.length) return false;
		byte[] crc = CRC16.crc16(ByteUtils.range(0, frame.length - 3, frame));
		return ByteUtils.sameContents(crc, ByteUtils.range(frame.length - 2, -1, frame));
	}

	/**
	 * @return the status of a reply (see Status)
	 */
	public byte status() {
		return frame[3];
	}

	/**
	 * @return the data of a reply, after its status
	 */
	public byte[] protocolData() {
		return ByteUtils.range(4, frame.length - 3, frame);
	}
}

package raldemex.rfid;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import raldemex.driver.Driver;
import raldemex.exceptions.CRCException;
import raldemex.exceptions.DriverException;
import raldemex.exceptions.ISOError;
import raldemex.exceptions.NoTransponder;
import raldemex.exceptions.RFException;
import raldemex.exceptions.RFIDException;
import raldemex.exceptions.ReplyException;
import raldemex.utils.ByteUtils;
import raldemex.utils.LedColor;
import raldemex.utils.LedMode;

/**
 * The reader, reached through the driver. Every command goes out as one frame of the standard
 * protocol (see HexCommand); ISO host commands travel as command 0xB0 with the host command first
 * in the data. A reply with a bad checksum or a status other than OK becomes an exception.
 */
public class Device {

	/** address every reader answers */
	private static final byte ANY_READER = (byte)0xff;
	/** reader command carrying the ISO host commands */
	private static final byte ISO_HOST_COMMAND = (byte)0xb0;
	/** host command mode: every tag in the field */
	private static final byte NON_ADDRESSED = 0x00;
	/** host command mode: the tag whose serial follows */
	private static final byte ADDRESSED = 0x01;
	/** frames have one length byte */
	private static final int MAX_FRAME = 255;

	private Driver driver;
	private long handle;
	private FirmwareInfo firmware;
	/** receive buffer of the reader: bounds the frames sent to it */
	int rx_buf;
	/** transmit buffer of the reader: bounds its replies */
	int tx_buf;

	/**
	 * opens the first reader and reads its firmware information
	 * @throws DriverException if there is no reader
	 */
	public Device() throws RFIDException {
		this.driver = new Driver();
		this.handle = driver.rfid_open(0);
		if(this.handle == 0) {
			throw new DriverException("no reader found");
		}
		try {
			this.firmware = new FirmwareInfo(this.send(Protocol.GET_FW_INFO, new byte[0]).protocolData());
		} catch(RFIDException e) {
			this.close();
			throw e;
		}
		this.rx_buf = firmware.getRx_buf();
		this.tx_buf = firmware.getTx_buf();
	}

	/**
	 * @return the firmware information the reader gave when opened
	 */
	public FirmwareInfo getFirmwareInfo() {
		return firmware;
	}

	/**
	 * closes the reader
	 */
	public void close() {
		if(this.handle != 0) {
			driver.rfid_close(this.handle);
			this.handle = 0;
		}
	}

	/**
	 * sends one frame and takes the reply
	 * @return the reply, whose status is OK
	 */
	private HexCommand send(byte command, byte[] data) throws RFIDException {
		byte[] out = new HexCommand(ANY_READER, command, data).toByteArray();
		if(driver.rfid_requestOUT(handle, out, out.length) != out.length) {
			throw new DriverException("reader did not take " + ByteUtils.byteArrayToHex(out));
		}
		byte[] in = new byte[MAX_FRAME];
		int n = driver.rfid_requestIN(handle, in, in.length);
		if(n <= 0) {
			throw new DriverException("no reply to " + ByteUtils.byteArrayToHex(out));
		}
		HexCommand reply = new HexCommand(ByteUtils.range(0, n - 1, in));
		String hex = ByteUtils.byteArrayToHex(reply.toByteArray());
		if(!reply.checksumOK()) {
			throw new CRCException("bad checksum in reply " + hex);
		}
		switch(reply.status()) {
			case Status.OK:
				return reply;
			case Status.NO_TRANSPONDER:
				throw new NoTransponder("no transponder: " + hex);
			case Status.RF_COMMUNICATION_ERROR:
				throw new RFException("RF communication error: " + hex);
			case Status.ISO_15693_ERROR:
				throw new ISOError("ISO 15693 error " + ByteUtils.byteToHex(reply.protocolData()[0]) + ": " + hex);
			default:
				throw new ReplyException("status " + ByteUtils.byteToHex(reply.status()) + ": " + hex);
		}
	}

	/**
	 * sends an ISO host command
	 * @param serial the addressed tag, null for every tag in the field
	 * @param params what follows mode and serial
	 */
	private HexCommand hostCommand(byte host_command, Serial serial, byte... params) throws RFIDException {
		byte[] uid = serial == null ? new byte[0] : serial.toByteArray();
		byte[] data = new byte[2 + uid.length + params.length];
		data[0] = host_command;
		data[1] = serial == null ? NON_ADDRESSED : ADDRESSED;
		System.arraycopy(uid, 0, data, 2, uid.length);
		System.arraycopy(params, 0, data, 2 + uid.length, params.length);
		return this.send(ISO_HOST_COMMAND, data);
	}

	/**
	 * inventory of the tags in the field
	 * @param all true to first reset every tag in the field to ready, so that quiet ones answer too
	 * @return the reply: number of data sets, then per tag its type, DSFID and 8 serial bytes
	 * @throws NoTransponder if no tag answers
	 */
	public HexCommand inventory(boolean all) throws RFIDException {
		if(all) {
			this.hostCommand(HostCommand.RESET_TO_READY, null);
		}
		return this.hostCommand(HostCommand.INVENTORY, null);
	}

	/**
	 * @param all as for inventory
	 * @return the tags in the field
	 * @throws NoTransponder if no tag answers
	 */
	public Vector<Transponder> readTransponders(boolean all) throws RFIDException {
		byte[] pd = this.inventory(all).protocolData();
		Vector<Transponder> tags = new Vector<Transponder>();
		for(int i = 0; i < (pd[0] & 0xff); i++) {
			tags.add(new Transponder(this, ByteUtils.range(1 + 10 * i, 10 + 10 * i, pd)));
		}
		return tags;
	}

	/**
	 * @return the first tag of the inventory
	 * @throws NoTransponder if no tag answers
	 */
	public Transponder first() throws RFIDException {
		return this.readTransponders(true).firstElement();
	}

	/**
	 * RF off and on again: every tag in the field is ready again
	 * @return true if success
	 */
	public boolean resetRF() throws RFIDException {
		this.send(Protocol.RF_RESET, new byte[0]);
		return true;
	}

	/**
	 * lights the LED: green, red, or both for orange
	 */
	public void colorLed(LedColor color) throws RFIDException {
		this.colorLed(color, 0);
	}

	/**
	 * lights the LED: green, red, or both for orange
	 * @param time for how long, in 100 ms; 0 until the next colour
	 */
	public void colorLed(LedColor color, int time) throws RFIDException {
		LedMode green = (color == LedColor.GREEN || color == LedColor.ORANGE) ? LedMode.ON : LedMode.OFF;
		LedMode red = (color == LedColor.RED || color == LedColor.ORANGE) ? LedMode.ON : LedMode.OFF;
		// output state: two bits per output, green LED then red LED; no flashing, no relay time
		byte os = (byte)(green.toByte() | red.toByte() << 2);
		this.send(Protocol.SET_OUTPUT, new byte[] {0, os, 0, 0, (byte)(time >> 8), (byte)time, 0, 0});
	}

	public boolean select(Serial serial) throws RFIDException {
		this.hostCommand(HostCommand.SELECT, serial);
		return true;
	}

	public boolean stayQuiet(Serial serial) throws RFIDException {
		this.hostCommand(HostCommand.STAY_QUIET, serial);
		return true;
	}

	public boolean resetToReadyAddressed(Serial serial) throws RFIDException {
		this.hostCommand(HostCommand.RESET_TO_READY, serial);
		return true;
	}

	/**
	 * writes db_n blocks from db_adr on, in as many frames as the reader's receive buffer needs;
	 * data short of whole blocks is filled up with zeros
	 * @return true if success
	 */
	public boolean writeAddressed(byte[] data, Serial serial, byte db_adr, int db_n, int db_size) throws RFIDException {
		byte[] blocks = new byte[db_n * db_size];
		System.arraycopy(data, 0, blocks, 0, Math.min(data.length, blocks.length));
		int window = (this.rx_buf - 10) / (db_size + 1);
		for(int done = 0; done < db_n; done += window) {
			int n = Math.min(window, db_n - done);
			byte[] params = new byte[3 + n * db_size];
			params[0] = (byte)((db_adr & 0xff) + done);
			params[1] = (byte)n;
			params[2] = (byte)db_size;
			System.arraycopy(blocks, done * db_size, params, 3, n * db_size);
			this.hostCommand(HostCommand.WRITE_MULTIPLE_BLOCKS, serial, params);
		}
		return true;
	}

	/**
	 * reads db_n blocks from db_adr on, in as many frames as the reader's transmit buffer needs
	 * @return the blocks' bytes
	 */
	public byte[] readAddressed(Serial serial, byte db_adr, int db_n) throws RFIDException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// until a reply tells the block size, that of the tags Transponder knows
		int db_size = 4;
		int done = 0;
		while(done < db_n) {
			int n = Math.min((this.tx_buf - 10) / (db_size + 1), db_n - done);
			// reply: number of blocks, block size, then per block its security status and data
			byte[] pd = this.hostCommand(HostCommand.READ_MULTIPLE_BLOCKS, serial, (byte)((db_adr & 0xff) + done), (byte)n).protocolData();
			db_size = pd[1] & 0xff;
			for(int i = 0; i < (pd[0] & 0xff); i++) {
				data.write(pd, 2 + i * (db_size + 1) + 1, db_size);
			}
			done += n;
		}
		return data.toByteArray();
	}

	/**
	 * locks db_n blocks from db_adr on
	 * @return true if success
	 */
	public boolean lockAddressed(Serial serial, byte db_adr, int db_n) throws RFIDException {
		this.hostCommand(HostCommand.LOCK_MULTIPLE_BLOCKS, serial, db_adr, (byte)db_n);
		return true;
	}

	/**
	 * @return the reply: DSFID, 8 serial bytes, AFI, block size, number of blocks, IC reference
	 */
	public HexCommand getSystemInfoAddressed(Serial serial) throws RFIDException {
		return this.hostCommand(HostCommand.GET_SYSTEM_INFO, serial);
	}

	/**
	 * @return the security status of every block of the tag, 1 for a locked block
	 */
	public byte[] securityStatusAddressed(Serial serial) throws RFIDException {
		byte db_n = this.getSystemInfoAddressed(serial).protocolData()[11];
		byte[] pd = this.hostCommand(HostCommand.GET_MULTIPLE_BLOCK_SECURITY_INFO, serial, (byte)0, db_n).protocolData();
		return ByteUtils.range(1, pd.length - 1, pd);
	}
}

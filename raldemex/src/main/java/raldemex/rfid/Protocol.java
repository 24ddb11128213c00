package raldemex.rfid;

/**
 * RFID Protocol, defines the Commands for the reader
 * */
public class Protocol {
	//------------------------------------SYSTEM COMMANDS------------------------------------------------
	private static byte READ_CONFIG = (byte)0x80;
	/**
	 * Values from 0x80 up need the byte cast and are stored negative, for example 0x81 as -127.
	 */
	private static byte WRITE_CONFIG = (byte)0x81;
	private static byte SAVE_CONFIG = (byte)0x82;
	private static byte SET_DEFAULT_CONFIG = (byte)0x83;
	/** reader baudrate detection, use this command to detect baudrate of reader.*/
 	public static final byte BAUD_RATE_DETECTION = 0x52;
 	/** get software version**/
 	public static final byte GET_SOFTWARE_VERSION = (byte)0x65;
 	/** get firmware information (new HEX command)**/
 	public static final byte GET_FW_INFO = (byte)0x65;
 	
 
	
	//----------------------------------PROGRAM LOADER COMMANDS------------------------------------------
	public static final byte START_FLASH_LOADER = 0x55;
	
	
	//-----------------------------------I/O SIGNAL COMMANDS--------------------------------------------
	/** set output */
	public static final byte SET_OUTPUT = 0x71;
	
	/** get input*/
	public static final byte GET_INPUT = 0x74;
	
	
	//-------------------------------COMMANDS for -U and LRU-Readers------------------------------------
	 	
 	/** get reader info*/
 	public static final byte GET_READER_INFO = 0x66;
 	
 	/** reset RF interface*/
 	public static final byte RF_RESET = 0x69;
 	
 	/** RF on/off*/
 	public static final byte RF_ON_OFF = 0x6a;

 	/** CPU reset*/
 	public static final byte CPU_RESET = 0x63;
 	
	/**
	 * GET_SOFTWARE_VERSION and GET_FW_INFO share 0x65, so they cannot both be case labels in one
	 * switch, and a reply byte cannot tell them apart.
	 */
	public Protocol(){}
}

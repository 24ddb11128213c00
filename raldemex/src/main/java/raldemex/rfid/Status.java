package raldemex.rfid;

/**
 * Status codes of different transponders and reader
 * a) Transponderstates 
 *	OK								transponder command executed error free 
 *	NO_TRANSPONDER					no transponder found 
 *	DATA_FALSE						DB: false input-data 
 *	WRITE_ERROR						DB: false write-check (read after write), flash, EEPROM or RAM error 
 *	ADDRESS_ERROR					DB: address error, false address block number 
 *	WRONG_TRANSPONDER_TYPE			DB: wrong transponder type 
 * b) system state 
 *	EEPROM_FAILURE					EEPROM write- or read-check failure 
 *	PARAMETER_RANGE_ERROR			wrong parameter range at command call 
 *	READ_PROTECTION					config: read protection (password protection violation) 
 *	WRITE_PROTECTION				EEPROM addressed is locked, config: write protection 
 *	FW_ACTIVATION_REQUIRED			changed settings require firmware activation 
 * c) data link error 
 *	UNKNOWN_COMMAND					illegal command byte 
 *	LENGTH_ERROR					illegal length of command 
 *	COMMAND_NOT_AVAILABLE			command canot be executed at this time 
 *	RF_COMMUNICATION_ERROR			base plate: RAM error 
 * d) in case of 'more data' 
 *	MORE_DATA						bytes 3.., dataword(s) only if PC and device FIFOs are large enough. 
 *									If no more data available status is extended by NO_MOR_DATA 
 * e) proprietary ISO 15693 error 
 *  ISO_15693_ERROR					more error codes of ISO 15693 commands can be obtained by sending flag set (bit 5=1) to the reader 
 * since Bytes are unsigned at the system-interface think of converting Bytes toHexString profoundly
 */
public class Status {
	
	/** ok code.*/
	public static final byte OK = 0x00;
	/** shortcut for (byte)0xff.*/
	public static final byte FF = (byte)0xff;

	
	// a) Transponderstates
	/** no transponder found*/
	public static final byte NO_TRANSPONDER = 0x01;
	/** DB: false input-data*/
	public static final byte DATA_FALSE = 0x02;
	/** DB: false write-check (read after write), flash, EEPROM or RAM error*/
	public static final byte WRITE_ERROR = 0x03;
	/** DB: address error, false address block number*/
	public static final byte ADDRESS_ERROR = 0x04;
	/** DB: wrong transponder type*/
	public static final byte WRONG_TRANSPONDER_TYPE = 0x05;		
	
	
	// b) system state
	/** EEPROM write- or read-check failure*/
	public static final byte EEPROM_FAILURE = 0x10;
	/** wrong parameter range at command call*/
	public static final byte PARAMETER_RANGE_ERROR = 0x11;
	/** config: read protection (password protection violation)*/
	public static final byte READ_PROTECTION = 0x15;
	/** EEPROM addressed is locked, config: write protection*/
	public static final byte WRITE_PROTECTION = 0x16;
	/** changed settings require firmware activation*/
	public static final byte FW_ACTIVATION_REQUIRED = 0x17;
	
	
	//c) data link error
	/** illegal command byte*/
	public static final byte UNKNOWN_COMMAND = (byte)0x80;
	/** illegal length of command*/
	public static final byte LENGTH_ERROR = (byte)0x81;
	/** command canot be executed at this time*/
	public static final byte COMMAND_NOT_AVAILABLE = (byte)0x82;
	/** base plate: RAM error */
	public static final byte RF_COMMUNICATION_ERROR = (byte)0x83;
	
	//d) in case of 'more data'
	/** bytes 3.., dataword(s) only if PC and device FIFOs are large enough.
	 * If no more data available status is extended by NO_MORE_DATA*/
	public static final byte MORE_DATA = (byte)0x94;
	
	
	//e) proprietary ISO 15693 error
	/** more error codes of ISO 15693 commands can be obtained by sending flag set (bit 5=1) to the reader*/							
	public static final byte ISO_15693_ERROR = (byte)0x95;
	
	
	
	
	/**
	 * Codes from 0x80 up are negative as Java bytes: UNKNOWN_COMMAND is -128, MORE_DATA -108,
	 * ISO_15693_ERROR -107 and FF -1. A status read as an int from 0 to 255 must be cast to byte,
	 * or masked with 0xff on both sides, before comparing. The groups follow value ranges: 0x01 to
	 * 0x05 transponder, 0x10 to 0x17 system, 0x80 to 0x83 data link. The class only holds
	 * constants, and instances carry no state.
	 */
	public Status(){}
	
	

    	
}

package raldemex.rfid;

/** 
 * Class to define Hostcommands
 */
public class HostCommand {

	/** inventory, this command is for getting tag-serials of all tags within range. 
	 * The reader will not access any tag - he will just read out the tag serials. 
	 * Tag-serials will be transferred in data-byte 3..10 as a multiple, if there are more than one tag within rf-distance.*/
	public static final byte INVENTORY = 0x01;
	/** stay_quiet, the reader is setting one tag to "QUIET" mode. This tag will be no longer available for reader-commands (except RESET_TO_READY). 
	 * To set several tags to quiet mode you have to authenticate each single tag with its related tag-ID using Bytecommand SELECT.*/
	public static final byte STAY_QUIET = 0x02;
	/** lock multiple blocks, the specified number of blocks from the specified start-address will be locked.
	 * Transponders with more than 256 blocks must be locked using CLOCK_1K_MULTIPLE_BLOCKS.*/
	public static final byte LOCK_MULTIPLE_BLOCKS = 0x22;
	/** read multiple blocks, the specified number of blocks from the specified start-address will be read.
	 * Transponders with more than 256 blocks must use READ_1K_MULTIPLE_BLOCKS.*/
	public static final byte READ_MULTIPLE_BLOCKS = 0x23;
	/** write multiple blocks, the specified number of blocks will be written from the given start-address. 
	 * If databytes are not a multiple of the block-size will the remaining bytes in last block be filled up with zeroes.
	 * Transponders with more than 256 blocks must use WRITE_1K_MULTIPLE_BLOCKS.*/
	public static final byte WRITE_MULTIPLE_BLOCKS = 0x24;
	/** select, This command is to authenticate one tag among all tags within interrogation field by using the corresponding tag-ID. 
	 * After successful execution this tag will be the only one which will be communicating with reader (other transponders are quiet).*/
	public static final byte SELECT = 0x25;
	/** reset to ready, this command is affecting any transponder. Any transponder in essence has two possible states: "quiet" or "ready".*/
	public static final byte RESET_TO_READY = 0x26;
	/** write AFI*/
	public static final byte WRITE_AFI = 0x27;
	/** lock AFI*/
	public static final byte LOCK_AFI = 0x28;
	/** write DSFI*/
	public static final byte WRITE_DSFI = 0x29;
	/** lock DSFI*/
	public static final byte LOCK_DSFI = 0x2a;
	/** get system information, to get the system information of the tag*/
	public static final byte GET_SYSTEM_INFO = 0x2b;
	/** get multiple block security information, use this command to get block security status of selected tags (see GET_MULTIPL_BLOCK_SECURITY_INFO)*/
	public static final byte GET_MULTIPLE_BLOCK_SECURITY_INFO = 0x2c;
	/** read config block, use this command to read a block from the I-Code EPC config block*/
	public static final byte READ_CONFIG_BLOCK = (byte)0xa0;
	/** write config block, use this command to write a block to the I-Code EPC config block (see WRITE_CONFIG_BLOCK)*/
	public static final byte WRITE_CONFIG_BLOCK = (byte)0xa1;
	
	
	
	/**
	 * All commands are typed as byte. READ_CONFIG_BLOCK and WRITE_CONFIG_BLOCK exceed 0x7f and
	 * need the cast, so they hold -96 and -95. Compare them against a received byte, or mask with
	 * 0xff before comparing with an int read from a stream, since 0xa0 as an int is 160 and never
	 * equals -96. Instances carry no state; the constants are used through the class.
	 */
	public HostCommand(){}

	
}

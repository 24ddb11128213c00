package raldemex.rfid;

import java.nio.charset.StandardCharsets;

import raldemex.exceptions.CommandException;
import raldemex.exceptions.RFIDException;
import raldemex.utils.ByteUtils;

/**
 * initialize a transponder with device parameter and content
*/
public class Transponder {

	private Device device;
	private byte type;
	private String typename;
	private byte dsfid;
	private Serial serial;
	private byte afi;
	private byte ic_ref;
	private int block_size;
	private int block_num;
	private int[] block_user_area;
	private int db_size = 4;
	private int db_n;
	private int read_db_n_max;
	private int write_db_n_max;
	

	/**
	 * generate a transponder initializing transponder-data
	 * @param dev the device
	 * @param data_set from device e.g. RTFSelect().getDataSet()
	 */
	public Transponder(Device dev, byte[] data_set) {
		
		
		this.device = dev;
		
		// This check runs only with assertions enabled; otherwise a short data_set fails later in
		// range or indexing.
		assert data_set.length >=10;
		this.type = data_set[0];
		
		// Types 0x01, 0x06 and 0x07 get a name here but reach the default branch of the second
		// switch below, keeping block_size 0.
		switch(this.type) {
			case 0x00:
				this.typename = "I-Code 1";
				break;
			case 0x01:
				this.typename = "Texas Instruments Tag-it HF";
				break;
			case 0x03:
				this.typename = "ISO15693";
				break;
			case 0x06:
				this.typename = "I-Code EPC";
				break;
			case 0x07:
				this.typename = "I-Code UID";
				break;
			default:
				this.typename = "unknown";
		}
		
		
		// Byte 0 is the type, byte 1 the DSFID, and bytes from 2 on form the serial.
		byte[] data = ByteUtils.range(0,9,data_set);
		this.dsfid = data[1];
		this.serial = new Serial(ByteUtils.range(2,-1,data));
		// AFI and IC reference stay 0 until getSysInfo fills them from the tag.
		this.afi = 0;
		this.ic_ref = 0;
		this.db_size = 4;
		this.db_n = 0;
		this.block_size = 0;
		this.block_num = 0;
		// The default user area {0, 0} with block_size 0 gives a user byte count of 0 for types
		// without specifics.
		this.block_user_area = new int[2];
		
         // transponder specifics
		switch(this.type) {
			// I-CODE 1
			case 0x00:
				// I-Code 1 has 16 blocks of 4 bytes with user blocks 0 to 10, so (10 - 0 + 1) * 4
				// = 44 user bytes.
				this.block_size = 4;
	            this.block_num = 16;
	            this.block_user_area = new int[2];
	            this.block_user_area[1] = 10;
	            break;
				
			case 0x03:
				// The ISO15693 layout depends on the vendor ID in the serial; other vendors leave
				// block_size 0 without a message.
				switch(this.serial.vendorID()) {
					case 0x04:
						this.typename += " Philips";
						// User blocks 0 to 27 give 28 * 4 = 112 bytes.
						this.block_size = 4;
	                    this.block_num = 32;
	                    this.block_user_area = new int[2];
	                    this.block_user_area[1] = 27;
	                    // Each block costs block_size + 1 bytes after 10 bytes of overhead; with
	                    // tx_buf 256 this is (256 - 10) / 5 = 49 blocks per read. The return skips
	                    // the shared assignment after the switch, so anything added there is not
	                    // reached for this vendor.
	                    this.read_db_n_max  =  (device.tx_buf - 10) / ( this.block_size + 1 );
	                    this.write_db_n_max =  (device.rx_buf - 10) / ( this.block_size + 1 );
	                    return;
					
					case 0x07:
						this.typename += " Texas Instruments";
						// User blocks 0 to 63 give 64 * 4 = 256 bytes.
						this.block_size = 4;
	                    this.block_num = 64;
	                    this.block_user_area = new int[2];
	                    this.block_user_area[1] = 63;
	                    this.read_db_n_max  =  (device.tx_buf - 10) / ( this.block_size + 1 );
	                    this.write_db_n_max =  (device.rx_buf - 10) / ( this.block_size + 1 );
	                    return;
				}
				break;
				
				
			default:
				// Every type except 0x00 and 0x03 lands here, including those named above.
				System.err.println("unsupported tag type, please extend transponder.rb");
					
				
		}
		
		
		// With block_size 0 the divisor is 1, so the limit is the buffer minus 10, e.g. 246 for a
		// buffer of 256.
		this.read_db_n_max  =  (device.tx_buf - 10) / ( this.block_size + 1 );
		this.write_db_n_max =  (device.rx_buf - 10) / ( this.block_size + 1 );
		
	}
	
	
	/**
	 * returns the size of one data block in byte
	 * @return the db_size
	 * @throws RFIDException 
	 */
	public int getDb_size() throws RFIDException {
		// db_size starts at 4, and getSysInfo overwrites it with a raw byte; only a zero or
		// negative value there makes this read block 0 and use its length.
		if(db_size>0) return db_size;
		byte[] data = this.read((byte)0x00, 1);
		return data.length;
	}


	/**
	 * returns the number of data blocks
	 * @return the db_n
	 */
	public int getDb_n() {
		return db_n;
	}


	/**
	 * returns the byte-size of user-area
	 * @return
	 */
	//byte-size of user-area
	public int getUser_byte_num() {
		// Block bounds are inclusive, hence the + 1: blocks {0, 27} of 4 bytes give 112.
		return (block_user_area[1] - block_user_area[0] + 1) * block_size;
	}
	
	
	/**
	 * 
	 * @return the serial of the transponder
	 */
	public Serial getSerial() {
		return serial;
	}
	
	/**
	 * 
	 * @return the tag-serial as 8 Bytes with Dec-values 
	 */
	public String getSerialString() {
		return serial.toString();
	}
	
	/**
	 * 
	 * @return the tag-serial as 8 Bytes converted to Hex 
	 */
	public String getSerialHexString() {
		return serial.toHexString();
	}
	
	
	// ----- TRANPONDER COMMANDS ----- //
	/** 
	 * select transponder by serial 
	 * @return true if success */
	public boolean select() throws RFIDException {
		return this.device.select(this.serial);
   }
    
	/**
	 * set tag with given serial to quiet mode
	 * @return
	 * @throws RFIDException
	 */
	public boolean stayQuiet() throws RFIDException {
		return this.device.stayQuiet(this.serial);
	}
	
	public boolean resetToReady() throws RFIDException {
		return this.device.resetToReadyAddressed(this.serial);
	}
	
	/** 
	 * reset selected transponder 
	 * @return true if success*/
	public boolean reset() throws RFIDException {
		return this.resetToReady();
	}
    
	
	/**
	 * write data to transponder
	 * @param data
	 * @param db_adr the data-block address on transponder
	 * @param db_n the number of data-blocks
	 * @return true if success
	 * @throws RFIDException
	 */
	public boolean write(byte[] data, byte db_adr, int db_n) throws RFIDException {
		return this.device.writeAddressed(data, this.serial, db_adr, db_n, this.db_size);
	}
	
	/** 
	 * writes string data starting at data-block db_adr and overwrites up to db_n data-blocks 
	 * @return true if success
	 * @throws RFIDException */
	public boolean write(String data, byte db_adr, int db_n) throws RFIDException {
		return this.device.writeAddressed(data.getBytes(), this.serial, db_adr, db_n, this.db_size);
	}
	
	/** 
	 * wipe the tag by writing it with data of byte b
	 * @param b 
	 * @return true if success
	 * @throws RFIDException */
	public boolean wipe(byte b) throws RFIDException {
		byte[] data = new byte[this.getUser_byte_num()];
		for(int i=0;i<data.length;i++){
			data[i] = b;
		}
		// length of user-area in blocks (1 based)
		return this.write(data, (byte)this.block_user_area[0], this.block_user_area[1] - block_user_area[0] + 1);
	}
	
	/** 
	 * wipe the whole user area by writing zeros
	 * @return true if success
	 * @throws RFIDException 
	 * */
	public boolean wipe() throws RFIDException {
		// Java zero-fills new arrays, so this writes zeros over the whole user area.
		byte[] data = new byte[this.getUser_byte_num()];
		// length of user-area in blocks (1 based)
		return this.write(data, (byte)this.block_user_area[0], this.block_user_area[1] - block_user_area[0] + 1);
		
	}
	
	/** 
	 * Convenience function to put string at the start of the user area
	 * @param s string to write
	 * @return true if success
	 * @throws RFIDException */
	public boolean putString(String s) throws RFIDException  {
		
		// one char per byte written, so the lengths below count bytes
		s = new String(s.getBytes(), StandardCharsets.ISO_8859_1);
		//s.length must be smaller as the user byte number
		if( s.length() > this.getUser_byte_num() ) {
			throw new CommandException("string too long");
		}
	   
		//number of needed tag-data-blocks
		int db_n = s.length() / this.block_size;
		//check if this can be divided into bloksize
		int mod = s.length() % this.block_size;
		// Round up to whole blocks: 10 chars with block_size 4 give 2 full blocks plus 2 left
		// over, so 3 blocks, padded with 2 NUL chars to 12.
		if(mod!=0) {
			db_n++;
			//fill up with zero bytes
			byte[] zero_bytes = new byte[(this.block_size-mod)];
			s = s + (new String(zero_bytes));
		}
		
		int upperbound = this.device.rx_buf;
		//check if size is too big for writing on tags
		if(s.length() > upperbound) {
			   //tag should be written by changing data block address
				
			   String substring;
			   // Round rx_buf down to whole blocks: 250 with block_size 4 gives 248 chars, or 62
			   // blocks per chunk. Since s is padded, every chunk is made of whole blocks.
			   int windowsize = upperbound - (upperbound%this.block_size);
			   int n = 0;
			   int offset = 0;
			   while(s.length() > 0) {
				   substring = s.substring(0, Math.min(windowsize, s.length()));
				   s = s.substring(substring.length());
				   // In the example above, chunk n starts 62 * n blocks after the start of the
				   // user area.
				   offset = this.block_user_area[0] + ((windowsize)/this.block_size) * n;
				   
				   if(!this.device.writeAddressed(substring.getBytes(StandardCharsets.ISO_8859_1), this.serial, (byte)offset, (substring.length() / this.block_size), this.db_size)) return false;
				   n++;
				   
			   }
			   
			   
			   // Returns true once every chunk has been written; false as soon as one is not.
			   return true;
	   }
	   //window is big enough
	   return this.device.writeAddressed(s.getBytes(StandardCharsets.ISO_8859_1), this.serial, (byte)this.block_user_area[0], db_n, this.db_size);
	}

	/** 
	 * Convenience function to read string Very crude, splits at occurrence of zero byte 
	 * @return the string of the tag without endindg blanks
	 * @throws RFIDException 
	 * */
	public String getString() throws RFIDException {
		//get all data of this transponder
		String s = new String(this.readAll()) ;
		
		// The separator is a one-character regex matching NUL, so everything from the first NUL
		// on, such as padding added by putString, is dropped. A tag holding only NULs splits into
		// no parts at all, which is the empty string.
		String substring[] = s.split(new String(new byte[1]));
		s = substring.length > 0 ? substring[0] : "";
		
		return s;
	}
    
	
	  
	  /**
	   * reads either all the data of the tag or only data-blocks 
	   * @param db_adr addr of data-block
	   * @param db_n amount of data-blocks
	   * @return
	   * @throws RFIDException 
	   */
	  public byte[] read(byte db_adr, int db_n) throws RFIDException {
		  return this.device.readAddressed(this.serial, db_adr, db_n);
	  }
	  
	  /**
	   * Reads one data-block 
	   * @param db_adr address of data-block 
	   * @return the byte of the data-block
	 * @throws RFIDException 
	   */
	  public byte[] read(byte db_adr) throws RFIDException {
		  return this.device.readAddressed(this.serial, db_adr, 1);
	  }
  
  
	  /** Reads all user data*/
	  public byte[] readAll() throws RFIDException {
		  // Bounds are inclusive, so the count adds 1.
		  int block_num_read =  this.block_user_area[1] - this.block_user_area[0] + 1;
		  byte[] reply = this.read( (byte)this.block_user_area[0], block_num_read);
		  // remove tailing \n
		  return ByteUtils.range(0,reply.length-2,reply);
	  }
  
  
	  /** 
	   * Locks Data-Blocks so that they cannot be manipulated any longer
	 * @throws RFIDException 
	   * */
	  public boolean lock(byte db_adr, int db_n) throws RFIDException {
		  return this.device.lockAddressed(this.serial, db_adr, db_n);
	  }
  
  
	  /**
	   * Locks all user data-blocks of the tag so that they cannot be manipulated any longer
	 * @throws RFIDException 
	   */
	  public boolean lockAll() throws RFIDException {
		  int block_num_read = this.block_user_area[1] - this.block_user_area[0] + 1;
		  return this.lock((byte)this.block_user_area[0], block_num_read);
	  }
	  
	  /**
	   * read SysInfo from the device
	 * @throws RFIDException 
	   */
	  public void getSysInfo() throws RFIDException {
		  HexCommand reply = this.device.getSystemInfoAddressed(this.serial);
		  byte[] pd = reply.protocolData();	  
		  
		  //get info's and put it into transponder variables
		  this.dsfid = pd[0];
		  this.afi = pd[9];
		  byte[] mem_size = ByteUtils.range(10, 11, pd);
		  // Byte 10 of the system info becomes the block size and byte 11 the block count. Both
		  // are signed bytes, so values of 0x80 and up become negative.
		  this.db_size = mem_size[0];
		  this.db_n = mem_size[1];
		  this.ic_ref = pd[12];
	  }
	  
	  /**
	   * security status of the transponder
	   * @param db_adr
	   * @param db_n
	   * @return
	 * @throws RFIDException 
	   */
	  public byte[] securityStatus(byte db_adr, int db_n) throws RFIDException {
		  return this.device.securityStatusAddressed(this.serial);
	  }
	  
	  /**
	   * get security status of all blocks
	 * @throws RFIDException 
	   */
	  public byte[] securityStatusAll() throws RFIDException {
		  int block_num_read = this.block_user_area[1] - this.block_user_area[0] + 1;
		  return this.securityStatus((byte)this.block_user_area[0], block_num_read);
	  }

	  public void writeAFI() {
		  
	  }
	  
	  public void lockAFI() {
		  
	  }
	  
	  public void writeDSFI() {
		  
	  }
	  
	  public void lockDSFI() {
		  
	  }
	  
	  public void readConfigBlock() {
		  
	  }
	  
	  public void writeConfigBlock() {
		  
	  }
	  
		  
		
		/**
		 * compares two transponders by serial
		 *  
		 */
		public boolean equals(Object t) {
			return t instanceof Transponder && this.getSerial().equals(((Transponder)t).getSerial());
		}

		public int hashCode() {
			return this.getSerial().hashCode();
		}

}

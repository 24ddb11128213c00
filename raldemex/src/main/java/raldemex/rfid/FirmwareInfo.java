package raldemex.rfid;

import raldemex.utils.ByteUtils;

/* 
 * RFID Reader Hex Command GET_FW_INFO
 * transport FirmwareInfo data
 * 
 **/
public class FirmwareInfo {

	//accessors
	/**
	 * @return the software_revision
	 */
	public String getSoftware_revision() {
		return software_revision;
	}
	/**
	 * @param software_revision the software_revision to set
	 */
	public void setSoftware_revision(String software_revision) {
		this.software_revision = software_revision;
	}
	/**
	 * @return the hardware_type
	 */
	public byte getHardware_type() {
		return hardware_type;
	}
	/**
	 * @param hardware_type the hardware_type to set
	 */
	public void setHardware_type(byte hardware_type) {
		this.hardware_type = hardware_type;
	}
	/**
	 * @return the firmware
	 */
	public byte getFirmware() {
		return firmware;
	}
	/**
	 * @param firmware the firmware to set
	 */
	public void setFirmware(byte firmware) {
		this.firmware = firmware;
	}
	/**
	 * @return the firmware_name
	 */
	public String getFirmware_name() {
		String fw_name = "unknown";
		// A byte compares directly with these char literals since all of them fit in 0..127; any
		// other firmware byte, including the default 0, yields "unknown".
		switch(firmware) {
			case 'H':
				fw_name = "ID ISC.PRH100-A"; break;
			case 'I':
				fw_name = "ID ISC.MR100-U"; break;
			case 'J':
				fw_name = "ID ISC.MR/PR100-A"; break;
			case 'N':
				fw_name = "ID ISC.MR101-U"; break;
				
		}
		return fw_name;
	}
	/**
	 * @return the transponder
	 */
	public byte[] getTransponder() {
		// Returns the stored array itself, so changes made by the caller show up here.
		return transponder;
	}
	/**
	 * @param transponder the transponder to set
	 */
	public void setTransponder(byte[] transponder) {
		this.transponder = transponder;
	}
	/**
	 * @return the rx_buf
	 */
	public int getRx_buf() {
		return rx_buf;
	}
	/**
	 * @param rx_buf the rx_buf to set
	 */
	public void setRx_buf(int rx_buf) {
		this.rx_buf = rx_buf;
	}
	/**
	 * @return the tx_buf
	 */
	public int getTx_buf() {
		return tx_buf;
	}
	/**
	 * @param tx_buf the tx_buf to set
	 */
	public void setTx_buf(int tx_buf) {
		this.tx_buf = tx_buf;
	}



	//variables
	private String software_revision;
	private byte hardware_type;
	private byte firmware;
	private byte transponder[];
	private int rx_buf;
	private int tx_buf;
	
	
	public FirmwareInfo(){}
	
	
	/**
	 * 
	 * @param protocol_data from reader
	 */
	public FirmwareInfo(byte[] protocol_data){
		// Bytes 0 to 2 form the revision as three hex pairs joined by dashes, and byte 3 is the
		// hardware type, so protocol_data needs at least four bytes or this line throws.
		this.software_revision = ByteUtils.byteToHex(protocol_data[0])+"-"+ByteUtils.byteToHex(protocol_data[1])+"-"+ByteUtils.byteToHex(protocol_data[2]);
		this.hardware_type = protocol_data[3];
		if(protocol_data.length>=5){
			this.firmware = protocol_data[4];
			this.transponder = ByteUtils.range(5,6,protocol_data);
		 	// Buffer sizes sit at bytes 7 to 10, so shorter replies leave rx_buf and tx_buf at 0.
		 	if(protocol_data.length>=11){
		 		this.rx_buf = ByteUtils.mergeBytes(protocol_data[7],protocol_data[8]);
				this.tx_buf = ByteUtils.mergeBytes(protocol_data[9],protocol_data[10]);
		 	}
		}
	}

}

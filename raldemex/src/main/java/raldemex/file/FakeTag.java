/*
 * Stands in for a tag's memory. Written bytes are kept in a field and, when a write-enabled
 * constructor was used, also in the file /tmp/<serial>.tag, which read then uses in place of the
 * field. dump wraps an interpreter object in a Packet and writes its payload. load reads the bytes
 * back and deserializes them through a class filter, giving null when nothing is stored. The
 * serial comes either from a Transponder or from a dotted string.
 */
package raldemex.file;

import edu.garvevex.at.actors.natives.Packet;
import edu.garvevex.at.exceptions.XIOProblem;
import edu.garvevex.at.objects.natives.NATObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import raldemex.rfid.Serial;
import raldemex.rfid.Transponder;

public class FakeTag {
    /**
     * Null when built from a serial string; getSerial and linkedToTag branch on this.
     */
    private Transponder tag;
    private String serial;

    /**
     * Set only by the write-enabled constructors; when true, read goes to the file and ignores
     * contents.
     */
    private boolean saveToFile = false;
    private File file = null;

    private byte[] contents = null;

    public FakeTag(String serialNumber, boolean write) throws IOException{
        serial = serialNumber;
        if(write){
            saveToFile = true;

    		// Equal serials give the same path, so such tags share one file, and a file left from
    		// before is read back until the first write replaces it.
    		file = new File("/tmp/"+serial+".tag");
            file.createNewFile(); // might not create it if it already exists
        }
    }
    
    public FakeTag(Transponder t, boolean write) throws IOException {
    	tag = t;
    	serial = tag.getSerialString();
    	
    	if (write) {
    		saveToFile = write;
    		
    		file = new File("/tmp/" + serial + ".tag");
            file.createNewFile();
    	}
    }

    public FakeTag(String serialnumber){
        tag = null;
        serial = serialnumber;
    }

    public FakeTag(Transponder transponder){
    	tag = transponder;
        serial = tag.getSerialString();
    }

    public Serial getSerial(){
        if(tag == null){
            // made from a serial string: the serial's bytes as Serial.toString gives them
            String[] parts = serial.split("\\.");
            byte[] bytes = new byte[parts.length];
            // Each dotted part is parsed as an int and cut to its low byte, e.g. "1.255.3" gives
            // {1, -1, 3}; a non-numeric part makes parseInt throw NumberFormatException.
            for(int i = 0; i < parts.length; i++) bytes[i] = (byte)Integer.parseInt(parts[i]);
            return new Serial(bytes);
        }
        return tag.getSerial();
    }
    

    public Transponder getTag() {
		return tag;
	}
    
    public boolean linkedToTag() {
    	return tag != null;
    }

    public void write(byte[] dump) throws IOException{
        // The memory copy is kept even in file mode, though read then returns the file's bytes
        // instead.
        contents = dump;
        if(saveToFile){
    		// FileOutputStream truncates the file, so it holds only the latest dump.
    		FileOutputStream fstream = new FileOutputStream(file);
    		try {
    		fstream.write(dump);
    		} finally {
    		fstream.close();
    		}
        }
    }

    public byte[] read() throws IOException{
        // Without a file, the stored array itself is returned, null until the first write.
        if(saveToFile){
    		FileInputStream fstream = new FileInputStream(file);
    		try {
            // Get the size of the file
            long length = file.length();
            // You cannot create an array using a long type.
            if (length > Integer.MAX_VALUE) {
            	throw new IOException("File is too large: " + file.getName());
            }
    
            // Create the byte array to hold the data
            byte[] bytes = new byte[(int)length];
    
            // Read in the bytes
            int offset = 0;
            int numRead = 0;
            // A single read may return fewer bytes than asked, so this loops until the array is
            // full or read returns -1 at end of file.
            while (offset < bytes.length && (numRead=fstream.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead;
            }
            
            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }

        	return bytes;
    		} finally {
            // Close the input stream
    		fstream.close();
    		}
        }
        else return contents;
    }

    public void dump(NATObject o) throws IOException, XIOProblem{
        Packet p = new Packet(o);
        // The payload goes through write, so it lands in memory and, if enabled, in the file.
        write(p.getPayload());
    }

    public Object load() throws IOException{
        byte[] payload = read();
        if(payload == null) return null; // nothing written yet: empty

    	try {
            return deserialize(payload);
		} catch (ClassNotFoundException e) {
			// A class absent at runtime is treated as no data; a class refused by the filter
			// instead throws InvalidClassException, an IOException that load passes on.
			System.out.println("Unable to deserialize: considered as empty");
			return null;
		}
    }

    private static byte[] serialize(Object o) throws IOException{
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream stream = new ObjectOutputStream(out);

        stream.writeObject(o);
        
        stream.flush();
        stream.close();
        return out.toByteArray();
    }

    private static Object deserialize(byte[] b) throws IOException, ClassNotFoundException{
        ByteArrayInputStream in = new ByteArrayInputStream(b);
        ObjectInputStream instream = new ObjectInputStream(in);
        // the file may hold anything: take only the interpreter's objects and the JDK's values
        instream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("edu.garvevex.at.**;java.lang.*;java.util.*;!*"));

        // The filter passes classes under edu.garvevex.at and its subpackages and classes directly
        // in java.lang and java.util, and refuses any other class met in the stream.
        return instream.readObject();
    }
}

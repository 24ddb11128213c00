/*
 * Drives Device and Transponder end to end. Each test writes the tags of the field to a file, then
 * opens a Device and checks inventory, block writes and reads, strings longer than one frame,
 * wiping, locking, LEDs, quiet tags and RF reset, firmware info, and the exceptions for a bad
 * checksum and an error status. The Device opened last is closed after every test.
 */
package raldemex.rfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileWriter;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import raldemex.exceptions.CRCException;
import raldemex.exceptions.ISOError;
import raldemex.exceptions.NoTransponder;
import raldemex.exceptions.ReplyException;
import raldemex.utils.LedColor;

/**
 * Device and Transponder over the reader stand-in (stubs/reader), whose field holds the tags named
 * in the file RALDEMEX_TAGS gives (set by the build).
 */
public class DeviceTest {

	/**
	 * This is static because JUnit 4 makes a new instance for each test, and the count must keep
	 * growing across tests so that no two tests share a tag's memory.
	 */
	private static int serials;
	private Device device;

	/** a new ISO 15693 serial of the vendor: the stand-in keeps each tag's memory for the whole run */
	private static String serial(String vendor) {
		// For example, the first call with "07" gives "E007000000000001": E0, the vendor, then the
		// count as 12 hex digits, for 16 hex digits or 8 bytes.
		return String.format("E0%s%012X", vendor, ++serials);
	}

	/** puts these tags in the field */
	private static void field(String... lines) throws Exception {
		// RALDEMEX_TAGS must name a writable file. Each call replaces the whole field, one tag per
		// line.
		FileWriter tags = new FileWriter(System.getenv("RALDEMEX_TAGS"));
		tags.write(String.join("\n", lines) + "\n");
		tags.close();
	}

	private Device open(String... lines) throws Exception {
		field(lines);
		// The Device is kept in the field so that close() in @After releases it even when the test
		// fails.
		return device = new Device();
	}

	/** a new Texas Instruments tag: 64 blocks of 4 bytes */
	private Transponder ti() throws Exception {
		return open(serial("07") + " 03").first();
	}

	@After
	public void close() {
		if(device != null) device.close();
	}

	@Test(expected = NoTransponder.class)
	public void inventoryOfNoTag() throws Exception {
		open().inventory(true);
	}

	@Test
	public void inventoryOfOneAndTwoTags() throws Exception {
		String ti = serial("07"), philips = serial("04");
		Vector<Transponder> tags = open(ti + " 03").readTransponders(true);
		assertEquals(1, tags.size());
		assertEquals(ti, tags.get(0).getSerialHexString());
		assertEquals(256, tags.get(0).getUser_byte_num());
		// The same Device sees the new field without being reopened. The next asserts expect the
		// tags in the order the file lists them.
		field(ti + " 03", philips + " 03");
		tags = device.readTransponders(true);
		assertEquals(2, tags.size());
		assertEquals(philips, tags.get(1).getSerialHexString());
		assertEquals(112, tags.get(1).getUser_byte_num());
	}

	@Test
	public void writeReadAndStringLongerThanOneWindow() throws Exception {
		Transponder t = ti();
		// Writes 2 blocks of 4 bytes starting at block 1, so exactly the 8 bytes of "abcdefgh".
		assertTrue(t.write("abcdefgh", (byte)1, 2));
		assertEquals("abcdefgh", new String(t.read((byte)1, 2)));
		// more than the reader takes in one frame (rx_buf 250) or sends in one (49 blocks)
		String s = "x".repeat(240) + "0123456789abc";
		assertTrue(t.putString(s));
		assertEquals(s, t.getString());
		// more bytes than chars
		assertTrue(t.putString("h\u00e9llo w\u00f6rld"));
		assertEquals("h\u00e9llo w\u00f6rld", t.getString());
	}

	@Test
	public void wipe() throws Exception {
		Transponder t = ti();
		t.putString("to be wiped");
		assertTrue(t.wipe());
		assertEquals("", t.getString());
		for(byte b : t.readAll()) assertEquals(0, b);
	}

	@Test
	public void lock() throws Exception {
		Transponder t = ti();
		assertTrue(t.lock((byte)0, 2));
		// lock(0, 2) locks blocks 0 and 1. So the first three security status bytes read 1, 1, 0,
		// block 1 then rejects a write with ISO error 12, and block 2 still accepts one.
		assertArrayEquals(new byte[] {1, 1, 0}, Arrays.copyOf(t.securityStatusAll(), 3));
		try {
			t.write("abcd", (byte)1, 1);
			fail("wrote a locked block");
		} catch(ISOError e) {
			assertTrue(e.getMessage().startsWith("ISO 15693 error 12"));
		}
		assertTrue(t.write("abcd", (byte)2, 1));
	}

	@Test
	public void ledColours() throws Exception {
		open();
		for(LedColor color : LedColor.values()) {
			device.colorLed(color);
			device.colorLed(color, 100);
		}
	}

	@Test
	public void rfResetWakesQuietTags() throws Exception {
		Transponder t = ti();
		assertTrue(t.stayQuiet());
		try {
			// The tag was sent to stay quiet, so the test expects an inventory run with false to
			// find no tag until resetRF wakes it.
			device.readTransponders(false);
			fail("a quiet tag answered");
		} catch(NoTransponder e) {
		}
		assertTrue(device.resetRF());
		assertEquals(t.getSerial(), device.readTransponders(false).get(0).getSerial());
	}

	@Test
	public void firmwareInfo() throws Exception {
		open();
		assertEquals("ID ISC.MR101-U", device.getFirmwareInfo().getFirmware_name());
		assertEquals(250, device.rx_buf);
		assertEquals(256, device.tx_buf);
		// a reply of revision and hardware type alone
		assertEquals(9, new FirmwareInfo(new byte[] {3, 0, 1, 9}).getHardware_type());
	}

	@Test(expected = CRCException.class)
	public void replyWithBadChecksum() throws Exception {
		// The "noise" line is expected to spoil a reply while the Device is being constructed, so
		// the CRCException comes from open itself.
		open(serial("07") + " 03", "noise");
	}

	@Test
	public void replyWithErrorStatus() throws Exception {
		try {
			// Blocks 60 to 67 run past the last block, 63, of a 64-block tag.
			ti().read((byte)60, 8);
			fail("read past the last block");
		} catch(ReplyException e) {
			// The class is compared exactly, so a subclass of ReplyException such as an ISO error
			// would fail the test.
			assertEquals(ReplyException.class, e.getClass());
			assertTrue(e.getMessage().startsWith("status 04"));
		}
	}
}

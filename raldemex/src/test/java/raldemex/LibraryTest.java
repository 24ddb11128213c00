/*
 * Checks library parts that need no reader. It runs CRCTest's main with standard output captured,
 * checks that Serial equality and hashing work on the bytes' contents, and drives FakeTag both in
 * memory and backed by a file that the test deletes from /tmp at the end.
 */
package raldemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import edu.garvevex.at.objects.natives.NATObject;
import raldemex.file.FakeTag;
import raldemex.rfid.Serial;
import raldemex.tests.CRCTest;

public class LibraryTest {

	@Test
	public void crc16OfCRCTestPairs() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			CRCTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(6, printed.toString().lines().filter("true"::equals).count());
		assertFalse(printed.toString().contains("false"));
	}

	@Test
	public void serialsEqualByContentsInCollections() {
		Vector<Serial> serials = new Vector<Serial>(List.of(new Serial(new byte[] {0, 1, 4}), new Serial(new byte[] {0, 1, 2})));
		assertTrue(serials.contains(new Serial(new byte[] {0, 1, 2})));
		assertFalse(serials.contains(new Serial(new byte[] {0, 1, 5})));
		// A HashSet finds the equal copy only because Serial's hashCode comes from Arrays.hashCode
		// on the same bytes that equals compares.
		assertTrue(new HashSet<Serial>(serials).contains(new Serial(new byte[] {0, 1, 2})));
	}

	@Test
	public void fakeTagOfSerialString() {
		Serial serial = new Serial(new byte[] {(byte)0xe0, 7, 0, 0, 0x12, 0x34, 0x56, 0x78});
		// The serial's toString gives "224.7.0.0.18.52.86.120", and FakeTag is expected to parse
		// that dotted decimal form back into the same bytes.
		assertEquals(serial, new FakeTag(serial.toString()).getSerial());
	}

	@Test
	public void fakeTagWriteReadLoadDump() throws Exception {
		byte[] bytes = {1, 2, 3};
		FakeTag memory = new FakeTag("memory");
		assertNull(memory.load());
		memory.write(bytes);
		// assertSame, not assertArrayEquals: a tag made with only a name hands back the very array
		// it was given.
		assertSame(bytes, memory.read());

		// nanoTime makes the name unique to this run, so a file left over from an earlier run
		// cannot be read by mistake.
		String serial = "raldemex-test-" + System.nanoTime();
		try {
			new FakeTag(serial, true).write(bytes);
			FakeTag file = new FakeTag(serial, true);
			assertArrayEquals(bytes, file.read());
			file.dump(new NATObject());
			assertTrue(new FakeTag(serial, true).load() instanceof NATObject);
			ByteArrayOutputStream other = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(other);
			// A serialized java.io.File is a stream that holds no interpreter object, so load must
			// reject it with InvalidClassException.
			out.writeObject(new File("x"));
			out.close();
			file.write(other.toByteArray());
			try {
				file.load();
				fail("loaded a file that holds no interpreter object");
			} catch(InvalidClassException e) {
			}
		} finally {
			new File("/tmp/" + serial + ".tag").delete();
		}
	}
}

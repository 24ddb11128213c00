package raldemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
		assertTrue(new HashSet<Serial>(serials).contains(new Serial(new byte[] {0, 1, 2})));
	}

	@Test
	public void fakeTagWriteReadLoadDump() throws Exception {
		byte[] bytes = {1, 2, 3};
		FakeTag memory = new FakeTag("memory");
		memory.write(bytes);
		assertSame(bytes, memory.read());

		String serial = "raldemex-test-" + System.nanoTime();
		try {
			new FakeTag(serial, true).write(bytes);
			FakeTag file = new FakeTag(serial, true);
			assertArrayEquals(bytes, file.read());
			file.dump(new NATObject());
			assertTrue(new FakeTag(serial, true).load() instanceof NATObject);
		} finally {
			new File("/tmp/" + serial + ".tag").delete();
		}
	}
}

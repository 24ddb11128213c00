package edu.garvevex.at.actors.natives;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import edu.garvevex.at.exceptions.XIOProblem;
import edu.garvevex.at.objects.natives.NATObject;

/**
 * Stand-in for the interpreter's packet: an object serialized to bytes.
 */
public class Packet {

	private final byte[] payload_;

	public Packet(NATObject object) throws XIOProblem {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			payload_ = bytes.toByteArray();
		} catch (IOException e) {
			throw new XIOProblem(e);
		}
	}

	public byte[] getPayload() {
		return payload_;
	}
}

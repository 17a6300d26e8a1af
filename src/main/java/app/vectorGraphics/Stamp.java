/*
 * A serializable record of a named stamp, holding a type code and a string value. The type is
 * expected to be TEXT or IMAGE, though nothing here checks it. Its private write and read helpers
 * handle the three fields in the same order.
 */
package app.vectorGraphics;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Stamp implements Serializable
{
	// Final fields
	public final static int TEXT = 0;
	public final static int IMAGE = 1;
	// Fields
	public String stampName;
	public int stampType;
	public String stampValue;
	// Constructors
	public Stamp(String stampName_,int stampType_,String stampValue_)
	{
		this.stampName = stampName_;
		this.stampType = stampType_;
		this.stampValue = stampValue_;
	}
	
	private void writeStamp(ObjectOutputStream output) throws IOException
	{
		output.writeObject(this.stampName);
		output.writeInt(this.stampType);
		output.writeObject(this.stampValue);
	}
	
	/**
	 * Reads the fields in the same order writeStamp writes them.
	 */
	private void readStamp(ObjectInputStream input) throws IOException, ClassNotFoundException
	{
		this.stampName  = (String) input.readObject();
		this.stampType  = input.readInt();
		this.stampValue = (String) input.readObject();
	}
}

package com.zennolor.toughpad.android.contract;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Use to wrap a checked exception during RemoteException handling to be sent to the client side
 * After receiving this exception from remote call, you should  unwrap the exception using resolveExceptionAlways(IllegalStateException e, Class<T> acceptedExceptionClass)
 */
public class CheckedExceptionWrapper extends IllegalStateException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates an empty wrapper without a stored exception.
	 */
	public CheckedExceptionWrapper() {
		
	}
	
	/**
	 * Constructor - creates wrapping exception
	 */
	public CheckedExceptionWrapper(Exception containedException) {
		// The message carries the serialized exception, and resolveException reads it back through
		// getMessage. It must keep the "data;" or "error;" prefix form.
		super(serializeException(containedException));
	}

	/**
	 * serializes an exception into a string representation
	 */
	protected static String serializeException(Exception exception) {
		String data;
		try {
			// The 8192 bytes are only the starting buffer size. ByteArrayOutputStream grows beyond
			// it as needed.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
			ObjectOutputStream outStream = new ObjectOutputStream(baos);
			outStream.writeObject(exception);
			outStream.close();
			// The "data;" prefix marks a Base64 payload. resolveException strips exactly this
			// prefix before decoding.
			data = "data;"+Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			// If the exception cannot be serialized, an IOException such as
			// NotSerializableException is sent as "error;" plus its message. The receiver rethrows
			// it as a RuntimeException.
			data = "error;"+e.getMessage();
		}
		return data;
	}

	/**
	 * Extract the checked exception from the string representation <br>
	 * This variant always assumes that an exception is stored inside this wrapper and throws it
	 */
	static public <U,T extends Exception> U resolveExceptionAlways(IllegalStateException exception, Class<T> acceptedExceptionClass) throws T {
		if(resolveException(exception, acceptedExceptionClass)) {
			// resolveException either throws or returns false, so this branch is not reached.
			throw new AssertionError();
		} else {
			// If the stored exception is not of the accepted class, the wrapper passed in is
			// rethrown as it is.
			if(exception instanceof RuntimeException) {
				throw exception;
			} else {
				throw new RuntimeException(exception);
			}
		}
	}
	
	/**
	 * Extract the checked exception from the string representation
	 */
	@SuppressWarnings("unchecked")
	static public <T extends Exception> boolean resolveException(IllegalStateException exception, Class<T> acceptedExceptionClass) throws T {
		// Expects a non-null message. A message without the "data;" or "error;" prefix makes this
		// return false.
		String data = exception.getMessage();
		if(data.startsWith("data;")) {			
			byte[] serializedException = Base64.decode(data.substring("data;".length()), Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(serializedException);
			try {
				ObjectInputStream inStream = new ObjectInputStream(bais);				
				Object obj = inStream.readObject();
				if(obj instanceof Throwable) { 
					Throwable storedException = (Throwable)obj;
					// Replaces the deserialized trace with the current stack on the receiving
					// side.
					storedException.fillInStackTrace(); // we need to fill in the stack trace again
					// Only instances of acceptedExceptionClass or its subclasses are thrown as T.
					// Any other type yields false.
					if(!acceptedExceptionClass.isAssignableFrom(storedException.getClass()))
						return false;
					else
						throw (T)(Exception)storedException;
				} else {
					throw new RuntimeException("Internal error. Received exception is not a throwable");
				}
			} catch (IOException e) {
				throw new RuntimeException("Internal error. Exception data is corrupt",e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("Internal error. Exception class could not be found.",e);
			}
			
		} else if(data.startsWith("error;")) {
			throw new RuntimeException("Exception could not be serialized through IPC: "+data.substring("error;".length()) );
		}
		return false;
	}
}

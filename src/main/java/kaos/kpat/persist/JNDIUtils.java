/*
 * Turns objects into text and back. deconstructObjectToBase64 writes the object with Java
 * serialization into a byte array, then Base64-encodes the bytes through JavaMail's MimeUtility.
 * reconstructObjectFromBase64 decodes the text to bytes and reads one object from them. Failures
 * are printed to standard error with a stack trace and reported by returning null rather than by
 * throwing, so callers must check for null.
 */
package kaos.kpat.persist;

/**
 ** Utility methods that convert objects to BASE64.
 **/
public class JNDIUtils
{

	public static String deconstructObjectToBase64(Object symbolObject)
	{
		java.io.ByteArrayOutputStream baos = null;
		
		try
		{
			// generate a byte array representation of this object
			baos = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(baos);
			oos.writeObject(symbolObject);
			oos.flush();
			baos.close();
		}
		catch(java.io.NotSerializableException nse)
		{
			// The message names the argument's class; the exception's own message names the class
			// that could not be written, which may be a nested field.
			System.err.println("Msg.deconstructObjectToBase64: Can't handle object of class '"+
			               symbolObject.getClass().getName()+"'.");
			nse.printStackTrace();
			return null;
		}
		catch(Exception e)
		{
			System.err.println("Msg.deconstructObjectToBase64: Object de-serialization failed!");
			e.printStackTrace();
			return null;
		}
		// Reached only after the whole try block succeeded, so baos holds the complete serialized
		// stream.
		return JNDIUtils.encodeBase64(baos.toByteArray());
	}
	
	public static Object reconstructObjectFromBase64(String base64String)
	{	
		byte[] ba = decodeBase64ToBytes(base64String);
		
        Object reconstituted = null;

        try
        {
            java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream (ba);
            java.io.ObjectInputStream ois = new java.io.ObjectInputStream (bais);
            reconstituted = ois.readObject();
            bais.close();
		}
        catch(Exception e)
        {
            System.err.println("Msg.reconstructObjectFromBase64: Object de-serialization failed!");
            e.printStackTrace();
        }
        // Stays null if any step failed, which a caller cannot tell apart from a serialized null.
        return reconstituted;
	}
	

    private static String encodeBase64(String plainString)
    {
        byte dataByteArray[] = plainString.getBytes();
        return encodeBase64(dataByteArray);
    }

    /**
     * MIME Base64 output is split into lines, so the result may contain line breaks.
     */
    private static String encodeBase64(byte[] byteArray)
    {
        java.io.OutputStream baos = new java.io.ByteArrayOutputStream();

        java.io.OutputStream encodedOS = null;

	try {
	      encodedOS = javax.mail.internet.MimeUtility.encode(baos,"base64");
	} catch (javax.mail.MessagingException me) {
	      me.printStackTrace();
	}

        try {
	      encodedOS.write(byteArray);
              // Closing the encoder writes the last partial group and its padding; it must come
              // before baos is read below.
              encodedOS.close();
              baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Base64 output is plain ASCII, so the platform default charset used here does not change
        // it.
        String returnString = baos.toString();

	    return returnString;
    }


    private static String decodeBase64(String encodedString)
    {
        byte[] encodedByteArray = encodedString.getBytes();

        java.io.InputStream bais = new java.io.ByteArrayInputStream(encodedByteArray);

        java.io.InputStream decodedIS = null;

        try
        {
            decodedIS = javax.mail.internet.MimeUtility.decode(bais,"base64");
        }
        catch(javax.mail.MessagingException me)
        {
            me.printStackTrace();
        }

        // gotta be room for it
        int bufferLen = 2*encodedString.length();
        // Decoded data is about three quarters of the encoded length, so twice the length is ample
        // for a single read.
        byte[] restoredData = new byte[bufferLen];
        int bytesRead = 0;

        try
        {
            bytesRead = decodedIS.read(restoredData,0,bufferLen);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	    
        return new String(restoredData);
    }


	private static byte[] decodeBase64ToBytes(String encodedString)
	{
	    byte[] encodedByteArray = encodedString.getBytes();

	    java.io.InputStream bais = new java.io.ByteArrayInputStream(encodedByteArray);

	    java.io.InputStream decodedIS = null;

	    try
	    {
			  decodedIS = javax.mail.internet.MimeUtility.decode(bais,"base64");
	    }
	    catch(javax.mail.MessagingException me)
	    {
			  me.printStackTrace();
	    }

	    // gotta be room for it
	    int bufferLen = encodedString.length();
	    byte[] restoredData = new byte[bufferLen];
	    int bytesRead = 0;

	    try
	    {
			  bytesRead = decodedIS.read(restoredData,0,bufferLen);
	    }
	    catch(Exception e)
	    {
			  e.printStackTrace();
	    }
	
		byte[] restoredDataReally = new byte[bytesRead + 1];
			
		for (int i = 0; i <= bytesRead; i++)
			restoredDataReally[i] = restoredData[i];

	    return restoredDataReally;
	}


    /**
     * Formats n bytes starting at offset; for example, data {1,2,3} with offset 1 and n 2 gives "[
     * 2 3]".
     */
    private static String displayByteArray(byte[] data,int offset,int n)
    {
        String toDisplay = "[";
        for(int i=0;i<n;++i)
            toDisplay += " "+data[i+offset];
        return toDisplay+"]";
    }

}

/*
 * Serializes an object to a Base64 string once, at construction, and gives it to JNDI as a
 * Reference. The Reference holds that string in a single address of type "SerializedObject" and
 * names JNDISerialObjectFactory as its factory class.
 */
package kaos.kpat.persist;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

/**
 ** A JNDI 'Referenceable' placeholder for an arbitrary object.
 **/
public class JNDISerialObject implements Referenceable
{
    public JNDISerialObject(Object objectToStore)
	{
	    // When serialization fails, the helper returns null and that null is stored as is.
	    stringifiedObject_ = JNDIUtils.deconstructObjectToBase64(objectToStore);
	}

    public Reference getReference()
        throws NamingException
    {
        return 
        new Reference(
                 JNDISerialObject.class.getName(),
                 new StringRefAddr(
				     "SerializedObject",
				     stringifiedObject_),
			  kaos.kpat.persist.JNDISerialObjectFactory.class.
				     getName(),
			  null);
    }

	public String toString()
	{
		return "Object, base 64: "+stringifiedObject_;
	}

    private String stringifiedObject_;
}

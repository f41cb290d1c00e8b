/*
 * The JNDI naming layer calls this factory when a lookup finds a Reference; anything that is not a
 * Reference, or that lacks the address, yields null.
 */
package kaos.kpat.persist;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 ** JNDI object factory for JNDISerialObject references: rebuilds the stored object from its
 ** base 64 "SerializedObject" address.
 **/
public class JNDISerialObjectFactory implements ObjectFactory
{
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
        throws Exception
    {
        if (obj instanceof Reference)
        {
            RefAddr addr = ((Reference)obj).get("SerializedObject");
            if (addr != null)
            {
                return JNDIUtils.reconstructObjectFromBase64((String)addr.getContent());
            }
        }
        // Null tells the caller that this factory could not build the object.
        return null;
    }
}

/*
 * Declares a transport mechanism that has a name and holds properties, each looked up by its name.
 */
package kaos.core.csi;

import java.io.Serializable;

import kaos.core.csi.registration.Property;

/**
* Describes a transport mechanism.
*/
public interface Transport extends Serializable{

    public void setName(String name);

	public String getName();

    public void setProperty (Property property);

    public Property getProperty(String name);

}

package kaos.kpat.applet;

import java.io.Serializable;
import java.util.ArrayList;

/** Serializable holder for a policy list and its associated set object */
public class SavePolicySetObject implements Serializable {

	/**
	 * Fixed so that instances saved earlier can still be read after this class is recompiled.
	 */
	private static final long serialVersionUID = -5653569108398598259L;
	public ArrayList _polList;

	public Object _setObject;

	public SavePolicySetObject(ArrayList polList, Object setObject){
		_polList = polList;			
		_setObject = setObject;
	}

}

/*
 * Holds one identifier string for the running JVM, built once from java.rmi.dgc.VMID at class load
 * and returned by vmID.
 */
package kaos.core.util;

import java.rmi.dgc.VMID;

/**
 * 
 * Generator of VM IDs.
 * 
 */
public class VMIDGenerator {

  public static VMIDGenerator getInstance() {
    return __INSTANCE;
  }

  private final static VMIDGenerator __INSTANCE = new VMIDGenerator();

  private final String _vmID;
  private VMIDGenerator() {
    _vmID = new VMID().toString();
  }

  public String vmID() {
    return _vmID;
  }

}

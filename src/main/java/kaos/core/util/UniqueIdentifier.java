package kaos.core.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

/**
 * UUID - A simple class to generate a time based UUID (Unique ID) built from the current time,
 * a clock sequence and a hardware address.
 * 
 */
public class UniqueIdentifier {

  private static Random randNum = new Random(); // Used for random number generation
  private static short timeAdjust = 0;           // Used for a time sequence counter so that UUIDs created during the same acutial system time
                                                 // will not collid.
  private static long lastTime = 0;              // Used to store the prevoius time a UUID was generated.
  private static short clockSequence = 0;        // Clock sequence, redrawn when the clock goes backwards.
  private static boolean firstTime = true;       // Flag used to indicate if the hardware address still has to be read.
  private static short[] hardwareAddress = {0,0,222,173,190,239};  // MAC address of the machine running KAoSGENTjc

  //Final UUID
  short[] UniqueIdentifierBytes = new short[16];  //array of 16 bytes to store the UUID

  /**
   * UUID Default constructor.  Will generate the UUID bytes but will not create a string representation
   * of it.
   */
  public UniqueIdentifier(){
    long time;
    short clockSeq = 0;
    // firstTime is cleared only after all six pairs parse, so a missing or bad file is read again
    // on every construction.
    if (firstTime){
      try{
        //Open/read the hardwareAddress from a file if it exists
      	String path = System.getProperty("user.dir");
      	File f = new File(path, "hardwareAddress.dat");
        // Expects twelve ASCII hex digits, two per address byte; e.g. "0A1B2C3D4E5F" gives 0x0A,
        // 0x1B, ... 0x5F.
        FileInputStream fs = new FileInputStream(f);
        DataInputStream ds = new DataInputStream(fs);
        char[] s = new char[2];
        s[0] = (char)ds.readByte();
        s[1] = (char)ds.readByte();
        String hs = new String(s);
        hardwareAddress[0] = (short) Integer.parseInt(hs, 16);
        s[0] = (char)ds.readByte();
        s[1] = (char)ds.readByte();
        hs = new String(s);
        hardwareAddress[1] = (short)Integer.parseInt(hs, 16);
        s[0] = (char)ds.readByte();
        s[1] = (char)ds.readByte();
        hs = new String(s);
        hardwareAddress[2] = (short)Integer.parseInt(hs, 16);
        s[0] = (char)ds.readByte();
        s[1] = (char)ds.readByte();
        hs = new String(s);
        hardwareAddress[3] = (short)Integer.parseInt(hs, 16);
        s[0] = (char)ds.readByte();
        s[1] = (char)ds.readByte();
        hs = new String(s);
        hardwareAddress[4] = (short)Integer.parseInt(hs, 16);            
        s[0] = (char)ds.readByte();
        s[1] = (char)ds.readByte();
        hs = new String(s);
        hardwareAddress[5] = (short)Integer.parseInt(hs, 16);            
	    firstTime = false;
      }catch(Exception fe){
        //Otherwise, use the default, hard coded MAC address
        hardwareAddress[0] = 0;
        hardwareAddress[1] = 0;
        hardwareAddress[2] = 0xDE;
        hardwareAddress[3] = 0xAD;
        hardwareAddress[4] = 0xBE;
        hardwareAddress[5] = 0xEF;
      }
    }
    // Loops until a timestamp is accepted; with the counter full it spins until the clock moves
    // on.
    synchronized (UniqueIdentifier.class) {
    while(true) {
      boolean gotNoTime = false;
      // The UUID needs a 64-bit field that represents the time (without collisions)
      time = System.currentTimeMillis();
      if (time < lastTime) {
        // The clock sequence stays 0 until the clock is seen going backwards; then a random
        // sequence is drawn and kept for later calls.
        clockSequence = (short) randNum.nextInt();
        timeAdjust = 0;
      } else if (time > lastTime) {
        timeAdjust = 0;
      } else { //time == lastTime
        if (timeAdjust == 0x3FFF) { // the 14 bits of the clock sequence
          // counter exhausted for this millisecond, wait for the clock to move on
          gotNoTime = true;
        } else timeAdjust++;
      }
      if (gotNoTime == false) {
        lastTime = time;
        break;
      }
    }

    clockSeq = clockSequence;
    //Calulate the 64-bit time version of the UUID
    if (timeAdjust != 0){
      // Same-millisecond calls are told apart by adding the counter to the clock sequence (added
      // to the time, it gave the next millisecond's UUIDs again); e.g. the third call uses clockSeq + 2.
      clockSeq = (short) (clockSeq + timeAdjust);
    }
    }

    //Set the time Bytes
    UniqueIdentifierBytes[0] = (short)((time >>> 24) & 0xFF);
    UniqueIdentifierBytes[1] = (short)((time >>> 16) & 0xFF);   
    UniqueIdentifierBytes[2] = (short)((time >>> 8) & 0xFF); 
    UniqueIdentifierBytes[3] = (short)(time & 0xFF);   
    UniqueIdentifierBytes[4] = (short)((time >>> 40) & 0xFF);
    UniqueIdentifierBytes[5] = (short)((time >>> 32) & 0xFF);
    // Only four bits survive here, so the top nibble of byte 6 is always 0.
    UniqueIdentifierBytes[6] = (short)((time >>> 56) & 0xF);
    UniqueIdentifierBytes[7] = (short)((time >>> 48) & 0xFF);

    // Set the variant bits (1 0 ...) in the high byte of the clock sequence
    int res_clockSeqHi = (clockSeq & 0x3f00) >> 8;
    res_clockSeqHi = res_clockSeqHi | 0x80;
    UniqueIdentifierBytes[8] = (short)(res_clockSeqHi & 0xFF);        // ... the resulting HI-val                                       
    UniqueIdentifierBytes[9] = (short)(clockSeq & 0xFF);              // ... the low-byte value of the big clockSeq-var

    //Set the hardwareAdress Bytes
    UniqueIdentifierBytes[10] = hardwareAddress[0];
    UniqueIdentifierBytes[11] = hardwareAddress[1];
    UniqueIdentifierBytes[12] = hardwareAddress[2];
    UniqueIdentifierBytes[13] = hardwareAddress[3];
    UniqueIdentifierBytes[14] = hardwareAddress[4];
    UniqueIdentifierBytes[15] = hardwareAddress[5];
  }


  /**
   * Returns a String representation of the generated UUID
   */
  public String toString(){
    String zero = new String("0");
    String valStr = null;
    String UUIDStr = new String();
    // Output is 8-4-4-4-12 hex digits, each byte left-padded to two digits.
    for (int i = 0; i < 4; i++){
      valStr=java.lang.Long.toHexString(UniqueIdentifierBytes[i]);
      while(valStr.length() < 2){
        valStr=zero.concat(valStr);   
      }
      UUIDStr = UUIDStr.concat(valStr);
    }
    // i also steps inside the body, so each pass writes one pair: 4-5, 6-7, 8-9.
    for (int i = 4; i < 10; i++){
      UUIDStr = UUIDStr.concat("-");
      valStr=Integer.toHexString(UniqueIdentifierBytes[i++]);
      while(valStr.length() < 2){
        valStr=zero.concat(valStr);   
      }
      UUIDStr = UUIDStr.concat(valStr);            
      valStr=Integer.toHexString(UniqueIdentifierBytes[i]);
      while(valStr.length() < 2){
        valStr=zero.concat(valStr);   
      }
      UUIDStr = UUIDStr.concat(valStr);      
    }
    UUIDStr = UUIDStr.concat("-");
    for (int i = 10; i < 16; i++){
      valStr=Integer.toHexString(UniqueIdentifierBytes[i]);
      while(valStr.length() < 2){
        valStr=zero.concat(valStr);   
      }
      UUIDStr = UUIDStr.concat(valStr);  
    }
    return UUIDStr;
  }

  /**
   * static method that creates a new UUID as a String 
   * @return static String with a generated UUID
   */
  public static String GenerateUID(){
    UniqueIdentifier uuid = new UniqueIdentifier();
    return uuid.toString();
  }
  
}

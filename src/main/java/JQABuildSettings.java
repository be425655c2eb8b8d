/**
 * Implementing classes such as JPCRStat inherit Java_Version as a constant.
 */
public interface JQABuildSettings {

// Java_Version must be 4 digits formatted:    Rrrf
//                                           R : race/company
//                                          rr : manual release number
//                                           f : fix number

  public final static short Java_Version = 0x0102;
  
}

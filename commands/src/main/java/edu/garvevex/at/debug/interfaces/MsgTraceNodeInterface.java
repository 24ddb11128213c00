package edu.garvevex.at.debug.interfaces;

/**
 * Trace nodes expose their incoming messages to callers only as strings.
 */
public interface MsgTraceNodeInterface {
  
  /**
   * 
   * @return Get a String array representation of all incoming messages of the node.
   */
  public String[] getInMsgs();
}

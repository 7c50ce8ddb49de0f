/*
 * Creates SystemLogger instances that share the inherited debug and entry flags and carry a
 * resource bundle looked up by name.
 */
package com.ibm.wsmm.log;

import java.util.ResourceBundle;

public class SystemLoggerFactory
  extends SystemDebugLoggerFactory
  implements LoggerFactory
{
  
  public Logger register(String comp, String descr, String jrbname)
  {
    ResourceBundle rbun = null;
    
    try 
    {
      rbun = ResourceBundle.getBundle(jrbname);
    }
    catch (Exception ex)
    {
      System.err.println("Failed to get resource bundle named " + jrbname);
      ex.printStackTrace();
   }
    
   return new SystemLogger(comp, logDebug, logEntry, rbun);
 }

  
  public Logger register(Class main, String descr, String jrbname)
  {
    return register(main.getName(), descr, jrbname);
  }

  
}

package com.ibm.ws.tc.spi;

import com.ibm.wsspi.batch.parallel.Parameterizer;
import com.ibm.wsspi.batch.parallel.Parameters;

import java.util.Properties;

/**
 * Divides work into parallel.jobcount subjobs; each gets the shared settings plus its own credit
 * and debit file names.
 */
public class TestParameterizer2SPI extends Parameterizer {

 private String className = TestParameterizer2SPI.class.getName();

 // arbitrary environment variables for use creating unique names
 // for subjob data as well as determining number of subjobs 
 // to parallel and other miscellaneous values like checkpoint settings and timeouts
 // for use when setting the properties for the subjob

 private static String numberOfPostingsProperty = "wsbatch.count";
 private static String parallelJobCountProperty = "parallel.jobcount";
 private static String checkpointTimeoutProperty = "checkpoint.timeout";
 private static String checkpointIntervalProperty = "checkpoint.interval";

 private static String overdraftCreditsProperty = "overdraft.credits";
 private static String overdraftDebitsProperty = "overdraft.debits";
 
 // default values for variables listed above:
 
 private static int numberOfPostingsDefault = 100;
 private static int parallelJobCountDefault = 2;
 private static int checkpointTimeoutDefault = 180;
 private static int checkpointIntervalDefault = 5;

 // strings which read from configuration, used later for the rest of the method:
 
 private String numberOfPostingsValue = null;
 private String parallelJobCountValue = null;
 private String checkpointTimeoutValue = null;
 private String checkpointIntervalValue = null;

 // subjob name string items:

 private String topLevelJob = null;
 private String logicalTran = null;

 /**
  * @see com.ibm.wsspi.batch.parallel.Parameterizer#parameterize(java.lang.String, java.lang.String, java.util.Properties)
  */
 @Override
 public Parameters parameterize(String jobID, String logicalTransactionID,
                                Properties parms) {
   

   // replace the last colon of the logical transaction ID with an underscore
   // so it can be used as part of a file name

   int colon = logicalTransactionID.lastIndexOf(":");
   // "foo:1" becomes "foo_1"; only the last colon changes, so "a:b:c" becomes "a:b_c".
   topLevelJob = jobID;

   if (colon != -1) {
     logicalTran =
       logicalTransactionID.substring(0, colon) + "_"
           + logicalTransactionID.substring(colon + 1);
   }
   else {
     logicalTran = logicalTransactionID;
   }


   Parameters parameters = new Parameters();

   // configurable items such as:
   // 1)  the numbers of subjobs to divide into
   // 2)  time related settings with respect to sync handler
   // 3)  numbers to enable the splitting of a file into what will be multiple subjobs

   numberOfPostingsValue =  getIntegerProperty(parms,
         numberOfPostingsProperty, numberOfPostingsDefault);

   parallelJobCountValue = getIntegerProperty(parms,
         parallelJobCountProperty, parallelJobCountDefault);

   checkpointTimeoutValue = getIntegerProperty(parms,
         checkpointTimeoutProperty, checkpointTimeoutDefault);

   checkpointIntervalValue = getIntegerProperty(parms,
         checkpointIntervalProperty, checkpointIntervalDefault);

   // convert String to integer in preparation for building the subjob properties:

   int forms = Integer.parseInt(parallelJobCountValue);

   // Already checked as an integer. A count of 0 yields no subjobs; a negative count throws
   // NegativeArraySizeException.
   Properties[] list = new Properties[forms];

   // Subjob numbers start at 1; subjob i goes in slot i-1.
   for (int i = 1; i <= forms; i++) {
     list[i-1] = setProperties(i);
   }

   parameters.setSubJobCount(forms);
   parameters.setSubJobProperties(list);
   
   return parameters;
 }


 // for each subjob, we set the properties (based on those retrieved from configuration)

 private Properties setProperties(int form) {

   Properties tmpParms = new Properties();

   // define file names for credit and debit entries

   tmpParms.setProperty(overdraftCreditsProperty,	
         setFileName(overdraftCreditsProperty, form) );

   tmpParms.setProperty(overdraftDebitsProperty,
         setFileName(overdraftDebitsProperty, form) );

   // here we set the important other env variables to help the subjob know it's place in the scheme

   tmpParms.setProperty(numberOfPostingsProperty, numberOfPostingsValue);
   tmpParms.setProperty(parallelJobCountProperty, parallelJobCountValue);
   tmpParms.setProperty(checkpointTimeoutProperty, checkpointTimeoutValue);
   tmpParms.setProperty(checkpointIntervalProperty, checkpointIntervalValue);

   return tmpParms;
 }



 private String setFileName(String fileNameVar, int form) {
   // With logicalTran "foo_1", topLevelJob "foo", form 2 and count "2":
   // "overdraft.credits.foo_1.foo.subjob.2.of.2".
   String varName =
     fileNameVar + "." + logicalTran + "." + topLevelJob + ".subjob." + Integer.toString(form)
         + ".of." + parallelJobCountValue;
   return varName;
 }


 /**
  * Returns the string, not the number. An absent property takes the default; a value
  * Integer.parseInt rejects, such as " 5" with a space, ends parameterization with a
  * RuntimeException.
  */
 private String getIntegerProperty(Properties parms, String property, int dflt) {

   String intValue = parms.getProperty(property);
   if (intValue == null) {
     intValue = Integer.toString(dflt);
   }

   try {
     Integer.parseInt(intValue);
   }
   catch (NumberFormatException nfe) {
     // illegalProperty always throws, so the return below only sees parseable values.
     illegalProperty(property, intValue);
   }

   return intValue;
 }

 private void illegalProperty(String propertyName, String propertyValue) {
   String msg = className + " : illegal property : " + propertyName + "=" + propertyValue;
   throw new RuntimeException(msg);
 }

}

/*
 * Captures one stack frame and the frame that called it from a supplied trace, and stores the
 * class, file, method and line as strings. It renders them as a one-line log prefix. The host name
 * and sequence counter are static and shared by all instances.
 */
package com.ibm.apc.helpers.callstack;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/*
 * LocationInfo is a data converter for the CallerID java class and 
 * performs the row formatting. See CallerID for details. 
 */
public class LocationInfo {
	static boolean columnThreadName = false;
	static String hostName;
	static boolean firstTime = true;
	static int maxFileNameWidth = 1;
	static int maxLineNumberWidth = 1;
	static int maxMethodNameWidth = 1;
	static int maxClassNameWidth = 1;
	static int sequenceCounter = 0;
	static boolean doPrintTitles = true;
	static int titleCounter = 0;
	/**
	 * Each construction takes the next number from the static counter, so sequence follows
	 * creation order starting at 0.
	 */
	public int   sequence = sequenceCounter++;
	public String    lineNumber="" ;
	public String    fileName="";
	public String    methodName="" ;
	public String    className="" ;
	public String    lineCounter="" ;
	public String    time="" ;			
	StackTraceElement[] stackTraceElements;
	public String    callerFileName = "notSet";
	public String    callerLineNumber = "notSet";
	public String	 theadId = "" + Thread.currentThread().getId();

	public LocationInfo( int depth, StackTraceElement[] stackTraceElements){
  		try {
			// hostName is static, so each new instance resolves it again and overwrites the value
			// that every instance prints. If resolution fails, it keeps its previous value, which
			// is null if it was never resolved.
			hostName = InetAddress.getLocalHost().getHostName();
		} catch ( UnknownHostException e) {
			e.printStackTrace();
		}
		this.stackTraceElements = stackTraceElements;
		// An out-of-range depth leaves the fields at their initial values: empty strings, and
		// notSet for the caller fields.
		if ( depth >= stackTraceElements.length) {
							System.out.println( "\nSystem.LocationInfo - index > stack element size\n");		
			return;
		}
		className   =  "" + stackTraceElements[depth].getClassName().substring( stackTraceElements[depth].getClassName().lastIndexOf(".")+1);
		// Example: a.b.Outer$Inner becomes Outer$Inner, then $Inner, and the dollar sign is kept.
		if ( className.lastIndexOf("$") != -1) className = className.substring( className.lastIndexOf("$"));
		fileName    =  stackTraceElements[ depth ].getFileName();
		if ( fileName == null) fileName = "UnknownSourceFile";
		lineNumber  =  "" + stackTraceElements[depth].getLineNumber();
		methodName  =  stackTraceElements[ depth ].getMethodName();
		if ( methodName == null) methodName = "UnknownMethod";
	
		if ( depth + 1  < stackTraceElements.length) {
			callerFileName = stackTraceElements[ depth +1].getFileName();
			callerLineNumber = "" + stackTraceElements[ depth +1].getLineNumber();
		}
		if ( callerFileName == null) {
			callerFileName = "UnknownSourceFile";
			callerLineNumber = "0000";
		}
	}
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append( sequence).append("] ");
		// time stays empty unless it is assigned from outside after construction.
		sb.append( time);
		sb.append( " [").append( hostName);
		sb.append( "-").append( theadId).append( "] (");
		sb.append(  fileName).append( ":");
		sb.append( lineNumber);
		sb.append( ")<-(");  
		sb.append(callerFileName).append(":").append(callerLineNumber).append(") ");  
		sb.append( "");
		return sb.toString();
	}
	public String getFormatted( PrintStream out, String message){
		StringBuilder sb = new StringBuilder();
		sb.append( this.toString() ).append(" ").append( message);
		sb.append( " (");
		sb.append( "").append( callerFileName.trim()).append( ":").append( callerLineNumber.trim());
		sb.append( ") ");
		return sb.toString();
	}
}

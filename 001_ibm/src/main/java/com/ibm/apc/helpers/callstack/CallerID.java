/*
 * Turns a stack snapshot into LocationInfo records, padding file, method, line and class names
 * into columns whose widths are kept as static fields of LocationInfo. The widths only grow, and
 * each growth sets a flag that makes the next call print a header row to the given stream.
 * identifyBasic trims these padded fields into a short "file:line<-(caller:line)" text, and main
 * shows it from two call depths. Both public methods are synchronized on the class because they
 * read and update the shared static counters and widths.
 */
package com.ibm.apc.helpers.callstack;

import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Formattable;
import java.util.Formatter;
import java.util.Locale;

/**
 * CallerID.java
 *
 * Java class which gets name of source, method and line number of the caller
 * and presents that data in a human readable and easy to locate format.
 *
 */
public class CallerID {

	/**
	 * Internal class for formatting text, keeping the end of text that is
	 * longer than the precision.
 	 */
	private static class FormattedText  implements Formattable{
		 	String text;
		 	
		 	FormattedText( String s){
		 		text = s;
		 		if ( text == null) throw new RuntimeException();
		 	}
	        public void formatTo(Formatter formatter, int flags, int width,
                    int precision) {
	        	// Keeps the tail of text that is too long: "(LongName.java" with precision 8 gives
	        	// "ame.java".
	        	if ( text.length() > precision) {
	        		String reducedWidth = text.substring( text.length() - precision);
	    			formatter.format( "%s", reducedWidth);          		
	        	} else {
	    			// Shorter text is padded to width; the Formatter flags are ignored.
	    			formatter.format( "%" + width + "." + precision + "s", text);          		        		
	        	}
        	}
	        public int  length() {
	        	return text.length();
	        }
	}


	/** 
	 *  Static method identifyBasic 
	 *
	 *  Upper level call which returns file and line information on the caller.
	 */	
	public  static  synchronized String identifyBasic () {
		// System.out receives any header row that getLocationInfo prints.
		LocationInfo info = getLocationInfo( System.out, 2 );		
		StringBuilder sb = new StringBuilder();
		// The padded fields are trimmed, so "(Foo.java" padded to 20 and "42)   " give
		// "(Foo.java:42)".
		sb.append( info.fileName.trim() );
		sb.append( ":" );
		sb.append( info.lineNumber.trim() );
		sb.append( "<-(" );
		sb.append( info.callerFileName );
		sb.append( ":" );
		sb.append( info.callerLineNumber );
		sb.append( ") " );
		sb.append( "");
		return sb.toString();
	}

	
	/**
	 * getLocationInfo
	 *
	 * @return
	 * 		A LocationInfo which contains the line number, filename, callername and
	 * 		thread identifiers of the callee.
	 *
	 */
	public static synchronized LocationInfo getLocationInfo( PrintStream out,  int depth )
	{
		LocationInfo thisLocationInfo;
		StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
		

		thisLocationInfo = new LocationInfo( depth, stackTraceElements );		
		// Two records are built from one stack: thisLocationInfo keeps the raw values, while
		// formattedInfo's fields are overwritten with padded text.
		LocationInfo formattedInfo = new  LocationInfo( depth, stackTraceElements );		
		
		FormattedText formattedLineNumber = new FormattedText( thisLocationInfo.lineNumber + ")" );
		FormattedText formattedFileName = new FormattedText( "(" + thisLocationInfo.fileName);
		// Width only grows to fit the longest name seen so far, so the later format never cuts
		// text and columns stay aligned.
		if ( formattedFileName.length() > LocationInfo.maxFileNameWidth ){
			LocationInfo.maxFileNameWidth = formattedFileName.length();
			LocationInfo.doPrintTitles = true;
		}
		formattedInfo.fileName = String.format( "%" + LocationInfo.maxFileNameWidth + "." + LocationInfo.maxFileNameWidth + "s", formattedFileName );
		
		String formattedMethodName = thisLocationInfo.methodName + "()";
		if ( formattedMethodName.length() > LocationInfo.maxMethodNameWidth ){
			LocationInfo.maxMethodNameWidth = formattedMethodName.length();
			LocationInfo.doPrintTitles = true;
		}
		// Method and line columns are left-justified; file and class columns are right-justified.
		formattedInfo.methodName = String.format( "%-" + LocationInfo.maxMethodNameWidth + "." + LocationInfo.maxMethodNameWidth + "s", formattedMethodName );
		
		String formattedLineNumberString = thisLocationInfo.lineNumber + ")";
		if ( formattedLineNumberString.length() > LocationInfo.maxLineNumberWidth ){
			LocationInfo.maxLineNumberWidth = formattedLineNumberString.length();
			LocationInfo.doPrintTitles = true;
		}
		formattedInfo.lineNumber = String.format( "%-" + LocationInfo.maxLineNumberWidth + "." + LocationInfo.maxLineNumberWidth + "s", formattedLineNumberString );
		
		FormattedText formattedClassName = new FormattedText( thisLocationInfo.className );
		if ( formattedClassName.length() > LocationInfo.maxClassNameWidth ){
			LocationInfo.maxClassNameWidth = formattedClassName.length();
			LocationInfo.doPrintTitles = true;
		}
		formattedInfo.className = String.format( "%" + LocationInfo.maxClassNameWidth + "." + LocationInfo.maxClassNameWidth + "s", formattedClassName );
		
		
		DateFormat beautifulDate = DateFormat.getDateTimeInstance(
						DateFormat.MEDIUM,
						DateFormat.MEDIUM,
						Locale.ENGLISH
						);
		String stringOfTime = beautifulDate.format( new Date());
		// The counter is boxed to four characters: 7 gives "[   7]", while 12345 gives "[1234]"
		// because precision cuts after four characters.
		formattedInfo.lineCounter = String.format( "%s", "[" + String.format("%4.4s",  "" + LocationInfo.sequenceCounter++) + "]"  );
		formattedInfo.time = stringOfTime;
		
		if (!LocationInfo.firstTime) {
			// A short-circuit: when a width grew, titleCounter is not incremented but is reset
			// anyway. Without growth, the header returns every 51 calls.
			if ( LocationInfo.doPrintTitles || ++LocationInfo.titleCounter > 50) {
				LocationInfo.doPrintTitles = false;
				LocationInfo.titleCounter = 0;
				out.print(  
						"----------------------------------------------------------------------------------------------------\n"
						+ String.format( "%5.5s","Ctr")
						+ String.format( "%25.25s", "Time") 										
						+ ( LocationInfo.columnThreadName ? String.format( "%18.18s", "ThreadName") : "")
						+ String.format( "%7.7s", "jTID")
						+ String.format( "%" + LocationInfo.maxFileNameWidth + "." + LocationInfo.maxFileNameWidth + "s   ", "FileName")		
						+ String.format( "%" + LocationInfo.maxLineNumberWidth + "." + LocationInfo.maxLineNumberWidth + "s ", "Line")		
						+ String.format( "%" + LocationInfo.maxClassNameWidth + "." + LocationInfo.maxClassNameWidth + "s.", "ClassName")	
						+ String.format( "%-" + LocationInfo.maxMethodNameWidth + "." + LocationInfo.maxMethodNameWidth + "s", "MethodName")
						+ "\n----------------------------------------------------------------------------------------------------\n"
				
				);
			}
		}
		return formattedInfo;
		
	}


	/*
	 * main()
	 * 
	 */		
	public static final void main( String[] astrArgs )
	{
		System.out.println( CallerID.identifyBasic() );
		// A second call through levelOne makes the caller part of the output differ from the first
		// line.
		CallerID.levelOne();
	}

	private static void levelOne()
	{
		System.out.println( CallerID.identifyBasic() );
	}
}

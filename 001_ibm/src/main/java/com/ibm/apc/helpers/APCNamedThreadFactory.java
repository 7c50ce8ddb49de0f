package com.ibm.apc.helpers;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Let's say you don't like the default way your threads are named by an ExecutorService, makes them real hard to debug a large system w/ thread dumps.
 * Like, you'd have to look at the Runnable debug name to even tell what they were doing...
 * So ANOTHER factory ::ugh::.
 * 
 * Use like this:
 *     APCNamedThreadFactory tf = new APCNamedThreadFactory("MyStuff");
 *     ExecutorService e = Executors.newCachedThreadPool(tf);
 *     
 * Will create threads named like:
 *     MyStuff_1
 *     
 */

public class APCNamedThreadFactory implements ThreadFactory {

	/**
	 * Fully qualified name of this class.
	 */
	private final static String fullClassName = APCNamedThreadFactory.class.getName();
	
	/**
	 * The short name of this class.
	 */
	private final static String shortClassName = fullClassName.substring(fullClassName.lastIndexOf('.')+1);
	
	/**
	 * What goes in front of our Thread names.
	 */
	private final String namePreFix;
	
	/**
	 * Atomic number number number number to help keep track of each thread.
	 */
	private final AtomicInteger numberNumberNumber = new AtomicInteger(1);

	/**
	 * Setup w/ a prefix. If you send a null value here will use the short name of this class as a prefix.
	 */
	public APCNamedThreadFactory(String nameName) {
		if (null==nameName) {
			namePreFix = shortClassName+"_";
		} else {
			namePreFix = nameName + "_";
		}
	}
	
	public Thread newThread(Runnable r) {
		return new Thread(r, namePreFix + numberNumberNumber.getAndIncrement());
	}
}

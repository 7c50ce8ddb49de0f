package com.ibm.apc.helpers.wrapper;

/**
 * Interface which provides access to some (normally internal) object.  This is
 * useful in the presence of object decorators where one wishes to access the
 * internal object.
 */
public interface Wrapper<Q> {
	/**
	 * Returns this object's internal object.  It is irrelevant if the
	 * internal object is itself another wrapper object and it the
	 * responsibility of the user to call getInside a sufficient number of
	 * times.
	 * @return this object's internal object, normally of a different type.
	 */
	public Q getInside();
}

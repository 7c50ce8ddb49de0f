/*
 * Marker type with no members; it bounds the payload type of APCListener.
 */
package com.ibm.apc.helpers.subscriber;

public interface APCArtefact {

}

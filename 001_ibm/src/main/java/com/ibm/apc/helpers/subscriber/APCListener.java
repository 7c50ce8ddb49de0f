/*
 * Callback that receives typed event notifications about artefacts, plus a notice before
 * disconnection.
 */
package com.ibm.apc.helpers.subscriber;

public interface APCListener<Q extends APCArtefact> {
  void event(final APCSubscriber.APCEventType eventType, final Q thing);
  void youAreBeingDisconnected();
}

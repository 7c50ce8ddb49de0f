/*
 * Keeps one shared interceptor that adds the request message of each request answered with an
 * exception to a synchronized set. Callers ask isErrorRequest whether a message is in that set and
 * remove it with clearErrorRequest. Entries leave the set only through that removal.
 */
package com.ibm.ws.xd.giop.interceptor;

import com.ibm.CORBA.iiop.RequestMessage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 *  Interceptor that records the request messages for which 
 *  an exception reply has been sent
 */

public final class XDGIOPServerInterceptor extends org.omg.CORBA.LocalObject implements ServerRequestInterceptor {

        /** Singleton instance of this class */
        private static final XDGIOPServerInterceptor _instance = new XDGIOPServerInterceptor();

        public static XDGIOPServerInterceptor getInstance() { return _instance; }

        /**
         * Wrapped with Collections.synchronizedSet because send_exception adds to the set while
         * other callers look up and remove entries. Matching uses the message's equals and
         * hashCode.
         */
        private Set _errorReqs = Collections.synchronizedSet(new HashSet());

        public boolean isErrorRequest(RequestMessage msg) {
            return _errorReqs.contains(msg);
            }

        public void clearErrorRequest(RequestMessage msg) {
            // Removing a message that was never recorded leaves the set unchanged.
            _errorReqs.remove(msg);
            }

        private XDGIOPServerInterceptor() { }
        public void receive_request_service_contexts(ServerRequestInfo ri) throws ForwardRequest { }
        public void receive_request (ServerRequestInfo ri) throws ForwardRequest {  }
        public void send_reply (ServerRequestInfo ri) { }
        public void send_exception (ServerRequestInfo ri) throws ForwardRequest {
            // The cast requires the ORB to pass an ExtendedServerRequestInfo; any other
            // ServerRequestInfo throws ClassCastException.
            RequestMessage reqMsg = ((com.ibm.CORBA.iiop.ExtendedServerRequestInfo)ri).getRequestMessage();
            _errorReqs.add(reqMsg);
            }
        public void send_other (ServerRequestInfo ri) throws ForwardRequest { }
        public String name() { return "XDGIOPServerInterceptor"; }
        public void destroy() { }
        }

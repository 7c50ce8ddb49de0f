/*
 * Registers a server request interceptor with the ORB while the ORB is initializing, first as a
 * named initial reference and then at the front of the server interceptor chain; failures in
 * either step are logged through FFDC and the other step still runs.
 */
package com.ibm.ws.xd.giop.interceptor;

import com.ibm.ws.ffdc.FFDCFilter;

import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;

/**
 * Initializer for ServerRequestInterceptor. 
 */

public class XDGIOPServerInitializer extends org.omg.CORBA.LocalObject 
                                     implements org.omg.PortableInterceptor.ORBInitializer  {

        /**
         * Set in pre_init and passed to both registration calls.
         */
        private XDGIOPServerInterceptor _interceptor = null;

        public void pre_init(ORBInitInfo info) {

                _interceptor = XDGIOPServerInterceptor.getInstance();

                try {
                       // An InvalidName failure is only logged, so the interceptor is still added
                       // to the chain below.
                       info.register_initial_reference("XDGIOPServerInterceptor", _interceptor);
                    } 
                catch (InvalidName e) {
                      // make sure we display the problem though
                      FFDCFilter.processException(e, "com.ibm.ws.xd.giop.interceptor.XDGIOPServerInitializer.pre_init", "41", this);
                      }   
              
                // The cast requires the ORB to supply an ExtendedORBInitInfo.
                try {
                    ((com.ibm.CORBA.iiop.ExtendedORBInitInfo)info).add_server_request_interceptor_first(_interceptor, true);
                    }
                catch (org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName e) {
                      // make sure we display the problem though
                      FFDCFilter.processException(e, "com.ibm.ws.xd.giop.interceptor.XDGIOPServerInitializer.pre_init", "47", this);
                      }
          
                }

        /**
         * Nothing is needed after initialization.
         */
        public void post_init(ORBInitInfo info) {
                }
        }

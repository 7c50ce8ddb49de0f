/*
 * Stand-in for the IBM ORB (com.ibm.CORBA.iiop.ORB), which can't be had outside the application
 * server. It keeps what its initializers register: initial references and server request
 * interceptors.
 */
package com.ibm.CORBA.iiop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.IOP.CodecFactory;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * The server's ORB.
 */
public class ORB {

    private final Map<String, org.omg.CORBA.Object> initialReferences = new HashMap<>();
    private final List<ServerRequestInterceptor> serverRequestInterceptors = new ArrayList<>();

    /** The info this ORB hands to each ORBInitializer's pre_init and post_init. */
    public ExtendedORBInitInfo getORBInitInfo() {
        return new InitInfo();
    }

    public synchronized org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName {
        org.omg.CORBA.Object obj = initialReferences.get(id);
        if (obj == null) {
            throw new InvalidName(id);
        }
        return obj;
    }

    /** The server request interceptors in the order the ORB calls them. */
    public synchronized List<ServerRequestInterceptor> getServerRequestInterceptors() {
        return new ArrayList<>(serverRequestInterceptors);
    }

    private class InitInfo extends LocalObject implements ExtendedORBInitInfo {

        public String[] arguments() {
            // Always empty in this stub, whereas a full ORB returns the arguments passed to
            // ORB.init.
            return new String[0];
        }

        public String orb_id() {
            return "";
        }

        public CodecFactory codec_factory() {
            // A full ORB's ORBInitInfo returns the ORB's codec factory, but this stub throws
            // NO_IMPLEMENT. The same holds below for client request interceptors, IOR
            // interceptors, slot allocation and policy factories, which a full ORB registers or
            // allocates.
            throw new NO_IMPLEMENT();
        }

        public void register_initial_reference(String id, org.omg.CORBA.Object obj) throws InvalidName {
            synchronized (ORB.this) {
                if (id == null || id.isEmpty() || initialReferences.containsKey(id)) {
                    throw new InvalidName(id);
                }
                initialReferences.put(id, obj);
            }
        }

        public org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName {
            return ORB.this.resolve_initial_references(id);
        }

        public void add_client_request_interceptor(ClientRequestInterceptor interceptor) {
            throw new NO_IMPLEMENT();
        }

        public void add_server_request_interceptor(ServerRequestInterceptor interceptor) throws DuplicateName {
            add(false, interceptor);
        }

        public void add_server_request_interceptor_first(ServerRequestInterceptor interceptor, boolean system)
                throws DuplicateName {
            add(true, interceptor);
        }

        private void add(boolean first, ServerRequestInterceptor interceptor) throws DuplicateName {
            synchronized (ORB.this) {
                for (ServerRequestInterceptor other : serverRequestInterceptors) {
                    if (!interceptor.name().isEmpty() && interceptor.name().equals(other.name())) {
                        throw new DuplicateName(interceptor.name());
                    }
                }
                serverRequestInterceptors.add(first ? 0 : serverRequestInterceptors.size(), interceptor);
            }
        }

        public void add_ior_interceptor(IORInterceptor interceptor) {
            throw new NO_IMPLEMENT();
        }

        public int allocate_slot_id() {
            throw new NO_IMPLEMENT();
        }

        public void register_policy_factory(int type, PolicyFactory policyFactory) {
            throw new NO_IMPLEMENT();
        }
    }
}

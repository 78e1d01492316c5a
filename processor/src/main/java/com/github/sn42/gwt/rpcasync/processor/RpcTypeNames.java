package com.github.sn42.gwt.rpcasync.processor;

/**
 * Defines commonly used canonical names of classes or types from the GWT RPC framework.
 */
final class RpcTypeNames {

    /**
     * These names must match GWT classes on the compile classpath. The processor resolves them by
     * canonical name and reports an error if either is absent.
     */
    private static final String RPC_PACKAGE = "com.google.gwt.user.client.rpc";

    public static final String ASYNC_CALLBACK = RPC_PACKAGE + ".AsyncCallback";

    public static final String REMOTE_SERVICE = RPC_PACKAGE + ".RemoteService";

    private RpcTypeNames() {
        // hide implicit default constructor
    }

}

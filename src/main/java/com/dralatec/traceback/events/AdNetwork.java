package com.dralatec.traceback.events;

// A probe for one ad SDK in the host app: the name of its main class and that class itself.
interface AdNetwork {

    String getName();

    Class getAdapterClass();
}

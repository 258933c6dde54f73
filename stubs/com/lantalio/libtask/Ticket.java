// Stand-in for the host app's network task library (com.lantalio.libtask, the maker's, not to be had).
package com.lantalio.libtask;

public class Ticket {

    public enum RequestFeature {
        /**
         * The task goes ahead of the ones already waiting.
         */
        ADD_INSERT2HEAD,
        PROGRESS
    }
}

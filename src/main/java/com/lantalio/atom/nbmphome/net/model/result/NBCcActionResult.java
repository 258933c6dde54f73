/*
 * Response type for call event reports, adding one field with a fixed default to the base
 * envelope.
 */
package com.lantalio.atom.nbmphome.net.model.result;

public class NBCcActionResult extends NBBaseResult {

    private final static String TAG = "NBCcActionResult";
    public final static long serialVersionUID = 1L;

    public String m = "fdasfds";
}

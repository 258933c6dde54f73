/*
 * Common response envelope with server time, status code and message; NBBaseData marks the
 * serializable payload types nested in subclasses.
 */
package com.lantalio.atom.nbmphome.net.model.result;

import java.io.Serializable;

public class NBBaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public long currentTime;
    public int status;
    public String message;

    public static interface NBBaseData extends Serializable {
    }
}

/*
 * Request parameter class adding two fields with fixed defaults to the shared device info.
 */
package com.lantalio.atom.nbmphome.net.model.param;

public class NBRnToggleParam extends NBBaseParam {

    public static final String TAG = "NBRnToggleParam";
    private static final long serialVersionUID = 1L;
    public int a = 0;
    public String f = "dfas";


}

// Stand-in for the host app's network task library (com.lantalio.libtask, the maker's, not to be had).
package com.lantalio.libtask;

/**
 * One network task: what ChiefGuard runs, and what its callback is given.
 */
public abstract class AbsConductor {

    protected Object result;

    /**
     * The response body as byte[], once the task has run.
     */
    public Object getResult() {
        return result;
    }

    /**
     * Runs the task on ChiefGuard's thread; returns whether it succeeded.
     */
    abstract boolean execute();

    abstract TaskCallback getCallback();
}

/*
 * Package-private hook that lets an implementation decide how a given Runnable is executed.
 */
package com.lantalio.atom.nbmphome.utils.recorder;

interface ThreadAction {
    void execute(Runnable runnable);
}

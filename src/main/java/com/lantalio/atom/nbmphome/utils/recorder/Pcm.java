/*
 * Package-private recorder that passes its pull transport and output file unchanged to
 * AbstractRecorder.
 */
package com.lantalio.atom.nbmphome.utils.recorder;

import java.io.File;

final class Pcm extends AbstractRecorder {
    public Pcm(final PullTransport transport, final File output) {
        super(transport, output);
    }
}

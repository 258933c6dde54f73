// Stand-in for the host app's patched HTTP task type (com.lantalio.patch, the maker's): NBServiceMap only names it.
package com.lantalio.patch.task;

import com.lantalio.libtask.AbsConductor;

public abstract class PatchNetHttpConductor extends AbsConductor {
}

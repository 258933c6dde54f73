/*
 * Gives network-task callbacks a default set of hooks that do nothing, except onMsgEnd, which logs
 * the response body as text under the tag "NbmpNetResult". Subclasses override only the hooks they
 * need.
 */
package com.lantalio.atom.nbmphome.net;

import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.tools.log.QLog;

public abstract class NBBaseTaskCallback implements TaskCallback
{
    @Override
    public void onMsgRequest(AbsConductor task, boolean submitted)
    {
        // do nothing
    }

    @Override
    public void onMsgResult(AbsConductor task, boolean submitted)
    {
    }

    @Override
    public void onMsgError(AbsConductor task, boolean submitted)
    {
    }

    @Override
    public void onMsgProgress(AbsConductor task, boolean submitted)
    {
        // do nothing
    }

    @Override
    public void onMsgStart(AbsConductor task, boolean submitted)
    {
        // do nothing
    }

    @Override
    public void onMsgEnd(AbsConductor task, boolean submitted)
    {
        try
        {
            // The result is assumed to be a byte array, decoded with the default charset. A null
            // or non-byte result throws, and the catch only logs it.
            String result = new String((byte[]) task.getResult());
            QLog.d("NbmpNetResult", result);
        } catch (Throwable e)
        {
            QLog.e(e);
        }
    }

    @Override
    public void onMsgCancel(AbsConductor task, boolean submitted)
    {
        // do nothing
    }

    @Override
    public void onMsgCacheHit(AbsConductor task, boolean submitted)
    {
        // do nothing
    }
}

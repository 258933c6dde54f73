/*
 * Abstract base for the app's Android services that also receive task callbacks. Each of the eight
 * TaskCallback methods here only writes a debug log naming the callback. The log tag is always the
 * base class's simple name, even in subclasses. A subclass overrides whichever callbacks should
 * act on a task's progress or result.
 */
package com.lantalio.atom.nbmphome.service;

import android.app.Service;

import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.tools.log.QLog;

/**
 * 该类作为所有Service的基类，回调只打印日志。
 */

public abstract  class  NBBaseService extends Service implements TaskCallback{
    @Override
    public void onMsgRequest(AbsConductor absConductor, boolean b) {
        QLog.d(NBBaseService.class.getSimpleName(), "onMsgRequest");
    }

    @Override
    public void onMsgResult(AbsConductor absConductor, boolean b) {
        QLog.d(NBBaseService.class.getSimpleName(), "onMsgResult");
    }

    @Override
    public void onMsgError(AbsConductor absConductor, boolean b) {
        QLog.d(NBBaseService.class.getSimpleName(), "onMsgError");
    }

    @Override
    public void onMsgProgress(AbsConductor absConductor, boolean b) {
        QLog.d(NBBaseService.class.getSimpleName(), "onMsgProgress");
    }

    @Override
    public void onMsgStart(AbsConductor absConductor, boolean b) {
        QLog.d(NBBaseService.class.getSimpleName(), "onMsgStart");
    }

    @Override
    public void onMsgEnd(AbsConductor absConductor, boolean b) {
        QLog.d(NBBaseService.class.getSimpleName(), "onMsgEnd");
    }

    @Override
    public void onMsgCancel(AbsConductor absConductor, boolean b) {
        QLog.d(NBBaseService.class.getSimpleName(), "onMsgCancel");
    }

    @Override
    public void onMsgCacheHit(AbsConductor absConductor, boolean b) {
        QLog.d(NBBaseService.class.getSimpleName(), "onMsgCacheHit");
    }
}

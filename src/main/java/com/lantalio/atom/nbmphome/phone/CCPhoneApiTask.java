/*
 * Unit of work queued on CCPhoneThread. Subclasses put the phone call operation in run, and the
 * code fixed at construction lets the thread drop duplicates and decide whether the task may run
 * before the agent client is initialised.
 */
package com.lantalio.atom.nbmphome.phone;

public abstract class CCPhoneApiTask implements Runnable {

    private int mTaskCode;

    /**
     * Codes run from 0 to 15. CCPhoneThread runs INIT and DESTROY even before initialisation, and
     * lets ADD_EVENT_LISTENER be queued more than once.
     */
    public static final int API_TASK_CODE_INIT = 0;
    public static final int API_TASK_CODE_INVITE = 1;
    public static final int API_TASK_CODE_LOGIN = 2;
    public static final int API_TASK_CODE_CALL = 3;
    public static final int API_TASK_CODE_HANGUP = 4;
    public static final int API_TASK_CODE_HOLD = 5;
    public static final int API_TASK_CODE_RETRIEVE = 6;
    public static final int API_TASK_CODE_ANSWER = 7;
    public static final int API_TASK_CODE_LOGOUT = 8;
    public static final int API_TASK_CODE_TOGGLE_MUTE = 9;
    public static final int API_TASK_CODE_CONFERENCE = 10;
    public static final int API_TASK_CODE_CONSULTATION = 11;
    public static final int API_TASK_CODE_DESTROY = 12;
    public static final int API_TASK_CODE_VOLUME = 13;
    public static final int API_TASK_CODE_TOGGLE_AGENT_STATE = 14;
    public static final int API_TASK_CODE_ADD_EVENT_LISTENER = 15;

    public CCPhoneApiTask(int taskCode) {
        mTaskCode = taskCode;
    }

    public int getTaskCode() {
        return mTaskCode;
    }

    public abstract void run();

}

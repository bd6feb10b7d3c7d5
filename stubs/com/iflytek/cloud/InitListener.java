/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the
 * app calls. A plain device stand-in (see StandInDevice): it hears only text a run supplies, never invents one.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

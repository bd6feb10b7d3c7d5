/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the
 * app calls. A plain device stand-in (see StandInDevice): it hears only text a run supplies, never invents one.
 */
package com.iflytek.cloud;

/** Result of one voiceprint round: ret 0 = accepted, err = the reason code, suc/rgn = rounds done/required. */
public class VerifierResult {
    public String sst;
    public int ret;
    public String vid;
    public int suc;
    public int rgn;
    public int err;
    public String source = "";

    VerifierResult(String sst, int ret, int err, int suc, int rgn, String vid) {
        this.sst = sst;
        this.ret = ret;
        this.err = err;
        this.suc = suc;
        this.rgn = rgn;
        this.vid = vid;
    }
}

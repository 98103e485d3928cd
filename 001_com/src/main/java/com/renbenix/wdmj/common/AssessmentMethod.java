package com.renbenix.wdmj.common;

/**
 * Lifestyle assessment: maps a question's chosen option (1..5) to that option's code.
 */
public class AssessmentMethod {

    /** Option v (1..5) gives code1..code5; anything else (no answer) gives 0. */
    public static int changLifeWayCode(int v, int code1, int code2, int code3, int code4, int code5) {
        switch (v) {
            case 1:
                return code1;
            case 2:
                return code2;
            case 3:
                return code3;
            case 4:
                return code4;
            case 5:
                return code5;
            default:
                return 0;
        }
    }
}

package com.renbenix.common.c2c;

import com.renbenix.common.Notification;
import java.util.List;

/**
 * 1021 远程设置: 定时提醒、异常提醒、自动接听、铃声.
 */
public class RemoteSettingNotification extends Notification {
    private List<RemoteTimer> timerlst;
    private ExceptionRemind exceptionObj;
    private String serialno;
    private int iAutoAnswerNum;
    private boolean bAutoAnswer;
    private int bCallringring; // 1 响铃

    public List<RemoteTimer> getTimerlst() {
        return timerlst;
    }

    public void setTimerlst(List<RemoteTimer> timerlst) {
        this.timerlst = timerlst;
    }

    public ExceptionRemind getExceptionObj() {
        return exceptionObj;
    }

    public void setExceptionObj(ExceptionRemind exceptionObj) {
        this.exceptionObj = exceptionObj;
    }

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public int getiAutoAnswerNum() {
        return iAutoAnswerNum;
    }

    public void setiAutoAnswerNum(int iAutoAnswerNum) {
        this.iAutoAnswerNum = iAutoAnswerNum;
    }

    public boolean isbAutoAnswer() {
        return bAutoAnswer;
    }

    public void setbAutoAnswer(boolean bAutoAnswer) {
        this.bAutoAnswer = bAutoAnswer;
    }

    public int isbCallringring() {
        return bCallringring;
    }

    public void setbCallringring(int bCallringring) {
        this.bCallringring = bCallringring;
    }
}

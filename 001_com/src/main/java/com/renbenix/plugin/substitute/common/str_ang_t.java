package com.renbenix.plugin.substitute.common;

/**
 * Screen angle adjustment: the sub-command and the two offsets as ASCII text (e.g. "+5", "-3").
 */
public class str_ang_t {

    public byte[] dx;
    public byte[] dy;
    public byte cmd;
}

package com.igexin.sdk.message;

/**
 * Stand-in for the push SDK's command receipt; the stand-in sends none.
 */
public class GTCmdMessage {
}

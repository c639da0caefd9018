/*
 * Holds the push payload fields that Gson fills in: title, body and remindWay.
 */
package com.jh.health2.gtpush;

import java.io.Serializable;

public class MyBushBean implements Serializable {
    public String title;
    public String body;
    public String remindWay;
}

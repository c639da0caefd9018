/*
 * Click listener carrying a public appUrl string; its onClick does nothing.
 */
package com.jh.health2.myutils;

import android.view.View;

public class MyOnClickListener implements View.OnClickListener {
    public String appUrl;

    @Override
    public void onClick(View v) {
    }
}

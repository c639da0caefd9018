/*
 * Shows a single non-cancelable dialog held in a shared static field, lets callers change its
 * text, and closes it.
 */
package com.jh.health2.myutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.jh.health2.R;

public class DialogUtil {
    public static AlertDialog dlg;
    public static void showDlg(Activity a){
        try{
            // Cancels any earlier dialog first, so only one is showing when the field is replaced.
            if(dlg != null){
                dlg.cancel();
            }
            dlg = new AlertDialog.Builder(a, R.style.Theme_AudioDialog).create();
            // Neither back nor an outside touch closes it; only cancelDlg or a new showDlg does.
            dlg.setCanceledOnTouchOutside(false);
            dlg.setCancelable(false);
            dlg.show();
            // Set after show(), so layout_dialog replaces the dialog's own content view.
            dlg.getWindow().setContentView(R.layout.layout_dialog);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void cancelDlg(){
        try {
            if(dlg != null){
                dlg.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void changeDlgText(String s){
        try {
            if (dlg != null) {
                // Relies on textView1 existing in layout_dialog. If it is not found, setText
                // throws and the catch absorbs it.
                TextView tv = dlg.findViewById(R.id.textView1);
                tv.setText(s);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

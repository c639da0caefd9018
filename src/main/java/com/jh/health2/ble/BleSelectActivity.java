/*
 * Screen that offers two device models. Tapping one starts BleSearchActivity with "bleName" set to
 * "H9D20" or "HA580" and closes this screen, while the close icon only finishes it.
 */
package com.jh.health2.ble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jh.health2.R;
import com.jh.health2.myutils.BarUtils;

/**
 * 选择蓝牙设备界面
 *
 */


public class BleSelectActivity extends AppCompatActivity {


    ImageView ivClose;
    RelativeLayout rlEqHD; // H9D20设备选项



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_select);
        BarUtils.initBar(this);

        initView(); // 控件
        initClickListener(); // 点击事件
    }


    private void initView(){
        ///控件
        ivClose = findViewById(R.id.ivClose);
        rlEqHD = findViewById(R.id.rlEqHD);
    }


    private void initClickListener(){
        ///点击事件监听

        ///关闭按钮
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ///点击启动华为H9D20设备选项
        rlEqHD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),BleSearchActivity.class); //实例化
                // This value is the substring BleSearchActivity matches against advertised names;
                // it also chooses that screen's title and image.
                intent.putExtra("bleName","H9D20"); //携带信息：蓝牙设备
                startActivity(intent); //跳转Ble蓝牙搜索
                // Finishing here means Back from the search screen does not come back to this
                // chooser.
                finish();//Ble蓝牙选择页面关闭
            }
        });

        ///点击启动华为HA580设备选项
        findViewById(R.id.rlEqSH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),BleSearchActivity.class); //实例化
                intent.putExtra("bleName","HA580"); //携带信息：蓝牙设备
                startActivity(intent); //跳转Ble蓝牙搜索
                finish();//Ble蓝牙选择页面关闭
            }
        });
    }



}

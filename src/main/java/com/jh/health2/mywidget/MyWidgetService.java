/*
 * Supplies the widget's list rows. Each factory re-reads the saved drug list whenever the widget
 * asks for fresh data. It turns each entry into a row with the drug name, dosage info, timing and
 * a check-in button. Unchecked rows attach a fill-in intent, which is merged into MyWidget's
 * template so that its receiver learns which drug to mark.
 */
package com.jh.health2.mywidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jh.health2.R;
import com.jh.health2.bean.DrugTipBean;
import com.jh.health2.myutils.DrugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小组件列表的数据：DrugUtils 中保存的今日用药清单
 */
public class MyWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The incoming intent is not read, widget id included, so every widget gets a factory over
        // the same list.
        return new DrugViewsFactory(getApplicationContext());
    }

    static class DrugViewsFactory implements RemoteViewsFactory {
        private final Context context;
        /**
         * Starts empty, so getCount returns 0 until onDataSetChanged runs.
         */
        private List<DrugTipBean> drugs = new ArrayList<>();

        DrugViewsFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // The widget framework calls this on a binder thread when the list is first bound and
            // after each notifyAppWidgetViewDataChanged, so a blocking read here does not stall
            // the main thread.
            drugs = DrugUtils.getDrugList(context);
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return drugs.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            DrugTipBean drug = drugs.get(position);
            // Comparing Integer 1 against checkFlag treats a null flag as unchecked instead of
            // throwing on unboxing.
            boolean checked = Integer.valueOf(1).equals(drug.checkFlag);
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.item_record);
            row.setTextViewText(R.id.tv_item, drug.drugName);
            row.setTextViewText(R.id.tv_dosage, drug.getItemInfo());
            row.setTextViewText(R.id.tv_content, drug.medicationsTiming);
            row.setTextViewText(R.id.dk_button, checked ? "已打卡" : "打卡");
            row.setTextColor(R.id.dk_button, Color.parseColor(checked ? "#2E9E5B" : "#2987FD"));
            // Checked rows get no fill-in intent, so tapping their button sends nothing.
            if (!checked) {
                row.setOnClickFillInIntent(R.id.dk_button, new Intent().putExtra("id", drug.id).putExtra("checkFlag", 1));
            }
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null makes the widget host show its default loading row.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions and hasStableIds is false, so rows are not tracked across
            // data changes.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}

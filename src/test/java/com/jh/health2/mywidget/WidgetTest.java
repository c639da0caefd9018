/*
 * Tests the drug widget end to end. A widget is created through the shadow AppWidgetManager, and
 * its refresh button enqueues work that runWidgetWork hands to WidgetNetworkService, which fills
 * DrugUtils' list from the backend. MyWidgetService's factory then builds the rows. A check-in
 * click on a row broadcasts MyWidget.ACTION_CHECK, and its extras go back through the same work
 * service to the backend.
 */
package com.jh.health2.mywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jh.health2.AppTestBase;
import com.jh.health2.R;
import com.jh.health2.myutils.DrugUtils;
import com.jh.health2.stubs.MedicineBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Method;

/** The home-screen drug widget. */
public class WidgetTest extends AppTestBase {
    private static final String ASPIRIN = "{\"drugName\":\"阿司匹林\",\"drugAttribution\":\"片\",\"onceDosage\":\"1\","
            + "\"medicationWayName\":\"口服\",\"medicationRequirementName\":\"饭后\"}";
    private static final String VITAMIN = "{\"drugName\":\"维生素C\",\"drugAttribution\":\"粒\",\"onceDosage\":\"2\","
            + "\"medicationWayName\":\"口服\",\"medicationRequirementName\":\"饭前\"}";

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Plays the job scheduler for the work the widget enqueued. */
    private void runWidgetWork(Intent work) {
        // A pending job with id 1001 shows that the click enqueued the work; the test then runs
        // onHandleWork itself with the given intent.
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1001));
        Robolectric.buildService(WidgetNetworkService.class).create().get().onHandleWork(work);
    }

    private RemoteViewsService.RemoteViewsFactory rows() {
        // Each call makes a new service and factory and reloads through onDataSetChanged, so the
        // rows reflect the list stored at that moment.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(MyWidgetService.class).create().get()
                .onGetViewFactory(new Intent());
        factory.onDataSetChanged();
        return factory;
    }

    /** A row as the widget host shows it: flagged as a collection child, inside the widget's list. */
    private View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        RemoteViews row = factory.getViewAt(position);
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return row.apply(app, new FrameLayout(app));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * One checked task and one unchecked task show how a row renders: the dosage joins
     * drugAttribution, onceDosage with "/次", medicationWayName and medicationRequirementName with
     * spaces, and checkFlag 1 shows 已打卡 while 0 shows 打卡.
     */
    @Test
    public void widgetShowsTodaysDrugsAndACheckInReachesTheBackend() throws Exception {
        MedicineBackend.User user = login();
        backend.addTask(PHONE, "t1", "08:00", 1, ASPIRIN);
        backend.addTask(PHONE, "t2", "20:00", 0, VITAMIN);
        int widgetId = widgets().createWidget(MyWidget.class, R.layout.widget_layout);

        widgets().getViewFor(widgetId).findViewById(R.id.bt_refresh_w).performClick();
        idleFor(0);
        runWidgetWork(new Intent().putExtra("type", "refreshAllData"));
        await("the list from the backend", () -> DrugUtils.getDrugList(app).size() == 2);

        RemoteViewsService.RemoteViewsFactory factory = rows();
        assertEquals(2, factory.getCount());
        View aspirin = row(factory, 0);
        assertEquals("阿司匹林", text(aspirin, R.id.tv_item));
        assertEquals("片 1/次 口服 饭后", text(aspirin, R.id.tv_dosage));
        assertEquals("08:00", text(aspirin, R.id.tv_content));
        assertEquals("已打卡", text(aspirin, R.id.dk_button));
        View vitamin = row(factory, 1);
        assertEquals("打卡", text(vitamin, R.id.dk_button));

        ListView list = widgets().getViewFor(widgetId).findViewById(R.id.stack_view);
        // addViewInLayout is protected, so reflection puts the row inside the widget's ListView; a
        // collection child's fill-in click fires only from within an AdapterView that holds the
        // click template.
        Method addViewInLayout = ViewGroup.class.getDeclaredMethod("addViewInLayout", View.class, int.class, ViewGroup.LayoutParams.class);
        addViewInLayout.setAccessible(true);
        addViewInLayout.invoke(list, vitamin, 0, new AbsListView.LayoutParams(100, 100));
        vitamin.findViewById(R.id.dk_button).performClick();
        // The last ACTION_CHECK broadcast is the one this click sent; it must carry task id t2 and
        // checkFlag 1, the flip of its stored 0.
        Intent checkIn = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> MyWidget.ACTION_CHECK.equals(intent.getAction())).reduce((first, last) -> last).get();
        assertEquals("t2", checkIn.getStringExtra("id"));
        assertEquals(1, checkIn.getIntExtra("checkFlag", -1));
        idleFor(0);
        runWidgetWork(new Intent().putExtras(checkIn));
        // Task index 1 is t2, added second; a freshly built row must show its new state.
        await("the backend records the check-in and the row shows it", () ->
                user.tasks.get(1).getAsJsonObject().get("checkFlag").getAsInt() == 1
                        && "已打卡".equals(text(row(rows(), 1), R.id.dk_button)));
    }

    /**
     * With no tasks, the factory has no rows and the widget's rl_empty view is visible.
     */
    @Test
    public void aUserWithNoTasksSeesTheEmptyView() {
        login();
        int widgetId = widgets().createWidget(MyWidget.class, R.layout.widget_layout);
        widgets().getViewFor(widgetId).findViewById(R.id.bt_refresh_w).performClick();
        idleFor(0);
        runWidgetWork(new Intent().putExtra("type", "refreshAllData"));
        assertEquals(0, rows().getCount());
        assertEquals(View.VISIBLE, widgets().getViewFor(widgetId).findViewById(R.id.rl_empty).getVisibility());
    }
}

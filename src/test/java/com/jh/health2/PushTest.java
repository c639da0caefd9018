/*
 * Tests the push client and push messages. The test stands in for the system: run builds and
 * starts whatever service an intent names. startPushService runs the app's push initialisation and
 * then the two services it starts, in that order. push builds a message intent through the push
 * SDK's PushService.message, runs it, and then runs the service that message starts. Each test
 * then checks the stored client id, phone notifications, or notifications on a simulated watch.
 */
package com.jh.health2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.altania.iwearkit.data.store.SimulatedWearable;
import com.igexin.sdk.PushService;
import com.jh.health2.gtpush.DemoPushService;
import com.jh.health2.gtpush.MyPushUtils;
import com.jh.health2.myutils.PreferencesUtils;
import com.jh.health2.stubs.MedicineBackend;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The push client id and push messages. */
public class PushTest extends AppTestBase {

    /** Plays the system: runs a service the app (or the push service) started. */
    @SuppressWarnings("unchecked")
    private static void run(Intent intent) throws Exception {
        // The service class is loaded from the intent's component name. The cast is unchecked
        // because any started intent is assumed to name a Service.
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // for a first start.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private void runStartedService() throws Exception {
        // Expects the app to have started a service since the last one was taken, and runs it.
        run(shadowOf(app).getNextStartedService());
    }

    /** The push service as the app starts it, handing over its client id. */
    private void startPushService() throws Exception {
        MyPushUtils.init(app);
        // The first run is the service that init started, and the second is the service that one
        // starts in turn to hand over the client id.
        runStartedService();
        runStartedService();
    }

    private void push(String payload) throws Exception {
        // The payload is sent as UTF-8 bytes with fixed task and message ids.
        run(PushService.message(app, DemoPushService.class, payload.getBytes(StandardCharsets.UTF_8), "task1", "msg1"));
        // Handling the message starts a further service, which is run here so that delivery
        // completes.
        runStartedService();
    }

    private List<Notification> phoneNotifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theClientIdIsStoredAndUploadedForTheUser() throws Exception {
        MedicineBackend.User user = login();
        startMain();
        // Starting the main screen must start DemoPushService, and that service in turn starts the
        // next one.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DemoPushService.class.getName(), started.getComponent().getClassName());
        run(started);
        runStartedService();

        String cid = PreferencesUtils.getCid(app);
        // The stored client id is expected to be 32 characters long, and it must be uploaded to
        // the logged-in user's record.
        assertEquals(32, cid.length());
        await("the client id upload", () -> cid.equals(user.cid));
    }

    @Test
    public void messagesBecomePhoneNotificationsForALoggedInUser() throws Exception {
        startPushService();
        // Before login, a message must not become a phone notification.
        push("{\"title\":\"用药提醒\",\"body\":\"请按时服药\",\"remindWay\":\"1\"}");
        assertTrue(phoneNotifications().isEmpty());

        login();
        push("{\"title\":\"用药提醒\",\"body\":\"请按时服药\",\"remindWay\":\"1\"}");
        // A message with remindWay "1" and a message with no remindWay both go to the phone. The
        // non-JSON payload is ignored.
        push("{\"title\":\"复查提醒\",\"body\":\"明天上午复查\"}");
        push("not json");
        // The notifications are mapped from title to text. toMap would throw on a duplicate title,
        // so the two distinct titles also prove that no message was shown twice.
        Map<String, String> shown = phoneNotifications().stream().collect(Collectors.toMap(
                notification -> notification.extras.getString(Notification.EXTRA_TITLE),
                notification -> notification.extras.getString(Notification.EXTRA_TEXT)));
        assertEquals(Map.of("用药提醒", "请按时服药", "复查提醒", "明天上午复查"), shown);
    }

    @Test
    public void remindWayThreeGoesToTheWatchUnlessABandIsConnected() throws Exception {
        login();
        SimulatedWearable watch = watch(true, 0);
        startPushService();
        push("{\"title\":\"用药提醒\",\"body\":\"请按时服药\",\"remindWay\":\"3\"}");
        // remindWay "3" sends the message to the watch instead of the phone, with motor value 2 in
        // the notification bundle.
        await("the watch shows it", () -> watch.notifications.size() == 1);
        assertEquals("用药提醒", watch.notifications.get(0).getString("title"));
        assertEquals("请按时服药", watch.notifications.get(0).getString("text"));
        assertEquals(2, watch.notifications.get(0).getInt("motor"));
        assertTrue(phoneNotifications().isEmpty());

        // remindWay "13" is expected to reach both the watch and the phone.
        push("{\"title\":\"复查提醒\",\"body\":\"明天上午复查\",\"remindWay\":\"13\"}");
        await("the watch shows the second", () -> watch.notifications.size() == 2);
        assertEquals(1, phoneNotifications().size());

        // Once a connected band is also present, a remindWay "3" message must not reach the watch.
        // A fixed real-time sleep is used because an absence cannot be awaited.
        band(true, 0);
        push("{\"title\":\"用药提醒\",\"body\":\"晚饭后服药\",\"remindWay\":\"3\"}");
        Thread.sleep(300);
        assertEquals(2, watch.notifications.size());
    }
}

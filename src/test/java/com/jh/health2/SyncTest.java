/*
 * Drives data sync end to end: tests seed a SimulatedWearable, call RefreshDataUtils.refreshData
 * or EcgDataManager.getEcgDaily, then await what the MedicineBackend received, which files uploads
 * under the DeviceSn saved with saveEqInfo. Alongside that they check the stored refresh state,
 * "1" straight after the call and "0" once the sync ends, and each kind's sync time read through
 * syncTime, where 0 means none was saved. The last tests push the backend's tips to a band as
 * reminders and feed drug-list answers to DrugUtils.
 */
package com.jh.health2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.altania.datatype.BloodPressureInfo;
import com.altania.datatype.BodyTemperatureInfo;
import com.altania.datatype.DictSleepData;
import com.altania.datatype.StressInfo;
import com.altania.iwearkit.data.store.HiHealthDataStore;
import com.altania.iwearkit.data.store.SimulatedWearable;
import com.altania.tdecgmgr.datatype.EcgDataPack;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jh.health2.bean.DrugTipBean;
import com.jh.health2.myutils.BlueUtils;
import com.jh.health2.myutils.DrugUtils;
import com.jh.health2.myutils.EcgDataManager;
import com.jh.health2.myutils.FilePushDataUtils;
import com.jh.health2.myutils.PreferencesUtils;
import com.jh.health2.myutils.RefreshDataUtils;
import com.jh.health2.myutils.RefreshTimeAndStateUtils;
import com.jh.health2.network.MyNewOkHttpUtils;
import com.jh.health2.stubs.MedicineBackend;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Data sync, ECG history, band reminders, the stored drug list. */
public class SyncTest extends AppTestBase {
    /**
     * The seven refresh kinds. The first test waits until each of them has a sync time for the
     * watch and until 14 files are uploaded, two per kind, such as BloodPressureDataToday.txt and
     * BloodPressureData.txt.
     */
    private static final String[] KINDS = {RefreshTimeAndStateUtils.REFRESH_TYPE_BLOOD_PRESSURE,
            RefreshTimeAndStateUtils.REFRESH_TYPE_STEP, RefreshTimeAndStateUtils.REFRESH_TYPE_HEALTH_DATA,
            RefreshTimeAndStateUtils.REFRESH_TYPE_ECG, RefreshTimeAndStateUtils.REFRESH_TYPE_STRESS,
            RefreshTimeAndStateUtils.REFRESH_TYPE_TD, RefreshTimeAndStateUtils.REFRESH_TYPE_SLEEP};

    /** One reading of every kind at the given time, built from the SDK's datatype beans. */
    private static void readingsAt(SimulatedWearable device, long time, int systolic) {
        BloodPressureInfo pressure = new BloodPressureInfo();
        pressure.setHighPressure(systolic);
        pressure.setLowPressure(80);
        pressure.setPulse(70);
        pressure.setTimeInfo(time);
        EcgDataPack ecg = new EcgDataPack();
        // ECG, stress and sleep take seconds, hence time / 1000, while pressure and temperature
        // take milliseconds; the ECG pack spans 30 seconds.
        ecg.setStartTime(time / 1000);
        ecg.setEndTime(time / 1000 + 30);
        ecg.setAverageHeartRate(71);
        StressInfo stress = new StressInfo();
        stress.setStressTime(time / 1000);
        stress.setStressScore(35);
        BodyTemperatureInfo temperature = new BodyTemperatureInfo();
        temperature.setBodyTemperature("36.6");
        temperature.setTimeInfo(time);
        DictSleepData sleep = new DictSleepData();
        sleep.setStartTime(time / 1000);
        sleep.setSleepScore(82);
        // All seven kinds go in at the same time; health is a map holding heartRate 72 and steps
        // is a bare count of 1200.
        device.add(SimulatedWearable.BLOOD_PRESSURE, time, pressure).add(SimulatedWearable.STEPS, time, 1200)
                .add(SimulatedWearable.HEALTH, time, Collections.singletonMap("heartRate", 72))
                .add(SimulatedWearable.ECG, time, ecg).add(SimulatedWearable.STRESS, time, stress)
                .add(SimulatedWearable.TEMPERATURE, time, temperature).add(SimulatedWearable.SLEEP, time, sleep);
    }

    private Set<String> uploadedFiles(String sn) {
        return backend.uploads(sn).stream().map(upload -> upload.fileName).collect(Collectors.toSet());
    }

    private String uploaded(String sn, String fileName) {
        // get() throws when no upload has that name, so the test fails at this point; when a name
        // repeats, the first upload is read.
        return backend.uploads(sn).stream().filter(upload -> upload.fileName.equals(fileName)).findFirst().get().text();
    }

    private long syncTime(String kind, String deviceName) {
        return PreferencesUtils.getSyncTime(app, RefreshTimeAndStateUtils.getRefreshKey(app, kind, deviceName));
    }

    /**
     * Readings from one second, three days and ten days back, with systolic 128, 141 and 155, show
     * the window of each file: the today file must hold only 128, and the history file 128 and 141
     * but not 155.
     */
    @Test
    public void syncUploadsTodayThenHistoryAndSavesEachKindsSyncDate() {
        MainActivity activity = startMain();
        login();
        SimulatedWearable watch = watch(true, 0);
        PreferencesUtils.saveEqInfo(app, "{\"DeviceSn\":\"SNWATCH001\"}");
        long now = System.currentTimeMillis();
        readingsAt(watch, now - 1000, 128);
        readingsAt(watch, now - 3 * 24 * 3600 * 1000L, 141);
        readingsAt(watch, now - 10 * 24 * 3600 * 1000L, 155);

        RefreshDataUtils.refreshData(app);
        // The state is already "1" when refreshData returns, and it is only expected back at "0"
        // after every upload and sync date is in.
        assertEquals("1", PreferencesUtils.getRefreshState(app));
        await("every kind uploaded and its sync date saved", () -> uploadedFiles("SNWATCH001").size() == 14
                && Arrays.stream(KINDS).allMatch(kind -> syncTime(kind, watch.name) > 0));
        assertEquals("0", PreferencesUtils.getRefreshState(app));

        String today = uploaded("SNWATCH001", "BloodPressureDataToday.txt");
        // Each file opens with a first line of its own, "2" for the blood-pressure today file and
        // "4" for the sleep today file, followed by the platform line separator.
        assertTrue(today.startsWith("2" + System.lineSeparator()));
        assertTrue(today.contains("\"bpi_hp\":128") && !today.contains("\"bpi_hp\":141"));
        String history = uploaded("SNWATCH001", "BloodPressureData.txt");
        assertTrue(history.contains("\"bpi_hp\":128") && history.contains("\"bpi_hp\":141"));
        assertFalse(history.contains("\"bpi_hp\":155"));
        assertTrue(uploaded("SNWATCH001", "SleepDataToday.txt").startsWith("4" + System.lineSeparator()));
        // The posted notify-device-info bodies must together cover sycnDataType 2 to 8, seven
        // values, in any order and with repeats allowed.
        await("the refresh times posted", () -> backend.deviceInfo.stream()
                .map(info -> info.get("sycnDataType").getAsInt()).collect(Collectors.toSet())
                .containsAll(Arrays.asList(2, 3, 4, 5, 6, 7, 8)));
        idleFor(3000);
        // After 3000 ms of idling, the last script evaluated in the page's web view must name the
        // refreshFinish handler.
        assertTrue(shadowOf(activity.mLJWebView).getLastEvaluatedJavascript().contains("\"handlerName\":\"refreshFinish\""));
    }

    /**
     * A band that holds pressure, ECG and temperature readings uploads none of them and keeps a
     * blood-pressure sync time of 0; the step kind still gets a date, and the only files expected
     * are the two health files.
     */
    @Test
    public void aBandSkipsPressureEcgAndTemperatureAndEmptyKindsUploadNothing() throws Exception {
        login();
        SimulatedWearable band = band(true, 0);
        PreferencesUtils.saveEqInfo(app, "{\"DeviceSn\":\"SNBAND002\"}");
        long time = System.currentTimeMillis() - 1000;
        band.add(SimulatedWearable.BLOOD_PRESSURE, time, new BloodPressureInfo())
                .add(SimulatedWearable.ECG, time, new EcgDataPack())
                .add(SimulatedWearable.TEMPERATURE, time, new BodyTemperatureInfo());

        RefreshDataUtils.refreshData(app);
        await("the sync ends", () -> "0".equals(PreferencesUtils.getRefreshState(app))
                && uploadedFiles("SNBAND002").size() == 2);
        // await returns as soon as two files exist, so the pause gives any later upload time to
        // land, where the exact-set check below would catch it.
        Thread.sleep(500);
        assertEquals(Set.of("HealthDataToday.txt", "HealthData.txt"), uploadedFiles("SNBAND002"));
        assertTrue(syncTime(RefreshTimeAndStateUtils.REFRESH_TYPE_STEP, band.name) > 0);
        assertEquals(0L, syncTime(RefreshTimeAndStateUtils.REFRESH_TYPE_BLOOD_PRESSURE, band.name));
    }

    /**
     * With stepsInOneReply set, the watch answers the step query in a single reply; the 1200 steps
     * from readingsAt must still reach StepData.txt and the sync must still end.
     */
    @Test
    public void stepsAnsweredInOneReplyAreUploadedAndTheSyncGoesOn() {
        login();
        SimulatedWearable watch = watch(true, 0);
        watch.stepsInOneReply = true;
        PreferencesUtils.saveEqInfo(app, "{\"DeviceSn\":\"SNWATCH001\"}");
        readingsAt(watch, System.currentTimeMillis() - 1000, 128);

        RefreshDataUtils.refreshData(app);
        await("the steps uploaded and the sync ended", () -> uploadedFiles("SNWATCH001").containsAll(
                Arrays.asList("StepDataToday.txt", "StepData.txt")) && "0".equals(PreferencesUtils.getRefreshState(app)));
        assertTrue(uploaded("SNWATCH001", "StepData.txt").contains("\"steps\":1200"));
    }

    /**
     * Only the phone is saved and login is not called; the backend answers get-token for a phone
     * it has no user for with res 1 and msg "unknown phone", and that text is expected in
     * onUploadFailed.
     */
    @Test
    public void anUploadForAnAccountTheBackendDoesNotKnowFails() {
        PreferencesUtils.savePhone(app, PHONE);
        List<String> outcome = new CopyOnWriteArrayList<>();
        MyNewOkHttpUtils.uploadFile(app, new File("StepData.txt"), new MyNewOkHttpUtils.UploadCallback() {
            @Override
            public void onAllUploadsComplete(JSONObject response) {
                outcome.add("complete");
            }

            @Override
            public void onUploadFailed(String title, String message) {
                outcome.add(message);
            }
        });
        await("the upload's answer", () -> !outcome.isEmpty());
        assertTrue(outcome.get(0).contains("unknown phone"));
    }

    /**
     * With state "1" and a start one minute ago, refreshData keeps the old start time and writes
     * no file; with a start six minutes ago, a new sync runs and writes
     * eq_data/BloodPressureDataToday.txt.
     */
    @Test
    public void aSecondSyncWithinFiveMinutesDoesNothing() {
        login();
        watch(true, 0);
        PreferencesUtils.saveRefreshState(app, "1");
        RefreshDataUtils.lastBeginSyncTime = System.currentTimeMillis() - 60_000;
        long started = RefreshDataUtils.lastBeginSyncTime;

        RefreshDataUtils.refreshData(app);
        assertEquals(started, RefreshDataUtils.lastBeginSyncTime);
        assertFalse(new File(app.getExternalFilesDir(null), "eq_data/BloodPressureDataToday.txt").exists());

        RefreshDataUtils.lastBeginSyncTime = System.currentTimeMillis() - 6 * 60_000;
        RefreshDataUtils.refreshData(app);
        assertTrue(new File(app.getExternalFilesDir(null), "eq_data/BloodPressureDataToday.txt").exists());
    }

    /**
     * Stopping the backend makes every request fail. Blood pressure has a reading, so its upload
     * fails and its sync time stays 0, while stress has no reading to upload and still gets a
     * date.
     */
    @Test
    public void aFailedUploadKeepsThatKindsSyncDate() throws Exception {
        login();
        SimulatedWearable watch = watch(true, 0);
        PreferencesUtils.saveEqInfo(app, "{\"DeviceSn\":\"SNWATCH001\"}");
        watch.add(SimulatedWearable.BLOOD_PRESSURE, System.currentTimeMillis() - 1000, new BloodPressureInfo());
        backend.stop();

        RefreshDataUtils.refreshData(app);
        await("the sync ends", () -> "0".equals(PreferencesUtils.getRefreshState(app)));
        Thread.sleep(500);
        assertEquals(0L, syncTime(RefreshTimeAndStateUtils.REFRESH_TYPE_BLOOD_PRESSURE, watch.name));
        assertTrue(syncTime(RefreshTimeAndStateUtils.REFRESH_TYPE_STRESS, watch.name) > 0);
    }

    /**
     * The walk starts at the epoch; the one pack on the second day must give exactly one line
     * after the header line "3", and the second look after the pause shows that no further lines
     * were appended.
     */
    @Test
    public void ecgHistoryGoesDayByDayFromTheEpochAndAppendsOnlyDaysWithRecords() throws Exception {
        SimulatedWearable watch = watch(true, 0);
        Calendar secondDay = Calendar.getInstance();
        // clear() zeroes every field, seconds and milliseconds included, so the time is exactly
        // 12:00 on the second day after the epoch in the default time zone.
        secondDay.clear();
        secondDay.set(1970, Calendar.JANUARY, 2, 12, 0);
        EcgDataPack pack = new EcgDataPack();
        pack.setStartTime(secondDay.getTimeInMillis() / 1000);
        pack.setAverageHeartRate(66);
        watch.add(SimulatedWearable.ECG, secondDay.getTimeInMillis(), pack);
        File file = new File(app.getExternalFilesDir(null), "eq_data/EcgData.txt");

        EcgDataManager.getEcgDaily(app);
        await("the second day is written", () -> readLines(file).size() == 2);
        Thread.sleep(1000);
        List<String> lines = readLines(file);
        assertEquals(2, lines.size());
        assertEquals("3", lines.get(0));
        assertTrue(lines.get(1).contains("\"ecg_arrhy_avg_rate\":66"));
    }

    /**
     * With HiHealthDataStore.available false, each daily ECG query throws; the walk must still
     * reach the end and upload EcgData.txt holding only the header "3".
     */
    @Test
    public void ecgHistoryGoesThroughEveryDayWhenEachQueryThrows() {
        login();
        PreferencesUtils.saveEqInfo(app, "{\"DeviceSn\":\"SNWATCH001\"}");
        HiHealthDataStore.available = false;

        EcgDataManager.getEcgDaily(app);
        await("the file uploaded", () -> uploadedFiles("SNWATCH001").contains("EcgData.txt"));
        assertEquals("3", uploaded("SNWATCH001", "EcgData.txt").trim());
    }

    /**
     * A file that does not exist yet or cannot be read gives an empty list, so await can poll
     * before the first write.
     */
    private static List<String> readLines(File file) {
        try {
            return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.emptyList();
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    private static final String TIPS = "[{\"id\":1,\"title\":\"用药提醒\",\"content\":\"8:00 阿司匹林\",\"startTime\":1765500000,"
            + "\"endTime\":1765500000,\"btShow\":1,\"clickIntent\":3},{\"id\":2,\"title\":\"用药提醒\",\"content\":\"20:00 维生素C\","
            + "\"startTime\":1765540000,\"endTime\":1765540000,\"btShow\":1,\"clickIntent\":3}]";

    /**
     * The page's updateTipMsg must deliver the backend's tips to the band even though a watch is
     * connected first, and the same text must be in eq_data/CZWSendFile.txt; the comparison parses
     * both, so key order and spacing do not matter.
     */
    @Test
    public void thePagesUpdateTipMsgSendsTheRemindersToTheFirstBand() throws Exception {
        MainActivity activity = startMain();
        MedicineBackend.User user = login();
        user.tips = JsonParser.parseString(TIPS).getAsJsonArray();
        watch(true, 0);
        SimulatedWearable band = band(true, 0);

        call(activity, "updateTipMsg", "");
        await("the band keeps the reminders", () -> band.reminders != null);
        assertEquals(JsonParser.parseString(TIPS), JsonParser.parseString(band.reminders));
        assertEquals(band.reminders, new String(Files.readAllBytes(
                new File(app.getExternalFilesDir(null), "eq_data/CZWSendFile.txt").toPath()), StandardCharsets.UTF_8));

        user.tips = new JsonArray();
        // Index 1 of the device list is the band here, added after the watch; an empty tips array
        // must arrive as "[]" instead of leaving the old reminders in place.
        FilePushDataUtils.pushFile(app, BlueUtils.getEq(app).get(1));
        await("an empty list replaces them", () -> "[]".equals(band.reminders));
    }

    /**
     * pushFileTest sends a fixed pair of reminders, and the test expects their titles to end in 1
     * and 2.
     */
    @Test
    public void theFixedTestRemindersReachTheBand() {
        SimulatedWearable band = band(true, 0);
        FilePushDataUtils.pushFileTest(app, BlueUtils.getEq(app).get(0));
        await("the band keeps the reminders", () -> band.reminders != null);
        JsonArray reminders = JsonParser.parseString(band.reminders).getAsJsonArray();
        assertEquals(2, reminders.size());
        assertEquals("用药提醒1", reminders.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("用药提醒2", reminders.get(1).getAsJsonObject().get("title").getAsString());
    }

    /**
     * An answer with res 0 replaces the stored list with its data, mapping userMedicine.drugName
     * and checkFlag onto DrugTipBean; a nonzero res such as 401 empties the list.
     */
    @Test
    public void aDrugListAnswerWithANonZeroResClearsTheStoredList() throws Exception {
        DrugUtils.saveDrugList(app, Collections.singletonList(new DrugTipBean("阿司匹林")));
        DrugUtils.dealDrugToJs(app, new JSONObject("{\"res\":0,\"data\":[{\"id\":\"t1\",\"checkFlag\":1,"
                + "\"userMedicine\":{\"drugName\":\"维生素C\",\"onceDosage\":\"1\"}}]}"));
        List<DrugTipBean> drugs = DrugUtils.getDrugList(app);
        assertEquals("维生素C", drugs.get(0).drugName);
        assertEquals(1, (int) drugs.get(0).checkFlag);

        DrugUtils.dealDrugToJs(app, new JSONObject("{\"res\":401,\"msg\":\"invalid token\"}"));
        assertTrue(DrugUtils.getDrugList(app).isEmpty());
    }
}

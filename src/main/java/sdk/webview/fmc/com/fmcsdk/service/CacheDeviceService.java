/*
 * Runs as a started foreground service that downloads device and location data for the user's
 * projects and stores it in the local SQLite tables project, device and location. Once started, a
 * single thread kicks off a chain of asynchronous requests: work groups first, then up to 50
 * project ids drawn from those groups, then each project's device pages, then its location pages.
 * Every network callback runs on an Rx io thread and checks the static isStart flag, so onDestroy
 * can halt the chain. currentProjectNum counts projects whose location paging is still open; the
 * callback that brings it to zero stamps last_cache_device_time and posts CacheDeviceResult on
 * RxBus.
 */
package sdk.webview.fmc.com.fmcsdk.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observer;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.CacheDeviceResult;
import sdk.webview.fmc.com.fmcsdk.bean.CacheDeviceResultShowDialog;
import sdk.webview.fmc.com.fmcsdk.bean.DeviceBean;
import sdk.webview.fmc.com.fmcsdk.bean.GroupBean;
import sdk.webview.fmc.com.fmcsdk.bean.GroupUseBean;
import sdk.webview.fmc.com.fmcsdk.bean.ProjectBean;
import sdk.webview.fmc.com.fmcsdk.bean.ReportSelectLocBean;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.util.CheckUtil;
import sdk.webview.fmc.com.fmcsdk.util.GsonUtil;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;

public class CacheDeviceService extends Service {
    private static final String TAG = "CacheDeviceService";
    /**
     * Static, so it is shared by every instance of this service; it is true from the first
     * successful onStartCommand until onDestroy, and every callback and save loop returns early
     * once it turns false.
     */
    public static volatile Boolean isStart = false;
    private Thread cacheDeviceThread;
    /**
     * Number of projects still waiting for their location paging to finish; it is set once when
     * the project ids are fanned out and decremented under a lock on the service, one decrement
     * per project.
     */
    private Integer currentProjectNum = 0;
    /**
     * Deduplicated project ids collected across work groups; a project listed under two groups is
     * counted once toward the 50-id limit.
     */
    private Set<String> projIds=new HashSet<>();
    /**
     * Work groups that pass the filter in getStaffIdList, in server order; getProList walks it by
     * index.
     */
    private List<GroupBean.RecordsBean> groupListNew=new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread is only created here; it is started at most once, from onStartCommand,
        // because a Thread cannot be started twice.
        cacheDeviceThread = new Thread(new CacheDeviceRunnable());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The outer check skips locking on repeated start commands; the inner check under the lock
        // stops two racing commands from both starting the thread.
        if (!isStart) {
            synchronized (this) {
                if (!isStart) {
                    //在此处做状态栏通知处理
                    Notification.Builder builder = new Notification.Builder(this);
                    Intent nfIntent = new Intent(this, LoginActivity.class);
                    PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    //获取PendingIntent
                    builder.setWhen(System.currentTimeMillis());
                    builder.setContentIntent(mPendingIntent);
                    // Promotes the service to the foreground with notification id 1; tapping the
                    // notification opens LoginActivity through the PendingIntent built above.
                    startForeground(1, builder.build());

                    // The thread only issues the first request, and the rest of the chain
                    // continues on Rx io threads.
                    cacheDeviceThread.start();
                    isStart = true;
                    // Replaces the incoming intent, so the framework's default onStartCommand
                    // receives the LoginActivity intent; that default returns a sticky start mode.
                    intent = nfIntent;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Consecutive-failure counters shared by every project's requests; failures from different
     * projects add up together, and any successful response of the same kind resets the counter to
     * zero.
     */
    private int getDeviceListCnt = 0;
    private int getLocationListCnt = 0;


    private class CacheDeviceRunnable implements Runnable {

        @Override
        public void run() {
            Log.d("bingbing", "run:CacheDeviceRunnable ");
            getStaffIdList();
        }
    }

    private void getStaffIdList(){
        // First step of the chain: fetches the staff's groups; on error it sleeps one second and
        // retries without limit while the service runs, and an interrupt during the sleep ends the
        // chain.
        ApiFactory.getFactory().create(UserApi.class).getStaffIdList(getDefaultAddress() + "/pa/common/staffStructure/listByStaffId", UserHelper.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<GroupBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isStart) {
                            return;
                        }
                        Log.e(TAG, "onGetUserProjectListError: ", e);
                        try {
                            Thread.sleep(1000L);
                            if (isStart){
                                getStaffIdList();
                            }
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(GroupBean bean) {
                        if (!isStart){
                            return;
                        }
                        List<GroupBean.RecordsBean> records = bean.getRecords();
                        for (int i = 0; i < records.size(); i++) {
                            // Keeps only records whose isWorkgroup is "1" and grantAllProj is "0";
                            // a record with a null in either field would throw here.
                            if(records.get(i).getIsWorkgroup().equals("1")&&records.get(i).getGrantAllProj().equals("0")){
                                groupListNew.add(records.get(i));
                            }
                        }
                        // With at least one work group the dialog event is posted and project
                        // collection starts at index 0; with none, the cache time is stamped and
                        // the finished event is posted straight away.
                        if (groupListNew.size()>0){
                            Log.d("bingbing", "onNext: ");
                            RxBus.getDefault().send(new CacheDeviceResultShowDialog());
                            getProList(0);
                        }else {
                            PreferenceManager.getDefaultSharedPreferences(CacheDeviceService.this)
                                    .edit()
                                    .putLong("last_cache_device_time", System.currentTimeMillis())
                                    .apply();
                            RxBus.getDefault().send(new CacheDeviceResult());
                        }
                    }
                });
    }

    public void getProList(int index){
        // Recursive walk over groupListNew: each call fetches page 1 of up to 100 projects for one
        // group, then either moves to the next index or fans out once 50 ids are collected. For
        // example, 30 ids from group A leave the set below 50, so group B is fetched; if B adds 20
        // new ids the loop stops at 50 and device fetching starts.
        if (index<groupListNew.size()) {
            ApiFactory.getFactory().create(UserApi.class).getProList(getDefaultAddress() + "/org/authProj/listpage", UserHelper.getToken(), groupListNew.get(index).getId(), 1, 100)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<GroupUseBean>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!isStart) {
                                return;
                            }
                            Log.e(TAG, "onGetUserProjectListError: ", e);
                            try {
                                Thread.sleep(1000L);
                                if (isStart){
                                    // Retries the same group index after one second, so a failing
                                    // group blocks later groups until it succeeds or the service
                                    // stops.
                                    getProList(index);
                                }
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(GroupUseBean bean) {
                            if (!isStart){
                                return;
                            }
                            List<GroupUseBean.RecordsBean> records = bean.getRecords();
                            for (int i = 0; i < records.size(); i++) {
                                projIds.add(records.get(i).getProjId());
                                // The cap is checked after each add, so the set never grows past
                                // 50 ids from one response.
                                if (projIds.size()>=50){
                                    break;
                                }
                            }
                            if (projIds.size()<50){
                                getProList(index+1);
                            }else {
                                // Copies the set into a list so the fan-out loop below iterates a
                                // fixed snapshot.
                                List<String> idList=new ArrayList<>();
                                idList.addAll(projIds);
                                currentProjectNum=idList.size();
                                if (currentProjectNum<=0){
                                    RxBus.getDefault().send(new CacheDeviceResult());
                                }else {
                                    PreferenceManager.getDefaultSharedPreferences(CacheDeviceService.this)
                                            .edit()
                                            .putLong("last_cache_device_time", System.currentTimeMillis())
                                            .apply();
                                    // Stamps the cache time and shows the dialog before the device
                                    // requests start, since those requests complete
                                    // asynchronously.
                                    RxBus.getDefault().send(new CacheDeviceResultShowDialog());
                                }
                                for (int i = 0; i < idList.size(); i++) {
                                    // Each call starts an independent pagination chain; all chains
                                    // run concurrently and the last to finish its locations posts
                                    // CacheDeviceResult.
                                    getDeviceListNew(idList.get(i),1,500);
                                }
                            }
                        }
                    });
        }else {
            // Reached when every group has been read and fewer than 50 ids were found; it fans out
            // exactly like the branch above, and with zero ids it posts CacheDeviceResult
            // immediately.
            List<String> idList=new ArrayList<>();
            idList.addAll(projIds);
            currentProjectNum=idList.size();
            Log.d("CacheDeviceService", "getProList: "+currentProjectNum);
            if (currentProjectNum<=0){
                RxBus.getDefault().send(new CacheDeviceResult());
            }else {
                PreferenceManager.getDefaultSharedPreferences(CacheDeviceService.this)
                        .edit()
                        .putLong("last_cache_device_time", System.currentTimeMillis())
                        .apply();
                RxBus.getDefault().send(new CacheDeviceResultShowDialog());
            }
            for (int i = 0; i < idList.size(); i++) {
                getDeviceListNew(idList.get(i),1,500);
            }
        }
    }

    /**
     * 获取项目
     */
    private void getUserProjectList() {
        // Alternative project source: fetches the user's authorised projects, stores them in the
        // project table and fans out device fetching for at most the first 50 of them.
        ApiFactory.getFactory().create(UserApi.class).getUserProjectList(getDefaultAddress() + "/uc/user/getAuthProjs", "XMLHttpRequest", UserHelper.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<ProjectBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isStart) {
                            return;
                        }
                        Log.e(TAG, "onGetUserProjectListError: ", e);
                        try {
                            Thread.sleep(1000L);
                            if (isStart){
                                getUserProjectList();
                            }
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(ProjectBean bean) {
                        if (!isStart){
                            return;
                        }
                        List<ProjectBean.RecordsBean> list = bean.getRecords();
                        if (CheckUtil.isEmpty(list)) {
                            // An empty list ends here without posting any result event and without
                            // touching currentProjectNum.
                            return;
                        }
                        saveProjectListToDB(list);

                        // Caps the pending count at 50 to match the loop below, which breaks at i
                        // == 49; for a list of 80 projects the count is 50 and only indexes 0 to
                        // 49 are fetched.
                        currentProjectNum = list.size() > 50 ? 50 : list.size();
                        for (int i = 0; i < list.size(); i++) {
                            if (!isStart){
                                return;
                            }
                            ProjectBean.RecordsBean projectBean = list.get(i);
                            getDeviceListNew(projectBean.getId(),1,500);
                            // The break comes before the sleep, so no delay follows the last
                            // started request.
                            if (i == 49) {
                                break;
                            }
                            try {
                                // Spaces the starts of the per-project chains by 450 ms; this
                                // sleep blocks the io thread that is delivering onNext.
                                Thread.sleep(450L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 获取设备
     *
     * @param projectId 项目id
     * @param pageNum
     * @param pageSize
     */
    private void getDeviceList(String projectId, int pageNum, int pageSize) {
        // Older device endpoint with the same paging and retry scheme as getDeviceListNew;
        // Long.valueOf throws NumberFormatException before any request is made if projectId is not
        // numeric.
        ApiFactory.getFactory().create(UserApi.class)
                .getDeviceList(getDefaultAddress() + "/asset/asset/listpage", "XMLHttpRequest", UserHelper.getToken(), Long.valueOf(projectId), pageNum, pageSize, false)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<DeviceBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isStart) {
                            return;
                        }
                        Log.d(TAG, "onError:projectId " + projectId);
                        Log.e(TAG, "onGetDeviceListError: ", e);
                        getDeviceListCnt++;
                        try {
                            // Up to nine retries of the same page one second apart; the tenth
                            // consecutive failure gives up on devices for this project and moves
                            // on to its locations so the project can still be counted down.
                            if (getDeviceListCnt < 10) {
                                Thread.sleep(1000L);
                                if (isStart) {
                                    getDeviceList(projectId, pageNum, pageSize);
                                }
                            } else {
                                getDeviceListCnt = 0;
                                getLocationListByPage(1, projectId, 1, 500);
                            }
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(DeviceBean bean) {
                        getDeviceListCnt = 0;
                        if (!isStart) {
                            return;
                        }
                        List<DeviceBean.RecordsBean> list = bean.getRecords();
                        if (CheckUtil.isEmpty(list)) {
                            getLocationListByPage(1, projectId, 1, 500);
                            return;
                        }
                        getDeviceList(projectId, pageNum + 1, pageSize);

                        for (DeviceBean.RecordsBean record : list) {
                            record.setProjId(projectId);
                        }

                        if (!isStart) {
                            return;
                        }

                        saveDeviceListToDB(list);
                    }
                });
    }

    /**
     * Pages through one project's devices until the server returns an empty page, then hands the
     * project to getLocationListByPage. With 1200 devices and pageSize 500 it reads pages of 500,
     * 500, 200 and then an empty fourth page, which triggers the location step.
     */
    private void getDeviceListNew(String projectId, int pageNum, int pageSize) {
        ApiFactory.getFactory().create(UserApi.class)
                .getDeviceListNew(getDefaultAddress() + "/asset/h5/getAssetBriefVOListPage", "XMLHttpRequest", UserHelper.getToken(), projectId, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<DeviceBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isStart) {
                            return;
                        }
                        Log.d(TAG, "onError:projectId " + projectId);
                        Log.e(TAG, "onGetDeviceListError: ", e);
                        getDeviceListCnt++;
                        try {
                            // Same limit as getDeviceList: retries while the shared counter stays
                            // under 10, then resets it and moves on to locations, so every project
                            // still reaches the step that decrements currentProjectNum.
                            if (getDeviceListCnt < 10) {
                                Thread.sleep(1000L);
                                if (isStart) {
                                    getDeviceListNew(projectId, pageNum, pageSize);
                                }
                            } else {
                                getDeviceListCnt = 0;
                                getLocationListByPage(1, projectId, 1, 500);
                            }
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(DeviceBean bean) {
                        // Resets the shared failure counter on any success, including successes
                        // for other projects.
                        getDeviceListCnt = 0;
                        if (!isStart) {
                            return;
                        }
                        List<DeviceBean.RecordsBean> list = bean.getRecords();
                        // An empty page marks the end of this project's devices and is the only
                        // way device paging ends without errors.
                        if (CheckUtil.isEmpty(list)) {
                            getLocationListByPage(1, projectId, 1, 500);
                            return;
                        }
                        // The next page is requested before this page is saved, so the network
                        // call overlaps the database write below.
                        getDeviceListNew(projectId, pageNum + 1, pageSize);

                        for (DeviceBean.RecordsBean record : list) {
                            // Tags each record with the requested project id so the projId column
                            // written by saveDeviceListToDB matches the project that was queried.
                            record.setProjId(projectId);
                        }

                        if (!isStart) {
                            return;
                        }

                        saveDeviceListToDB(list);
                    }
                });
    }

    /**
     * 获取位置
     *
     * @param description
     * @param isActive    是否活跃
     * @param projId      项目id
     * @param parentId    父节点
     */
    private void getLocationList(String description, String isActive, String projId, long parentId) {

        // Walks one project's location tree: saves each level, then requests children for every
        // node whose hasChildren is 1, one request per node, all running concurrently.
        ApiFactory.getFactory().create(UserApi.class)
                .projLocTreeApi(getDefaultAddress() + "/org/common/location/listtree"
                        , "XMLHttpRequest"
                        , UserHelper.getToken()
                        , description
                        , isActive
                        , projId
                        , parentId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<ReportSelectLocBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isStart) {
                            return;
                        }
                        Log.d(TAG, "getLocationList:projId " + projId);
                        Log.d(TAG, "getLocationList:projId " + parentId);
                        Log.e(TAG, "getLocationList: ", e);
                        getLocationListCnt++;
                        try {
                            // After ten consecutive failures the subtree under this parentId is
                            // skipped; unlike getLocationListByPage this path never decrements
                            // currentProjectNum.
                            if (getLocationListCnt < 10) {
                                Thread.sleep(1000L);
                                if (isStart){
                                    getLocationList(description, isActive, projId, parentId);
                                }
                            } else {
                                getLocationListCnt = 0;
                            }
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(ReportSelectLocBean bean) {
                        getLocationListCnt = 0;
                        if (!isStart) {
                            return;
                        }
                        List<ReportSelectLocBean.RecordsBean> list = bean.getRecords();
                        if (CheckUtil.isEmpty(list)) {
                            return;
                        }

                        if (!isStart) {
                            return;
                        }

                        saveLocationListToDB(list);

                        for (ReportSelectLocBean.RecordsBean recordsBean : list) {
                            if (recordsBean != null) {
                                if (recordsBean.getHasChildren() == 1) {
                                    String id = recordsBean.getId();
                                    if (id != null) {
                                        // A child id that is not numeric makes Long.valueOf throw
                                        // inside onNext; null ids are skipped.
                                        getLocationList(description, isActive, projId, Long.valueOf(id));
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Pages through one project's locations and, when they run out or fail ten times in a row,
     * decrements currentProjectNum once for the project; the decrement that reaches zero stamps
     * the cache time and posts CacheDeviceResult. For example, with 3 projects the counts go 2, 1,
     * 0, and only the third finisher posts.
     */
    private void getLocationListByPage(int isActive, String projId, int pageNum, int pageSize) {
        ApiFactory.getFactory().create(UserApi.class)
                .projLocListApi(getDefaultAddress() + "/org/common/location/listPage"
                        , "XMLHttpRequest"
                        , UserHelper.getToken()
                        , isActive
                        , projId
                        , pageNum
                        , pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<ReportSelectLocBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isStart) {
                            return;
                        }
                        getLocationListCnt++;
                        try {
                            if (getLocationListCnt < 10) {
                                Thread.sleep(1000L);
                                if (isStart){
                                    getLocationListByPage(isActive, projId, pageNum, pageSize);
                                }
                            } else {
                                // Gives up on this project's remaining location pages but still
                                // counts it as finished, so one failing project cannot keep the
                                // finished event from ever firing.
                                getLocationListCnt = 0;
                                int left;
                                synchronized (CacheDeviceService.this) {
                                    // The decrement and read happen under one lock because several
                                    // projects' callbacks can finish at the same moment on
                                    // different io threads.
                                    left = --currentProjectNum;
                                }
                                if (left <= 0) {
                                    PreferenceManager.getDefaultSharedPreferences(CacheDeviceService.this)
                                            .edit()
                                            .putLong("last_cache_device_time", System.currentTimeMillis())
                                            .apply();

                                    RxBus.getDefault().send(new CacheDeviceResult());
                                }
                            }
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(ReportSelectLocBean bean) {
                        getLocationListCnt = 0;
                        if (!isStart) {
                            return;
                        }
                        List<ReportSelectLocBean.RecordsBean> list = bean.getRecords();
                        // An empty page ends paging; this happens when the total is an exact
                        // multiple of 500, such as 1000 locations giving pages of 500, 500 and
                        // then an empty page.
                        if (CheckUtil.isEmpty(list)) {
                            int left;
                            synchronized (CacheDeviceService.this) {
                                left = --currentProjectNum;
                            }
                            if (left <= 0) {
                                PreferenceManager.getDefaultSharedPreferences(CacheDeviceService.this)
                                        .edit()
                                        .putLong("last_cache_device_time", System.currentTimeMillis())
                                        .apply();

                                RxBus.getDefault().send(new CacheDeviceResult());
                            }
                            return;
                        }

                        if (isStart) {
                            saveLocationListToDB(list);
                        }

                        // A full page of exactly 500 means more may follow; any shorter page is
                        // the last one, so 1200 locations end after pages of 500, 500 and 200. The
                        // comparison uses 500, not pageSize.
                        if (list.size() == 500) {
                            getLocationListByPage(isActive, projId, pageNum + 1, pageSize);
                        } else {
                            int left;
                            synchronized (CacheDeviceService.this) {
                                left = --currentProjectNum;
                            }
                            if (left <= 0) {
                                PreferenceManager.getDefaultSharedPreferences(CacheDeviceService.this)
                                        .edit()
                                        .putLong("last_cache_device_time", System.currentTimeMillis())
                                        .apply();

                                RxBus.getDefault().send(new CacheDeviceResult());
                            }
                        }
                    }
                });
    }

    private void saveProjectListToDB(List<ProjectBean.RecordsBean> list) {
        SQLiteDatabase db = null;
        try {
            DBManager dbManager = DBManager.getDBManager(this);
            db = dbManager.getDB();
            // Groups every delete and insert for the list into one transaction; if any step
            // throws, endTransaction in finally runs without setTransactionSuccessful and SQLite
            // rolls the whole batch back.
            db.beginTransaction();
            for (ProjectBean.RecordsBean recordsBean : list) {
                if (!isStart) {
                    break;
                }
                // Delete followed by insert makes each save replace any earlier row with the same
                // id, so refetching a project does not create duplicates.
                dbManager.delete("project", "id=?", new String[]{recordsBean.getId()});
                Record record = new Record("project");
                record.setValue("id", recordsBean.getId());
                record.setValue("json", GsonUtil.getGsonInstance().toJson(recordsBean));
                dbManager.insert(record);
            }
            // Also reached when the loop broke because the service stopped, so the rows written
            // before the break are committed.
            db.setTransactionSuccessful();
            Log.d(TAG, "saveProjectListToDB: success");
        } catch (Exception e) {
            //插入有异常，回滚事务
            Log.e(TAG, "saveProjectListToDB: fail", e);
        } finally {
            // db stays null only if getting the database failed, in which case no transaction was
            // begun and none must be ended.
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    private void saveDeviceListToDB(List<DeviceBean.RecordsBean> list) {
        SQLiteDatabase db = null;
        try {
            DBManager dbManager = DBManager.getDBManager(this);
            db = dbManager.getDB();
            db.beginTransaction();
            for (DeviceBean.RecordsBean recordsBean : list) {
                // Stopping mid-list still commits the devices already written, since
                // setTransactionSuccessful follows the loop.
                if (!isStart) {
                    break;
                }
                // Replaces any stored device with the same id; locationId, deviceDescription and
                // projId are stored as separate columns beside the full JSON.
                dbManager.delete("device", "id=?", new String[]{recordsBean.getId()});
                Record record = new Record("device");
                record.setValue("id", recordsBean.getId());
                record.setValue("locationId", recordsBean.getLocationId());
                record.setValue("deviceDescription", recordsBean.getDescription());
                record.setValue("projId", recordsBean.getProjId());
                record.setValue("json", GsonUtil.getGsonInstance().toJson(recordsBean));
                dbManager.insert(record);
            }
            db.setTransactionSuccessful();
            XLog.d(TAG, "saveDeviceListToDB: success");
        } catch (Exception e) {
            //插入有异常，回滚事务
            Log.e(TAG, "saveDeviceListToDB: fail", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    private void saveLocationListToDB(List<ReportSelectLocBean.RecordsBean> list) {
        SQLiteDatabase db = null;
        try {
            DBManager dbManager = DBManager.getDBManager(this);
            db = dbManager.getDB();
            db.beginTransaction();
            // An empty or null list still opens and commits an empty transaction; null entries
            // inside the list are skipped.
            if (!CheckUtil.isEmpty(list)) {
                for (ReportSelectLocBean.RecordsBean locationBean : list) {
                    if (locationBean != null) {
                        if (!isStart) {
                            break;
                        }
                        // Replaces any stored location with the same id, keeping parentId as a
                        // column alongside the full JSON.
                        dbManager.delete("location", "id=?", new String[]{locationBean.getId()});
                        Record record = new Record("location");
                        record.setValue("id", locationBean.getId());
                        record.setValue("description", locationBean.getDescription());
                        record.setValue("parentId", locationBean.getParentId());
                        record.setValue("projId", locationBean.getProjId());
                        record.setValue("json", GsonUtil.getGsonInstance().toJson(locationBean));
                        dbManager.insert(record);
                    }
                }
            }
            //设置事务处理成功，不设置会自动回滚不提交
            db.setTransactionSuccessful();
            XLog.d(TAG, "saveLocationListToDB: success");
        } catch (Exception e) {
            //插入有异常，回滚事务
            Log.e(TAG, "saveLocationListToDB: fail", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    private String getDefaultAddress() {
        // Base URL prepended to every endpoint path above; when the preference is missing, the
        // empty default leaves only the bare path.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("base_address_url", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes in-flight callbacks drop their results and stops retries and
        // save loops, and it lets a later start command start a fresh thread on a new instance.
        isStart = false;
    }
}

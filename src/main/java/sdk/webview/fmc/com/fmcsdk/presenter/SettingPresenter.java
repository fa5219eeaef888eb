/*
 * Backs the settings screen: it changes the user's language, lists dictionary entries for
 * languages, and checks whether the user can see any project through a restricted workgroup. The
 * check runs in two stages that share groupListNew. getPermissionsList fills the list, then
 * getProjectList walks it one request at a time, and the view gets a single
 * getPermissionsListSuccess(true) or (false) at the end. None of these subscribers is given the
 * view, and only setLangList retries.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import java.util.ArrayList;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.DDTypeBean;
import sdk.webview.fmc.com.fmcsdk.bean.GroupBean;
import sdk.webview.fmc.com.fmcsdk.bean.GroupUseBean;
import sdk.webview.fmc.com.fmcsdk.interfaces.SettingView;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

public class SettingPresenter extends BasePresenter<SettingView> {


    /**
     * Holds the workgroups that do not grant all projects and is rebuilt on each successful
     * getPermissionsList. getProjectList indexes into it, so it must be filled before that chain
     * starts.
     */
    private List<GroupBean.RecordsBean> groupListNew = new ArrayList<>();

    /**
     * Only langCode is sent to the server. language is just passed back to the view together with
     * langCode on success.
     */
    public void setLangList(final int language, final String  langCode) {

        getApi(UserApi.class).setLangList(getDefaultAddress()+"/uc/user/changeUserLang","XMLHttpRequest", UserHelper.getToken(),UserHelper.getUserId(),langCode)
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>() {
                    @Override
                    public void success(BaseData baseData) {
                        view.setLangListSuccess(language, langCode);
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.setLangListError();
                    }
                    @Override
                    public void onRequestAgain() {
                        setLangList(language, langCode);
                    }
                });
    }


    public void getLang() {
        // Fetches the dictionary entries of type PA_DEFAULT_LANG and hands the whole bean to the
        // view.
        getApi(UserApi.class).getLangList(getDefaultAddress()+"/sys/common/dd/list","XMLHttpRequest", UserHelper.getToken(),"PA_DEFAULT_LANG")
                .compose(new ResponseTransformer<DDTypeBean>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<DDTypeBean>() {
                    @Override
                    public void success(DDTypeBean baseData) {
                        view.getLangSuccess(baseData);
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Failures reuse setLangListError, the same callback as a failed language
                        // change.
                        view.setLangListError();
                    }
                    // The retry hook is empty, so this request is never repeated.
                    @Override
                    public void onRequestAgain() {
                    }
                });
    }
    /**
     * 获取权限列表
     */
    public void getPermissionsList() {
        getApi(UserApi.class).getStaffIdList(getDefaultAddress()+"/pa/common/staffStructure/listByStaffId", UserHelper.getToken())
                .compose(new ResponseTransformer<GroupBean>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<GroupBean>() {
                    @Override
                    public void success(GroupBean groupBean) {
                        // Clearing first stops a repeated check from adding groups on top of those
                        // from an earlier run.
                        groupListNew.clear();
                        List<GroupBean.RecordsBean> records = groupBean.getRecords();
                        for (int i = 0; i < records.size(); i++) {
                            // Keeps only workgroups (isWorkgroup "1") that do not grant all
                            // projects (grantAllProj "0"). For example, records A(1,0), B(1,1) and
                            // C(0,0) leave only A.
                            if(records.get(i).getIsWorkgroup().equals("1")&& records.get(i).getGrantAllProj().equals("0")){
                                groupListNew.add(records.get(i));
                            }
                        }
                        // An empty filtered list answers false at once, without any project
                        // request.
                        if (groupListNew.size()>0) {
                            getProjectList(0);
                        } else {
                            view.getPermissionsListSuccess(false);
                        }
                    }

                    // A failure stops the check here, and the view receives no answer for it.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onRequestAgain() {
                    }
                });

    }

    /**
     * 获取项目列表
     */
    public void getProjectList(int j) {
            // Walks the groups one request at a time. The first group with a non-empty project
            // list ends the walk with true, and running past the last index ends it with false.
            // With three groups where only the third has projects, three requests are made before
            // true.
            if(j < groupListNew.size()) {
                final int     i = j;
                // Asks only for the first page of up to 100 projects, which is enough because only
                // emptiness is tested.
                getApi(UserApi.class).getProList(getDefaultAddress()+"/org/authProj/listpage", UserHelper.getToken(),groupListNew.get(i).getId(),1,100)
                        .compose(new ResponseTransformer<GroupUseBean>(bindToLifeCycle()))
                        .subscribe(new ResponseSubscriber<GroupUseBean>() {
                            @Override
                            public void success(GroupUseBean groupUseBean) {
                                if(groupUseBean.getRecords().size()>0){
                                    view.getPermissionsListSuccess(true);
                                }else{
                                    getProjectList(i+1);
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                // An error breaks the chain silently: later groups are not tried
                                // and no answer reaches the view.
                                super.onError(e);
                            }
                            @Override
                            public void onRequestAgain() {
                            }
                        });
            }else{
                view.getPermissionsListSuccess(false);
            }
    }
}

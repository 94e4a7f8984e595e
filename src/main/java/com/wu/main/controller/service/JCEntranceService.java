package com.wu.main.controller.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.controller.activities.login.LoginActivity;
import com.wu.main.model.aidl.AIJiaoChang;
import com.wu.main.model.info.app.LoginCompleteAction;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

/**
 * service
 */
public class JCEntranceService extends Service{

    /**
     * Binder handed to other processes through the AIJiaoChang interface. toQA runs on a binder
     * thread, so the check it asks for is posted to the UI thread, where its dialog can show.
     */
    private AIJiaoChang.Stub serverStub = new AIJiaoChang.Stub() {
        @Override
        public void toQA(final String fileUrl) throws RemoteException {
            new Task(0, new ITaskHandler() {
                @Override
                public void handler(Task task, int taskBusiness, Object[] objects) {
                    jcCheck(new LoginCompleteAction(fileUrl));
                }
            }).postToUI();
            System.out.println("\n JCEntranceService.toQA  " + fileUrl);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return serverStub;
    }

    /**
     * 身份检查<br>
     *
     * @param context
     * @param action
     */
    public static void identityCheck(Context context, LoginCompleteAction action){
        // Brings the app up through its launcher intent. NEW_TASK is added when no activity is
        // current or the context is not an activity, since a context that is not an activity
        // cannot start one without it.
        Intent intent = BaseApplication.appContext.getPackageManager().getLaunchIntentForPackage(BaseApplication.appContext.getPackageName());
        if (BaseApplication.currentActivity == null || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // 老师身份
        if (BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER) {
            context.startActivity(intent);
            // A dialog needs an activity's window: without one, the current activity's.
            WarningDialog dialog = new WarningDialog.Builder(context instanceof Activity ? context : BaseApplication.currentActivity).setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setContent("老师角色不能发起歌曲点评").build();
            dialog.show();
        }else{
            BaseApplication.appContext.startActivities(new Intent[]{intent});
        }
    }

    /**
     * 教唱检查
     *
     * @param action 登陆行为
     */
    private void jcCheck(LoginCompleteAction action){
        if(UserInfoUtils.isLogin()){
            identityCheck(BaseApplication.appContext, action);
        }else{
            // A logged-out user gets the launcher activity at the bottom and login on top. The
            // action rides along so that login can resume it.
            Intent[] intent = new Intent[2];
            intent[0] = BaseApplication.appContext.getPackageManager().getLaunchIntentForPackage(BaseApplication.appContext.getPackageName());
            intent[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent[1] = new Intent(BaseApplication.appContext, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(action != null){
                intent[1].putExtra(IntentConstant.IntentKey_login_action, action);
            }
            BaseApplication.appContext.startActivities(intent);
        }
    }

}

// Tencent IM replacement (in process): the logged-in member's settings in a group.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt INSTANCE = new TIMGroupManagerExt();

    public static TIMGroupManagerExt getInstance() {
        return INSTANCE;
    }

    public static class ModifyMemberInfoParam {
        final String groupId;
        final String identifier;
        TIMGroupReceiveMessageOpt opt;

        public ModifyMemberInfoParam(String groupId, String identifier) {
            this.groupId = groupId;
            this.identifier = identifier;
        }

        public ModifyMemberInfoParam setReceiveMessageOpt(TIMGroupReceiveMessageOpt opt) {
            this.opt = opt;
            return this;
        }
    }

    /** Only the logged-in member's own settings can change. */
    public void modifyMemberInfo(ModifyMemberInfoParam param, TIMCallBack cb) {
        TIMManager m = TIMManager.getInstance();
        // Neither the group nor membership is checked; the service also lets a group owner or
        // admin change other members' info.
        boolean self = !m.getLoginUser().isEmpty() && m.getLoginUser().equals(param.identifier);
        if (self && param.opt != null) m.setRecvOpt(param.groupId, param.opt);
        TIMManager.answer(cb, self);
    }

    public void getSelfInfo(String groupId, final TIMValueCallBack<TIMGroupSelfInfo> cb) {
        final TIMGroupSelfInfo info = new TIMGroupSelfInfo(TIMManager.getInstance().getRecvOpt(groupId));
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess(info);
            }
        });
    }
}

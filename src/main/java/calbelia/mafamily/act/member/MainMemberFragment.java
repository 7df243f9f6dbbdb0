/*
 * Shows the family member screen: a list of the other family members, or an empty-state layout,
 * plus an action sheet for each member. initMemberManage builds the members list from FS's
 * mMemberAll, and initData then reads it to choose the layout and bind the adapter, so the two
 * always run in that order. Actions on a member send requests through UDPSocket, and the replies
 * come back to MemberHandler, which refreshes the list or shows a result dialog. The handler and
 * two broadcast receivers are registered at most once and are released in onSelfDetach, so a later
 * view rebuild registers them again.
 */
package calbelia.mafamily.act.member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.act.eye.WeekPlanActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.member.ReviewInvitationDialogActivity.OnMemberChangeListener;
import calbelia.mafamily.act.setup.HelperActivity;
import calbelia.mafamily.adapter.MemberListAdapter;
import calbelia.mafamily.db.model.UserLocModel;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.receiver.MsgReceiver;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseFragment;

/**
 * 主页面
 */
public class MainMemberFragment extends BaseFragment implements OnClickListener, OnMemberChangeListener {
    /**
     * Filled lazily by getInstance and kept for the rest of the process, so fields such as
     * memberHandler and receiver survive view rebuilds of the same fragment.
     */
    private static MainMemberFragment _instance = null;

    private ListView memberListLv;

    private FrameLayout fl, unMemberLayout;
    private LinearLayout memberLayout;
    private Button addUserBtn2;

    /**
     * Stays null until setData runs, which happens only when logged in with at least one other
     * member.
     */
    private MemberListAdapter adapter;
    /**
     * Set once in onCreateView and cleared in onSelfDetach; the null check there keeps it from
     * being registered twice.
     */
    private MemberHandler memberHandler;
    private PopupWindow mPopupWindow;
    private MsgReceiver receiver;//消息广播
    private ImageView imChatNew;
    private MsgMemberReceiver memberReceiver;
    private UserModel userModel;
    private AlertDialog dialog;
    /**
     * The other members in display order, rebuilt as a new list by each initMemberManage call;
     * list item positions index into it.
     */
    private List<UserInfoEntity> members;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static MainMemberFragment getInstance() {
        if (_instance == null) {
            _instance = new MainMemberFragment();
        }
        return _instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Two receivers listen on the same action: receiver handles messages, memberReceiver only
        // updates the unread badge. This runs again each time the view is made anew; the
        // receivers registered the first time stay until onSelfDetach.
        if (receiver != null) {
            return;
        }
        receiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calbelia.MsgBroadcast");
        getActivity().registerReceiver(receiver, filter);

        memberReceiver = new MsgMemberReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calbelia.MsgBroadcast");
        getActivity().registerReceiver(memberReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must bind the views before initData changes their visibility.
        View rootView = inflater.inflate(R.layout.fragment_member, container, false);
        initView(rootView);

        setFAQhelpView(rootView);

        // initData calls members.size(), so members must first be built here or it would be null
        // on the first pass.
        initMemberManage();
        initData();

        // 成员列表为空时也要注册Handler，成员加入后的列表由它收到；视图重建时不再重复注册
        if (memberHandler == null) {
            memberHandler = new MemberHandler(this);
            UDPSocket.getInstance(getActivity()).registerCallBackHandler(memberHandler);
        }
        return rootView;
    }

    /**
     * 设置常见问题入口
     */
    public void setFAQhelpView(View rootView) {
        // The help entry is made visible only when MemberListUtils holds exactly one member;
        // otherwise the TextView keeps the visibility set by the layout.
        if (MemberListUtils.getInstance().getMembers() != null
                && MemberListUtils.getInstance().getMembers().size() == 1) {
            TextView tvActHelpCJWT = (TextView) rootView.findViewById(R.id.act_help_changjianwenti);
            tvActHelpCJWT.setVisibility(View.VISIBLE);
            tvActHelpCJWT.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentToHelperActivity = new Intent(MainMemberFragment.this.getActivity(), HelperActivity.class);
                    intentToHelperActivity
                            .putExtra("position", "http://client.vendor.example/page/gpc_help.php?os=android&open=3");
                    MainMemberFragment.this.startActivity(intentToHelperActivity);
                    MainMemberFragment.this.getActivity().overridePendingTransition(R.anim.activity_help_open, 0);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Chooses one of three states: logged out hides both layouts and shows a toast; logged in with
     * an empty members list shows unMemberLayout; otherwise it shows the list and binds the
     * adapter.
     */
    private void initData() {
        if (FS.getLoginState()) {
            if (members.size() != 0) {
                memberLayout.setVisibility(View.VISIBLE);
                unMemberLayout.setVisibility(View.GONE);
                if (FS.getInstance().self().getRole() == 2)// 如果是宝贝
                {
                    fl.setVisibility(View.GONE);
                } else {
                    fl.setVisibility(View.VISIBLE);
                }
                // Builds a new adapter every time, so the list shows the members object that
                // initMemberManage just created.
                setData();
            } else {
                memberLayout.setVisibility(View.GONE);
                unMemberLayout.setVisibility(View.VISIBLE);
            }
        } else {
            memberLayout.setVisibility(View.GONE);
            unMemberLayout.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "您目前尚未登录", 1000).show();
        }

    }

    /**
     * 初始化成员列表
     */
    private void initMemberManage() {
        // Two passes give the order: every member with role 0 or 1 first, then every member with
        // role 2, and the current user is skipped by uid. For example, [self role 0, A role 2, B
        // role 1] gives [B, A]. Members with any other role are dropped.
        members = new ArrayList<UserInfoEntity>();
        if (!FS.getInstance().mMemberAll.isEmpty()) {
            for (UserInfoEntity u : FS.getInstance().mMemberAll) {
                if (u.getUid().equals(FS.getInstance().self().getUid())) {
                    continue;
                }
                if ((u.getRole() == 0 || u.getRole() == 1)) {
                    members.add(u);
                }
            }
            for (UserInfoEntity u : FS.getInstance().mMemberAll) {
                if (u.getUid().equals(FS.getInstance().self().getUid())) {
                    continue;
                }
                if (u.getRole() == 2) {
                    members.add(u);
                }
            }
            // Shares this same list object with FS. When mMemberAll is empty, members stays empty
            // and mMemberManage is left unchanged.
            FS.getInstance().mMemberManage = members;
        }
        // This is a no-op until setData has created an adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setData() {
        adapter = new MemberListAdapter(getActivity(), members);
        memberListLv.setAdapter(adapter);

    }

    private void initView(View rootView) {
        userModel = new UserModel(getActivity());
        View title = rootView.findViewById(R.id.title);
        TextView titleTv = (TextView) title.findViewById(R.id.newTitleTv);
        titleTv.setText("我的家庭");
        imChatNew = (ImageView) title.findViewById(R.id.msg_noread);
        fl = (FrameLayout) title.findViewById(R.id.rightFraBtn);
        // Made visible here for every user; initData hides it again when the current user has role
        // 2.
        fl.setVisibility(View.VISIBLE);
        fl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FS.getLoginState()) {
                    // Opens the add-member popup anchored at this button, but only when logged in.
                    MemberListUtils.getInstance().showAddMember(getActivity(), fl);
                } else {
                    Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
                }
            }
        });

        memberListLv = (ListView) rootView.findViewById(R.id.memberListLv);
        memberLayout = (LinearLayout) rootView.findViewById(R.id.memberLayout);
        unMemberLayout = (FrameLayout) rootView.findViewById(R.id.unMemberLayout);

        addUserBtn2 = (Button) rootView.findViewById(R.id.addUserBtn2);

        memberListLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into members because setData gave the adapter this
                // list.
                final UserInfoEntity member = members.get(position);
                showMore(member);
            }
        });

        addUserBtn2.setOnClickListener(this);
        // Registers this fragment as the static listener, so onChangeMember refreshes the list
        // when membership changes.
        ReviewInvitationDialogActivity.setOnMemberChangeListener(this);
    }

    /**
     * Shows a full-width action sheet at the bottom of the screen. The lock password,
     * anti-uninstall and week-plan actions appear only for role 2 members, while delete appears
     * for every member.
     */
    private void showMore(final UserInfoEntity member) {

        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.dlg_member_operation);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        FrameLayout eyePassBtn = (FrameLayout) dialog.findViewById(R.id.eyePassBtn);
        FrameLayout uninstallBtn = (FrameLayout) dialog.findViewById(R.id.uninstallBtn);
        FrameLayout deleteBtn = (FrameLayout) dialog.findViewById(R.id.deleteBtn);
        FrameLayout fl_member_lock = (FrameLayout) dialog.findViewById(R.id.fl_member_lock);
        ImageView isCheckedView = (ImageView) dialog.findViewById(R.id.ischecked);
        final TextView tv_isUninstalled =(TextView) dialog.findViewById(R.id.tv_isUninstalled);
        if (member.getRole() == 2) {
            eyePassBtn.setVisibility(View.VISIBLE);
            uninstallBtn.setVisibility(View.VISIBLE);
            fl_member_lock.setVisibility(View.VISIBLE);
        } else {
            eyePassBtn.setVisibility(View.GONE);
            uninstallBtn.setVisibility(View.GONE);
            fl_member_lock.setVisibility(View.GONE);
        }

        // A flag stored per uid picks the button label here and, in the click handler below, which
        // request is sent.
        if (SPUtils.getisdoxiezai(member.getUid())) {
            tv_isUninstalled.setText("取消防卸载");
        } else {
            tv_isUninstalled.setText("开启防卸载");
        }

        fl_member_lock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes this member the current user before WeekPlanActivity starts, so that
                // screen has a member to work on.
                MemberListUtils.getInstance().setCurrentUser(member);
                MainMemberFragment.this.startActivity(new Intent(getActivity(), WeekPlanActivity.class));
                dialog.dismiss();
                MySelfUtils.getInstance().getTagClick(MainMemberFragment.this.getActivity(), 110500);
            }
        });

        eyePassBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwd(member);
                dialog.dismiss();
            }
        });

        uninstallBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is set, confirming sends the request that turns anti-uninstall
                // off. Otherwise the prompt sends the request that turns it on. The sheet closes
                // before the confirmation dialog opens.
                if (SPUtils.getisdoxiezai(member.getUid())) {
                    dialog.dismiss();
                    DialogUtil.showDialog(getActivity(), "提示", "确定要取消宝贝端的手机防卸载吗？", new DialogInterface.OnClickListener(){

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												UDPSocket.getInstance(getActivity()).sendNoInstallLockRequestToServer(
														member.getUid());

											}
								}, true);
                }else{
                   dialog.dismiss();
                   DialogUtil.showDialog(getActivity(), "提示", "请到宝贝端手机启动跟屁虫并点击‘激活’", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								 UDPSocket.getInstance(getActivity()).sendInstallLockRequestToServer(
										 member.getUid());

							}
						 }, true);   
                   
                }              
                // Runs as soon as the confirmation dialog opens, before the user answers or any
                // server reply arrives.
                adapter.notifyDataSetChanged();
            }
        });

        deleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion rules: role 0 can never be deleted; role 1 can be deleted only when the
                // current user has role 0; role 2 can be deleted by anyone who can open this
                // sheet. A confirmed delete sends the request and removes that uid's local
                // location records, and the server's answer arrives as 13112 or 13114 in
                // MemberHandler.
                if (member.getRole() == 0) {
                    DialogUtil.showDialog(getActivity(), "提示", "不能删除管理员", null, false);
                }
                if (member.getRole() == 1) {
                    if (FS.getInstance().self().getRole() == 0) {
                        DialogUtil.showDialog(getActivity(), "提示", "确定要删除家长'" + member.getNickname() + "'吗？",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
            UDPSocket.getInstance(getActivity()).sendDeleteMemberRequest(member.getUid());
            UserLocModel locModel=new UserLocModel(getActivity());
            locModel.deleteMsgByUid(member.getUid());
                                    }
                                }, true);

                    } else {
                        DialogUtil.showDialog(getActivity(), "提示", "您没有权限，需要管理员才能删除家庭成员。", null, false);
                    }
                }
                if (member.getRole() == 2) {
                    DialogUtil.showDialog(getActivity(), "提示", "确定要删除您的宝贝'" + member.getNickname() + "'吗？",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    UDPSocket.getInstance(getActivity()).sendDeleteMemberRequest(member.getUid());
                                    UserLocModel locModel=new UserLocModel(getActivity());
                                    locModel.deleteMsgByUid(member.getUid());
                                }
                            }, true);
                }
                // The sheet closes in every branch, after any follow-up dialog has been shown.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Holds the fragment only through a WeakReference, so registering the handler with UDPSocket
     * does not keep the fragment alive. Messages that arrive after the fragment is collected are
     * ignored.
     */
    static class MemberHandler extends Handler {
        private final WeakReference<MainMemberFragment> membeReference;

        public MemberHandler(MainMemberFragment memberFragment) {
            this.membeReference = new WeakReference<MainMemberFragment>(memberFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainMemberFragment fragment = membeReference.get();
            if (fragment != null) {
                switch (msg.what) {

                    case 11101:// 更新家庭成员消息
                        // The new list is stored in MemberListUtils; members is then rebuilt from
                        // FS's mMemberAll and the layouts are refreshed.
                        List<UserInfoEntity> mMembers = (List<UserInfoEntity>) msg.obj;

                        MemberListUtils.getInstance().setMembers(mMembers);

                        fragment.initMemberManage();
                        fragment.initData();

                        break;

                    // Shows a success dialog (40002) or a failure dialog (50014) and changes no
                    // state.
                    case 40002:
                        DialogUtil.showDialog(fragment.getActivity(), "提示", "修改成功", null, false);
                        break;

                    case 50014:
                        DialogUtil.showDialog(fragment.getActivity(), "提示", "修改失败", null, false);
                        break;

                    case 13112:
                        // The deleted uid arrives in obj. The local user record is removed, FS
                        // reloads from the database, and a new member list is requested; that list
                        // comes back as 11101.
                        String uid = (String) msg.obj;
                        DialogUtil.showDialog(fragment.getActivity(), "提示", "删除成功", null, false);
                        fragment.userModel.deleteUserInfo(uid);
                        FS.getInstance().updateDBData();
                        UDPSocket.getInstance(fragment.getActivity()).sendFamilyMemberListRequest(
                                SPUtils.getFID(), SPUtils.getUID());
                        // If the deleted member was the current user, the current user falls back
                        // to the logged-in user.
                        if (uid.equals(MemberListUtils.getInstance().getCurrentUser().getUid())) {
                            MemberListUtils.getInstance().setCurrentUser(FS.getInstance().self());
                        }
                        break;
                    case 13114: {
                        // The error text from obj is shown as it arrives.
                        String err = (String) msg.obj;
                        DialogUtil.showDialog(fragment.getActivity(), "提示", err, null, false);
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only addUserBtn2 is handled here; when logged in it opens CaptureActivity.
        switch (v.getId()) {

            case R.id.addUserBtn2:
                if (FS.getLoginState()) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onChangeMember() {
        initMemberManage();
        initData();

    }

    @Override
    public void onSelfResume() {
        // Pairs with onPageEnd in onSelfPause to mark the page visit for analytics.
        MobclickAgent.onPageStart("MainScreen"); //统计页面
        // Each resume resets these four static counters in MsgReceiver to zero.
        MsgReceiver.invitetimes = 0;
        MsgReceiver.reviewinvite = 0;
        MsgReceiver.applytimes = 0;
        MsgReceiver.reviewapply = 0;

    }

    @Override
    public void onSelfPause() {
        MobclickAgent.onPageEnd("MainScreen");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSelfDetach() {
        // Stops UDPSocket from delivering to the handler, drops any queued messages, and nulls the
        // field so the next onCreateView registers a new handler.
        if (memberHandler != null) {
            UDPSocket.getInstance(getActivity()).unregisterCallBackHandler(memberHandler);
            memberHandler.removeCallbacksAndMessages(null);
            memberHandler = null;
        }
        // Both receivers are unregistered. receiver is nulled so that onActivityCreated registers
        // them again later.
        getActivity().unregisterReceiver(receiver);
        getActivity().unregisterReceiver(memberReceiver);
        receiver = null;
    }

    private void changePwd(final UserInfoEntity member) {
        // The field uses the phone keypad and the filter caps input at six characters; non-digits
        // such as '+' can still be typed and are rejected by pwdValidate.
        final EditText et = new EditText(getActivity());
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        et.setHint("请输入6位有效数字");
        et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        DialogUtil.showViewDialog(getActivity(), "修改锁屏密码", et, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pwd = et.getText().toString().trim();
                // Invalid input only shows the error from pwdValidate; nothing is sent, and the
                // dialog's own click handling decides whether it closes.
                if (pwdValidate(pwd)) {
                    // The request carries the member's family id, the current user's uid, the
                    // target uid and the new password.
                    UDPSocket.getInstance(getActivity()).sendChangeBabyPwd(member.getFid(),
                            FS.getInstance().self().getUid(), member.getUid(), pwd);
                }
            }
        }, true);
    }

    /**
     * Accepts exactly six digits, after the caller's trim. For example, "012345" is valid and
     * "12a456" or "+12345" is rejected. Every failure shows an error dialog and returns false.
     */
    private boolean pwdValidate(String pwd) {
        boolean isValid = false;
        if (pwd == null || pwd.length() == 0) {
            DialogUtil.showDialog(getActivity(), "错误", "请输入密码", null, false);
        } else {
            if (pwd.matches("\\d{6}")) {
                try {
                    Integer.parseInt(pwd);
                    isValid = true;
                } catch (Exception e) {
                    DialogUtil.showDialog(getActivity(), "错误", "请输入6位有效数字", null, false);
                }
            } else {
                DialogUtil.showDialog(getActivity(), "错误", "请输入6位有效数字", null, false);
            }
        }
        return isValid;
    }

    /**
     * An inner class, so it can reach imChatNew of the enclosing fragment. It is registered and
     * unregistered together with receiver.
     */
    public class MsgMemberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.calbelia.MsgBroadcast")) {
                intent.getExtras();

                boolean isNewMsg = SPUtils.getTagBoolValue("HasNewChatMessage");

                // The badge is hidden only when there is no new chat message and ShowGuide is
                // true; for example, HasNewChatMessage false with ShowGuide false still shows it.
                if (!isNewMsg && SPUtils.getTagBoolValue("ShowGuide")) {
                    imChatNew.setVisibility(View.INVISIBLE);
                } else {
                    imChatNew.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}

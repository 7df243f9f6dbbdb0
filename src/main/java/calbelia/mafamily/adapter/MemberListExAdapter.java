/*
 * Shows family members in an expandable list. Each group row shows one member's name, uid, role
 * label and icon. Its single child row holds that member's action buttons: remote lock-screen
 * password, uninstall-lock toggle and delete. Actions send requests through UDPSocket and update
 * local data through UserModel and FS. Replies come back as messages to memberHandler, which
 * closes the progress dialog or finishes a deletion and calls OnMemberChangeListener. The holder
 * field is written by getChildView and read by openUninstall and closeUninstall, so those helpers
 * act on the child row bound most recently.
 */
package calbelia.mafamily.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.widget.dialog.DialogUtil;

import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.member.MemberInfoActivity;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.SPUtils;

public class MemberListExAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<UserInfoEntity> all;
	/**
	 * Created and shown in changePwd, then dismissed by memberHandler on codes 40002 and 50014.
	 */
	private Dialog progressDialog;
	private boolean isUninstall = false;
	/**
	 * At most one listener; it is called after a member is deleted.
	 */
	private OnMemberChangeListener onMemberChangeListener;
	private UserModel userModel;
	/**
	 * The adapter reads the list each time it draws. Changes to it appear after
	 * notifyDataSetChanged.
	 */
	public MemberListExAdapter(Context ctx,List<UserInfoEntity> list){
		this.context = ctx;
		this.all = list;
		this.userModel = new UserModel(ctx);
	}
	public final class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView uid;
		public TextView role;
		public ImageView arrow;
		
		public TextView cha;
		public TextView gou;
		public TextView gou2;
		public LinearLayout uninstall;
		public LinearLayout eyepass;
		public LinearLayout delete;
		
	}
	/**
	 * Reassigned on every getChildView call; openUninstall and closeUninstall change whichever row
	 * it holds at that moment.
	 */
	ViewHolder holder = null;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Child rows carry no data of their own; getChildView reads the member from the group
		// position instead.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Shows gou and hides cha to mark the uninstall lock as on. closeUninstall does the reverse.
	 */
	private void openUninstall(){
		holder.gou.setVisibility(View.VISIBLE);
		holder.cha.setVisibility(View.GONE);
	}
	private void closeUninstall(){
		holder.cha.setVisibility(View.VISIBLE);
		holder.gou.setVisibility(View.GONE);
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member_list_child, null);
			holder.eyepass = (LinearLayout) convertView.findViewById(R.id.eyePassBtn);
			holder.uninstall = (LinearLayout) convertView.findViewById(R.id.uninstallBtn);
			holder.delete = (LinearLayout) convertView.findViewById(R.id.deleteBtn);
			holder.cha = (TextView) convertView.findViewById(R.id.chaTv);
			holder.gou = (TextView) convertView.findViewById(R.id.gouTv);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Indexed by groupPosition only, since each group has at most one child.
		final UserInfoEntity member = all.get(groupPosition);
		// Only role-2 members get the password and uninstall-lock buttons; for other roles they
		// are hidden, and recycled views are reset too.
		if (member.getRole()==2) {
			holder.eyepass.setVisibility(View.VISIBLE);
			holder.uninstall.setVisibility(View.VISIBLE);
		}else{
			holder.eyepass.setVisibility(View.GONE);
			holder.uninstall.setVisibility(View.GONE);
		}
		
		
		// The lock state is read from SPUtils by uid on each bind, so a recycled row never keeps
		// another member's state.
		if (SPUtils.getUninstallLocked(member.getUid())) {
			openUninstall();
		}else{
			closeUninstall();
		}
		
		
		holder.eyepass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePwd(member);
			}
		});
		holder.uninstall.setOnClickListener(new View.OnClickListener() {
			// Flips the stored flag and then sends the matching request. notifyDataSetChanged
			// makes every row rebind from SPUtils.
			@Override
			public void onClick(View v) {
				if (SPUtils.getUninstallLocked(member.getUid())) {
					closeUninstall();
					SPUtils.setUninstallLocked(member.getUid(), false);
					Toast.makeText(context, "关闭防卸载", Toast.LENGTH_SHORT).show();
					UDPSocket.getInstance(context).sendNoInstallLockRequestToServer(member.getUid());
				}else{
					openUninstall();
					SPUtils.setUninstallLocked(member.getUid(), true);
					Toast.makeText(context, "开启防卸载", Toast.LENGTH_SHORT).show();
					UDPSocket.getInstance(context).sendInstallLockRequestToServer(member.getUid());
				}
				notifyDataSetChanged();
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These role checks are separate ifs; role 0 only gets a message and nothing is
				// sent.
				if(member.getRole() == 0){
					DialogUtil.showDialog(context, "提示", "不能删除管理员", null, false);
				}
				if (member.getRole() == 1) {
					// Deleting a role-1 member needs the current user to have role 0; anyone else
					// gets a permission message.
					if (FS.getInstance().self().getRole()==0) {
						DialogUtil.showDialog(context, "提示", "确定要删除家长'"+member.getNickname()+"'吗？",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// On confirm, the request is sent and the local record is
										// removed at once, without waiting for a reply. The 13112
										// reply in memberHandler repeats the DB delete and the
										// callback.
										UDPSocket.getInstance(context)
												.sendDeleteMemberRequest(member.getUid());
										userModel.deleteUserInfo(member.getUid());
										FS.getInstance().updateDBData();
										if(onMemberChangeListener!=null){
											onMemberChangeListener.onDeleteMember();
										}
									}
								}, true);
					}else{
						DialogUtil.showDialog(context, "提示", "您没有这个权限", null, false);
					}
				}
				// Role-2 deletion has no role check here. The child row only exists when the
				// current user's role is not 2 (see getChildrenCount).
				if (member.getRole() == 2) {
						DialogUtil.showDialog(context, "提示", "确定要删除您的宝贝'"+member.getNickname()+"'吗？",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									UDPSocket.getInstance(context)
											.sendDeleteMemberRequest(member.getUid());
									userModel.deleteUserInfo(member.getUid());
									FS.getInstance().updateDBData();
									if(onMemberChangeListener!=null){
										onMemberChangeListener.onDeleteMember();
									}
								}
							}, true);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * 远程设置孩子手机的锁屏密码
	 * @param member
	 */
	private void changePwd(final UserInfoEntity member){
		// The phone input type and 6-character filter limit length but still allow non-digit keys,
		// so pwdValidate checks again.
		final EditText et = new EditText(context);
		et.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
		et.setHint("请输入6位有效数字");
		et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		
		DialogUtil.showViewDialog(context, "修改锁屏密码", et, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String pwd = et.getText().toString().trim();
				// Invalid input shows an error dialog from pwdValidate and sends nothing; the
				// dialog that typed it has already closed.
				if (pwdValidate(pwd)) {
					progressDialog = DialogUtil.getProgressDialog(context, "正在修改");
					progressDialog.show();
					// Sends member fid, own uid, member uid and the password; the result comes
					// back as 40002 or 50014 in memberHandler.
					UDPSocket.getInstance(context).sendChangeBabyPwd(member.getFid(),
							FS.getInstance().self().getUid(),
							member.getUid(), pwd);
				}
				
			}
		}, true);
	}
	/**
	 * 密码验证
	 * @param psw
	 */
	private boolean  pwdValidate(String psw){
		// Returns true only for exactly six digits. Any other input, such as "+12345", shows an
		// error dialog.
		boolean flag = false;
		// Null or empty gives "请输入密码"; anything else must match exactly six digits.
		if (psw == null || psw.length()==0) {
			DialogUtil.showDialog(context, "错误", "请输入密码", null, false);
		}else if(!psw.matches("\\d{6}")){
			DialogUtil.showDialog(context, "错误", "请输入6位有效数字", null, false);
		}else{
			try {
				// The parsed value is discarded; the call only confirms the string parses.
				Integer.parseInt(psw);
				flag = true;
			} catch (Exception e) {
				DialogUtil.showDialog(context, "错误", "请输入6位有效数字", null, false);
			}
		}
		return flag;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each member gets one action child unless the current user has role 2, in which case no
		// group expands; a null list gives 0.
		int count = 0;
		if (all != null) {
			if (FS.getInstance().self().getRole()!=2) {
				count = 1;
			}else{
				count = 0;
			}
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return all == null?0:all.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// This local holder shadows the field, so binding a group row never changes the row that
		// openUninstall and closeUninstall act on.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member_list, null);
			holder.name = (TextView) convertView.findViewById(R.id.nameTv);
			holder.uid = (TextView) convertView.findViewById(R.id.tvUID);
			holder.role = (TextView) convertView.findViewById(R.id.roleTv);
			holder.icon = (ImageView) convertView.findViewById(R.id.iconIv);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrowIv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final UserInfoEntity member = all.get(groupPosition);
		
		holder.name.setText(member.getNickname());
		holder.uid.setText(member.getUid());
		holder.role.setText(FS.getInstance().getRoleStr(member.getRole()));
		//根据标签不同，设置不同的颜色
		if (FS.getInstance().getRoleStr(member.getRole()).equals("宝贝")) {
			holder.role.setBackgroundColor(FS.getInstance().getResources().getColor(R.color.secondary_color));
			holder.name.setTextColor(FS.getInstance().getResources().getColor(R.color.secondary_color));
		}else{
			holder.role.setBackgroundColor(FS.getInstance().getResources().getColor(R.color.main_color));
			holder.name.setTextColor(FS.getInstance().getResources().getColor(R.color.main_color));
		}
		FS.getInstance().loadIcon(context, holder.icon, member.getUid(), 1);

		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens MemberInfoActivity with the tapped member under the "member" extra;
				// putExtra needs UserInfoEntity to be Serializable or Parcelable.
				Intent intent = new Intent(context,MemberInfoActivity.class);
				intent.putExtra("member", member);
				context.startActivity(intent);
			}
		});
		
		if (FS.getInstance().self().getRole()==2) {//宝贝不显示箭头
			holder.arrow.setVisibility(View.GONE);
		}else{
			holder.arrow.setVisibility(View.VISIBLE);
			// arrow2 marks an expanded group, arrow1 a collapsed one.
			if (isExpanded) {
				holder.arrow.setImageResource(R.drawable.arrow2);
			}else{
				holder.arrow.setImageResource(R.drawable.arrow1);
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Group and child ids are all 0, so the ids cannot be stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * 家庭成员删除及修改锁屏密码的响应
	 */
	public final Handler memberHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 40002:
				// Needs progressDialog to have been created by changePwd before this reply
				// arrives.
				progressDialog.dismiss();
				DialogUtil.showDialog(context, "提示", "修改成功", null, false);
				break;
				
			case 50014:
				progressDialog.dismiss();
				DialogUtil.showDialog(context, "提示", "修改失败", null, false);
				break;
			
			case 13112://家长、宝贝删除成功的响应
				// For this code msg.obj must be the deleted member's uid as a String.
				String uid = (String) msg.obj;
				DialogUtil.showDialog(context, "提示", "删除成功", null, false);
				userModel.deleteUserInfo(uid);
				FS.getInstance().updateDBData();
				if(onMemberChangeListener!=null){
					onMemberChangeListener.onDeleteMember();
				}
				break;
			case 13114:
				// For this code msg.obj is the error text to show; the case then runs into
				// default, which only breaks.
				String err = (String) msg.obj;
				DialogUtil.showDialog(context, "提示", err, null, false);
			default:
				break;
			}
		}
	};

	public OnMemberChangeListener getOnMemberChangeListener() {
		return onMemberChangeListener;
	}

	/**
	 * Replaces any earlier listener; passing null turns the callbacks off.
	 */
	public void setOnMemberChangeListener(
			OnMemberChangeListener onMemberChangeListener) {
		this.onMemberChangeListener = onMemberChangeListener;
	}

	/**
	 * Called once when a delete is confirmed and again when the 13112 reply arrives.
	 */
	public interface OnMemberChangeListener{
		//删除成员后的回调函数
		public void onDeleteMember();
	}

	

}

package com.privivia.defuninstall;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import calbelia.mafamily.act.main.FS;

public class DeviceAdminManager 
{
	private static DeviceAdminManager m_Instance     = null;
	static DevicePolicyManager        mDPM           = null;
	static ComponentName              mDeviceAdmin   = null;
	
	public static DeviceAdminManager getInstance()
	{
		if(null == m_Instance)
		{m_Instance = new DeviceAdminManager();}
		
		return m_Instance;
	}
	
	private DeviceAdminManager()
	{
		this.mDPM         = (DevicePolicyManager)FS.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
		this.mDeviceAdmin = new ComponentName(FS.getInstance(), CustomDeviceAdminReceiver.class);
	}
	
	/**
	 * Static, but it reads fields set only in the constructor, so getInstance() must have run
	 * first.
	 */
	public static boolean isActiveAdmin()
	{return mDPM.isAdminActive(mDeviceAdmin);}
	
	public void RequestNotAsAdmin()
	{
		if(this.isActiveAdmin())
		{this.mDPM.removeActiveAdmin(this.mDeviceAdmin);}
	}
	
	public void RequestAsAdmin(Activity actv)
	{
		// Any current admin is removed first; the prompt opens only if admin is then reported
		// inactive.
		this.RequestNotAsAdmin();
		
		if(!this.isActiveAdmin())
		{
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
	        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,      this.mDeviceAdmin);
	        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,   "跟屁虫，请求激活防卸载功能，防止误操作卸载，确定请点击激活！");
	        // The user's choice comes back to actv's onActivityResult with request code 19.
	        actv.startActivityForResult(intent, 19);
		}
	}
}

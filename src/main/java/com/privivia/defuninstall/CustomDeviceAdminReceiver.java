package com.privivia.defuninstall;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.SPUtils;

/**
 * Runs when the user turns this app's device admin on or off; each change is stored locally, then
 * reported.
 */
public class CustomDeviceAdminReceiver  extends DeviceAdminReceiver
{
	
	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) 
	{
		return super.onDisableRequested(context, intent);
	}

	@Override
	public void onDisabled(Context context, Intent intent) 
	{
		super.onDisabled(context, intent);
		
		// The flag is written before reporting, so it already holds the new state even if the
		// report throws.
		SPUtils.setUninstallLocked(false);
		UDPSocket.getInstance(context).AnswerNoUnInstallLockRequestToServer();
	}

	@Override
	public void onEnabled(Context context, Intent intent) 
	{
		super.onEnabled(context, intent);
		
		SPUtils.setUninstallLocked(true);
		UDPSocket.getInstance(context).AnswerUnInstallLockRequestToServer();
	}
}

/*
 * On the IntentService worker thread, reads the stored company id, downloads and saves that
 * company's logo through ImageUtil, then broadcasts an update action; the incoming intent's
 * contents are not used.
 */
package com.mibetia.vapor.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.mibetia.vapor.App;
import com.mibetia.vapor.common.ImageUtil;
import com.mibetia.vapor.common.L;

public class LogoService extends IntentService {
	
	private static final String TAG = LogoService.class.getName();
	
	/**
	 * The no-argument constructor lets the system create the service.
	 */
	public LogoService() {
		super(TAG);
		
	}

	public LogoService(String name) {
		super(name);
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
	 String compId = App.getmKV(this).getString("company_id", "");
	 L.d(TAG, "companyId "+compId);

	 // With no stored id nothing is downloaded and no broadcast is sent.
	 if (TextUtils.isEmpty(compId)) {
		 return;
	 }

	 // download the company logo, then notify listeners that it changed
	 Intent broadcastIntent = new Intent();
	 ImageUtil.downloadAndSave(compId);
	 broadcastIntent.setAction("com.mibetia.vapor.common.ACTION_UPDATE_LOGO");
	 sendBroadcast(broadcastIntent);
	}

	
	
}

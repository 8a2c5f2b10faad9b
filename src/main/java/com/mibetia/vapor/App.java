/*
 * Application subclass that keeps a static reference to itself, binds the BLE service when the
 * process starts and hands out the bound BLE object once the connection callback fires. Its static
 * helpers share the mKV field: setmKV must run before saveTodayMaxPuff and getTodayMaxPuff, which
 * use it without a null check, while getmKV and checkMKV guard other callers. The per-day puff
 * limit is kept as one JSON object string under "sp_scheduler", keyed by the day string from
 * TimeUtils. Temperature conversion, analytics events and version lookup are stateless helpers.
 */
package com.mibetia.vapor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.mibetia.vapor.common.KV;
import com.mibetia.vapor.common.L;
import com.mibetia.vapor.common.T;
import com.mibetia.vapor.common.TimeUtils;
import com.umeng.analytics.MobclickAgent;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application
{
	
	
	// 供全局访问
	public static App instance;
	
	// 数字显示格式化，保留0位小数
	public static NumberFormat nf1 = NumberFormat.getNumberInstance();
	
	/**
	 * Stays null until onServiceConnected runs, so getIBle can return null early in startup.
	 */
	private IBle mBle;
	
	private BleService mService;
	
	/**
	 * Null until setmKV is called; the puff helpers dereference it directly.
	 */
	private static KV mKV;
	
	public static UUID WRITE_UUID;
	public static UUID READ_UUID;
	
	
	private static final String TAG = App.class.getName();
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Assigned before binding, so getVersion and other static callers can use instance from
		// here on.
		instance = this;
		nf1.setMaximumFractionDigits(0);
		MobclickAgent.setDebugMode(true);

		// Binding is asynchronous: mBle is filled in later by mServiceConnection, not by this
		// call.
		bindService();
	}
	
	
	public void bindService()
	{
		Intent bindIntent = new Intent(this, BleService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	
	public void unbindService()
	{
		try
		{
			// Android throws when the connection is not bound, so an unbind without a prior bind
			// is caught and only logged.
			unbindService(mServiceConnection);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	public static void saveTodayMaxPuff(int max)
	{
		String schedule = mKV.getString("sp_scheduler", "{}");

		try
		{
			JSONObject arr = new JSONObject(schedule);
			Calendar cal = Calendar.getInstance();
			String today = TimeUtils.toYYYY_MM_DD(cal.getTime());

			// Overwrites only today's entry; the entries for other days stay in the object.
			arr.put(today, max); // put key value
			mKV.put("sp_scheduler", arr.toString()).commit();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	public static int getTodayMaxPuff()
	{
		
		String schedule = mKV.getString("sp_scheduler", "{}");
		int maxPuff = 0;

		try
		{
			JSONObject arr = new JSONObject(schedule);
			Calendar cal = Calendar.getInstance();
			String today = TimeUtils.toYYYY_MM_DD(cal.getTime());

			// getInt throws when today has no entry or the stored text is not valid JSON, and both
			// cases return 0.
			maxPuff = arr.getInt(today);
		}
		catch (JSONException e)
		{
			return 0;
		}
		
		return maxPuff; 
	}
	
	
	public static void setmKV(Context context , String kvName , int mode)
	{
		mKV = new KV(context , kvName ,  mode);
	}
	
	
	public static KV getmKV(Context ctx)
	{
		if (checkMKV(ctx))
		{
			return mKV;
		}
		
		// Falls back to a separate KV named "fake"; by then checkMKV has already shown the
		// disconnected message.
		return new KV(ctx, "fake", 0);
	}
	

	/**
	 * 摄氏度转华式度
	 * 
	 * @param cent
	 * @return
	 */
	public static int cent2F(int cent)
	{
		// Example: 25 gives 25 * 1.8 + 32 = 77.0, rounded to 77.
		return (int) Math.round((float) cent * 1.8 + 32.0);
	}

	
	/**
	 * 华式度转摄氏度
	 * 
	 * @param f
	 * @return
	 */
	public static int F2cent(int f)
	{
		// Example: 100 gives 68 / 1.8 = 37.78, rounded to 38; converting 38 back gives 100.4,
		// rounded to 100.
		return (int) Math.round((f - 32) / 1.8);
	}
	
	
	/**
	 * 检查KV是否已初始化，未初始化时提示断开连接
	 * 
	 * @return
	 */
	public static boolean checkMKV(Context ctx)
	{
		boolean res = true;
		
		if (mKV == null)
		{
			res = false;
			T.showShort(ctx, R.string.disconnected);
		}
		
		return res;
	}
	
	
	/**
	 * 友盟事件统计
	 * 
	 * @param context
	 * @param id
	 * @param m
	 * @param value
	 */
	public static void onEvent(Context context, String id, HashMap<String, String> m, int value)
	{
		// Adds the value to the caller's map under "__ct__", so the map passed in is changed.
		m.put("__ct__", String.valueOf(value));
		MobclickAgent.onEvent(context, id, m);
	}
	
	
	public static String getVersion()
	{
		String pkName = instance.getPackageName();
		// Returned unchanged if the package lookup fails.
		String versionName = "1.0";
		try
		{
			versionName = instance.getPackageManager().getPackageInfo(pkName, 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return versionName;
	}
	
	
	/**
	 * 实例获取BLE对象
	 * 
	 * @return
	 */
	public IBle getIBle()
	{
		return mBle;
	}
	
	private final ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder)
		{
			mService = ((BleService.LocalBinder) rawBinder).getService();
			mBle = mService.getBle();
			L.d(TAG, "ble init " + mBle);
			
			// 检查蓝牙是否打开，并传回结果
    		if (mBle != null) {
    			mBle.adapterEnabled();
    		}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName classname)
		{
			// Only mService is cleared; mBle keeps its last value, so getIBle may still return it
			// after a disconnect.
			mService = null;
		}
	};
}

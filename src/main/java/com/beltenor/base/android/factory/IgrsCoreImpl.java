/*
 * Keeps one lazily created core whose constructor also creates the static Igrs engine that the
 * other factory classes reach through getIgrs, so that engine is null until getInstance first
 * runs. The stored init result gates login: login starts the engine on a new thread only when it
 * equals 2000. Logout resets it to 2004 so that init runs again.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsCore;
import com.beltenor.base.android.listener.IgrsCoreListener;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsUtil;

final class IgrsCoreImpl implements IgrsCore {
	private static volatile IgrsCoreImpl igrsCoreImpl = null;
	private static Igrs igrs = null;
	private int ret_Init = 2004;
	private IgrsCoreImpl() {
		igrs = new Igrs();
	}
	
	/**
	 * Double-checked locking; the volatile field makes a fully built instance visible to threads
	 * that skip the lock.
	 */
	protected static IgrsCoreImpl getInstance() {  
	    if (igrsCoreImpl== null) {
	    	synchronized(IgrsCoreImpl.class) {//同步
		        if (igrsCoreImpl== null) {    
		    	    igrsCoreImpl= new IgrsCoreImpl();  
		        }
	    	}
	    }  

		return igrsCoreImpl;  
	}

	protected static Igrs getIgrs() {
		return igrs;
	}
	
    @Override 
	public int igrs_Init(String vendorCode, String model, String imei, IgrsType.DeviceType type, String vendorToken) {
		// A second init after success returns 2013 without re-running init_Device, and leaves the
		// engine initialised.
		if(ret_Init == 2000) {
			return 2013;
		} else {
			ret_Init = igrs.init_Device(vendorCode, model, imei, type, vendorToken);
		}
		
		return ret_Init;
	}
	
	@Override
	public boolean igrs_Is_Started() {
		return igrs.igrs_IsStarted();
	}
	
	@Override 
	public int igrs_Change_Password(String newPassword) {
		//修改用户密码
		return igrs.changeUserPassword(newPassword);
	}
	
	@Override 
	public void igrs_Register_User(String userId,String password) {
		// The id is encoded with IgrsUtil before registration, and the result goes to the engine's
		// listeners rather than being returned.
		String userid_C3Tti = IgrsUtil.encode_To_IgrsID(userId);
		int ret = igrs.register_User(userid_C3Tti,password);
		igrs.notify_Igrs_Register_User_Result(ret);
	}

	@Override
	public void igrs_User_Login(String userId, String password) {	
		if(ret_Init == 2000) {
			igrs.init_User(userId, password);
			Thread t = new Thread(igrs);
			t.start();
		} else {
			// Without a successful init, listeners get the stored init code as the login result.
			igrs.notify_Igrs_User_Login_Result(ret_Init);
		}
	}
	
	@Override 
	public int igrs_User_Logout(String userId) {
		ret_Init = 2004;
		
		return igrs.igrs_Stop();
	}
	
	@Override
	public void addIgrsCoreListener(IgrsCoreListener igrsCoreListener) {
		igrs.addIgrsCoreListener(igrsCoreListener);
	}
	
	@Override
	public void removeIgrsCoreListener(IgrsCoreListener igrsCoreListener) {
		igrs.removeIgrsCoreListener(igrsCoreListener);
	}
}

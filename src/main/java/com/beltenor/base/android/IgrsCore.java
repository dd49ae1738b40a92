/*
 * Declares the core SDK lifecycle: initialising with the phone's IP, MAC, name, device type and
 * uuid, then user login, logout, registration and password change, a started check, and adding or
 * removing core listeners.
 */
package com.beltenor.base.android;

import com.beltenor.base.android.listener.IgrsCoreListener;
import com.beltenor.base.android.util.IgrsType;

/**
 * Igrs SDK 核心包接口类
 * IgrsCore
 *
 */
public interface IgrsCore
{
    public int igrs_Init(String phoneIp, String phoneMac, String phoneName, IgrsType.DeviceType type,
            String uuid);

    public void igrs_User_Login(String userName, String password);

    public int igrs_User_Logout(String userName);

    public boolean igrs_Is_Started();

    public void addIgrsCoreListener(IgrsCoreListener igrsCoreListener);

    public void removeIgrsCoreListener(IgrsCoreListener igrsCoreListener);

    public void igrs_Register_User(String userName, String formName);

    public int igrs_Change_Password(String oldPW);
    
}

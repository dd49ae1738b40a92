/*
 * Declares file-resource operations: turning a local path into a referable URL, sharing and
 * unsharing, peer-to-peer get, put, browse and remove against a device given by name or id, and
 * browsing locally. Most remote operations report through the listener passed in. Browse and
 * remove also return an int.
 */
package com.beltenor.base.android;

import com.beltenor.base.android.listener.IgrsP2pBrowseListener;
import com.beltenor.base.android.listener.IgrsP2pGetListener;
import com.beltenor.base.android.listener.IgrsP2pListener;
import com.beltenor.base.android.listener.IgrsP2pPutListener;
import com.beltenor.base.android.listener.IgrsP2pRemoveListener;
import com.beltenor.base.android.util.ResourceInfo;

import java.util.List;

/**
 * Igrs 文件资源的相关操作
 * IgrsResource
 *
 */
public interface IgrsResource
{

    /**
     * 通过路径生成可引用的url
     * @param filePath 文件路径
     */
    public String getUrlBypath(String filePath);

    /**
     * Marked deprecated, so callers get a compiler warning.
     */
    @Deprecated
    public int igrs_Resource_Set_Share(String path);

    public void addIgrsP2pListener(IgrsP2pListener igrsP2pListener);

    public void removeIgrsP2pListener(IgrsP2pListener igrsP2pListener);

    /**
     * Unlike put, get and browse also take a password string for the remote side.
     */
    public void igrs_Resource_P2p_Get(String deviceNameOrId, String remotePath,
            String localOrEncoder, String psw,IgrsP2pGetListener IgrsGetListener);

    public void igrs_Resource_P2P_Put(String deviceNameOrId, String remotePath, String localResPath,
            IgrsP2pPutListener igrsPutListener);

    public int igrs_Resource_P2P_Browse(String deviceNameOrId, String remotePath, String psw,
            IgrsP2pBrowseListener IgrsBrowseListener);

    public int igrs_Resource_Remove_Share();

    public int igrs_Resource_P2P_Remove(String deviceNameOrId, String path,
            IgrsP2pRemoveListener IgrsRemoveListener);
    
    /**
     * Unlike the P2P calls, the local browse takes no listener and returns its ResourceInfo list
     * directly.
     */
    public List<ResourceInfo> igrs_Resource_Local_Browse(final String remotePath);

}

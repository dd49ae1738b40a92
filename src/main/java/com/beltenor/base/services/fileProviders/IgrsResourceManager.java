package com.beltenor.base.services.fileProviders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.util.CommonModelUtil;
import com.beltenor.base.util.IgrsTag;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 共享文件管理器<br>
 * 资源提供器 在象限中<br>
 * 负责管理手机中共享文件<br>
 *
 */
public class IgrsResourceManager {

    /**
     *  log record
     */
    private final static String TAG = IgrsResourceManager.class.getSimpleName();

    /**
     * 共享管理器实例
     */
    private static volatile IgrsResourceManager igrsResourceManager = null;

    /**
     * http服务器端口
     */
    public int httpServerPort =10001;

    /**
     * 触发事件上下文
     */
    private Context context;

    /**
     * 私有构造函数<br>
     */

    private IgrsResourceManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static IgrsResourceManager getInstance() {
        if (igrsResourceManager == null) {
            synchronized (IgrsResourceManager.class) {
                if (igrsResourceManager == null) {
                    igrsResourceManager = new IgrsResourceManager();

                }
            }
        }
        return igrsResourceManager;
    }
    /**
     * 设置分享目录
     * @param context 时间传播上下文
     * @param directoryPath 分享目录
     */
    public void setAccessShareDir(Context context, String directoryPath) {
        // The context is later used for ContentResolver queries and IP lookup, and the value 2000
        // marks the share as set, which the list methods require.
        this.context = context;
        this.shareRoot = directoryPath;
        this.setShareResult = 2000;
    }
    
    public String getShareRoot(){
    	return this.shareRoot;
    }
    
    /**
     * Starts at 2001 so that list methods return nothing until setAccessShareDir has run; nothing
     * in this class sets it back.
     */
    private int setShareResult = 2001;
    
    /**
     * 移除分享<br>
     * <b>执行栈上下文</b><br>
     */
    public int removeShare() {

        // setShareResult stays at 2000, but the null root makes the list methods clear or skip
        // their results and makes getUrlBypath return null.
        shareRoot = null;

        return 2000;
    }

 /**
     * 当前分享根目录
     */
    private String shareRoot =null;

    /**
     * 当前（上一次）共享的根目录
     * 用以判断处于不断刷新的状态
     */
    private String previousShareRoot =null;
    

     /**
     * 根据共享路径获取文件对象
     * @param sharePath 共享的路径
     * @return 资源文件对象
     */
    public File getFileBySharePath(String sharePath) {

        // Both the null check and the containment check must pass, so a request path such as
        // "/../x" that leaves the root yields null.
        File file = new File(shareRoot, sharePath);
        if (shareRoot == null || !isInsideShareRoot(file)) {
            return null;
        }
        return file;
    }

    /**
     * 判断文件是否位于当前共享根目录之内
     * @param f 文件对象
     * @return 位于共享根目录内返回true
     */
    private boolean isInsideShareRoot(File f) {
        // Canonical paths resolve ".." and symbolic links before the comparison. The separator
        // added to the prefix keeps sibling folders out: with root "/sdcard/share",
        // "/sdcard/share/a.jpg" matches but "/sdcard/shareX/a.jpg" does not. An IOException counts
        // as outside.
        try {
            String root = new File(this.shareRoot).getCanonicalPath();
            String path = f.getCanonicalPath();
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            return path.equals(root) || path.startsWith(prefix);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * 共享文件列表<br>
     * 待提供广播的列表
     */
    private List<ResourceInfo> sharedFilesList = new ArrayList<ResourceInfo>();

     /**
     * 清空上一次共享的根目录<br>
     * <b>执行栈上下文</b><br>
     */
    public synchronized void setCleanPathPreviousShareRoot() {

        // An empty string never equals a non-empty shareRoot, so the next getSharedFilesList call
        // rescans MediaStore.
        this.previousShareRoot ="";
    }

    /**
     * 设置当前资源列表<br>
     * <b>手机返回手机上默认的媒体资源属性中定义的资源</b><br>
     * <b>执行栈上下文</b><br>
     * 待提供广播的列表<br>
     * 仅当当前路径被刷新，执行器才会设置<br>
     * @return 共享资源列表
     */
    public synchronized List<ResourceInfo> getSharedFilesList(String sharePath) {

        // Scans only when a share is set, a root exists and SD card storage is usable. In every
        // other case the cached list is emptied and previousShareRoot is reset, so a later valid
        // call rescans.
        if((this.setShareResult == 2000) && this.shareRoot!= null &&CommonModelUtil.SDCardCanUse() ) {

            // Repeated calls with the same root return the cached list, and a new root triggers a
            // full rescan.
            if(!this.shareRoot.equals(this.previousShareRoot)) {
            	
                if(DEBUG) {
                    Log.d(TAG, "SetSharedFilesList start");
                }

                this.sharedFilesList = getFileMediaMaterial();

                this.previousShareRoot =this.shareRoot;

                if(DEBUG) {
                    Log.d(TAG, "SetSharedFilesList over,sharePath=" + this.previousShareRoot);
                }
            }
        }
        else {

            this.previousShareRoot =null;
            this.sharedFilesList.clear();
        }

        return this.sharedFilesList;
    }
    
    
    
    /**
     * Queries pictures, then video, then music, and appends all rows to one list in that order.
     */
    private List<ResourceInfo> getFileMediaMaterial(){
    	IgrsType.FileType[] filles = {IgrsType.FileType.pic,IgrsType.FileType.video,IgrsType.FileType.music};
    	Uri uri=null;
    	List<ResourceInfo> resourceList = new LinkedList<ResourceInfo>();
    	for(IgrsType.FileType fileType : filles){
    		if(IgrsType.FileType.music==fileType){
    			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    		}else if(IgrsType.FileType.pic==fileType){
    			uri= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    		}else if(IgrsType.FileType.video==fileType){
    			uri= MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    		}
    		 this.fillWithData(uri,resourceList, fileType);
    	}
    	return resourceList;
    }
    
    private void fillWithData(Uri auri, List<ResourceInfo> resourceList,IgrsType.FileType fileType) {
        ContentResolver resolver =context.getContentResolver();

        String[] columns = { " _display_name,_data,_size" };

        // 共享目录通过参数绑定传入
        String selections = " _data like ?";
        // The root is bound as a LIKE argument with a trailing %, so the query matches file paths
        // that begin with it. Rows come back with the oldest id first.
        String[] selectArgs = { shareRoot + "%" };
        String order = "_id asc ";
        Cursor cursor = resolver.query(auri, columns, selections,selectArgs, order);
        while (cursor.moveToNext()) {
            // Column 1 holds the file path, which supplies both the stored path and, through
            // getUrlBypath, the URL.
            ResourceInfo info = new ResourceInfo(cursor.getString(0),cursor.getString(1),getUrlBypath(cursor.getString(1)),cursor.getInt(2),false);      

            info.setType(fileType);
            resourceList.add(info);
           
        }
        cursor.close();
   
    }
    /**
     * * 设置当前资源列表<br>
     * <b>手机返回手机上默认的媒体资源属性中定义的资源</b><br>
     * <b>执行栈上下文</b><br>
     * 待提供广播的列表<br>
     * @return 共享资源列表
     */
    public synchronized List<ResourceInfo> getSharedFilesByMediaStore() {
        // Unlike getSharedFilesList, this method re-queries on every call. The classics type makes
        // all three media tables contribute a first page of up to 10 rows each.
        if((this.setShareResult == 2000) && this.shareRoot!= null &&CommonModelUtil.SDCardCanUse() ) {
       
                if(DEBUG) {
                    Log.d(TAG, "SetSharedFilesList start");
                }

                this.sharedFilesList = getLocalResourceList(IgrsType.FileType.classics, 0, 10, null, null);

        }
        else {

            this.previousShareRoot =null;
            this.sharedFilesList.clear();
        }

        return (List<ResourceInfo>) this.sharedFilesList;

    }

    /**
     * 根据当前浏览路径获取资源列表<br>
     * @param sharePath 浏览路径
     * @return 当前浏览路径包含层级的资源列表
     */
    public List<ResourceInfo> getSharedFilesByBrowsePath(String sharePath) {
        List<ResourceInfo> list = new ArrayList<ResourceInfo>();

        if((this.setShareResult == 2000) && this.shareRoot != null) {
            // sharePath is appended directly, so it should begin with "/": root "/sdcard/share"
            // with "/music/" gives "/sdcard/share/music/".
            final File directory = new File(this.shareRoot + sharePath);

            // Stops a browse path that contains ".." from listing directories outside the root.
            if(!isInsideShareRoot(directory)) {
                return list;
            }

            if(directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();
                // listFiles returns null on an I/O error.
                if(files == null) {
                    return list;
                }

                for(File f : files) {

                    // Unreadable and hidden entries are left out.
                    if(f.canRead() && !f.isHidden()) {
                        String name = f.getName();
                        boolean flag = f.isDirectory();

                        // Directory names get a trailing "/" so that their share path and URL end
                        // in one too: browsing "/music/" with a subdirectory "live" yields
                        // "/music/live/".
                        if(flag) {
                            name = name + "/";
                        }

                        ResourceInfo info = new ResourceInfo(name, sharePath + name, getUrlBySharePath(sharePath + name),
                                f.length(), flag);

                        info.setType(IgrsTypeHelper.getFileTypeByFile(f));

                        list.add(info);
                    }
                }
            }

        }
        return list;
    }

    /**
     * 本机IP地址<br>
     * 避免获取多次<br>
     */
    public String ipAddress;

    
    /**
     * 根据分享路径获取http请求的uri地址<br>
     * @param sharePath 分享路径
     * @return url地址
     */
    public String getUrlBySharePath(String sharePath) {

        // Resolves the address once and caches it. The server's start usually sets it first.
        if(this.ipAddress == null) {
            InetAddress address = CommonModelUtil.getInetAddress(this.context);

            if(address != null) {
                this.ipAddress = address.getHostAddress();
            }
        }

        String url = null;

        try {
            url = "http://" + this.ipAddress + ":" + this.httpServerPort + CommonModelUtil.encodePath(sharePath);
        }
        catch(UnsupportedEncodingException e) {
            url = "http://" + this.ipAddress + ":" + this.httpServerPort + sharePath;
        }

        return url;
    }

    /**
     * 根据本地文件获取http请求的uri地址<br>
     * @param f 文件对象
     * @return url地址
     */
    public String getUrlByFile(File f) {
        // getSharePathByFile returns null for a missing file or for one outside the root.
        return getUrlBySharePath(getSharePathByFile(f));
    }
     /**
     * 根据本地路径获取http请求的uri地址<br>
     * @param path 文件路径
     * @return url地址
     */
    public String getUrlBypath(String path) {
    	
    	String url =null;
    	// The null check is needed because getSharePathByPath passes shareRoot to startsWith,
    	// which requires a non-null argument.
    	if(this.shareRoot!= null){
    		String sharePath = getSharePathByPath(path);
    		url = getUrlBySharePath(sharePath);
    	}
    	
    	
        return url;
    }
    /**
     * 根据本地文件获取分享路径<br>
     * <b>如果文件不存在或不在共享目录中，返回空值</b><br>
     * @param f 文件对象
     * @return 分享路径
     */
    public String getSharePathByFile(File f) {

        String sharePath = null;

        if(this.shareRoot != null && f.exists()) {

            // getPath is used as given, not made absolute or canonical, so only a path written
            // with the root as its prefix matches.
            String absPath = f.getPath();


            sharePath = getSharePathByPath(absPath);
           
           
        }

        return sharePath;
    }
    
    /**
     * 根据本地文件路径获取分享路径<br>
     * <b>如果文件不在共享目录中，返回空值</b><br>
     * @param path 本地文件路径
     * @return 分享路径
     */
    public String getSharePathByPath(String path ){
    	String sharePath =null;
    	// A plain string prefix test against the root, after which the remainder is made to start
    	// with "/". With root "/sdcard/share/", the path "/sdcard/share/a.jpg" leaves "a.jpg",
    	// which is returned as "/a.jpg"; a path outside the root returns null.
    	if (path.startsWith(this.shareRoot)) {
            sharePath = path.substring(this.shareRoot.length());
            if(!sharePath.startsWith("/")) {
                sharePath = "/" + sharePath;
            }
        }
    	return sharePath;
    }

    /**
     * 获得本地存储资源列表<br>
     * @param type 指定获取文件类型
     * @param pageStart 开始记录数
     * @param pageSize 获取记录数
     * @param conditions 搜索文件类型
     * @param sqlSelect 条件
     * @return 资源信息列表
     */
    public List<ResourceInfo> getLocalResourceList(IgrsType.FileType type, int pageStart, int pageSize,
                                                List<String> conditions, String sqlSelect) {
        List<ResourceInfo> resourceInfoList = null;

        // When SD storage is unusable the result is Collections.emptyList(), which cannot be added
        // to.
        if(CommonModelUtil.SDCardCanUse()) {
            // 获取指定类型的资源列表
            Uri uri = null;
         	IgrsType.FileType fileType = type;
 
            if(IgrsType.FileType.music == type) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
               
            }
            else if(IgrsType.FileType.pic == type) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
               
            }
            else if(IgrsType.FileType.video == type) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                
                
            }
            else if(IgrsType.FileType.classics ==type||IgrsType.FileType.unknown ==type) {
             resourceInfoList = new ArrayList<ResourceInfo>();   
            
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                fileType= IgrsType.FileType.music;
                resourceInfoList.addAll(this.fillWithDataWithPage(uri,fileType, pageStart, pageSize, null, sqlSelect));          
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                fileType = IgrsType.FileType.pic;
                resourceInfoList.addAll(this.fillWithDataWithPage(uri,fileType, pageStart, pageSize, null, sqlSelect));
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                fileType = IgrsType.FileType.video;
                resourceInfoList.addAll(this.fillWithDataWithPage(uri,fileType, pageStart, pageSize, null, sqlSelect));
                return resourceInfoList;
               
            }
            // music, pic and video run a single query on the matching table, with conditions
            // applied.
            resourceInfoList = this.fillWithDataWithPage(uri,fileType, pageStart, pageSize, conditions, sqlSelect);
        }
        else {
            // 返回空列表
            resourceInfoList = Collections.emptyList();
        }

        return resourceInfoList;
    }

    /**
     * 从数据库获取指定类型的文件<br>
     * @param auri 指定Uri
     * @param fileType 文件类型
     * @param pageStart 开始记录数
     * @param pageSize 获取记录数
     * @param tempConditions 搜索条件
     * @param sqlSelect 条件
     * @return 资源信息列表
     */
  
        private List<ResourceInfo> fillWithDataWithPage(Uri auri,IgrsType.FileType fileType, int pageStart, int pageSize,
            List<String> tempConditions, String sqlSelect) {
        List<ResourceInfo> resourceList = new ArrayList<ResourceInfo>();

        // Returns an empty list until setAccessShareDir has supplied a context and a non-empty
        // root.
        if((this.context != null) && CommonModelUtil.hasLength(this.shareRoot)) {
            ContentResolver resolver =context.getContentResolver();
            String columnsType = new String("_display_name,_data,_size,_id");
            String[] columns = { columnsType };
            // 共享目录和搜索条件通过参数绑定传入
            List<String> args = new ArrayList<String>();
            String selections;
            // A "/" is added before the wildcard when the root lacks one, so root "/sdcard/share"
            // matches "/sdcard/share/..." but not "/sdcard/shareX/...".
            if((this.shareRoot != null) &&! this.shareRoot.endsWith("/")) {
                selections = " _data like ?";
                args.add(this.shareRoot + "/%");
            }
            else {
                selections = " _data like ?";
                args.add(this.shareRoot + "%");
            }

            StringBuilder sb = new StringBuilder();
            sb.append(selections);

            // A non-empty sqlSelect is appended as raw SQL and takes precedence, so the name
            // conditions are ignored.
            if((sqlSelect != null) &&! sqlSelect.equalsIgnoreCase("")) {
                sb.append(" and ").append(sqlSelect);
            }
            else {
                // Each condition becomes a suffix match on the display name, joined by "or" inside
                // parentheses. For example, [".mp3", ".wav"] builds " and  ( _display_name like ?
                // or _display_name like ? )" with arguments "%.mp3" and "%.wav". A single
                // condition gets no parentheses.
                int countSize = (tempConditions != null) ? tempConditions.size() : 0;

                if((tempConditions != null) && (countSize > 0)) {
                    sb.append(" and ");

                    for(int i = 0; i < countSize; i++) {
                        if(countSize == 1) {
                            sb.append("_display_name like ?");
                            args.add("%" + tempConditions.get(i));

                            break;
                        }
                        else if(i == 0) {
                            sb.append(" (");
                            sb.append(" _display_name like ?");
                            args.add("%" + tempConditions.get(i));
                        }
                        else if(i == (tempConditions.size() - 1)) {
                            sb.append(" or _display_name like ?");
                            args.add("%" + tempConditions.get(i));
                            sb.append(" )");
                        }
                        else {
                            sb.append(" or ");
                            sb.append(" _display_name like ?");
                            args.add("%" + tempConditions.get(i));
                        }
                    }
                }
            }

            String[] selectArgs = args.toArray(new String[args.size()]);
            // The sort-order string also carries the paging clause: pageStart 0 and pageSize 10
            // give " _id desc limit  0,10", so the newest rows come first.
            String order = " _id desc limit  " + pageStart + "," + pageSize;

            if(resolver != null) {
                Cursor cursor = resolver.query(auri, columns, sb.toString(),selectArgs, order);
                // Caps the running content size at 99 × 1024 = 101376. The check runs before each
                // row is read, so the row that crosses the cap is still added, and reading stops
                // after it.
                long maxLengthResourceSize =  (long)1024*99; 
                long totoalResourceSize =0;
                while (cursor.moveToNext() && (totoalResourceSize<=maxLengthResourceSize) ) {
                    ResourceInfo info = new ResourceInfo(cursor.getString(0),cursor.getString(1),
                                                         getUrlBypath(cursor.getString(1)),cursor.getInt(2),false);
                   
                    info.setType(fileType);
                    info.setTitle(cursor.getString(0));
                    info.setAddress(getUrlBypath(cursor.getString(1)));
                    totoalResourceSize+=info.getContentSize();
                    resourceList.add(info);
                   

                }
                cursor.close();
               
            }

            
        }

        return (List<ResourceInfo>) resourceList;
    }
    
    /**
     * 从filePath中获取文件名称
     * @param filePath 文件路径
     * @return 文件名称
     */
    public static String getFileNameByPath(String filePath) {
        
        // Returns the text after the last "/", so "/sdcard/a/b.mp3" gives "b.mp3". A path with no
        // "/" comes back whole.
        String fileName = filePath;
        
        int index = filePath.lastIndexOf('/');
        
        if (index != -1) {
            fileName = filePath.substring(index + 1);
        }
        
        return fileName;
    }
    
    /**
     * Read once at class load; it gates the Log.d calls in the list methods.
     */
    private static boolean DEBUG = IgrsTag.isDebug;
    
}

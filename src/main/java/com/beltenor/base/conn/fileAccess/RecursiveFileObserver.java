/*
 * Watches a whole directory tree by creating one plain FileObserver per directory. startWatching
 * walks the tree from the root and starts an observer for each directory found, skipping hidden,
 * dot-named and excluded names. Each child observer forwards events to the outer onEvent with the
 * full path. stopWatching stops and discards the children. scanFileNowOrLazying asks the media
 * scanner to rescan queued deletions once they are more than ten seconds old.
 */
package com.beltenor.base.conn.fileAccess;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;
import android.util.Log;

import com.beltenor.base.util.LazyDelelteObserver;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 递归观察文件改变以及目录
 */
public class RecursiveFileObserver extends FileObserver {
	/**
	 * Covers content writes, moves, deletes and creations. Reads and attribute changes are not
	 * reported.
	 */
	public static int CHANGES_ONLY = CLOSE_WRITE | MOVE_SELF | MOVED_FROM | MOVED_TO | DELETE | CREATE;
	
	/**
	 * CopyOnWriteArrayList lets scanFileNowOrLazying remove entries while iterating, because its
	 * iterators see a snapshot.
	 */
	private CopyOnWriteArrayList<LazyDelelteObserver> fileObserverDeleter = new CopyOnWriteArrayList<LazyDelelteObserver>();
	
	List<SingleFileObserver> mObservers;
    String mPath;
    int mMask;

    /**
     * With this constructor, providerRemoteService and exludingPathSet stay null.
     */
    public RecursiveFileObserver(String path, int mask) {
        super(path, mask);
        mPath = path;
        mMask = mask;
    }
    
    //监听文件改变的处理
    public RecursiveFileObserver(String path, Context context, HashSet<String> exludingPathSet) {
        // The outer observer is registered for the root, but the overridden startWatching never
        // calls super. The root is therefore covered by its own SingleFileObserver instead.
        this(path, CHANGES_ONLY);
        this.providerRemoteService = context;
        this.exludingPathSet = exludingPathSet;
    }

    //只监听SingleFileObserver的方法
    class SingleFileObserver extends FileObserver {
        String mPath;

        public SingleFileObserver(String path) {
            this(path, CHANGES_ONLY);
            mPath = path;
        }

        public SingleFileObserver(String path, int mask) {
            super(path, mask);
            mPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // The event path is relative to the watched directory, so "/sdcard/DCIM" with "a.jpg"
            // becomes "/sdcard/DCIM/a.jpg".
            String newPath = mPath + "/" + path;
            if(path != null){
            	// The condition is false only when the name starts with "..". A name like
            	// ".nomedia" is still forwarded.
            	if( ( !path.startsWith(".") ) || !path.startsWith("..") ) {
            		RecursiveFileObserver.this.onEvent(event, newPath);
            	}
            }
        }
    }
    
    @Override
    public void startWatching() {
        // A second call while watching does nothing; stopWatching must run first, since it resets
        // mObservers to null.
        if (mObservers != null){
            return;
    	}
    
        mObservers = new ArrayList<SingleFileObserver>();
        if (fileObserverDeleter == null) {
            fileObserverDeleter = new CopyOnWriteArrayList<LazyDelelteObserver>();
        }
        // An explicit stack walks the tree depth-first without recursion, adding each directory's
        // observer before pushing its children.
        Stack<String> stack = new Stack<String>();
        stack.push(mPath);

        while (!stack.isEmpty()) {
            String parent = String.valueOf(stack.pop());
            if (parent != null) {
                mObservers.add(new SingleFileObserver(parent, mMask));
                File path = new File(parent);
                FileFilter fileFilter = new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						//隐藏文件和点开始的文件
						return pathname.isDirectory() && !pathname.isHidden() && !pathname.getName().startsWith(".");
					}
				};
                
                // listFiles returns null for an unreadable directory. That directory is still
                // observed but not descended into.
                File[] files = path.listFiles(fileFilter);  //只过滤目录
                
                if(files != null) {
                	for (File f : files) {
                		// exludingPathSet comes from the three-argument constructor; with the
                		// two-argument one it is null and no directory is excluded.
                		if (!f.isHidden() && f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..") && (exludingPathSet == null || !exludingPathSet.contains(f.getName()))) {
                			stack.push(f.getPath());
                		}
                	}
                }
            }
        }
        
        // Observers start only after the full walk. Directories created later get no observer from
        // this method.
        for (SingleFileObserver sfo : mObservers) {
            sfo.startWatching();
        }
    }
    //停止监听文件
    public void stopWatching(){
        // Clearing and nulling both lists lets a later startWatching rebuild the tree from
        // scratch.
        if (mObservers != null) {
            for (SingleFileObserver sfo : mObservers ){
                sfo.stopWatching();
            }
            mObservers.clear();
            
            fileObserverDeleter.clear();
            mObservers = null;
            fileObserverDeleter = null;
        }
    }

    @Override
    public void onEvent(int event, String path) {
    }
    /**
     * 立即或延迟扫描文件
     */
    public void scanFileNowOrLazying() {
    	// An entry whose waitTime is 1,000 ms is broadcast by a call at 12,000 ms, because 11,000
    	// exceeds 10,000. The second loop then removes the entries that are past the limit.
    	for (LazyDelelteObserver lazyDelelteObserver : fileObserverDeleter) {
    		//删除了时10 s后扫描
    		if (System.currentTimeMillis() - lazyDelelteObserver.waitTime > 1000 * 10) {
    			providerRemoteService.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ lazyDelelteObserver.relativePath)));
    			Log.i("RecursiveFileObserver", "DELETE: "+ lazyDelelteObserver.relativePath);
    		}
		}
		
    	for (LazyDelelteObserver lazyDelelteObserver : fileObserverDeleter) {
    		if (System.currentTimeMillis() - lazyDelelteObserver.waitTime > 1000 * 10) {
    			fileObserverDeleter.remove(lazyDelelteObserver);
    		}
		}
    }
    
    /**
     * Context used to send the scan broadcasts; it is set only by the three-argument constructor.
     */
    private Context providerRemoteService;
	private HashSet<String> exludingPathSet;
}

/*
 * Keeps ProviderRemoteService running: after creation, one scheduler thread checks the running
 * services 20 seconds in and every 120 seconds after that. When the provider is missing, the check
 * posts an empty message to a handler that starts it. The handler runs on the thread that created
 * this service, so startService is called there and not on the scheduler thread. Destroying the
 * service stops the scheduler and drops pending messages.
 */
package com.beltenor.base;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WatchIgrsBaseSevice extends Service {
    ScheduledExecutorService scheduileExecutor = Executors.newScheduledThreadPool(1);
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message paramMessage) {
            // The service is started by the action named after IProviderExporterService, made
            // explicit with the class ProviderRemoteService that the check looks for.
            Intent intent = new Intent(IProviderExporterService.class.getName());
            intent.setClass(WatchIgrsBaseSevice.this, ProviderRemoteService.class);
            WatchIgrsBaseSevice.this.startService(intent);
        }
    };

    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("WatchIgrsBaseSevice", "WatchIgrsBaseSevice start");
        // The first check runs 20 seconds after onCreate, then every 120 seconds; a run that
        // throws stops all later runs.
        this.scheduileExecutor.scheduleAtFixedRate(new AngelForDog(), 20L, 120L, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        this.scheduileExecutor.shutdownNow();
        // Clearing the queue after shutdown drops a restart request posted by a last check, so the
        // provider is not started after this service is gone.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Periodically checks whether the provider service is running and asks for a restart if not.
    private class AngelForDog implements Runnable {
        private AngelForDog() {
        }

        @Override
        public void run() {
            ActivityManager localaActivityManager = (ActivityManager) WatchIgrsBaseSevice.this.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 40 running services are returned; if the provider is not among them it
            // counts as stopped and a start is requested.
            List<ActivityManager.RunningServiceInfo> mServiceList = localaActivityManager.getRunningServices(40);
            boolean isStartIgrsBaseService = IgrsBaseServiceIsStart(mServiceList, "com.beltenor.base.ProviderRemoteService");
            if (!isStartIgrsBaseService) {
                WatchIgrsBaseSevice.this.handler.sendEmptyMessage(0);
            }
        }

        /**
         * Scans the list in order, comparing each service's class name with the full name; an
         * empty list gives false.
         */
        private boolean IgrsBaseServiceIsStart(List<ActivityManager.RunningServiceInfo> paramList, String paramString) {
            boolean isRunning = false;
            int i = 0;
            while (true) {
                if (i < paramList.size()) {
                    String str = paramList.get(i).service.getClassName();
                    if (paramString.equals(str)) {
                        isRunning = true;
                        break;
                    } else {
                        i++;
                    }
                } else {
                    break;
                }
            }
            return isRunning;
        }
    }
}

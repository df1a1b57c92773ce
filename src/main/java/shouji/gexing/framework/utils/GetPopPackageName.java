/*
 * Reads the most recent running task from the ActivityManager and returns its top activity's
 * package name or its class name. Both methods ask for a single task, read index 0 and share no
 * state.
 */
package shouji.gexing.framework.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;

import java.util.List;

public class GetPopPackageName
{
    public static String getTopPackageName(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService ( Context.ACTIVITY_SERVICE );
        // Asks for at most one task; reading index 0 assumes the returned list is non-empty.
        RunningTaskInfo     currenttask = activityManager.getRunningTasks ( 1 ).get ( 0 );
        String              packname    = currenttask.topActivity.getPackageName ();
        return packname;
    }

    public static String getTopActiivtyName(Context context)
    {
        String actiivtyname = "";
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> taskInfos = activityManager
                .getRunningTasks ( 1 );

        // Only a null list leaves the empty-string result; any other list is read at index 0.
        if (taskInfos != null)
        {
            RunningTaskInfo task = taskInfos.get ( 0 );
            actiivtyname = task.topActivity.getClassName();
        }

        return actiivtyname;
    }
}

/*
 * Service that, on each start command, uploads stored video watching logs one at a time, then
 * stored topic answer records. Logs are read from the "videowatchinglog" preferences into a list.
 * The index and isSending fields chain the requests so each log is sent only after the previous
 * request finishes; a success deletes that log's preference entry. Topic records come from
 * TopicActionDAO and are grouped by insertId, with each group uploaded as its own request; rows
 * the server reports ok are deleted.
 */
package com.lanvora.shouji.student.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.bean.TopicBackListModel;
import com.lanvora.shouji.student.bean.TopicBackModel;
import com.lanvora.shouji.student.bean.TopicModel;
import com.lanvora.shouji.student.bean.WatchingLog;
import com.lanvora.shouji.student.db.TopicActionDAO;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.SpUtils;

public class WatchingLogService extends Service
{

    /**
     * Built by initData; it stays null until some preference entry has been read.
     */
    private List<WatchingLog> logList;

    /**
     * Position of the next log to send; initData resets it to 0.
     */
    private int  index;

    /**
     * True while a log request is in flight, so re-entrant calls neither send another log nor
     * upload topics.
     */
    private boolean isSending;

    @Override
    public void onCreate()
    {
        super.onCreate();
        DebugUtils.error("lanvora","开机启动111");
        // Push registration runs once per service creation, not on each start command.
        Utils.registerPushMessage(this, null, null);
    }

    private void initData() {
        SharedPreferences preference = this.getSharedPreferences("videowatchinglog",
                MODE_PRIVATE);
        // logList is never cleared here, so a second start command appends the entries again to
        // those already held and restarts at index 0.
        Map<String, ?> map = preference.getAll();
        if (map != null)
        {
            Iterator<?> it = map.entrySet().iterator();
            while (it.hasNext())
            {
                Entry<?, ?> pairs = (Entry<?, ?>) it.next();
                // Each value is cast to String, so a non-string preference value throws
                // ClassCastException.
                WatchingLog model = WatchingLog.getFromJson((String) pairs.getValue());
                if (logList == null)
                {
                    logList = new ArrayList<WatchingLog>();
                }
                logList.add(model);
            }
        }
        index = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId)
    {
        initData();
        sendWatchingLog();
        return super.onStartCommand(intent, flag, startId);
    }

    private void sendWatchingLog()
    {
        if(!isSending){
            // The chain stops once index reaches the list size.
            if (logList != null && index < logList.size())
            {
                final WatchingLog log = logList.get(index);
                // A null entry ends the chain without advancing index and without uploading
                // topics.
                if (log == null)
                {
                    return;
                }
                QGHttpRequest.getInstance().VideoScheduleHttpRequest(this, log.getSubjectId(), log.getCourseId(),
                        log.getPracticeId(), log.getGoodsId(), log.getSeconds(), new QGHttpHandler(this)
                        {

                            @Override
                            public void onGetDataSuccess(Object data) {
                                DebugUtils.debug("send_log_success:" + log.getCourseId());
                                // Removes the preference entry whose key is this log's course id.
                                SpUtils.deleteLocalValue(WatchingLogService.this,
                                        "videowatchinglog", log.getCourseId());
                            }
                            @Override
                            public void onFinish()
                            {
                                super.onFinish();
                                // Clearing the flag before the recursive call lets it pass the
                                // isSending check and move on to the next log.
                                isSending = false;
                                index++;
                                sendWatchingLog();
                            }
                        });
                // The topic upload still runs right after this call, so topics are uploaded once
                // per log sent and once more when the list is exhausted.
                isSending = true;
            }
            //上传题库数据
            sendTopicActions();
        }
    }

    /**
     * Replaced on every sendTopicActions call; the response callbacks read this field, so they
     * delete through the latest instance.
     */
    private TopicActionDAO exerciseActionDAO;

    /**
     * Groups stored topic rows by insertId and sends each group as its own request. Its rows are
     * deleted when the response reports them ok, so a failed request keeps them for the next run.
     */
    private void sendTopicActions()
    {
        // The DAO is bound to the application's uid at the moment of the call.
        exerciseActionDAO = new TopicActionDAO(
                getApplicationContext(), StudentApplication.getInstance()
                .uid);
        List<TopicModel> exerceises = exerciseActionDAO
                .findAllExercises();
        if ( exerceises != null && exerceises.size() > 0)
        {
            // Distinct insertIds in first-seen order, e.g. rows with insertIds 3, 3, 5 give [3,
            // 5].
            List<Integer> intList = new ArrayList<>();
            for (int i = 0; i < exerceises.size(); i++)
            {
                TopicModel exerceise = exerceises.get(i);
                int insertid = exerceise.getInsertId();
                if (!intList.contains(insertid))
                {
                    intList.add(insertid);
                }
            }
            if (intList != null && intList.size() > 0)
            {
                for (int i = 0; i < intList.size(); i++)
                {
                    int insertid;
                    // Each request body holds exactly one group.
                    ArrayList<ArrayList<TopicModel>> practicelist = new ArrayList<>();
                    List<TopicModel> arrayList = new ArrayList<>();
                    insertid = intList.get(i);
                    //题目
                    for (int j = 0; j < exerceises.size(); j++)
                    {
                        TopicModel exerceise = exerceises.get(j);
                        if (insertid == exerceise.getInsertId())
                        {
                            arrayList.add(exerceise);
                        }
                    }
                    // The cast holds because arrayList was created as an ArrayList.
                    practicelist.add((ArrayList<TopicModel>) arrayList);
                    sendRequestByOne(practicelist);
                }
            }
        }
    }

    private void sendRequestByOne(final ArrayList<ArrayList<TopicModel>> practicelist)
    {
        QGHttpRequest.getInstance().uploadTopicData(this, "2", practicelist,
                new QGHttpHandler<TopicBackListModel>(this)
        {
            @Override
            public void onGetDataSuccess(TopicBackListModel data)
            {
                if (null == data || "".equals(data))
                {
                    return;
                }
                ArrayList<TopicBackModel> datas = data
                        .getPracticeDatas();
                if (null == datas || datas.size() <= 0)
                {
                    return;
                }

                // The first result that is not "ok" returns at once, so rows for any later results
                // stay stored even if those results were ok.
                for (int i = 0; i < datas.size(); i++)
                {
                    String result = datas.get(i).getResult();
                    //失败直接return
                    if (!"ok".equals(result))
                    {
                        return;
                    }
                    //成功删除这个记录
                    for (int j = 0; j < practicelist.size(); j++)
                    {
                        ArrayList<TopicModel> exerceises = practicelist.get(j);
                        for (int k = 0; k < exerceises.size(); k++)
                        {
                            // Each ok result deletes every row in the group with the same topicId.
                            if (datas.get(i).getTopicId()
                                    .equals(exerceises.get(k).getTopicId()))
                            {
                                // The uid is read when the response arrives, not when the request
                                // was built.
                                exerciseActionDAO.deleteDbByAllIds(exerceises.get(k).getGradeId(),
                                        exerceises.get(k).getSubjectId(), exerceises.get(k).getGoodsId(),
                                        exerceises.get(k).getCoursId(), exerceises.get(k).getTopicId(),
                                        StudentApplication.getInstance().uid);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }
}

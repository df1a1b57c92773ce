/*
 * Sets up process-wide state when the app starts and keeps the signed-in user for the rest of the
 * process. onCreate starts WatchingLogService when a network is available, builds one Volley queue
 * over a thread-safe HttpClient whose cookie store getCookie exposes, and configures ImageLoader.
 * It then restores saved credentials from the usermsg store. A saved uid and cookie give an
 * immediate userModel, and with a network a password or openid re-login replaces or clears it;
 * islogin only tests userModel. Other code reaches this state through getInstance and the public
 * fields.
 */
package com.lanvora.shouji.student.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lanvora.shouji.student.bean.UserInfoModel;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.services.WatchingLogService;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.CustomImageDownaloder;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.litepal.LitePalApplication;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.NetworkUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.StringUtils;

public class StudentApplication extends LitePalApplication {
    /**
     * Assigned in onCreate, so getInstance returns null until that point.
     */
    private static StudentApplication app;
    public DefaultHttpClient mHttpClient;
    public RequestQueue mRequestQueue;
    public String mobilecookie = "";
    public String openid = "";
    public String accesstoken = "";
    public String login_name = "";
    public String login_password = "";
    public String nickname = "";
    public String uid = "";
    /**
     * Non-null means signed in: it is set from the stored uid and cookie, replaced by a successful
     * re-login and cleared by a failed one.
     */
    public UserModel userModel;
    public Tencent mTencent;// QQ登录api
    public boolean isfromCompleteInfo = false;// 是否从完善信息界面跳转过来
    public double screenInches;// 屏幕尺寸
    public boolean ispad = false;// 是否是平板
    public UserInfoModel userinfo;
    public boolean isFirst = false;
    /**
     * Becomes true only when one of the two re-login requests finishes, whether it succeeded or
     * failed; with no network or no stored credentials it stays false.
     */
    public boolean loginFinish = false;
    public boolean isfirstalert = true;

    public boolean isshow = true;

    @Override
    public void onCreate() {
        super.onCreate();
        if (NetworkUtils.hasNetWork(this)) {
            Intent service = new Intent(this, WatchingLogService.class);
            startService(service);
        }
        Log.e("application  oncreate---", "---------");

        app = this;
// 初始化volley
        if (mRequestQueue == null) {
            DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();

            ClientConnectionManager mClientConnectionManager = mDefaultHttpClient
                    .getConnectionManager();
            HttpParams mHttpParams = mDefaultHttpClient.getParams();
            // The default client's scheme registry and params are reused in a thread-safe
            // connection manager, so Volley's worker threads can share this one client and its
            // cookies.
            ThreadSafeClientConnManager mThreadSafeClientConnManager = new ThreadSafeClientConnManager(
                    mHttpParams, mClientConnectionManager.getSchemeRegistry());

            mHttpClient = new DefaultHttpClient(mThreadSafeClientConnManager,
                    mHttpParams);

            // Routes every Volley request through mHttpClient, which is why getCookie can read the
            // session cookies from it.
            HttpStack httpStack = new HttpClientStack(mHttpClient);

            mRequestQueue = Volley.newRequestQueue(
                    getApplicationContext(), httpStack);

        }

        ImageLoader.getInstance().init(getSimpleImageLoaderConfig(this));

        // Each value falls back to an empty string when nothing is stored, and the checks below
        // treat an empty string as absent.
        mobilecookie = SpUtils.getFromLocal(this, "usermsg", "mobilecookie", "");
        openid = SpUtils.getFromLocal(this, "usermsg", "openid", "");
        accesstoken = SpUtils.getFromLocal(this, "usermsg", "accesstoken", "");
        DebugUtils.error("device", openid);
        login_name = SpUtils.getFromLocal(this, "usermsg", "userName", "");
        login_password = SpUtils.getFromLocal(this, "usermsg", "password", "");
        nickname = SpUtils.getFromLocal(this, "usermsg", "nickname", "");
        uid = SpUtils.getFromLocal(this, "usermsg", "uid", "");

        // Needs both uid and cookie; the login state is restored before any network check, so
        // islogin is already true when offline.
        if (!uid.equals("") && !mobilecookie.equals("")) {
            // 用户登录过，先用本地保存的信息恢复登录状态
            userModel = new UserModel();
            userModel.setUid(uid);
            userModel.setVerify(mobilecookie);

        }
        if (NetworkUtils.hasNetWork(this)) {
            // A stored user name and password take priority; the openid and access token pair is
            // tried only when either of them is empty.
            if (!StringUtils.isEmpty(login_name)
                    && !StringUtils.isEmpty(login_password)) {
                // 之前是密码登录，重新调用接口登录一下，刷新cookie
                QGHttpRequest.getInstance().LoginHttpRequest(this, login_name,
                        login_password,
                        new QGHttpHandler<UserModel>(this, false) {

                            @Override
                            public void onGetDataSuccess(UserModel data) {
                                userModel = data;
                                // Saves under the user name and password with true, while the
                                // third-party branch passes the openid and token with false.
                                Utils.saveUserData(getApplicationContext(),
                                        data, login_name, login_password, true);
                                // Registers with the uid read from storage rather than one taken
                                // from data.
                                Utils.registerPushMessage(getApplicationContext(), uid, data);
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, String responseString,
                                                  Throwable throwable) {
                                // A failed refresh drops the restored model, so islogin turns
                                // false even though the uid and mobilecookie fields keep their
                                // values.
                                userModel = null;
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                loginFinish = true;
                            }
                        });
            } else if (!StringUtils.isEmpty(openid)
                    && !StringUtils.isEmpty(accesstoken)) {
                // 第三方登录过，调用接口重新刷新一下cookie
                QGHttpRequest.getInstance().QQLoginHttpRequest(this, openid,
                        accesstoken,
                        new QGHttpHandler<UserModel>(this, false) {

                            @Override
                            public void onGetDataSuccess(UserModel data) {
                                userModel = data;
                                Utils.saveUserData(getApplicationContext(),
                                        data, openid, accesstoken, false);
                                Utils.registerPushMessage(getApplicationContext(), uid, data);
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, String responseString,
                                                  Throwable throwable) {
                                DebugUtils.error("=======" + responseString);
                                userModel = null;
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                loginFinish = true;
                            }
                        });
            } else {
                // With no stored credentials, push registration still runs, with whatever
                // userModel was restored above, possibly null.
                Utils.registerPushMessage(getApplicationContext(), uid, userModel);
            }
        }
    }

    /**
     * Reads the cookie store of mHttpClient, the client shared with the Volley queue, so onCreate
     * must have run first.
     */
    public List<Cookie> getCookie() {
        List<Cookie> cookies = mHttpClient.getCookieStore().getCookies();

        return cookies;
    }

    public static StudentApplication getInstance() {

        return app;
    }

    /**
     * Only checks that userModel is set; it makes no request.
     */
    public boolean islogin() {

        return userModel != null;
    }

    public ImageLoaderConfiguration getSimpleImageLoaderConfig(Context context) {
        int memoryCacheSize = 4 * 1024 * 1024;// 内存缓存大小
        // 动态调整缓存大小
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
            android.app.ActivityManager am = ((android.app.ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE));
            int limitSize = am.getMemoryClass();
            // getMemoryClass is in megabytes, and integer division makes 64 give 10 MB and 16 give
            // 2 MB, replacing the 4 MB default on ECLAIR or later.
            memoryCacheSize = (limitSize / 6) * 1024 * 1024;
        }
        // Stub, empty-URI and failure images are all transparent, and images are not scaled.
        DisplayImageOptions options = new DisplayImageOptions.Builder()// DisplayImageOptions
                // 配置显示图片选项
                .showStubImage(android.R.color.transparent)// 加载时显示的图片
                .showImageForEmptyUri(android.R.color.transparent)// 地址为空显示的图片
                .showImageOnFail(android.R.color.transparent)
                        // 加载失败显示的图片
                .cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.NONE).build();

        File path = StorageUtils.getCacheDirectory(context);// 缓存路径
        // Five loader threads run at priority NORM_PRIORITY - 2 (3), queued first in first out.
        // The configuration keeps one size per image in memory, an unlimited disc cache under the
        // cache directory with MD5-named files, and an LRU memory cache of the same computed size.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                context).threadPoolSize(5)
                // 线程池内线程的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                // 设置线程的优先级
                .memoryCacheSize(memoryCacheSize)
                // 设置内存缓存大小
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .discCache(
                        new UnlimitedDiscCache(path, new Md5FileNameGenerator()))
                // 设置缓存路径
                .memoryCache(new LRULimitedMemoryCache(memoryCacheSize))
                .imageDownloader(new CustomImageDownaloder(this))
                .defaultDisplayImageOptions(options);
        return builder.build();
    }

    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }

    public boolean isIsfromCompleteInfo() {
        return isfromCompleteInfo;
    }

    public void setIsfromCompleteInfo(boolean isfromCompleteInfo) {
        this.isfromCompleteInfo = isfromCompleteInfo;
    }

    public boolean isIspad() {
        return ispad;
    }

    public void setIspad(boolean ispad) {
        this.ispad = ispad;
    }

    public boolean isIsshow() {
        return isshow;
    }

    public void setIsshow(boolean isshow) {
        this.isshow = isshow;
    }

    public boolean isIsfirstalert() {
        return isfirstalert;
    }

    public void setIsfirstalert(boolean isfirstalert) {
        this.isfirstalert = isfirstalert;
    }

}

/*
 * Runs a loopj text request with an animated loading overlay, parses the JSON reply and hands a
 * typed result to the subclass through onGetDataSuccess. onStart adds the overlay when isdialog is
 * true, and onSuccess, onFailure and onFinish take it away. The result type T is read by
 * reflection from the concrete subclass's generic superclass, and Gson turns the reply's "data"
 * field into that type. Replies in the failure format, bad JSON and exceptions thrown inside
 * onSuccess all go to onFailure, which shows the text and exception message as toasts.
 */
package com.lanvora.shouji.student.http;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.LessonActivity;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.base.BaseFragmentActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;

/**
 * http请求，返回Json数据处理
 *  
 * @Package com.lanvora.shouji.student.http 
 * @Description: 处理数据返回信息
 * 请求成功格式：{"result":"E_SUCCESS","data":…} 或 {"code":"E0000000","data":…}
 * 请求失败格式：{"result":"E_FAIL","desc":…}
 * 其他格式将原始返回内容交给成功回调
 */
public abstract class QGHttpHandlerOld<T> extends TextHttpResponseHandler {
	/**
	 * Used for toasts, for inflating the overlay and for choosing the container by activity class;
	 * when null, no UI is shown at all.
	 */
	private Context mContext;
	/**
	 * When false, onStart shows nothing and onFinish skips removal, though onSuccess and onFailure
	 * still call removeLoading.
	 */
	private boolean isdialog = true;
	/**
	 * If still null when showLoading runs, it is looked up from the activity; an activity of any
	 * other class gets no overlay.
	 */
	private ViewGroup container;
	/**
	 * Inflated once per handler and reused by later showLoading calls.
	 */
	private RelativeLayout loading;
	private AnimationDrawable animation;
	private Dialog baseDialog;

	public QGHttpHandlerOld(Context context) {
		mContext = context;
	}

	public QGHttpHandlerOld(Context context, ViewGroup container) {
		mContext = context;
		this.container = container;
	}

	public QGHttpHandlerOld(Context context, boolean isdialog) {
		mContext = context;
		this.isdialog = isdialog;
	}

	public QGHttpHandlerOld(Context context, boolean isShowLoading,
			ViewGroup container) {
		this.isdialog = isShowLoading;
		mContext = context;
		this.container = container;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isdialog) {
			showLoading();
		}
	}

	/**
	 * 当http请求失败时回调：移除loading，并提示返回的数据或错误信息
	 * 
	 * @param statusCode 服务器返回的 http 状态码
	 * @param headers 返回的头信息
	 * @param responseString 服务器返回的数据
	 * @param throwable 错误信息
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		removeLoading();
		if (mContext != null) {
			if (responseString != null) {
				DebugUtils.error(responseString);
				// Blank text is skipped, so only non-empty messages become toasts.
				if (mContext != null && !responseString.trim().equals("")) {
					Toast.makeText(mContext, responseString,
							Toast.LENGTH_SHORT).show();
				}
			}
			if (throwable != null) {
				throwable.printStackTrace();
				// For an "E_FAIL" reply the throwable is null, so only desc is shown; for a parse
				// error both "数据异常" and the exception message are shown.
				if (mContext != null && throwable.getMessage() != null) {
					Toast.makeText(mContext, throwable.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		try {
			removeLoading();
			DebugUtils.error(responseString);
			// A body that is not a JSON object throws JSONException here and is reported as
			// "数据异常".
			JSONObject jsonObject = new JSONObject(responseString);
			// 检测数据是否为成功格式
			if ((jsonObject.has("result") && jsonObject.getString("result")
					.equals("E_SUCCESS"))
					|| (jsonObject.has("code") && jsonObject.getString("code")
							.equals("E0000000") && jsonObject.has("data"))) {
				// A reply with "result" E_SUCCESS but no "data" key passes the check above;
				// getString("data") then throws and the request ends in onFailure.
				Gson gson = new Gson();
				Type type = getType();
				String content = jsonObject.getString("data");
				// Example: for T = String with data {"id":1} the subclass gets that text as is;
				// for a bean type Gson parses it; an empty data gives the whole body for
				// String/Object and null for other types.
				onGetDataSuccess((T) (type == String.class || type == Object.class ? (content
						.equals("") ? responseString : content)
						: (content.equals("") ? null : gson.fromJson(
								content, type))));
			} else if (jsonObject.optString("result").equals("E_FAIL")) {
				// If "desc" is missing, getString throws before this call and the catch below
				// reports "数据异常" instead.
				onFailure(statusCode, headers,
						jsonObject.getString("desc"), null);
			} else {
				// The cast is unchecked; a subclass whose T is not String gets a
				// ClassCastException at the call, which the catch below turns into a failure.
				onGetDataSuccess((T) responseString);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			onFailure(statusCode, headers, "数据异常", e);
		} catch (Exception exception) {
			exception.printStackTrace();
			// Exceptions thrown by the subclass's onGetDataSuccess also land here, so its errors
			// show up as "数据异常".
			onFailure(statusCode, headers, "数据异常", exception);
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		if (isdialog) {
			removeLoading();
		}
	}

	/**
	 * 暴露给外界请求成功的回调
	 * 
	 * @param object
	 */
	public abstract void onGetDataSuccess(T object);

	/**
	 * 解析成功后的类型
	 * 
	 * @return Type
	 */
	private Type getType() {
		// Only the direct superclass is read, so an anonymous subclass such as new
		// QGHttpHandlerOld<Foo>(ctx){} yields Foo, while a raw subclass falls back to String.
		Type type = String.class;
		Type mySuperClass = this.getClass().getGenericSuperclass();
		if (mySuperClass instanceof ParameterizedType) {
			type = ((ParameterizedType) mySuperClass).getActualTypeArguments()[0];
		}
		return type;
	}

	/**
	 * 显示loading 继承自Activity 如果在Fragment里需要手动添加
	 */
	private void showLoading() {
		if (mContext != null) {
			if (container == null) {
				if (mContext instanceof MainActivity
						|| mContext instanceof LandMainActivity) {
					container = (ViewGroup) ((BaseFragmentActivity) mContext)
							.getViewById(R.id.main_container);
				} else if (mContext instanceof LessonActivity) {
					container = (ViewGroup) ((LessonActivity) mContext)
							.getViewById(R.id.container);
				} else {
					return;
				}
			}
			if (loading == null) {
				loading = (RelativeLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.main_dialog, null);
				if (loading == null) {
					return;
				}
				ImageView imageView = (ImageView) loading
						.findViewById(R.id.loading);
				// The frame animation is started through post so that it begins after the overlay
				// is added to the container below.
				animation = (AnimationDrawable) mContext.getResources()
						.getDrawable(R.drawable.lanvora_progress_dialog);

				imageView.setImageDrawable(animation);
				animation.setCallback(imageView);
				animation.setVisible(true, true);
				imageView.post(new Runnable() {
					@Override
					public void run() {
						animation.start();
					}
				});
			}
			// The same view is added on each call, so showLoading must not run again before
			// removeLoading has taken it off.
			container.addView(loading);
		}
	}

	/**
	 * 移除Loading
	 */
	public void removeLoading() {
		// Runs from onSuccess, onFailure and onFinish, so it is often called more than once for
		// one request.
		if (container != null) {
			container.removeView(loading);
		}
	}

}

/*
 * Application subclass holding process-wide state: one shared async HTTP client, an access token
 * fetched at startup, and a stack of open activities. onCreate builds the client and posts the
 * client type and device id to the token endpoint; when the reply has code 1, tokenId is stored in
 * the static token field. getRequestParams then adds the same two fields plus that token to the
 * caller's values. Activities are registered through addActivity, and exit, popActivityToOne and
 * popActivity finish them from the top down. onTerminate cancels pending requests and drops the
 * client.
 */
package com.dalteren.anqi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalteren.anqi.util.CommonUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyApplication extends Application{
	public static Context mContext;
	private static MyApplication mApplication;
	private static Stack<Activity> activityStack;
	public static String token;
	public static AsyncHttpClient client;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext=getApplicationContext();
		mApplication=this;
		
		// client is static, so this guard keeps a single instance for the process; it is rebuilt
		// only after onTerminate sets it back to null.
		if(client==null){
			client=new AsyncHttpClient();
			// The timeout is in milliseconds, so 30*1000 gives 30 seconds.
			client.setTimeout(30*1000);
			
			RequestParams params=new RequestParams();
			
			params.add("clientType", "android");   
			params.add("uniqueId", CommonUtils.getIMEI(mContext));
			client.post(this, "https://api.example/api/accessToken", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String string = new String(responseBody);
					try {
						JSONObject jo=new JSONObject(string);
						int code=jo.getInt("code");
						// Only code 1 stores a token; any other code leaves token as it was, which
						// is null before the first success.
						if(code==1){
							token=jo.getString("tokenId");
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					
				}
			});
		}
	}
	
	/**
	 * Fixed fields go first, then each map entry as its toString form; for example, {"page": 2}
	 * adds page=2.
	 */
	public static RequestParams getRequestParams(Map<String, Object> map){
		RequestParams params=new RequestParams();
		params.add("clientType", "android");   
		params.add("uniqueId", CommonUtils.getIMEI(mContext));
		params.add("tokenId",token);
		Iterator<Entry<String, Object>> iterator = map.entrySet().iterator();
	    while (iterator.hasNext()) {
	        Entry<String, Object> entry = iterator.next();
	        String key = entry.getKey();
	        Object value =  entry.getValue();
	        params.add(key, value.toString());
	    }
		return params;
	}
	
	
	
	public static MyApplication getInstance() {
        return mApplication;
    }

	public static Context getContext(){
		return mContext;
	}
	
	/**
	 * 添加Activity 到堆栈
	 */
	public void addActivity(Activity activity) {
		
		// The stack is created lazily on the first add.
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		Log.v("add-" , activity.getLocalClassName()+"!");
		activityStack.add(activity);
	}
	public void exit() {
		try {
			// Each pass finishes the top activity, ending when the stack is empty or
			// currentActivity yields null; any exception ends the loop and is only logged.
			while (activityStack!=null) {
				Log.v("pop-" , activityStack.size()+"!");
				if (activityStack.isEmpty()) {
					break;
				}
				Activity activity = currentActivity();
				if (activity != null) {
					popActivity(activity);
				} else {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}
	
	/**
	 * 
	 * @param one
	 *            结束堆栈中位于该ACTIVITY 之上的所有ACTIVITY
	 */
	public void popActivityToOne(Activity one) {
		// Finishes activities from the top until one is on top; if one is absent, every activity
		// is finished.
		while (!activityStack.isEmpty()) {
			Activity activity = currentActivity();
			if (activity != null) {
				Log.v("pop-" , activity.getLocalClassName()+"!");
				if (activity.equals(one)) {
					break;
				} else {
					popActivity(activity);
				}
			} else {
				break;
			}
		}
	}
	
	
	/**
	 * @return 获得堆栈中最后Activity
	 */
	public Activity currentActivity() {
		Activity activity = null;
		try {
			// lastElement throws on an empty stack; the catch turns that into null, which ends the
			// loops in exit and popActivityToOne.
			activity = activityStack.lastElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activity;
	}

	/**
	 * 结束Activity
	 */
	public void popActivity() {
		// Not guarded like currentActivity, so calling this on an empty stack throws.
		Activity activity = activityStack.lastElement();
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		if(client!=null){
			// Passing true also interrupts requests already running.
			client.cancelRequests(mContext, true);
			client = null;
		}
	}
}

/*
 * Collects Volley callbacks for the account, comment, note and order requests: each factory
 * returns a listener that logs the outcome, and several also record a ready or error state in
 * StatusManager. Success listeners pass the raw response body to a private update method, which
 * stores it in a public static field for other code to read. Everything is static, so all callers
 * share the same response fields and the same instance returned by init. Error listeners never
 * clear those fields, so each keeps the body of its last successful response.
 */
package fensaro.panzhou.xg.Data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import fensaro.panzhou.xg.util.LogUtil;

public class DataManager {
	
	
	private static final String TAG = "DataManager";
	/**
	 * Each of these holds the raw body of the last successful response for its request; it is null
	 * until the first success and is replaced by every later one.
	 */
	public static String requestcaptchaforpwd_Status;
	public static String sendcaptchaforpwd_Status;
	public static String RegCaptCha_Status;
	public static String PhoneNumber_Status;
	public static String Order_Status;
	public static String NoteDetail_Status;
	public static String NoteComment_Status;
	public static String Comment_Status;

	private static Context mContext;
	private static DataManager mInstance = null;

	private static String mSitesId;
	

	/**
	 * Two request-type codes, "0" and "1"; they are not final, so reassigning one changes it for
	 * every reader.
	 */
	public static String REQUEST_TYPE_PHONE = "0";
	public static String REQUEST_TYPE_EMAIL = "1";

	
	/**
	 * Creates the instance on the first call only, but replaces the stored context on every call,
	 * so the most recent caller's context is the one kept.
	 */
	public static DataManager init(Context context) {
		if (mInstance == null) {
			mInstance = new DataManager();
		}
		mContext = context;
		return mInstance;
	}


	
	@SuppressLint("SdCardPath")
	public static void getAllData() {
		
	}


	/**
	 * Each update method overwrites one shared field with the body text; none parses it, so
	 * readers get the response text unchanged.
	 */
	private static void updateRequestCaptchaForPwd(String responseString) {
		requestcaptchaforpwd_Status =responseString;
	}
	private static void updateSendCaptchaForPwd(String responseString) {
		sendcaptchaforpwd_Status =responseString;
	}
	private static void updatePostPhoneNumber(String responseString) {
		PhoneNumber_Status=responseString;
	}
	private static void updatePostRegCaptCha(String responseString) {
		RegCaptCha_Status=responseString;
	}
	
	private static void updatePostOrderDetail(String responseString) {
		Order_Status=responseString;
	}
	private static void updatePostNoteDetail(String responseString) {
		NoteDetail_Status=responseString;
	}
	private static void updatePostNoteComment(String responseString) {
		NoteComment_Status =responseString;
	}
	private static void updatePostComment(String responseString) {
		Comment_Status =responseString;
	}


	
	/**
	 * Of the order listeners, only this one touches StatusManager; the pair built by the
	 * createPostOrder factories leaves the order-detail state alone.
	 */
	public static Response.ErrorListener createOrderDetailErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				StatusManager.setOrderDetail(Status.error);
				LogUtil.e(TAG
						+" Orders "

						+ " failed ");
			}
		};
	}
	
	
	/**
	 * The post-comment pair changes no StatusManager state, so a success shows only as a new value
	 * in Comment_Status.
	 */
	public static Response.Listener<String> createPostCommentSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				LogUtil.v(TAG
						+" Post Comment Success");
				LogUtil.v(TAG
						+"  "

						);

				updatePostComment(responseString);
			}
		};
	}
	public static Response.ErrorListener createPostCommentErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				LogUtil.e(TAG
						+" Post Comment "+" failed ");
			}
		  };
	}
	
	
	/**
	 * Like the comment pair, the note-comment and note-detail pairs only log and store; a failure
	 * leaves NoteComment_Status and NoteDetail_Status at their previous values.
	 */
	public static Response.Listener<String> createPostNoteCommentSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				LogUtil.v(TAG
						+"Post NoteComment Success");
				LogUtil.v(TAG
						+"  "

						);

				updatePostNoteComment(responseString);
			}
		};
	}
	public static Response.ErrorListener createPostNoteCommentErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				LogUtil.e(TAG
						+"Post NoteComment "+" failed ");
			}
		  };
	}
	public static Response.Listener<String> createPostNoteDetailSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				LogUtil.v(TAG
						+"Post NoteDetail Success");
				LogUtil.v(TAG
						+"  "

						);

				updatePostNoteDetail(responseString);
			}
		};
	}
	public static Response.ErrorListener createPostNoteDetailErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				LogUtil.e(TAG
						+"Post NoteDetail "+" failed ");
			}
		  };
	}
	
	
	/**
	 * Stores the body in Order_Status but leaves the order-detail state unchanged.
	 */
	public static Response.Listener<String> createPostOrderSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				LogUtil.v(TAG
						+"Post Order Success");
				LogUtil.v(TAG
						+"  "

						);

				updatePostOrderDetail(responseString);
			}
		};
	}
	public static Response.ErrorListener createPostOrderErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				LogUtil.e(TAG
						+"Post Order "+" failed ");
			}
		  };
	}
	
	/**
	 * Phone-number pair: success sets the registration-number state to ready and then stores
	 * PhoneNumber_Status; failure sets that state to error and keeps the old body.
	 */
	public static Response.Listener<String> createPostPhoneNumberSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				LogUtil.v(TAG
						+"Post PhoneNumber Success");
				LogUtil.v(TAG
						+"  "

						);
				StatusManager.setNumberForReg(Status.ready);
				updatePostPhoneNumber(responseString);
			}
		};
	}
	public static Response.ErrorListener createPostPhoneNumberErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				StatusManager.setNumberForReg(Status.error);
				LogUtil.e(TAG
						+"Post PhoneNumber "+" failed ");
			}
		  };
	}
	
	/**
	 * Same pattern for the registration captcha: ready plus the stored body on success, error and
	 * no new body on failure.
	 */
	public static Response.Listener<String> createPostRegCaptChaSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				LogUtil.v(TAG
						+"Post RegCaptCha Success");
				LogUtil.v(TAG
						+"  "

						);
				StatusManager.setCaptChaForReg(Status.ready);
				updatePostRegCaptCha(responseString);
			}
		};
	}
	public static Response.ErrorListener createPostRegCaptChaErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				StatusManager.setCaptChaForReg(Status.error);
				LogUtil.e(TAG
						+"Post RegCaptCha "+" failed ");
			}
		  };
	}
	
	/**
	 * Password-recovery pairs: the request listeners drive the address-for-password state and the
	 * send listeners the captcha-for-password state, each set to ready on success and error on
	 * failure.
	 */
	public static Response.Listener<String> createRequestCaptchaForPwdSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				LogUtil.v(TAG
						+"Request Captcha For Pwd Success");
				LogUtil.v(TAG
						+"  "

						);
				StatusManager.setAddressForPwd(Status.ready);
				updateRequestCaptchaForPwd(responseString);
			}
		};
	}
	public static Response.ErrorListener createRequestCaptchaForPwdErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				StatusManager.setAddressForPwd(Status.error);
				LogUtil.e(TAG
						+"Request Captcha For Pwd "+" failed ");
			}
		  };
	}
	public static Response.Listener<String> createSendCaptchaForPwdSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				LogUtil.v(TAG
						+"Send Captcha For Pwd Success");
				LogUtil.v(TAG
						+"  "

						);
				StatusManager.setCaptChaForPwd(Status.ready);
				updateSendCaptchaForPwd(responseString);
			}
		};
	}
	public static Response.ErrorListener createSendCaptchaForPwdErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				StatusManager.setCaptChaForPwd(Status.error);
				LogUtil.e(TAG
						+"Send Captcha For Pwd "+" failed ");
			}
		  };
	}
	
	/**
	 * Stores the id in a static field shared by every caller; the last value set wins.
	 */
	public static void setSitesId(String id) {
		mSitesId = id;
	}
	public static Bitmap bitmap = null;
	
	//新建一个handler接收消息做处理
	static Handler handler = new Handler()
	{
	    // The no-argument Handler constructor binds to the looper of the thread that first loads
	    // this class and throws if that thread has no looper; messages are handled on that thread.
	    public void handleMessage(Message msg) 
	    {
	        super.handleMessage(msg);
	        
	        //拿到传进来的消息
	        Bundle data = msg.getData();
	        // Reads the "value" entry from the message bundle; a missing entry gives null, which
	        // is logged as the text null.
	        String result = data.getString("value");
	        
	        Log.i("mylog", "请求结果-->" + result);
	    };
	};
	static Runnable runnable = new Runnable() {

        public void run() {
        	
        	
        	
        }
	};
	
	
	
}

/*
 * Sends the app's server requests. Each public method first calls checkNetworkState, then appends
 * the device fields from defaultParams to the caller's list. It wraps that list and an endpoint
 * path under Global.SERVER in a RequestData with a request-type code, and hands it to a new
 * HttpManager, usually together with the caller's HttpCallback. The device fields live in static
 * Global fields, so all instances share them once they are loaded. Multipart uploads skip
 * defaultParams, and can be sent to a full URL stored in the "cobra" SharedPreferences instead of
 * the built-in path. When the check fails, the methods send nothing and, apart from the listener
 * form of startApp, leave the listener uncalled; the check may also show an alert that it
 * registers in Global.dialogList.
 */
package com.syrodex.cobrabrowser.control;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.RequestData;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;

public class CobraHttpManager{
	/**
	 * Used for system services, resources, the package manager and each HttpManager built here.
	 * checkNetworkState casts it to Activity when it has to show an alert, so a context that is
	 * not an Activity raises ClassCastException as soon as an alert branch runs.
	 */
	Context mContext;
	private String mAppHost;
	
	/**
	 * Private preferences file "cobra", read only by the multipart upload methods. A value stored
	 * under profile_upload_url, promotion_upload_url or capture_upload_url replaces that upload's
	 * built-in endpoint. Nothing in this class writes these keys.
	 */
	private SharedPreferences mSharedPreferences;
			
	/**
	 * Request-type codes passed to RequestData.setRequestType. GET and POST requests carry a
	 * NameValuePair list through setParamsData, while POST_FILE requests carry a MultipartEntity
	 * through setParams.
	 */
	public static final int POST = 100;
	public static final int GET = 101;
	public static final int POST_FILE = 102;
	public static final int GET_FILE = 103;
	
	/**
	 * The preferences handle is opened once per instance. The context is held for the manager's
	 * whole life, so an Activity passed here stays referenced as long as this object does.
	 */
	public CobraHttpManager(Context context) {
		mContext = context;
		mSharedPreferences = mContext.getSharedPreferences("cobra", Context.MODE_PRIVATE);
	}
	
	public boolean checkNetworkState(Context context) throws NetworkErrorException {

		// Starts false, so the Bluetooth branch and both alert branches all report no usable
		// network; only the Wi-Fi and mobile branches set it to true.
		boolean res = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// getActiveNetworkInfo returns null when no network is active, and that case is handled by
		// the outer else branch below.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			//Wi-Fi Network Connect
			if(networkInfo.getType() == cm.TYPE_WIFI) { res = true; }
			//3G/LTE Network Connect
			else if (networkInfo.getType() == cm.TYPE_MOBILE) { res = true; }
			//Bluetooth Network Connect
			else if(networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) { res = false; }
			else {
				// 그 외 연결 상태: 네트워크 확인 안내
				if(!((Activity)context).isFinishing()){
					// Reached for any network type other than Wi-Fi, mobile or Bluetooth, for
					// example Ethernet: res stays false and an alert is shown. The isFinishing
					// test keeps the alert off an Activity that is closing; in that case the
					// method only returns false.
					AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
					alertbox.setTitle(context.getResources().getString(R.string.noti_title))
					.setMessage(context.getResources().getString(R.string.check_network))
					.setPositiveButton(context.getResources().getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {
								// The OK button hands off to Global.dialogFinish instead of
								// dismissing just this dialog. The alert is also stored in
								// Global.dialogList, so the shared list is where it is tracked.
								public void onClick(DialogInterface dialog, int which) {
									Global.dialogFinish();
							  }
						});
					AlertDialog ad = alertbox.create();
					ad.show();
					// Each failed check that shows an alert adds one more entry to the shared
					// list, so repeated offline checks add one entry apiece.
					Global.dialogList.add(ad);
				}
			}
			// Result for an active network: true for Wi-Fi or mobile, false with no alert for
			// Bluetooth, and false with an alert for any other type.
			return res;
		} else {
			// 연결 없음: 네트워크 확인 안내
			if(!((Activity)context).isFinishing()){
				// Same alert as the unknown-type branch, shown here because no network is active
				// at all.
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
				alertbox.setTitle(context.getResources().getString(R.string.noti_title))
				.setMessage(context.getResources().getString(R.string.check_network))
				.setPositiveButton(context.getResources().getString(R.string.ok),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Global.dialogFinish();
						  }
					});
				AlertDialog ad = alertbox.create();
				ad.show();
				Global.dialogList.add(ad);
			}
			// Always false in this branch, because there is no active network.
			return res;
		}
	}
	
	// 기본으로 넘겨야 할 Parameter
	public ArrayList<NameValuePair> defaultParams(ArrayList<NameValuePair> params) {
		// All four cached Global values are reloaded together when any one of them is null. After
		// one successful load, later calls reuse them without asking the system again, so a locale
		// change made after that is not picked up here.
		try {
			if(Global.deviceId == null || Global.appVersion == null || Global.lang == null || Global.city == null) {
				Global.deviceId = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				// getPackageInfo can throw for a package it cannot find. The values are assigned
				// in order, so a failure at this step leaves lang and city as they were before,
				// possibly null.
				Global.appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
				
				// Language and country come from the current configuration locale. For a Korean
				// locale with region KR this stores lang "ko" and city "KR".
				Locale locale = mContext.getResources().getConfiguration().locale;
				Global.lang = locale.getLanguage();
				Global.city = locale.getCountry();
				
			}
		} catch(Exception e) {
			// The failure is only printed. The five entries below are still appended, and any
			// value that was never loaded goes out as null.
			e.printStackTrace();
		}


		// Appends to the caller's own list and returns that same object, so the caller's list
		// grows by five. Caller entries stay first and the defaults follow. Passing the same list
		// to two requests sends every default entry twice on the second one.
		params.add(new BasicNameValuePair("os", "android"));  			// OS 종류(필수) [android / iphone]
		params.add(new BasicNameValuePair("did", Global.deviceId));   	// 단말기구분값(필수) [기기 고유 값]
		params.add(new BasicNameValuePair("lang", Global.lang));  		// 언어(필수) [ko / en / etc]
		params.add(new BasicNameValuePair("ver", Global.appVersion));  	// 버전(필수) [x.x.x]
		// The ctry entry is taken from Global.city, which holds the locale's country code, not a
		// city name.
		params.add(new BasicNameValuePair("ctry", Global.city));
		

		return params;
	}
		
		
	// 기본으로 넘겨야 할 Parameter Update
	private ArrayList<NameValuePair> paramsCheck(ArrayList<NameValuePair> params) {
		// Unlike defaultParams, this reloads deviceId and appVersion on every call whatever is
		// cached, then appends only did and ver. Both appends come after the lookups inside the
		// try, so a failed version lookup adds nothing to the list.
		try {
			Global.deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			Global.appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			
			params.add(new BasicNameValuePair("did", Global.deviceId));   	// 단말기구분값(필수) [기기 고유 값]
			params.add(new BasicNameValuePair("ver", Global.appVersion));  	// 버전(필수) [x.x.x]
		} catch(Exception e) {
			e.printStackTrace();
		}

		return params;
	}

	/**
	 * Returns Global.SERVER, the same base that the request methods put in front of their paths.
	 */
	private String getAppHost() {
		return Global.SERVER;
	}

	
	
	/**
	 * Every request method follows the same order: network check, then default params, then a
	 * RequestData, then HttpManager.execute. When the check fails, nothing is sent; startApp then
	 * hands null to its listener so the start screen does not wait for an answer.
	 */
	public void startApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// The network check runs before defaultParams, so when it fails the caller's list is left
		// without the five default entries.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  																	// GET / POST
				requestData.setUrl(Global.SERVER + "/start_app/start_app.php?");												// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);																// Data전송
			} else {
				// This is the only failure path in the class that reports to its listener. A
				// NetworkErrorException caught below produces no callback at all.
				listener.callback(null);
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	public void getAppAdBlock(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Same GET flow as startApp but against the Android ad-block endpoint. When the check
		// fails, listener is not called and no request is made.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  																	// GET / POST
				requestData.setUrl(Global.SERVER + "/start_app/get_app_ad_block_android.php?");												// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);																// Data전송
			}
		} catch(NetworkErrorException e){
			e.printStackTrace();
		}
	}
	
	public void startApp(ArrayList<NameValuePair> params) {
		// Overload with no listener: HttpManager gets only the context, so nothing here receives
		// the server's reply. A failed check simply sends nothing.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  																	// GET / POST
				requestData.setUrl(Global.SERVER + "/start_app/start_app.php?");												// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext).execute(requestData);																// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	public void callbackApp(ArrayList<NameValuePair> params) {
		// One-way GET to the call-back endpoint. Like the listener-free startApp, it gives
		// HttpManager no HttpCallback.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);
				requestData.setUrl(Global.SERVER + "/call_back/call_back_proc_app.php?");
				requestData.setParamsData(tempArray);
				new HttpManager(mContext).execute(requestData);
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 메인 화면 - 실시간 인기 이미지 [GET]
	public void captureListApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// A caller list with one entry reaches HttpManager with six, in the order: caller entry,
		// os, did, lang, ver, ctry. listener receives the result only if the network check passed.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  																	// GET / POST
				requestData.setUrl(Global.SERVER + "/capture/capture_list_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);																// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 전체 화면 - 최성 이미지 [GET]
	public void captureUrlShortListApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Same GET flow as captureListApp, against the short-URL list endpoint in the capture
		// group. The caller's list is extended in place before it is sent.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  																	// GET / POST
				requestData.setUrl(Global.SERVER + "/capture/capture_url_short_list_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);																// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 뷰화면 - 콘텐츠 리스트 보기 [GET]
	public void captureListViewApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to the list-view endpoint in the capture group. Any paging or filter values must
		// already be in params, because only the five device entries are added here.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  																	// GET / POST
				requestData.setUrl(Global.SERVER + "/capture/capture_list_view_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);																// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 뷰화면 - 콘텐츠 상세 보기 - 콘텐츠 선택 [GET]
	public void captureDetailApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET for one item's detail. The identifying value has to arrive in params, since this
		// method adds nothing besides the default entries.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  																	// GET / POST
				requestData.setUrl(Global.SERVER + "/capture/capture_detail_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);																// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 뷰화면 - 콘텐츠 상세 보기 - 콘텐츠 삭제 [GET]
	public void captureDeleteApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to the capture delete endpoint; a GET request is used even though it changes server
		// state. listener receives the reply only when the network check passed.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/capture/capture_delete_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 팔로우 리스트 [GET]
	public void followListApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to the follow list endpoint in the follow group. Nothing is sent and listener stays
		// uncalled when the device has no usable network.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/follow/follow_list_app.php?");						// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 이미지 좋하요 플러스/마이너스 체크 [GET]
	public void followActApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to the follow action endpoint, using the same path structure as followListApp. The
		// caller decides the action through its own entries in params.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/follow/follow_act_app.php?");			// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 같은 이용자의 더 보러가기 [GET]
	public void captureSameMemberMoreApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET for more items from the same member. The member key must come from the caller,
		// because defaultParams adds only device and locale fields.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/capture/capture_same_member_more_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 브라우져 사이트 페이지 방문로그 저장 [GET]
	public void captureVisitApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Records a page visit through a GET. A failed network check drops the visit silently,
		// apart from any alert the check shows.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/capture/capture_visit_save_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 공유하기에 의한 해당 페이지 방문로그 저장 [GET]
	public void captureShareApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Share counterpart of captureVisitApp, with the same flow and a different save endpoint
		// under the capture group.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/capture/capture_share_save_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 공유하기 규칙 확인 [GET]
	public void getCaptureShareRuleApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that reads the share rule. When there is no usable network, the method returns
		// without calling listener.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/capture/get_capture_share_rule_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 어제의 베스트 매니저 정보 확인 [GET]
	public void getYesterdayBestManageInfo(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that reads the best-manage info. The caller's list may be empty, in which case only
		// the five default entries are sent.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/capture/get_yesterday_best_manage_info_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
		
	// 별점저장 [GET]
	public void ratingSaveApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Saves a rating through a GET. The rating values travel as ordinary parameters, in the
		// same list as the device entries.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/app_rating/app_rating_save_app.php?");			// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 별점 코멘트 [GET]
	public void ratingCommentApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to the rating comment endpoint, which shares its directory with ratingSaveApp.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/app_rating/app_rating_comment_app.php?");			// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// FCM 저장 [GET]
	public void fcmSaveApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET under the start_app group, like startApp. Any token value must be put into params by
		// the caller.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/start_app/fcm_save_app.php?");			// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 해당 유저 ID와 유사한 아이디 검색 [GET]
	public void idSearchListApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to the ID search endpoint. The search text is a caller entry placed ahead of the
		// five defaults.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/member/id_search_list_app.php?");			// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 마이 프로필 정보보기 [GET]
	public void memberGetProfileApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that reads the member's profile. The member identity reaches the server only through
		// caller entries and the did field.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/member/member_get_profile_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}

	// 프로모션 링크 저장 [POST][FILE]
	public void memberPromotionLinkSaveApp(MultipartEntity params, HttpCallback listener) {
		// Multipart upload: defaultParams is not called, so the entity carries only what the
		// caller put into it, without os, did, lang, ver or ctry.
		try {
			if(checkNetworkState(mContext)) {
				RequestData requestData = new RequestData();
				requestData.setRequestType(POST_FILE);	

				// A stored promotion_upload_url is a full URL that replaces Global.SERVER plus
				// this path; only "?" is appended to it. The preference is read twice, once to
				// test it and once to use it.
				if(mSharedPreferences.getString("promotion_upload_url", null) == null) {
					requestData.setUrl(Global.SERVER + "/member/member_promotion_link_save_app.php?");	// URL 설정
				} else {
					requestData.setUrl(mSharedPreferences.getString("promotion_upload_url", null)+ "?");
				}

				
				// setParams, not setParamsData, is how a MultipartEntity reaches HttpManager for a
				// POST_FILE request.
				requestData.setParams(params);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 프로모션 링크 삭제 [GET]
	public void memberPromotionLinkDeleteApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET counterpart to the promotion link upload. Unlike the upload, it does append the
		// default entries.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/member/member_promotion_link_delete_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 휴대폰 본인인증 버튼클릭 [GET]
	public void getMemberSmsCertifyInfo(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that reads the SMS certification info. The method has no return value; the result
		// arrives only through listener.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/member/get_member_sms_certify_info_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 인증번호 요청 [GET]
	public void memberSmsCertifyNoSend(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that asks the server to send a certification number. The phone number must be a
		// caller entry, because none is added here.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/member/member_sms_certify_no_send_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 휴대폰 본인인증 코드 확인 [GET]
	public void memberSmsCertifyProc(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that submits the received code. It pairs with memberSmsCertifyNoSend and is sent
		// with the same default entries.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/member/member_sms_certify_proc_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 적립금 정보 확인 [GET]
	public void getCoinInfo(ArrayList<NameValuePair> params, HttpCallback listener) {
		// First of the reward-group GETs; they all follow the same check, defaults, RequestData
		// and execute order.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/reward/get_coin_info_app.php?");				// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 적립금 정보 확인 for Top Disp [GET]
	public void getCoinInfoTopDisp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Same flow as getCoinInfo, against the endpoint variant for the top display. Both calls
		// may be made with their own lists.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/reward/get_coin_info_top_disp_app.php?");				// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 적립금 룰 확인 [GET]
	public void getCoinInfoRule(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that reads the coin rule. listener is not called when the network check fails.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/reward/get_coin_info_rule_app.php?");			// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 일일적립금 리스트 [GET]
	public void getCoinDetailInfo(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET for the daily coin detail list. Paging values, if any, come from the caller.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/reward/get_coin_detail_info_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 일일적립금 - 구매및금액처리 [GET]
	public void rewardNext(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to the reward next-step endpoint; a state-changing call, sent as GET like most of
		// this class.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/reward/reward_next_proc_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 리워드 휴대폰 인증번호 요청 [GET]
	public void rewardSmsCertifyNoSend(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Reward-group counterpart of memberSmsCertifyNoSend, with its own endpoint and the same
		// parameter handling.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/reward/reward_sms_certify_no_send_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 리워드 금액처리 [GET]
	public void reward(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to the reward processing endpoint. The amount and method values are caller entries.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/reward/reward_proc_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 적립금 금액처리방법 리스트 [GET]
	public void rewardMethodInfo(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that lists reward methods. When the check fails, the method returns quietly without
		// calling listener.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/reward/get_reward_method_info_app.php?");// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 적립금 상세 - 전달받은 경로로 요청 [GET]
	public void rewardDetailInfo(ArrayList<NameValuePair> params, String nextUrl, HttpCallback listener) {
		// The only request here whose path comes from the caller rather than being fixed in this
		// class.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				
				// nextUrl is appended to Global.SERVER as it is, so it must be a path beginning
				// with "/". For example, "/reward/a_app.php" becomes SERVER +
				// "/reward/a_app.php?". A null nextUrl becomes the text "null" in the URL.
				requestData.setUrl(Global.SERVER + nextUrl + "?");// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 일일적립금 상세 - 입장한페이지 리스트 보기
	public void rewardDetailShareInfo(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET for the share part of the coin detail, a fixed-path sibling of rewardDetailInfo.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				
				requestData.setUrl(Global.SERVER + "/reward/get_coin_detail_share_info_app.php?");// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 구매 상품 리스트
	public void rewardDetailRewardInfo(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET for the reward part of the coin detail. Only the endpoint differs from
		// rewardDetailShareInfo.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				
				requestData.setUrl(Global.SERVER + "/reward/get_coin_detail_reward_info_app.php?");// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 지급된 상품 리스트
	public void rewardDetailPaymentInfo(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET for the payment part of the coin detail, the third of the fixed coin-detail
		// endpoints.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				
				requestData.setUrl(Global.SERVER + "/reward/get_coin_detail_payment_info_app.php?");// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 리스트 일련번호 이용자 리스트보기
	public void getCoinDetailShareDetailInfo(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET for the per-item share detail. The item's serial value must be in params.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				
				requestData.setUrl(Global.SERVER + "/reward/get_coin_detail_share_detail_info_app.php?");// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 결제 휴대폰 인증번호 요청 [GET]
	public void paymentSmsCertifyNoSend(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Payment-group SMS request, with the same flow as rewardSmsCertifyNoSend but a payment
		// endpoint.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/payment/payment_sms_certify_no_send_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 결제 휴대폰 인증번호 확인 [GET]
	public void paymentSmsCertify(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that submits the payment certification code, the follow-up to
		// paymentSmsCertifyNoSend.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/payment/payment_sms_certify_proc_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 예금주, 예금번호 리스트 정보하기 [GET]
	public void paymentBankInfo(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that reads the account holder and account number list. The data come back through
		// listener only.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/payment/payment_bank_info_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 결제 시작 [GET]
	public void paymentWithdraw(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that starts a withdrawal. The caller's list carries the details and is extended in
		// place by the defaults.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/payment/payment_withdraw_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 결제금액 확인 [GET]
	public void paymentGetWithdrawInfo(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that reads withdrawal info, under the same payment group as paymentWithdraw.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/payment/payment_get_withdraw_info_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 결제 취소 [GET]
	public void paymentWithdrawCancel(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that cancels a withdrawal. A failed network check sends no cancel and does not tell
		// listener.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/payment/payment_withdraw_cancel_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 간편 로그인 [POST]
	public void memberLoginApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Login is one of three requests here sent with the POST code. It uses the same
		// NameValuePair list as a GET, defaults included; only the type code differs.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(POST);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/member/member_login_proc_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 주소 저장 [GET]
	public void browserUrlSaveApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that saves an address in the browser group. It uses the same flow as the other
		// list-based requests.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/browser/browser_url_save_proc_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	//점수 저장
	public void browserUrlHotScoreSave(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that saves a score. The score value and page address are caller entries.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/browser/browser_url_hot_score_save_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	//체류시간 점수 저장
	public void browserUrlHotScoreDuringTimeSave(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Time-based variant of browserUrlHotScoreSave. The duration must be supplied by the
		// caller.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/browser/browser_url_hot_score_during_time_save_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 공유버튼 누를때의 동작 [GET]
	public void browserUrlShareProcApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to the share processing endpoint in the browser group. The reply, if any, goes to
		// listener.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/browser/browser_url_share_save_proc_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 광고 팝업 [GET]
	public void browserUrlPopup(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that reads popup data from the ad group. listener is not called when there is no
		// usable network.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/ad/get_ad_popup_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 회원 변경 [POST]
	public void memberEditProfileApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Sent with the POST code, like memberLoginApp. The profile fields and the five defaults
		// travel in one list.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(POST);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/member/member_edit_profile_proc_app.php?");// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 비밀번호 변경 [POST]
	public void memberChangePwApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Password change is also sent with the POST code, through the same list-based
		// RequestData.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(POST);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/member/member_change_pw_proc_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 욕설 & 도배 신고 [GET]
	public void abuseSaveApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to the abuse save endpoint. The report target is a caller entry.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/abuse/abuse_capture_save_proc_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 부적절 게시글, 사이트, 유저 신고
	public void reportAbuse(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to a report endpoint separate from the abuse group used by abuseSaveApp and
		// abuseMessageApp.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/report_abuse/report_abuse.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 쪽지 신고 [GET]
	public void abuseMessageApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Message variant of abuseSaveApp, with the same parameter handling and a different
		// endpoint.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/abuse/abuse_message_save_proc_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 즐겨찾기 추가 [GET]
	public void memberSaveFavoritesUrl(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that saves a favorite address. The address is a caller entry placed ahead of the
		// defaults.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/member/member_save_favorites_url_proc_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 캡처 호스트 수 조회 [GET]
	public void getCaptureHostCount(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that reads a host count from the browser group. The host must be passed in params.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/browser/get_capture_host_count_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 쪽지 리스트 [GET]
	public void messageGetListApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// First of the message-group GETs; each adds the five defaults and passes listener.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/message/message_get_group_list_proc_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 쪽지 상세보기 [GET]
	public void messageGetApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET for one message, keyed by a caller entry.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/message/message_get_proc_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 쪽지전송 [GET]
	public void messageSendApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Sends a message as a GET, so the message text travels as an ordinary parameter in the
		// list.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/message/message_send_proc_app.php?");				// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 쪽지 나가기 [GET]
	public void messageExitApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that leaves a message thread. Nothing is sent when the check fails.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/message/message_exit_proc_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// HomeURL 저장 [GET]
	public void memberSaveHomeUrl(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that saves the home address for the member. It uses the same flow as
		// memberSaveFavoritesUrl.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/member/member_save_home_url_proc_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 실시간 검색어 [GET]
	public void realTimeKeyword(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that reads real-time keywords. params may be empty, in which case only the defaults
		// are sent.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/keyword/real_time_keyword_app.php?");		// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 연관검색어 [GET]
	public void keywordAutoComplete(ArrayList<NameValuePair> params, HttpCallback listener) {
		try {
			// A list reused from an earlier call already holds five defaults, so it passes the
			// size test below even with no caller entry of its own.
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  													// GET / POST
				requestData.setUrl(Global.SERVER + "/keyword/keyword_auto_complete_app.php?");				// URL 설정
				requestData.setParamsData(tempArray);
				// defaultParams always appends five entries, so only more than five means the caller
				// passed a parameter; an empty list sends nothing.
				if(tempArray.size() > 5){
					new HttpManager(mContext, listener).execute(requestData);							// Data전송
				}
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 회원 탈퇴 [GET]
	public void memberDelete(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Member deletion is sent as a GET with the default entries. listener receives the reply
		// only if the check passed.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  													// GET / POST
				requestData.setUrl(Global.SERVER + "/member/member_delete_proc_app.php?");			// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);							// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 회원가입 ID mins [GET]
	public void getIdToMins(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET under the member group for getIdToMins. The caller supplies the lookup value.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  													// GET / POST
				requestData.setUrl(Global.SERVER + "/member/get_id_to_mins_app.php?");				// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);							// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// install app [GET]
	public void intallApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to the install endpoint, the only request in its path group here. listener is given
		// to HttpManager.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  													// GET / POST
				requestData.setUrl(Global.SERVER + "/install_app/install_app.php?");				// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);							// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 유저 등급, 사이트 등급 get [GET]
	public void getBrowserUrlGrade(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that reads the grade values. It pairs with browserUrlGradeSave, which writes to the
		// same group.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  													// GET / POST
				requestData.setUrl(Global.SERVER + "/browser/get_browser_url_grade_app.php?");				// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);							// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 유저 등급, 사이트 등급 저장 [GET]
	public void browserUrlGradeSave(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that saves grade values. The grade entries come from the caller.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  													// GET / POST
				requestData.setUrl(Global.SERVER + "/browser/browser_url_grade_save_proc_app.php?");				// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);							// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 자체 광고 다음 항목 보기 [GET]
	public void getBrowserUrlSelfAd(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET for the next self-ad item. Nothing is requested when there is no usable network.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  													// GET / POST
				requestData.setUrl(Global.SERVER + "/ad/get_ad_self_next_app.php?");				// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);							// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 자체 광고 방문 저장 [GET]
	public void saveAdSelfVisit(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that records a self-ad visit, the companion of getBrowserUrlSelfAd.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  													// GET / POST
				requestData.setUrl(Global.SERVER + "/ad/save_ad_self_visit_proc_app.php?");				// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);							// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 광고 안내 조회 [GET]
	public void getAdRule(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET to the ad notice endpoint. Despite the method name, the path is the notice endpoint.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  													// GET / POST
				requestData.setUrl(Global.SERVER + "/ad/get_ad_notice_app.php?");				// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);							// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}

	// 광고 스킵 공유하기
	public void adSkipShareSave(ArrayList<NameValuePair> params, HttpCallback listener) {
		// GET that saves an ad skip share. It uses the same flow as the other ad-group requests.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  													// GET / POST
				requestData.setUrl(Global.SERVER + "/ad/ad_skip_share_save_proc_app.php?");				// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);							// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}

	// 내 프로필 사진 업로드
	public void memberPhotoUploadApp(MultipartEntity params, HttpCallback listener) {
		// Multipart profile photo upload; no default entries are added to the entity.
		try {
			if(checkNetworkState(mContext)) {
				RequestData requestData = new RequestData();
				requestData.setRequestType(POST_FILE);

				// A stored profile_upload_url replaces the built-in member path and gets "?"
				// appended. Without it, Global.SERVER plus the photo upload path is used.
				if(mSharedPreferences.getString("profile_upload_url", null) == null) {
					requestData.setUrl(Global.SERVER + "/member/member_photo_upload_proc_app.php?");	// URL 설정
				} else {
					requestData.setUrl(mSharedPreferences.getString("profile_upload_url", null)+ "?");
				}

				requestData.setParams(params);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}

	// 캡처 이미지 업로드 [POST][FILE]
	public void cobraCaptureImageUpload(MultipartEntity params, HttpCallback listener) {
		// Posts to the fixed capture upload path. Unlike cobraCaptureShare, it reads no stored
		// override, although both default to the same path.
		try {
			if(checkNetworkState(mContext)) {
				RequestData requestData = new RequestData();
				requestData.setRequestType(POST_FILE);	
				requestData.setUrl(Global.SERVER + "/capture_image_upload/capture_upload_proc_app.php?");			// URL 설정
				
				requestData.setParams(params);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
	
	// 캡처 공유 업로드 [POST][FILE]
	public void cobraCaptureShare(MultipartEntity params, HttpCallback listener) {
		try {
			if(checkNetworkState(mContext)) {
				RequestData requestData = new RequestData();
				requestData.setRequestType(POST_FILE);	
				
				// With capture_upload_url stored, shares go to that URL while
				// cobraCaptureImageUpload still uses Global.SERVER.
				if(mSharedPreferences.getString("capture_upload_url", null) == null) {
					requestData.setUrl(Global.SERVER + "/capture_image_upload/capture_upload_proc_app.php?");	// URL 설정
				} else {
					requestData.setUrl(mSharedPreferences.getString("capture_upload_url", null) + "?");
				}
				
				requestData.setParams(params);
				// The only request given to the three-argument HttpManager constructor, here with
				// true. Every other request uses the two- or one-argument form.
				new HttpManager(mContext, true, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}

	// 공유 방문 로그 저장 [GET]
	public void shareVisitSaveProcApp(ArrayList<NameValuePair> params, HttpCallback listener) {
		// Last list-based GET, in the share group. It adds the defaults and returns without
		// calling listener if the network check fails.
		try {
			if(checkNetworkState(mContext)) {
				ArrayList<NameValuePair> tempArray = defaultParams(params);
				RequestData requestData = new RequestData();
				requestData.setRequestType(GET);  														// GET / POST
				requestData.setUrl(Global.SERVER + "/share/share_visit_save_proc_app.php?");	// URL 설정
				requestData.setParamsData(tempArray);
				new HttpManager(mContext, listener).execute(requestData);								// Data전송
			}
		} catch(NetworkErrorException e) {
			e.printStackTrace();
		}
	}
}

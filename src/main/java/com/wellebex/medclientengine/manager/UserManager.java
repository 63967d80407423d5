/*
 * Keeps the signed-in user's state for the app. Account details, QQ tokens, user type and home
 * banner addresses are kept in the private "userData" SharedPreferences file, while the signed-in
 * flag and its change flag are kept only in static fields. Each sign-in method builds a JSON
 * request with a request_type and, where needed, a request_entity, then sends it through
 * CloudUtils.sendRequests. On success it stores credentials (foreground only), runs onSignin to
 * set the flag and send the online broadcast, then passes the result to the caller's handler.
 * autoSignin replays stored credentials according to the stored user type, and userSignout with
 * onSignout reverses the sign-in and sends the offline broadcast.
 */
package com.wellebex.medclientengine.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.wellebex.medclientengine.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * 用户管理。
 */
public class UserManager
{
	/**
	 * QQ。
	 */
	private static Tencent mTencent = null;
	
	/**
	 * 用户登录状态否。
	 */
	private static boolean mIsSignIn = false;
	
	/**
	 * 用户状态发生变化
	 */
	private static boolean mIsChange = false;
	
	/**
	 * 取出/存入用户状态，决定是否状态发生了改变
	 */
	public static void setUserSignin(Context context, boolean isSignin)
	{
		// Records whether this call flips the in-memory flag: from false, passing true sets
		// mIsChange true, and passing true again sets it back to false, so isChange reflects only
		// the latest call.
		if(mIsSignIn !=isSignin){
			mIsChange = true;
		}else{
			mIsChange = false;
		}
		// The flag is a static field, so it starts false in every new process until a sign-in
		// succeeds.
		mIsSignIn = isSignin;
	}
	
	/**
	 * Reports whether the most recent setUserSignin call changed the state; in this class onSignin
	 * and onSignout are the callers.
	 */
	public static boolean isChange(){
		return mIsChange;
	}
	
	/**
	 * 匿名用户登录。
	 * 
	 * @param resultHandler
	 *            后台服务接口回调函数。
	 */
	public static void anonymSignin(final Context context, final boolean isForeground, final JsonResultHandler resultHandler)
	{
		
		// If building or sending the request throws, the stack trace is printed and resultHandler
		// receives neither message.
		try
		{
			JSONObject jsonReq = new JSONObject();
			
			// 请求类型。
			jsonReq.put("request_type", 256);
			
			// The anonymous request has no entity, and its success path does not call onSignin, so
			// the signed-in flag, stored user data and broadcasts are left as they were.
			CloudUtils.sendRequests(context, isForeground, jsonReq, new JsonResultHandler()
			{
				@Override
				protected void onSuccess(int statusCode, JSONObject json)
				{
					// 处理成功信息。
					if (resultHandler != null)
					{
						resultHandler.sendSuccessMessage(statusCode, json);
					}
				}
				
				@Override
				protected void onFailure(int statusCode, JSONObject json)
				{
					// 处理失败信息。
					if (resultHandler != null)
					{
						resultHandler.sendFailureMessage(statusCode, json);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 用户自动登录。
	 * 
	 */
	public static void autoSignin(final Context context, final JsonResultHandler resultHandler)
	{
		// 用户类型。
		final int nUserType = getUserType(context);
		
		// The stored type is the one the foreground paths wrote: 1 from patientSignin or
		// userSignup, 3 from doctorSignin, 2 from qqSignin; 0, the default when nothing was
		// stored, matches no case, so no request is sent and resultHandler gets no callback.
		switch (nUserType)
		{
			case 1:
			{
				// 用户登陆帐号。
				String strUserAccount = getUserAccount(context);

				// 用户登陆密码。
				String strUserPassword = getPassword(context);

				// Passing false as isForeground keeps the stored credentials as they are while
				// onSignin still runs on success; after onSignout the stored password is an empty
				// string, which patientSignin checks before sending anything.
				patientSignin(context, false, strUserAccount, strUserPassword, resultHandler);
				break;
			}
			case 3:
			{
				// 用户登陆帐号。
				String strUserAccount = getUserAccount(context);

				// 用户登陆密码。
				String strUserPassword = getPassword(context);

				doctorSignin(context, false, strUserAccount, strUserPassword, resultHandler);
				break;
			}
			case 2:
			{
				// 用户登陆开放用户号码。
				String strOpenID = getOpenId(context);
				
				// 用户登陆生效令牌。
				String strAccessToken = getAccessToken(context);
				
				// 用户登陆生命期限。
				String strExpiredsIn = getExpiredsIn(context);
				
				// After onSignout the open ID, token and expiry are empty strings, and qqSignin
				// checks all three before building a QQ request.
				qqSignin(context, false, strOpenID, strAccessToken, strExpiredsIn, resultHandler);
				
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	/**
	 * QQ用户登录。
	 * 
	 * @param context
	 *            Context。
	 * @param strAccessToken
	 *            String:登录用户生效令牌。
	 * @param strExpiredsIn
	 *            String:令牌的持续时间。
	 * @param strOpenID
	 *            String:QQ开放用户号码。
	 * @param resultHandler
	 *            ResultHandler:接口回调对象。
	 */
	public static void qqSignin(final Context context, final boolean isForeground, final String strOpenID,
			final String strAccessToken,
			final String strExpiredsIn, final JsonResultHandler resultHandler)
	{
		// All three values are checked with CommonUtils.isEmptyString; if any fails, the call
		// becomes an anonymous sign-in with the same handler and nothing is stored.
		if (CommonUtils.isEmptyString(strOpenID) || CommonUtils.isEmptyString(strAccessToken) || CommonUtils.isEmptyString(strExpiredsIn))
		{
			anonymSignin(context, isForeground, resultHandler);
			return;
		}
		try
		{
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			
			// The app ID is read from the same string resource that getTencent uses to create the
			// QQ SDK instance.
			jsonEntity.put("appid", context.getResources().getString(R.string.qq_app_id));
			
			// 用户身份标识。
			jsonEntity.put("openid", strOpenID);
			
			// 用户登录生效令牌。
			jsonEntity.put("access_token", strAccessToken);
			
			// 请求类型。
			jsonReq.put("request_type", 258);
			// The expiry value is not sent; it is only written to preferences on a foreground
			// success.
			jsonReq.put("request_entity", jsonEntity);

			// The request is sent with false as the foreground flag whatever the caller passed;
			// isForeground is used only inside onSuccess to decide whether the QQ credentials are
			// written.
			CloudUtils.sendRequests(context,false, jsonReq, new JsonResultHandler()
			{
				@Override
				public void onSuccess(int statusCode, JSONObject json)
				{
					if (isForeground)
					{
						// Switching to a QQ account empties the stored account and password, so
						// autoSignin has no patient or doctor credentials left to replay.
						setUserAccount(context, "");
						
						setPassword(context, "");
						
						// 用户联系电话。
						setPhone(context, JsonUtils.getStr(json, "phone"));
						
						// 用户昵称。
						setNickname(context, JsonUtils.getStr(json, "nickname"));
						
						// 用户类型。
						setUserType(context, 2);
						
						// 用户开放用户号码。
						setOpenId(context, strOpenID);
						
						// 生效令牌。
						setAccessToken(context, strAccessToken);
						
						// 过期时间。
						setExpiredsIn(context, strExpiredsIn);
					}
					
					// 处理登陆信息。
					onSignin(context, json);

					// 处理成功信息。
					if (resultHandler != null)
					{
						resultHandler.sendSuccessMessage(statusCode, json);
					}
				}
				
				@Override
				public void onFailure(int statusCode, JSONObject json)
				{
					// 处理失败信息。
					if (resultHandler != null)
					{
						resultHandler.sendFailureMessage(statusCode, json);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 用户生效令牌。
	 */
	private static String getAccessToken(Context context)
	{
		return getPreferences(context).getString("accessToken", null);
	}

	/**
	 * 获取医生ID。
	 */
	public static String getDoctorId(Context context)
	{
		// In this class the doctor ID is written only by onSignin for type 3 users whose response
		// has a doctor object, and onSignout does not clear it.
		return getPreferences(context).getString("doctorId", null);
	}

	/**
	 * 用户过期时间。
	 */
	private static String getExpiredsIn(Context context)
	{
		return getPreferences(context).getString("expiresIn", null);
	}

	/**
	 * 用户昵称。
	 */
	public static String getNickname(Context context)
	{
		// When no nickname is stored, the fixed label given here is returned instead of null.
		return getPreferences(context).getString("nickname", "个人中心");
	}

	/**
	 * 下线广播。
	 */
	private static final String getOfflineAction(Context context)
	{
		// The action is read from a string resource, so a receiver sees the broadcast only if it
		// registers for that same resource value.
		return context.getString(R.string.offline_broadcast);
	};

	/**
	 * 上线广播。
	 */
	private static final String getOnlineAction(Context context)
	{
		return context.getString(R.string.online_broadcast);
	};

	/**
	 * QQ开放用户账号。
	 */
	private static String getOpenId(Context context)
	{
		return getPreferences(context).getString("openId", null);
	}

	/**
	 * Returns the password as stored by a foreground patient or doctor sign-in or by userSignup,
	 * null if none was ever stored, and an empty string after onSignout.
	 */
	public static String getPassword(Context context)
	{
		return getPreferences(context).getString("userPassword", null);
	}

	/**
	 * 获取真实姓名。
	 */
	public static String getRealname(Context context)
	{
		return getPreferences(context).getString("realname", null);
	}

	/**
	 * 获取病人身份证号。
	 */
	public static String getIdNum(Context context)
	{
		return getPreferences(context).getString("idnum", null);
	}

	/**
	 * 手机号。
	 */
	public static String getPhone(Context context)
	{
		return getPreferences(context).getString("phone", null);
	}

	/**
	 * 用户配置。
	 */
	private static SharedPreferences getPreferences(Context context)
	{
		// Every user value and every banner address share this one private file, and each call
		// looks it up again by name.
		return context.getSharedPreferences("userData", Context.MODE_PRIVATE);
	}
	
	/**
	 * QQ。
	 */
	public static Tencent getTencent(Context context)
	{
		// Created on first use and kept in a static field; userSignout reads that field directly,
		// so it only logs out an instance that was already created in this process.
		if (mTencent == null)
		{
			String appID = context.getResources().getString(R.string.qq_app_id);

			mTencent = Tencent.createInstance(appID, context);
		}
		
		return mTencent;
	}

	/**
	 * 登陆帐号。
	 */
	public static String getUserAccount(Context context)
	{
		return getPreferences(context).getString("userAccount", null);
	}

	/**
	 * 用户编号。
	 */
	public static String getUserId(Context context)
	{
		return getPreferences(context).getString("userId", null);
	}
	
	/**
	 * 用户登陆状态。
	 */
	public static boolean isSignin(Context context)
	{
		// The answer comes from the in-memory flag set by onSignin and onSignout, not from
		// preferences, so it is false after a restart until a sign-in succeeds.
		return mIsSignIn;
	}

	/**
	 * 处理登陆信息。
	 * 
	 * @param context
	 *        Context:上下文对象
	 * @param json
	 *        登录成功后返回的json
	 */
	private static void onSignin(Context context, JSONObject json)
	{	
		// Shared success step of the patient, doctor and QQ sign-ins; it also runs for background
		// sign-ins, so the user ID and nickname are refreshed from every successful response.
		setUserSignin(context, true);
		
		setUserId(context, JsonUtils.getStr(json, "id"));
		
		setNickname(context, JsonUtils.getStr(json, "nickname"));
		
		// 医生信息。
		if (getUserType(context) == 3)
		{
			// This reads the type already stored: a foreground doctorSignin writes 3 before
			// calling here, and autoSignin reaches doctorSignin only when 3 is stored, so that
			// order of writes decides whether the doctor ID is taken.
			JSONObject jsonDoctor = JsonUtils.getJson(json, "doctor");
			// A response without a doctor object leaves any earlier doctor ID in place.
			if (jsonDoctor != null)
			{
				setDoctorId(context, JsonUtils.getStr(jsonDoctor, "id"));
			}
		}

		Log.w("sendOnlineBroadcast(context)的context为::::", context.toString());

		// The broadcast goes out after all fields are written, so receivers that read this class
		// see the new values.
		sendOnlineBroadcast(context);
	}
	
	/**
	 * 处理登出信息。
	 */
	public static void onSignout(Context context)
	{
		// Clears the flag and the session values but keeps the user type, account, nickname, phone
		// and doctor ID; a later autoSignin therefore finds the type but empty credentials.
		setUserSignin(context, false);
		
		setUserId(context, "");
		
		setPassword(context, "");
		setOpenId(context, "");
		setAccessToken(context, "");
		setExpiredsIn(context, "");
		setIdNum(context, "");
		setRealname(context, "");
		
		// The last patient and last report kept by AppConfig are also emptied so they do not carry
		// over to the next user.
		AppConfig.setLastPatient(context, "", "", "");
		AppConfig.setLastReport(context, "", "", "", "");

		sendOfflineBroadcast(context);
	}
	
	/**
	 * 医生用户登录。
	 * 
	 * @param context
	 *            Context:上下文对象。
	 * @param strJobNum
	 *            String:登录员工编号。
	 * @param strPassword
	 *            String:登录密码。
	 * @param resultHandler
	 *            ResultHandler:接口回调对象。
	 */
	public static void doctorSignin(final Context context, final boolean isForeground, final String strJobNum, final String strPassword,
			final JsonResultHandler resultHandler)
	{
		// As in qqSignin, an empty job number or password turns the call into an anonymous sign-in
		// and nothing is stored.
		if (CommonUtils.isEmptyString(strJobNum) || CommonUtils.isEmptyString(strPassword))
		{
			anonymSignin(context, isForeground, resultHandler);
			return;
		}
		try
		{
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			
			// Doctor and patient sign-ins use the same request type and differ in the entity:
			// job_no with role 1 here, username in patientSignin.
			jsonReq.put("request_type", 257);
			jsonReq.put("request_entity", jsonEntity);
			
			// 员工编号。
			jsonEntity.put("job_no", strJobNum);

			// 密码。
			jsonEntity.put("password", strPassword);

			// 角色。
			jsonEntity.put("role", 1);
			
			// reconnect is 0 when the user starts the sign-in in the foreground and 1 when it is
			// replayed in the background, as autoSignin does.
			if (isForeground)
			{
				jsonEntity.put("reconnect", 0);
			}
			else
			{
				jsonEntity.put("reconnect", 1);
			}
			
			CloudUtils.sendRequests(context, isForeground, jsonReq, new JsonResultHandler()
			{
				@Override
				protected void onSuccess(int statusCode, JSONObject json)
				{
					
					// Credentials are written only for foreground sign-ins, and setUserType must
					// run before onSignin so its doctor branch sees type 3.
					if (isForeground)
					{
						// 用户身份类型。
						setUserType(context, 3);

						// 用户编号。
						setUserAccount(context, strJobNum);

						// 用户登录密码。
						setPassword(context, strPassword);
					}
					
					// 处理登陆信息。
					onSignin(context, json);

					// 处理成功信息。
					if (resultHandler != null)
					{
						resultHandler.sendSuccessMessage(statusCode, json);
					}
				}
				
				@Override
				protected void onFailure(int statusCode, JSONObject json)
				{
					// 处理失败信息。
					if (resultHandler != null)
					{
						resultHandler.sendFailureMessage(statusCode, json);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 病人用户登录。
	 * 
	 * @param context
	 *            Context:上下文对象。
	 * @param strUserAccount
	 *            String:登录帐号。
	 * @param strPassword
	 *            String:登录密码。
	 * @param resultHandler
	 *            ResultHandler:接口回调对象。
	 */
	public static void patientSignin(final Context context, final boolean isForeground, final String strUserAccount, final String strPassword,
			final JsonResultHandler resultHandler)
	{
		// An empty account or password turns the call into an anonymous sign-in with the same
		// handler, and nothing is stored.
		if (CommonUtils.isEmptyString(strUserAccount) || CommonUtils.isEmptyString(strPassword))
		{
			anonymSignin(context, isForeground, resultHandler);
			return;
		}
		try
		{
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			
			jsonReq.put("request_type", 257);
			jsonReq.put("request_entity", jsonEntity);
			
			// 登录帐号。
			jsonEntity.put("username", strUserAccount);

			// 密码。
			jsonEntity.put("password", strPassword);
			
			if (isForeground)
			{
				jsonEntity.put("reconnect", 0);
			}
			else
			{
				jsonEntity.put("reconnect", 1);
			}
			
			CloudUtils.sendRequests(context, isForeground, jsonReq, new JsonResultHandler()
			{
				@Override
				protected void onSuccess(int statusCode, JSONObject json)
				{
					
					// Besides the account and password, a foreground patient sign-in stores the
					// identity card number and real name from the response; onSignout empties
					// both.
					if (isForeground)
					{
						// 用户身份类型。
						setUserType(context, 1);

						// 登录帐号。
						setUserAccount(context, strUserAccount);

						// 用户登录密码。
						setPassword(context, strPassword);

						// 身份证号。
						setIdNum(context, JsonUtils.getStr(json, "identity_card"));

						// 真实姓名。
						setRealname(context, JsonUtils.getStr(json, "realname"));
					}
					
					// 处理登陆信息。
					onSignin(context, json);

					// 处理成功信息。
					if (resultHandler != null)
					{
						resultHandler.sendSuccessMessage(statusCode, json);
					}
				}
				
				@Override
				protected void onFailure(int statusCode, JSONObject json)
				{
					// 处理失败信息。
					if (resultHandler != null)
					{
						resultHandler.sendFailureMessage(statusCode, json);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 广播消息：下线。
	 */
	public static void sendOfflineBroadcast(Context context)
	{
		// The intent carries only the action and no extras, so receivers must read any user data
		// from this class.
		Intent intent = new Intent();
		String action = getOfflineAction(context);
		intent.setAction(action);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 广播消息：上线。
	 */
	public static void sendOnlineBroadcast(Context context)
	{
		Intent intent = new Intent();
		String action = getOnlineAction(context);

		intent.setAction(action);

		context.sendBroadcast(intent);
	}
	
	/**
	 * 生效令牌。
	 */
	private static void setAccessToken(Context context, String accessToken)
	{
		SharedPreferences sp = getPreferences(context);
		// commit writes synchronously before returning, and every setter below uses the same
		// edit-and-commit pattern on the shared file.
		sp.edit().putString("accessToken", accessToken).commit();
	}

	/**
	 * 医生ID。
	 */
	public static void setDoctorId(Context context, String doctorId)
	{
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("doctorId", doctorId).commit();
	}
	
	/**
	 * 过期时间。
	 */
	private static void setExpiredsIn(Context context, String expiredsIn)
	{
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("expiresIn", expiredsIn).commit();
	}
	
	/**
	 * 设置昵称。
	 */
	public static void setNickname(Context context, String nickname)
	{
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("nickname", nickname).commit();
	}
	
	/*
	 * 存holder真实姓名。
	 */
	public static void setRealname(Context context, String name)
	{
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("realname", name).commit();
	}

	/**
	 * 存holder身份证号。
	 */
	public static void setIdNum(Context context, String idnum)
	{
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("idnum", idnum).commit();
	}
	
	/**
	 * QQ账户OpenID。
	 */
	private static void setOpenId(Context context, String openId)
	{
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("openId", openId).commit();
	}
	
	public static void setPassword(Context context, String password)
	{
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("userPassword", password).commit();
	}
	
	/**
	 * 联系电话。
	 */
	public static void setPhone(Context context, String phone)
	{
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("phone", phone).commit();
	}
	
	/**
	 * 登陆帐号。
	 */
	private static void setUserAccount(Context context, String userAccount)
	{
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("userAccount", userAccount).commit();
	}
	
	/**
	 * 用户编号。
	 */
	public static void setUserId(Context context, String userId)
	{
		SharedPreferences sp = getPreferences(context);

		sp.edit().putString("userId", userId).commit();
	}

	/**
	 * 获取用户类型。
	 */
	public static int getUserType(Context context)
	{
		// Returns 0 until a sign-in or sign-up has stored a type, and onSignout does not reset it.
		return getPreferences(context).getInt("userType", 0);

	}
	
	public static void setUserType(Context context, int userType)
	{
		SharedPreferences sp = getPreferences(context);
		sp.edit().putInt("userType", userType).commit();
	}
	
	/*
	 * 用户退出。
	 */
	public static void userSignout(final Context context)
	{
		try
		{
			// The sign-out request is passed with no handler, so its outcome is not checked and
			// the local state below is cleared either way.
			JSONObject jsonReq = new JSONObject();
			
			// 请求类型。
			jsonReq.put("request_type", 259);
			
			CloudUtils.sendRequests(context, false, jsonReq, null);
			
			// QQ logout is attempted only for type 2 users and only if getTencent already created
			// the instance; the type is still stored at this point because onSignout does not
			// clear it.
			if(2 == getUserType(context) && mTencent != null)
			{
				mTencent.logout(context);
			}

			onSignout(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * 用户注册
	 */
	public static void userSignup(final Context context, final String strNickname, final String strPhone,
			final String strPassword, final JsonResultHandler resultHandler)
	{
		try
		{
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			
			// 请求类型。
			jsonReq.put("request_type", 515);
			jsonReq.put("request_entity", jsonEntity);
			
			// 昵称。
			jsonEntity.put("nickname", strNickname);
			
			// 手机号。
			jsonEntity.put("phone", strPhone);
			
			// 密码。
			jsonEntity.put("password", strPassword);
			
			// On success the phone number is stored as the account under type 1, the type
			// patientSignin uses, and autoSignin replays it in the background with no handler, so
			// the caller's handler receives only the sign-up result.
			CloudUtils.sendRequests(context, true, jsonReq, new JsonResultHandler()
			{
				@Override
				protected void onSuccess(int statusCode, JSONObject json)
				{
					// 用户号与用户身份。
					setUserType(context, 1);
					
					// 登录号码。
					setUserAccount(context, strPhone);
					
					// 登陆密码。
					setPassword(context, strPassword);
					
					// 自动登录。
					autoSignin(context, null);

					// 处理成功信息。
					if (resultHandler != null)
					{
						resultHandler.sendSuccessMessage(statusCode, json);
					}
				}
				
				@Override
				protected void onFailure(int statusCode, JSONObject json)
				{
					// 处理失败信息。
					if (resultHandler != null)
					{
						resultHandler.sendFailureMessage(statusCode, json);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 用户注册(含身份证号码)。
	 */
	public static void userSignup(final Context context, final String strNickname, final String strPhone,
			final String strPassword, final String strIdNum, final JsonResultHandler resultHandler)
	{
		try
		{
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			
			// 请求类型。
			jsonReq.put("request_type", 515);
			// This variant sends no nickname field: strNickname goes out as realname, together
			// with the identity card number.
			jsonReq.put("request_entity", jsonEntity);
			
			// 手机号。
			jsonEntity.put("phone", strPhone);

			// 密码。
			jsonEntity.put("password", strPassword);
			
			// 真实姓名。
			jsonEntity.put("realname", strNickname);

			// 身份证号。
			jsonEntity.put("identity_card", strIdNum);
			

			CloudUtils.sendRequests(context, true, jsonReq, new JsonResultHandler()
			{
				@Override
				protected void onSuccess(int statusCode, JSONObject json)
				{
					// 用户号与用户身份。
					setUserType(context, 1);
					
					// 登录号码。
					setUserAccount(context, strPhone);

					// 登陆密码。
					setPassword(context, strPassword);

					// These are stored here because the background sign-in started by autoSignin
					// below does not write the ID number or real name.
					setIdNum(context, strIdNum);
					setRealname(context, strNickname);

					// 自动登录。
					autoSignin(context, null);
					
					// 处理成功信息。
					if (resultHandler != null)
					{
						resultHandler.sendSuccessMessage(statusCode, json);
					}
				}
				
				@Override
				protected void onFailure(int statusCode, JSONObject json)
				{
					// 处理失败信息。
					if (resultHandler != null)
					{
						resultHandler.sendFailureMessage(statusCode, json);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 设置旧Banner。
	 */
	public static void setBanner(Context context,String url ,int index){
		// Only indexes 1 to 4 are stored; any other index is ignored without an error.
		if (index == 1) {
			setBanner1(context, url);
		}else if(index == 2){
			setBanner2(context, url);
		}else if(index == 3){
			setBanner3(context, url);
		}else if(index == 4){
			setBanner4(context, url);
		}
	}
	
	/**
	 * 获取旧Banner。
	 */
	public static String getBanner(Context context,int index){
		// Returns null for an index outside 1 to 4, and also when that slot was never set.
		String bannerUrl = null;
		if (index == 1) {
			bannerUrl = getBanner1(context);
		}else if(index == 2){
			bannerUrl = getBanner2(context);
		}else if(index == 3){
			bannerUrl = getBanner3(context);
		}else if(index == 4){
			bannerUrl = getBanner4(context);
		}
		return bannerUrl;
	}

	
	/**
	 * Each slot is its own key in the user preferences file, and onSignout does not clear these
	 * keys, so banners stay stored across sign-outs.
	 */
	public static void setBanner1(Context context, String url){
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("homebanner1", url).commit();
	}
	
	public static void setBanner2(Context context, String url){
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("homebanner2", url).commit();
	}
	
	public static void setBanner3(Context context, String url){
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("homebanner3", url).commit();
	}
	
	public static void setBanner4(Context context, String url){
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("homebanner4", url).commit();
	}
	
	public static String getBanner1(Context context)
	{
		return getPreferences(context).getString("homebanner1", null);
	}
	
	public static String getBanner2(Context context)
	{
		return getPreferences(context).getString("homebanner2", null);
	}
	
	public static String getBanner3(Context context){
		return getPreferences(context).getString("homebanner3", null);
	}
	
	public static String getBanner4(Context context){
		return getPreferences(context).getString("homebanner4", null);
	}

	/**
	 * 设置新Banner。
	 */
	public static void setNewBanner(Context context,String url ,int index){
		// Same four slots as setBanner but under the newhomebanner keys, so the old and new banner
		// sets are stored independently.
		if (index == 1) {
			setNewBanner1(context, url);
		}else if(index == 2){
			setNewBanner2(context, url);
		}else if(index == 3){
			setNewBanner3(context, url);
		}else if(index == 4){
			setNewBanner4(context, url);
		}
	}
	
	/**
	 * 获取新Banner。
	 */
	public static String getNewBanner(Context context,int index){
		// As in getBanner, an index outside 1 to 4 or an unset slot yields null.
		String bannerUrl = null;
		if (index == 1) {
			bannerUrl = getNewBanner1(context);
		}else if(index == 2){
			bannerUrl = getNewBanner2(context);
		}else if(index == 3){
			bannerUrl = getNewBanner3(context);
		}else if(index == 4){
			bannerUrl = getNewBanner4(context);
		}
		return bannerUrl;
	}

	
	public static void setNewBanner1(Context context, String url){
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("newhomebanner1", url).commit();
	}
	
	public static void setNewBanner2(Context context, String url){
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("newhomebanner2", url).commit();
	}
	
	public static void setNewBanner3(Context context, String url){
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("newhomebanner3", url).commit();
	}
	
	public static void setNewBanner4(Context context, String url){
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString("newhomebanner4", url).commit();
	}
	
	public static String getNewBanner1(Context context)
	{
		return getPreferences(context).getString("newhomebanner1", null);
	}
	
	public static String getNewBanner2(Context context)
	{
		return getPreferences(context).getString("newhomebanner2", null);
	}
	
	public static String getNewBanner3(Context context){
		return getPreferences(context).getString("newhomebanner3", null);
	}
	
	public static String getNewBanner4(Context context){
		return getPreferences(context).getString("newhomebanner4", null);
	}
	
}

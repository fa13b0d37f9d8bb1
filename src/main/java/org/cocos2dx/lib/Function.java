/*
 * Static helpers that serve Lua code through the Lua-Java bridge. Some return a value directly.
 * Others pass a string to a Lua callback id and then release that id. The update path shares
 * static state with DownloadTask: getDownloadFileLength(String, int) can fill fileSize first, and
 * startDownload launches a single DownloadTask thread. That task advances downLoadFileSize,
 * rewrites downloadInfo.txt through saveDownloadInfo and records each version's result in
 * updateinfo through changeUpdateInfo. Dialog requests are posted to the UI thread, and payment
 * and analytics calls are forwarded to other classes.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.mummy.td.xiyou.Mpay;
import com.mummy.td.xiyou.MyApplication;
import com.mummy.td.xiyou.Towerdefence;
import com.umeng.analytics.game.UMGameAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Function {

	/**
	 * Shared with DownloadTask. A value of 0 means not yet measured, which makes DownloadTask
	 * compute it.
	 */
	static int fileSize = 0;//下载文件的总大小

	/**
	 * Running byte count across every file of the download. DownloadTask clamps it so it never
	 * exceeds fileSize.
	 */
	static int downLoadFileSize = 0;//已下载的大小

	static int callDownloadNum = 0 ; // 记录调用startDownload的次数

	/**
	 * Maps each queued address index to whether DownloadTask has started it. DownloadTask creates
	 * a new map at the start of its run.
	 */
	static HashMap<Integer,Boolean> downloadTaskStatus;

	public static void getSDK(int luaFunctionId) {
		String sdk = "anysdk";
		// Passes a fixed SDK name string to the callback, then releases the id.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, sdk);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	}

	public static int getRelease() {
		return 1;
	}
	public static void setLoginFunc(int luaFunctionId) {
		// Unlike the other callback methods, this one keeps the id instead of releasing it.
		Towerdefence.relogin_func_id = luaFunctionId;
	}
	
	public static void getDefChannelID(int luaFunctionId) {
		String channelId = "0001";
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, channelId);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	}

	/**
	 * 退出APP，并弹出提示
	 */
	public static void ExitApp() {
		// Dialogs have to be built on the UI thread, so the prompt is posted there rather than
		// shown from the calling thread.
		Towerdefence.td_activity.runOnUiThread(new ExitPrompt());
	}

	public static void getNetwork(int luaFunctionId) {
		// Codes sent to Lua: "-1" for no active network or a type other than mobile or Wi-Fi, and
		// "0" for Wi-Fi. Mobile gives "1" when its extra info is cmnet or cmwap in any case, and
		// "2" otherwise.
		String nettype = "-1";
		ConnectivityManager connMgr = (ConnectivityManager) MyApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			nettype = "-1";
		} else {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())
						|| "cmwap".equalsIgnoreCase(networkInfo.getExtraInfo())) {
					nettype = "1";
				} else {
					nettype = "2";
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				nettype = "0";
			}
		}
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, nettype);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);

	}

	public static void getDeviceId(int luaFunctionId) {
		TelephonyManager tm = (TelephonyManager) MyApplication.getAppContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// A null device id is sent as an empty string.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, imei == null ? "" : imei);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	}
	
	public static String getPhoneBrand(){
		return Build.BRAND;
	}
	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}
	
	public static String getPhoneModel(){
	 return Build.MODEL;
	}
	
	public static int getPhoneWidth(WindowManager windowManager) {

	
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm from the default display, so the value returned is in pixels, not
		// density-independent units.
		windowManager.getDefaultDisplay().getMetrics(dm);
	
		
		return dm.widthPixels;
	}

	public static int getPhoneHeight(WindowManager windowManager) {
		
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		
		return dm.heightPixels;
	}

	
	/**
	 * 获取网络类型
	 * @param context
	 * @return wifi 2G 3G ...
	 */
	public static String getNetwrokType(Context context)  
	  {  
	        String strNetworkType = "";   
	  
	        ConnectivityManager connectManager = (ConnectivityManager)context  
	                                .getSystemService(Context.CONNECTIVITY_SERVICE);   
	        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();   
	         
	        
	        
	        // Returns "" when there is no active network, when it is not connected, or when its
	        // type is neither Wi-Fi nor mobile.
	        if (   networkInfo != null  && networkInfo.isConnected()   )   
	               {  
	                   if (  networkInfo.getType() ==  ConnectivityManager.TYPE_WIFI   )   
		                      {   
		                          strNetworkType =  "wifi";    
		           
			                      }  
			                else if (  networkInfo.getType() == ConnectivityManager.TYPE_MOBILE  )   
			                      {   
			                           // The listed EVDO, UMTS, HSPA and eHRPD subtypes count as
			                           // 3G and LTE as 4G. Every other mobile subtype, unknown
			                           // included, is reported as 2G.
			                           if(   networkInfo.getSubtype()  == TelephonyManager.NETWORK_TYPE_EVDO_0  ||    
			                                   networkInfo.getSubtype()  == TelephonyManager.NETWORK_TYPE_EVDO_A  ||    
			                                   networkInfo.getSubtype()  == TelephonyManager.NETWORK_TYPE_UMTS  ||    
			                                   networkInfo.getSubtype()  == TelephonyManager.NETWORK_TYPE_HSDPA  ||   
			                                   networkInfo.getSubtype()  == TelephonyManager.NETWORK_TYPE_HSUPA  ||    
			                                   networkInfo.getSubtype()  == TelephonyManager.NETWORK_TYPE_HSPAP  ||    
			                                   networkInfo.getSubtype()  == TelephonyManager.NETWORK_TYPE_EHRPD  ||   
			                                   networkInfo.getSubtype()  == TelephonyManager.NETWORK_TYPE_EVDO_B  ||  
			                                   networkInfo.getSubtype()  == TelephonyManager.NETWORK_TYPE_HSPA  
			                             )   
			                            {    
			                                       strNetworkType = "3G";    
			                              }   
			                            
			                           else if(   networkInfo.getSubtype()  == TelephonyManager.NETWORK_TYPE_LTE  )  
			                           {  
			                               strNetworkType = "4G";  
			                           }   
			                           else   
			                           {  
			                               
			                               strNetworkType = "2G";    
			                           }    
			                          }    
			                      }    
			                      
			      return strNetworkType;
	  }
	 /**
	  * 获取网络运营商名称（固定返回中国移动）
	 * @return
	 */
	public static String getServiceProvider()
	 {
	  return "ChinaMobile";
	 } 
	
	
	public static void xiYouPayMM(final String payCode,final int payCallback ) {

		Towerdefence.runPay(new Runnable() {
			@Override
			public void run() {
				// Runs inside the Runnable handed to Towerdefence.runPay. It clears the pause
				// flag, then starts Mpay with the pay code and the Lua callback id as the extras
				// "payCode" and "payCallback".
				Towerdefence.setPause(false);
				Intent intent = new Intent(Towerdefence.getActivity(), Mpay.class);
				
				intent.putExtra("payCode", payCode);
				intent.putExtra("payCallback", payCallback);
				Towerdefence.getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public static int getApkVersion() {
		PackageManager manager = MyApplication.getAppContext().getPackageManager();
		PackageInfo info = null;
		try {
			// Flag 0 requests no optional package details. Only versionCode is read from the
			// result.
			info = manager.getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.versionCode;
	}
	
	/**
	 * 获取包名
	 * @return 当前应用的包名
	 */
	public static String getPackageName() {
		PackageManager manager = MyApplication.getAppContext().getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.packageName;
	}
	
	
	/**
	 * 使用 lua 的方式开启震动时间是1秒
	 */
	public static void vibrator(){
		Vibrator vibrator  =(Vibrator) Towerdefence.td_activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(1000);
	}
	/**
	 * 获得当前系统时间的毫秒数
	 * @return  毫秒数
	 **/
	public static float getCurMillSeconds(){
		long curMills = System.currentTimeMillis();
		return curMills;
	}
	/**
	 * 开始下载文件
	 * @param updateInfo 下载信息，每行格式为 "版本号##下载地址1##下载地址2"，不需要下载的地址为notDownload
	 * @param luaFunctionId 传会的下载完毕函数
	 */
	public static void startDownload(String updateInfo , int luaFunctionId)
	{
		// The counter is incremented before the test, so only the call that sees 1 starts a
		// thread. Nothing in this class lowers the counter, so every later call just returns.
		callDownloadNum++;
	  if(callDownloadNum <= 1) {   //只有第一次调用才进行下载
	         new Thread(new DownloadTask(updateInfo,luaFunctionId)).start();
	  }		
	}
	
	
	 
	/**
	 * 修改下载状态，文件中每行格式为 "版本号:true/false"
	 * @param version 需要修改状态的版本号
	 * @param status 下载状态 true/false
	 * */
	public static  void changeUpdateInfo(String version,String status)
	{
		// The status file lives in the writable path. If it is missing, it is created empty, so
		// the read sees no text and the append branch runs.
		File file = new File(Cocos2dxHelper.getCocos2dxWritablePath()+"/updateinfo");
		if(!file.exists())
		{
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		StringBuffer strBuffer = null;
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			int c = 0;
			strBuffer = new StringBuffer();
			// Reads the whole file, one char at a time, into strBuffer.
			while((c = br.read())!=-1){
				strBuffer.append((char)c);
				
			}
			//匹配是否包含version，如果包含就修改文件内容，不包含就重新添加。
			br.close();

			// matches() has to cover the whole text, which is only possible if some line starts
			// with the quoted version, a colon and status letters. Quoting keeps a version such as
			// "1.2" literal. Because the colon must follow at once, version "1" does not match a
			// line "10:true".
			Pattern p = Pattern.compile("(?m)^[\\S\\n\\r]*^("+Pattern.quote(version)+":[(true)|(false)]+)[\\S\\n\\r]*");
			Matcher m = p.matcher(strBuffer.toString());
			if (m.matches())
			{
				String oldStr = strBuffer.toString();
				// Rewrites each line that starts with the version, a colon and status letters to
				// the new status, then overwrites the file. println adds one line separator at the
				// end.
				String newString = oldStr.replaceAll("(?m)^("+Pattern.quote(version)+":[true|false]+)",version+":"+status);
				try {
					FileOutputStream out = new FileOutputStream(file); 
					PrintStream printer = new PrintStream(out); 
					printer.println(newString);
					printer.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}else{
				// No entry was found, so "version:status" is appended between CRLF pairs and the
				// whole text is written back. For example, an empty file becomes "\r\n3:true\r\n"
				// plus println's separator.
				strBuffer.append("\r\n"+version+":"+status+"\r\n");
				try {
					FileOutputStream out = new FileOutputStream(file); 
					PrintStream printer = new PrintStream(out); 
					printer.println(strBuffer.toString());
					printer.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}


		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	 /**
	  * 下载文件过程的信息
	  * @param downLoadFileSize 已下载文件大小
	  * @param fileSize 文件总大小
	  * @param percentage 下载百分比
	  * @param bytesPerHalfSecond 半秒下载速度
	  * **/
	static void  saveDownloadInfo(int downLoadFileSize, int fileSize , int percentage , int bytesPerHalfSecond)
	{
		File file = new File(Cocos2dxHelper.getCocos2dxWritablePath()+"/downloadInfo.txt");
		if(!file.exists())
		{
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		FileWriter writer = null;
		try {
			// Append mode is false, so the file holds only the latest record, such as
			// "250,1000,25,1024".
			writer = new FileWriter(file,false);
			writer.write(downLoadFileSize+","+fileSize+","+percentage+","+bytesPerHalfSecond);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(writer != null)
				{
					writer.flush();
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public static int getDownloadFileLength(String updateInfo){
		// Parses lines the same way DownloadTask does, taking the second and third ## fields
		// unless a field is "notDownload".
		String[] list = updateInfo.split("\n");

		List<String> addresses = new ArrayList<String>();
		for(int i =0;i<list.length;i++){
			String eachInfo[] = list[i].split("##");
			if(!eachInfo[1].equals("notDownload")){
				addresses.add(eachInfo[1]);
			}
			if(!eachInfo[2].equals("notDownload")){
				addresses.add(eachInfo[2]);
			}
		}


		int length = 0;

		for(int i = 0 ; i< addresses.size() ; i++ ){
			try {
				URL  myURL = new URL(addresses.get(i));
				URLConnection conn = myURL.openConnection();
				// getContentLength reads the response headers and gives -1 when no length is sent,
				// and that -1 is added to the sum as is. An address whose connection fails is
				// logged and adds nothing.
				length += conn.getContentLength();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Sums above 409600 are reduced by that amount, so 500000 becomes 90400. Smaller sums are
		// returned unchanged.
		if(length > 409600){
			length = length -409600;
		}
		 
		return length;
	} 
	
	
	/**
	 * 获取文件的大小，从服务器的响应头里取值
	 * @param updateInfo
	 * @param luaFunctionId
	 */
	public static void getDownloadFileLength(String updateInfo , int luaFunctionId){
		String[] list = updateInfo.split("\n");
		
		List<String> addresses = new ArrayList<String>();
		for(int i =0;i<list.length;i++){
			String eachInfo[] = list[i].split("##");
			if(!eachInfo[1].equals("notDownload")){
				addresses.add(eachInfo[1]);
			}
			if(!eachInfo[2].equals("notDownload")){
				addresses.add(eachInfo[2]);
			}
		}
		
		
		int length = 0;

		for(int i = 0 ; i< addresses.size() ; i++ ){
			try {
				URL  myURL = new URL(addresses.get(i));
				URLConnection conn = myURL.openConnection();
				length += conn.getContentLength();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// This overload subtracts 512000 instead, so 600000 becomes 88000. It also stores the
		// result in fileSize, so a later DownloadTask skips measuring the total itself.
		if(length > 512000){
			length = length -512000;
		}
		
        fileSize = length;
		
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, ""+length);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	} 
		
	public static int getNetworkType()
	{
		// -2 remains for an active network that is neither mobile nor Wi-Fi. No network gives -1,
		// and the other codes match getNetwork.
		int nettype = -2;
		ConnectivityManager connMgr = (ConnectivityManager) MyApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			nettype = -1;
		} else {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())
						|| "cmwap".equalsIgnoreCase(networkInfo.getExtraInfo())) {
					nettype = 1;
				} else {
					nettype = 2;
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				nettype = 0;
			}
		}
		return nettype;
	}
	
	public static void pauseGame(){
        Towerdefence.pauseStatus = true;
	}
	public static void resumeGame(){
		 Towerdefence.pauseStatus = false;
	}
	
	public static Boolean getPauseStatus(){
		return Towerdefence.pauseStatus;
	}
	public static void newApk(String apkAddress){
		// Posted to the UI thread because ApkUpdatePrompt builds and shows a dialog.
		Towerdefence.td_activity.runOnUiThread(new ApkUpdatePrompt(apkAddress));
	}
	
	public static String getUUID(){   
	    // Return a Unique  ID for the device   
	    TelephonyManager tm = (TelephonyManager)Towerdefence.td_activity.getSystemService(Context.TELEPHONY_SERVICE);   
	    // String concatenation turns a null id into the text "null", so the hashing below always
	    // has a string.
	    String serial = "" + tm.getDeviceId();   
	    String androidId = "" + android.provider.Settings.Secure.getString(Towerdefence.td_activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);   
	    // The high 64 bits come from the ANDROID_ID hash, sign-extended. The low bits OR the
	    // device id hash, shifted into the upper half, with the ANDROID_ID hash. The same two
	    // inputs therefore always give the same UUID.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)serial.hashCode() << 32) | androidId.hashCode());   
	    serial = deviceUuid.toString();   

	    return serial;   
	}
	
	public static String MD5(String value){
    	char[] result = null;
    	try {
			
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			md.update(value.getBytes());
			byte[] rb = md.digest();
			char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6',
					'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			result = new char[rb.length * 2];
			int index = 0;
			for (byte b : rb) {
				// Each byte becomes two uppercase hex digits, high nibble first. For byte -1, int
				// promotion gives 0x0FFFFFFF after >>> 4, and & 0xF leaves 15, so the output is
				// "FF". The 16 digest bytes give 32 characters.
				result[index++] = hexDigits[b >>> 4 & 0xF];
				result[index++] = hexDigits[b & 0xF];
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
    	
    	return new String(result);
    }
	
	
	/**
	 * 根据不同的手机信息,调出不同的接口获取设备信息, 返回一个json数据
	 * @param context
	 * @return json的字符串 {"mac": __mac_string, "device_id": __device_id }
	 */
    public static String getDeviceInfo(Context context) {  
        try{  
            org.json.JSONObject json = new org.json.JSONObject();  
            TelephonyManager tm = (TelephonyManager) context  
                    .getSystemService(Context.TELEPHONY_SERVICE);  
            String device_id = tm.getDeviceId();  
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
  
            String mac = wifi.getConnectionInfo().getMacAddress();  
            json.put("mac", mac);  
  
            // Uses the telephony device id first, then the Wi-Fi MAC, then ANDROID_ID, taking the
            // first one that is neither null nor empty.
            if( TextUtils.isEmpty(device_id) ){  
                device_id = mac;  
            }  
  
            if( TextUtils.isEmpty(device_id) ){  
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);   
            }  
  
            json.put("device_id", device_id);  
  
            return json.toString();  
        }catch(Exception e){  
            e.printStackTrace();  
        }  
  
        // Reached only when something above throws, in which case callers get null instead of
        // JSON.
        return null;  
    } 
    
    /**
    * 友盟统计  —— 道具购买信息
    */
   public static void recordItem(int money, String DJID, int number, int price)
   {
	   //DJID：道具id
	   //gameAgent:  是游戏内部经济统计 。每次需要统计购买的（道具）和数量，还有道具的属性
	   //最后一个参数为支付来源，固定为5
       UMGameAgent.pay(money, DJID, number, price, 5);
   }
	
	
   /**
    * 友盟统计  —— 关卡信息
    */
   public static void recordPass(String GKID, int eventType)
   {
       switch(eventType)
       {
           case 1:   //开始
        	   UMGameAgent.startLevel(GKID);
        	   break;
           case 2:   //失败
        	   UMGameAgent.failLevel(GKID);
        	   break;
           case 3:   //完成
        	   UMGameAgent.finishLevel(GKID);
        	   break;
           default:  //出错了
        	   // Codes other than 1 to 3 are only logged, and nothing is sent to the analytics
        	   // agent.
        	   Log.e("cocosd-x", "recordPass para #2 eventTy="+eventType);
    	}
   }
   
   /**
    * 友盟统计  ——  事件信息
    */
   public static void recordEvent(String SJID)
   {
	   UMGameAgent.onEvent(Towerdefence.getActivity(), SJID);
   } 
	
}

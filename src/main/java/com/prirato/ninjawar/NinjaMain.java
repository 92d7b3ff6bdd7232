/*
 * Main game activity that sits between the native game engine and Android services: device
 * queries, an overlay web view, social sharing, account login, payment, update checks and dialogs.
 * Native code calls the public methods, usually from the render thread, so UI work is moved to the
 * main thread with runOnUiThread. Results go back to native code through the native methods,
 * posted with runOnGLThread so they run on the engine's thread. Sharing and updating keep state in
 * fields (snsPlatform, snsUserId, m_progressDialog) that later callbacks read, so those callbacks
 * expect the earlier step to have set them.
 */
package com.prirato.ninjawar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovio.sdk.pay.GfanPay;
import com.galnovio.sdk.pay.GfanPayCallback;
import com.galnovio.sdk.pay.model.Order;
import com.galnovio.sdk.statitistics.GFAgent;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.GfanUCenter;
import com.galnovio.sdk.uc.User;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMRichMedia;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class NinjaMain extends Cocos2dxActivity{

    /**
     * Created in the update branch of m_CommonHandler and later retitled or dismissed by
     * updateListener, so the listener relies on the handler having set it first.
     */
    private ProgressDialog m_progressDialog;
    /**
     * Full-screen container added over the game view in onCreate; the web page is placed inside it
     * by margins.
     */
    private LinearLayout    m_webLayout;
    /**
     * Static handle to the running activity, set in onCreate; GetJavaActivity and the toasts and
     * dialogs use it, and it is null until onCreate runs.
     */
    public static Activity mainContext;
    /**
     * At most one web view is alive at a time; null means none is shown, which turns UpdatePageURL
     * into a no-op.
     */
    private WebView m_webPageView = null;

    // 本地数据
    
    private final String UMENG_NINJA_ENTITY = "NinjaUMengSocialService";
    /**
     * Message code that m_CommonHandler answers by starting the update check.
     */
    private final int HANDLER_BUNDLEUPDATE = 200;
    
    private final int MSG_GETHISTORYACCOUNTS = 1000;
    private final int MSG_LOGINNEWACCOUNT = 1001;
    private final int MSG_PUBLIC_SHARE = 1002;
    
	/**
	 * Platform label kept between shareSuccessProcess and the render-thread callback that sends it
	 * to native code; an unmapped platform leaves the previous label in place.
	 */
	private String snsPlatform;
	/**
	 * Built as "uid-screen_name" from the platform's user info.
	 */
	private String snsUserId;
	
	// define variables
	private boolean isBindAccount = false;
	
    static {
        // Loads libgame.so when the class is loaded, so every native method below is bound before
        // any call to it.
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine's view is set up by the superclass first, so the web layout added next is
        // stacked on top of it.
        super.onCreate(savedInstanceState);
    	
        mainContext = this;
        m_webLayout = new LinearLayout(this);
        mainContext.addContentView(m_webLayout, new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Turns on the analytics agent's error reporting for this activity.
		MobclickAgent.onError(this);
		
        // 配置友盟分享
        UMSocialService ninjaService = UMServiceFactory.getUMSocialService(UMENG_NINJA_ENTITY, RequestType.SOCIAL); 

        // The same entity key is used again in UMengShareTo, so the service fetched there already
        // has this configuration.
        SocializeConfig config = ninjaService.getConfig();
        config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE,
        					SHARE_MEDIA.DOUBAN, SHARE_MEDIA.RENREN);
        // 设置友盟设置项
        config.setShareMail(false);
        config.setShareSms(false);
        
        // 支付平台初始化
        GfanPay.getInstance(mainContext).init();
    }
    
    /**
     * Forwards an event id from native code to the analytics agent unchanged.
     */
    public void UMengEventProcess(String eventID){
    	MobclickAgent.onEvent(this, eventID);
    }
      
    /**
     * Static so native code can reach the activity instance; returns null before onCreate.
     */
    public static Object GetJavaActivity()
    {
        return mainContext;
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	public void DisplayWebPage(final int x, final int y, final int width, final int height){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {    
            	// If there is already a web page opened
                if (m_webPageView != null) {
                	m_webLayout.removeView(m_webPageView);
                	m_webPageView.destroy();
                }

                // add new view and layout param
                m_webPageView = new WebView(mainContext);
                m_webLayout.addView(m_webPageView);
                
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) m_webPageView.getLayoutParams();
                linearParams.leftMargin = x;
                linearParams.topMargin = y;
                linearParams.width = width;
                linearParams.height = height;
                m_webPageView.setLayoutParams(linearParams);
                
                // set background can make it transparent
                m_webPageView.setBackgroundColor(0x00000000);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                	// setLayerType(int layerType, Paint paint); 
                	try{
	                    // setLayerType exists only from API 11, so it is looked up by reflection;
	                    // the software layer keeps the transparent background set above from being
	                    // drawn as a solid block by hardware layers.
	                    Method method = m_webPageView.getClass().getMethod( "setLayerType", int.class, Paint.class );
	                    method.invoke( m_webPageView, View.LAYER_TYPE_SOFTWARE, null ); 
                	}catch(Throwable e){
                		Log.w("", "setLayerType method not found");
                	}
                }
                // Caching is turned off so each load fetches the page again.
                m_webPageView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webPageView.getSettings().setAppCacheEnabled(false);                
                m_webPageView.getSettings().setJavaScriptEnabled(true);
                // Prevent open link by system browser, in other words, use webview instead of system browser
                m_webPageView.setWebViewClient(new WebViewClient(){
                	@Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                     return false;
                    }
                });
            }
        });
	}
	
    /**
     * Clearing the field after destroy keeps later UpdatePageURL calls and the next DisplayWebPage
     * from touching a destroyed view.
     */
    public void RemoveWebView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_webPageView != null) {
					m_webLayout.removeView(m_webPageView);
	                m_webPageView.destroy();
	                m_webPageView = null;
				}
			}
		 });
	}
    
    /**
     * Runs on the UI thread; if no web view is open the URL is dropped silently.
     */
    public void UpdatePageURL(final String url){
        runOnUiThread(new Runnable() {
            @Override
            public void run() { 
                if (m_webPageView != null) {
                	m_webPageView.loadUrl(url);
                }
            }
        });
    }
    
    /**
     * The Handler was built when the activity was constructed, on the main thread, so the message
     * hands the update dialog work to the UI thread even when this is called from the render
     * thread.
     */
    public void bundleUpdate(){
		Message msg = new Message();
		msg.what = HANDLER_BUNDLEUPDATE;
		m_CommonHandler.sendMessage(msg);
    }
    
    /**
     * sync starts the identifier manager; if it is not yet initialized right after, the empty
     * string is returned, so callers must handle "".
     */
    public String GetUDID(){
    	String udid = "";
    	OpenUDID_manager.sync(this);
    	if(OpenUDID_manager.isInitialized()){
    		udid = OpenUDID_manager.getOpenUDID();
    	}
    	return udid;
    }
    
    public String GetDeviceModel(){
		return Build.MODEL;
    }
    
    public String GetAndroidVersion(){
		return Build.VERSION.RELEASE;
    }
    
    /**
     * Returns the manifest versionName, or "" when it is null, empty or the lookup fails.
     */
    public String GetAppVersion(){
    	String versionName = "";
    	try{
	    	PackageManager pm = getPackageManager();
		    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
		    versionName = pi.versionName;
		    if(versionName == null || versionName.length() <= 0){
		        versionName = "";
		    }
    	}catch(Exception e){
    		Log.e("VersionInfo", "Exception", e);
    	}
		return versionName;
    }    
    
	/**
	 * Reads the CHANNEL meta-data from the manifest. With no meta-data block (metaData null) the
	 * exception is caught and "10001" is returned, as it is when the key is absent.
	 */
	public String GetChannelId(){
		String channelId = "10001";
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData.get("CHANNEL");
			if (value != null) {
				channelId = value.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelId;
	}    
	
	public String GetNetWorkType(){
		String kMobileConnectType = "mobile";
		String kWifiConnectType = "wifi";
		String kNoneConnectType = "none";
	    ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);	 
	    // Mobile is checked first, so it wins when both report connected.
	    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if (ni != null && ni.isConnected()){
	        return kMobileConnectType;
	    }
	 
	    ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (ni != null && ni.isConnected()){
	        return kWifiConnectType;
	    }
	    return kNoneConnectType;
	}
	
	/**
	 * Counts entries of /sys/devices/system/cpu whose names match cpu followed by one digit; for
	 * example cpu0 to cpu3 give 4. If listing fails, listFiles returns null and the exception path
	 * returns 1.
	 */
	public int GetCpuCoreNum()      
    {      
        try  
        {      
            File dir = new File("/sys/devices/system/cpu/");                
            class CpuFilter implements FileFilter{  
                 @Override  
                 public boolean accept(File pathname) {  
                     if(Pattern.matches("cpu[0-9]", pathname.getName())){  
                         return true;  
                     }  
                     return false;  
                 }         
            }  
            File[] files = dir.listFiles(new CpuFilter());       
            return files.length;        
        }catch(Exception e)  
        {         
            return 1;      
        }      
    }
	
	// Get total memory function
    public String GetTotalMemory(){
        // Only the first line is read; it has the form "MemTotal: 2048000 kB".
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        long totalMemory = 0;

        try{
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            // Splitting on runs of whitespace gives ["MemTotal:", "2048000", "kB"], so fields[1]
            // is the size in kB; multiplying by 1024L makes it long before overflow, e.g. 2048000
            // kB becomes 2097152000 bytes. On an IOException totalMemory stays 0, so the formatted
            // result is for zero bytes.
            fields = firstLine.split("\\s+");           
            totalMemory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            reader.close();
        }catch (IOException e){
        	
        }

        return Formatter.formatFileSize(getBaseContext(), totalMemory);// Byte转换为KB或者MB，内存大小规格化
    }	
    
	public void goToAppStore(){
		// Opens the market app on a search for this package's own name.
		Uri uri = Uri.parse("market://search?q=pname:"+getPackageName());  
		Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		startActivity(it);
	}  
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		 // Back is consumed here so it never reaches the engine; only the confirm button ends the
		 // process, and the negative button has no listener, so it just closes the dialog.
		 if (keyCode == KeyEvent.KEYCODE_BACK) 
		 {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("确定退出游戏吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					  Cocos2dxHelper.terminateProcess();
				  }
			});
			builder.setNegativeButton("取消", null);
			builder.show();  
			 
			return true;
		 }
		 
		 return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Has no body, so calls from native code return at once.
	 */
	public void updateAPKFile(String fileURL, String saveAddr){
	}
	
	// To shut down loading
	public native void CancelLoading();							// 取消加载界面
	public native void PayedGFanNotify(String orderID);			// 支付成功通知
	public native void GetNickNameNotify(String nickName);		// 输入昵称回调函数
	public native int LoginGFanNotify(String userID);			// 账号登录成功	
	/**
	 * Receives the platform label and the "uid-screen_name" string built in shareSuccessProcess.
	 */
	public native void PublicShareSuccessNotify(String sharePlatform, String userID);
	
	/**
	 * Flow: the login dialog picks a platform; on success a random text and image are posted; the
	 * result goes to shareSuccessProcess. Each failure path calls CancelLoading on the render
	 * thread, which is how native code learns the share ended without success.
	 */
	public void UMengShareTo(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				final UMSocialService ninjaService = UMServiceFactory.getUMSocialService(UMENG_NINJA_ENTITY, RequestType.SOCIAL); 
				ninjaService.showLoginDialog(mainContext, new SocializeListeners.LoginListener(){
					@Override
					public void loginSuccessed(SHARE_MEDIA sharemedia, boolean flag) {
						// A null platform after login means a guest login, which cannot share.
						if(sharemedia!=null){   
							final UMShareMsg uMengShareMsg = new UMShareMsg();
				            addShareText(uMengShareMsg);
				            addShareImage(uMengShareMsg);
				            
					        ninjaService.postShare(NinjaMain.this, sharemedia, uMengShareMsg,
					        		new SocializeListeners.SnsPostListener(){
					    			public void onStart() {
					    			   // Shown when posting starts; success or failure is reported
					    			   // later from shareSuccessProcess.
					    			   Toast.makeText(NinjaMain.mainContext, "分享已发送", Toast.LENGTH_LONG).show();
					    			}
					    			
					    			@Override
									public void onComplete(SHARE_MEDIA platform, int
											eCode, SocializeEntity entity){
					    				shareSuccessProcess(ninjaService, eCode, platform);
					    			}
					        });
						}else{
							Toast.makeText(NinjaMain.mainContext, "游客无法分享，请用QQ及微博等账号。", Toast.LENGTH_LONG).show();
							runOnGLThread(new Runnable(){
				   				@Override
				   				public void run(){
				   					CancelLoading();
				   				}
				   			});
						}
						// Runs after both branches, so every share asks the user to log in again.
						ninjaService.loginout(NinjaMain.this, null);
					}
					@Override
					public void loginFailed(int errorCode) {
						ninjaService.loginout(NinjaMain.this, null);
						Toast.makeText(NinjaMain.mainContext, "登录失败", Toast.LENGTH_LONG).show();
						runOnGLThread(new Runnable(){
			   				@Override
			   				public void run(){
			   					CancelLoading();
			   				}
			   			});
					}
					@Override
					public void dissmiss() {}
				});
			}
        });
	}
	
	// 随机获取一条分享内容并添加至分享消息
	private void addShareText(UMShareMsg uMengShareMsg) {
        if(uMengShareMsg != null){
        	// Eight texts; the index is the absolute random value modulo 8, always 0 to 7, e.g.
        	// -13 gives 13 % 8 = 5, the sixth text. Even Integer.MIN_VALUE gives index 0, since it
        	// is divisible by 8.
        	String[] shareMsg = {
        			"我正在玩忍者之战，大家快来跟我一起玩啊",
        			"给同学们推荐一款手机游戏忍者之战，很好玩哦",
        			"火影忍者手游，终于被我找到了，推荐给大家",
        			"朋友们，快来帮我打怪，和我一起玩忍者之战",
        			"从来没玩过这么好玩的手机游戏",
        			"这个游戏中的性感妹子真多啊",
        			"这款游戏真耐玩，打不过了，亲们快来帮帮我",
        			"我最爱的雏田、红豆、纲手、小樱、井野"
        	};
            Random randGen = new Random();   
            int randIdx = Math.abs(randGen.nextInt())%(shareMsg.length);
        	
        	uMengShareMsg.text = shareMsg[randIdx] + "：http://game-intro.example/ninja/intro.htm";
        }
	}
	
	// 随机获取一张分享图片
	private void addShareImage(UMShareMsg uMengShareMsg) {
        if(uMengShareMsg != null){
        	// Asset names in the APK's assets folder; one is picked the same way as the share
        	// text.
        	String[] shareImages = {
        			"shareicon1.jpg",
        			"shareicon2.jpg",
        			"shareicon3.jpg",
        			"shareicon4.jpg",
        			"shareicon5.jpg",
        			"shareicon6.jpg",
        			"shareicon7.jpg",
        			"shareicon8.jpg"
        	};
            Random randGen = new Random();   
            int randIdx = Math.abs(randGen.nextInt())%(shareImages.length);
            
        	try{
        		// The buffer takes the asset's whole size, read in full.
                InputStream imgInputStream = mainContext.getAssets().open(shareImages[randIdx]);
        		byte[] datas = new byte[imgInputStream.available()];// 图片字节内容
                new DataInputStream(imgInputStream).readFully(datas);
                uMengShareMsg.setMediaData(new UMRichMedia(datas, UMediaObject.MediaType.IMAGE));
                
                imgInputStream.close();
        	} catch (IOException e1) {  
                e1.printStackTrace();  
            }catch (Exception e2) {
            	e2.printStackTrace();
            }
        }
	}
	
	/**
	 * eCode 200 means the post succeeded: the platform's user info is then fetched and sent to
	 * native code. Any other code shows a toast with the code and a known message, or an empty
	 * message for unlisted codes, e.g. "分享失败[-104] ", and then cancels loading.
	 */
	void shareSuccessProcess(final UMSocialService ninjaService, int eCode, SHARE_MEDIA sharemedia){
		switch(sharemedia){
			case SINA: snsPlatform = "Sina"; break;
			case TENCENT: snsPlatform = "Tencent"; break;
			case QZONE: snsPlatform = "Qzone"; break;
			case DOUBAN: snsPlatform = "Douban"; break;
			case RENREN: snsPlatform = "Renren"; break;
			default: break;
		}
		
		if(eCode == 200){
			// 微博返回用户信息
			ninjaService.getPlatformInfo(NinjaMain.this, sharemedia, new SocializeListeners.UMDataListener() {
				@Override
				public void onStart() {}
					
				@Override
				public void onComplete(int status, Map<String, Object> info) {
					// Builds the id from the "uid" and "screen_name" keys matched without regard
					// to case, in the map's own iteration order; with uid first, {uid=123,
					// screen_name=ninja} gives "123-ninja". A missing key leaves that part out.
					if(status == 200 && info != null){
						StringBuilder sb = new StringBuilder();
						Set<String> keys = info.keySet();
						for(String kStr : keys) {
							if(kStr.equalsIgnoreCase("uid")){
								sb.append(info.get(kStr).toString()+"-");
							}
							if(kStr.equalsIgnoreCase("screen_name")){
								sb.append(info.get(kStr).toString());
							}
						}
						snsUserId = sb.toString();
						runOnGLThread(new Runnable(){
			   				@Override
			   				public void run(){
			   					PublicShareSuccessNotify(snsPlatform, snsUserId);
			   				}
			   			});
					}else{
						// Getting the user info failed even though the post succeeded, so native
						// code is told to stop loading rather than given a share result.
						Toast.makeText(NinjaMain.this, "分享失败！", Toast.LENGTH_LONG).show();
						runOnGLThread(new Runnable(){
			   				@Override
			   				public void run(){
			   					CancelLoading();
			   				}
			   			});
					}
			    }
			});	            				
		}
		else{
    		String eMsg = "";
    		if(eCode == -101) {
                eMsg = "没有授权";
            }else if(eCode == 5016){
            	eMsg = "分享信息重复";
            }else if(eCode == -103){
            	eMsg = "服务器没响应";
            }
			Toast.makeText(NinjaMain.this, "分享失败["+eCode+"] " +
						   eMsg,Toast.LENGTH_LONG).show();
			runOnGLThread(new Runnable(){
   				@Override
   				public void run(){
   					CancelLoading();
   				}
   			});
		}
	}
		
	/**
	 * A positive goldNum puts the reward count in the text; zero or less shows only the rule about
	 * the first share of each day.
	 */
	void popShareSuccessDialog(final int goldNum){
		runOnUiThread(new Runnable(){
		@Override
		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(NinjaMain.this);
			String msgStr;
			
			if(goldNum > 0){
				msgStr = "获赠" + goldNum + "个元宝！\n每天首次分享，可获赠元宝。";
			}else{
				msgStr = "每天首次分享，可获赠元宝。";
			}
			
			builder.setTitle("分享成功")
				   .setMessage(msgStr)
				   .setPositiveButton("确认", new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(DialogInterface dialog,
								int id) {
							dialog.dismiss();
						}
					});
			
			builder.show();
		}
		});	
	}
	
	Handler m_CommonHandler = new Handler(){
        public void handleMessage(Message msg){
        	switch(msg.what){
	            case HANDLER_BUNDLEUPDATE:
	            {
	    			// Cancelable, so Back on the progress dialog leads to the quit-or-return
	    			// question below and not straight out of the update.
	    			m_progressDialog = ProgressDialog.show(mainContext, "", "通讯中，请稍候...", true);
	    			m_progressDialog.setCancelable(true);
	    			m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	            @Override
	    	            public void onCancel(DialogInterface d) {
	    	        		AlertDialog.Builder builder = new AlertDialog.Builder(NinjaMain.this);
	    	        		builder.setTitle("提示");
	    	        		builder.setMessage("确认退出游戏并取消更新？");
	    	        		builder.setCancelable(true);
	    	        		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	    	        			  @Override
	    	        			  public void onClick(DialogInterface dialog, int id) {
	    	        				  Cocos2dxHelper.terminateProcess();
	    	        			  }
	    	        		});
	    	        		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
	    	        			public void onClick(DialogInterface dialog, int id) {
	    	        				// Brings the cancelled progress dialog back, so the update
	    	        				// check keeps blocking the game.
	    	        				m_progressDialog.show();
	    	        		 	}
	    	                });
	    	        		builder.show();
	    	            }
	    	       });
	    		   // Updates may run on any network, and the built-in popup is off so
	    		   // updateListener decides what to show.
	    		   UmengUpdateAgent.setUpdateOnlyWifi(false);
	    		   UmengUpdateAgent.setUpdateAutoPopup(false);

	    		   UmengUpdateAgent.setUpdateListener(updateListener);
	    		   UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
		    		   @Override
		    		   public void OnDownloadEnd(int result) {
		    			   Log.i("UmengUpdateAgent", "result : " + result);
		    			   // Only a result of 1 brings up the install prompt; other results are
		    			   // only logged.
		    			   if(result == 1){
		    				   	new AlertDialog.Builder(mainContext)
								.setTitle("提示")
								.setMessage("下载完成，请安装最新版本。")
								.show();
		    			   }
		    		   }
	    		   });
	    		   
	    		   UmengUpdateAgent.update(mainContext);
	            }break;
        	}
        }
    };
        	
	/**
	 * Runs when the update check answers; it reads m_progressDialog, so it must only be set up
	 * from the handler branch that creates that dialog first.
	 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			Log.i("Jordan", "UpdateStatus = "+updateStatus);

			switch (updateStatus) {
			case 0: // has update
				// The update dialog opens while the progress dialog stays up with new text telling
				// the user how to leave during the download.
				UmengUpdateAgent.showUpdateDialog(mainContext, updateInfo);
				m_progressDialog.setTitle("下载提示");
				m_progressDialog.setMessage("如选择立即更新，可按Home键退出，安装包会在后台下载，等下载完成后按提示安装。\n如选择以后再说，可按Back键退出，下次进入游戏再更新。");
				break;
			case 1: // has no update
				Toast.makeText(mainContext, "未发现新版本", Toast.LENGTH_LONG).show();
				break;
			case 2: // none wifi
				Toast.makeText(mainContext, "无WIFI连接， 只在WIFI下更新",
						Toast.LENGTH_LONG).show();
				break;
			case 3: // time out
				Toast.makeText(mainContext, "超时未响应", Toast.LENGTH_LONG)
						.show();
				break;
			}
			// Without an update to show, the progress dialog is closed so play goes on.
			if (updateStatus != 0) {
				m_progressDialog.dismiss();
			}
		}
	};
	
	/**
	 * Confirm starts the update check through bundleUpdate; cancel ends the process, so the player
	 * cannot go on with the old version.
	 */
	void popUpdateDialog(final String oldVersion, final String newVersion){
		runOnUiThread(new Runnable(){
		@Override
		public void run() {
			new AlertDialog.Builder(NinjaMain.this)
				   .setTitle("新版本提示")
				   .setMessage("需升级新版本才能继续游戏。\n当前版本："+oldVersion+
				   "\n最新版本："+newVersion+"\n\n是否现在升级？")
				   .setCancelable(true)
				   .setPositiveButton("确认", new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(DialogInterface dialog,
								int id) {
							  bundleUpdate();
					   }
				   })
				   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
   						  Cocos2dxHelper.terminateProcess();
					   }
				   })
				   .show();
		}
		});	
	}
	
	/**
	 * inputType 1 to 4 pick text, number, phone or date-time input, and any other value falls back
	 * to text. Input is capped at 8 characters.
	 */
	void GetInputDialog(final int inputType){
		runOnUiThread(new Runnable(){
		@Override
		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(NinjaMain.this);
			final EditText inputErea = new EditText(NinjaMain.this);
			if(inputType == 1){
				inputErea.setInputType(InputType.TYPE_CLASS_TEXT);
			}else if(inputType == 2){
				inputErea.setInputType(InputType.TYPE_CLASS_NUMBER);
			}else if(inputType == 3){
				inputErea.setInputType(InputType.TYPE_CLASS_PHONE);
			}else if(inputType == 4){
				inputErea.setInputType(InputType.TYPE_CLASS_DATETIME);
			}else{
				inputErea.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			inputErea.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
			builder.setTitle("修改昵称")
				   .setIcon(android.R.drawable.ic_dialog_info)
				   .setView(inputErea)
				   .setPositiveButton("确认", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
						   runOnGLThread(new Runnable(){
						   @Override
						   public void run() {
							   // Read on the render thread after the dialog has closed; the
							   // EditText is captured by the closure so its text is still there.
							   GetNickNameNotify(inputErea.getText().toString());
						   }
					   });
					   }
				   })
				   .setNegativeButton("取消",  new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
						   runOnGLThread(new Runnable(){
						   @Override
						   public void run() {
							   // Cancel sends an empty nickname, so native code cannot tell cancel
							   // from a confirmed empty field.
							   GetNickNameNotify("");
						   }
					   });
					   }
				   })
				   .show();
		}
		});	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause calls so both analytics agents can time the session while the
		// activity is in front.
		MobclickAgent.onResume(this);
		GFAgent.onResume(this);		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		GFAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the pay SDK set up by init in onCreate.
		GfanPay.getInstance(mainContext).onDestroy();
	}
	
	void userFeedback(){
		runOnUiThread(new Runnable(){
		@Override
		public void run() {
			// Opens the feedback screen as a separate activity from the UI thread.
			FeedbackAgent agent = new FeedbackAgent(NinjaMain.this); 
			agent.startFeedbackActivity();
		}
		});	
	}
	
	/**
	 * On success native code gets "uid_userName", e.g. uid 42 and name ninja give "42_ninja". The
	 * values are copied into finals before the thread hop, and the int LoginGFanNotify returns is
	 * ignored. On error there is only a toast and no native callback.
	 */
	void loginGFan() {
		GfanUCenter.login(this, new GfanUCCallback() {
			
			private static final long serialVersionUID = 8082863654145655537L;
			
			@Override
			public void onSuccess(User user, int loginType) {
				final long uId = user.getUid();
				final String uName = user.getUserName();
				runOnGLThread(new Runnable(){
					@Override
					public void run(){
						String userIdStr = uId+"_"+uName;
						LoginGFanNotify(userIdStr);
					}
				});
			}
			
			@Override
			public void onError(int loginType) {
				Toast.makeText(NinjaMain.mainContext, "登录失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * wareName chargeGfan_2 to chargeGfan_7 select a label; any other value, chargeGfan_1
	 * included, keeps "5个元宝". amount and orderId go into the order unchanged, and the label is
	 * also used in the description.
	 */
	void payGFan(final String orderId, final String wareName, final int amount){
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				String wareNameStr = "5个元宝";
				
				if(wareName.equals("chargeGfan_2")){
					wareNameStr = "32个元宝";
				}else if(wareName.equals("chargeGfan_3")){
					wareNameStr = "55个元宝";
				}else if(wareName.equals("chargeGfan_4")){
					wareNameStr = "110个元宝";
				}else if(wareName.equals("chargeGfan_5")){
					wareNameStr = "230个元宝";
				}else if(wareName.equals("chargeGfan_6")){
					wareNameStr = "600个元宝";
				}else if(wareName.equals("chargeGfan_7")){
					wareNameStr = "1250个元宝";
				}
				
				String wareDesc = "忍者之战-" + wareNameStr;
				
		        Order order = new Order(wareNameStr, //商品名
		                wareDesc, //商品描述
		                amount, //商品金额
		                orderId
		        );
		        
		        GfanPay.getInstance(mainContext).pay(order, new GfanPayCallback() {

					@Override
					public void onSuccess(User user, Order o) {
						// Only orderId is passed back; the User and Order the SDK returns are not
						// used.
						PayedGFanNotifyEx(orderId);
					}

					@Override
					public void onError(User user) {
						// A null user means nobody was logged in, so a different message is shown;
						// native code gets no failure callback either way.
						if (user != null) {
							Toast.makeText(NinjaMain.mainContext,
									"支付失败 user：" + user.getUserName(), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(NinjaMain.mainContext,
									"用户未登录", Toast.LENGTH_LONG).show();
						}
					}
		        	
		        });
			}
		    });
	}

	/**
	 * Moves the payment success notice onto the render thread before calling the native method.
	 */
	private void PayedGFanNotifyEx(final String orderID) {
		runOnGLThread(new Runnable(){
			@Override
			public void run() {
				PayedGFanNotify(orderID);
			}
		});
	}
}

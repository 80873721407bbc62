/*
 * Runs the launch screen: it goes fullscreen, starts auto-registration or auto-login, and after
 * 600 ms routes to either the gender guide or the splash advert. The guide path waits for the
 * experience button, which saves the guide flag, opens MainActivity and reports the chosen gender.
 * The ad path shows the ad image, drops it in with an elastic animation and counts down from the
 * ad's showtime. A Timer thread posts ticks to the main-thread handler, which updates the skip
 * label and opens MainActivity at zero. Tapping the ad opens its link instead, and the back key is
 * swallowed on its first press.
 */
package com.alretec.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.advert.SplashAdManager;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.entities.Ad;
import com.alretec.reader.login.AutoLoginHelper;
import com.alretec.reader.models.AppIconUpdateMod;
import com.alretec.reader.models.InviteCodeMod;
import com.alretec.reader.service.AutoRegisterHandler;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.Logger;
import com.alretec.reader.views.EyeProtectManager;
import com.alretec.reader.views.ThumbnailTextView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class LoadingActivity extends Activity implements OnClickListener  {

	/**
	 * Message code that timerTask posts and the handler matches; the handler ignores any other
	 * code.
	 */
	public static final int countdownMessage = 2016032910;
	private static final String tag = "LoadingActivity";

	/**
	 * Index 0 holds the boy tab and index 1 holds the girl tab, in both arrays.
	 */
	private LinearLayout[] tabLayouts = new LinearLayout[2];
	private TextView[] tabTitles = new TextView[2];
	private ThumbnailTextView genderHint;
	private TextView skipText;
	/**
	 * Set by goToMain and by an ad click; the countdown branch checks it before calling finish.
	 */
	private boolean finished = false;
	/**
	 * 用户选择的性别  1：男   	2：女
	 */
	private int selectedGender = 0;
	/**
	 * Loaded from the ad's showtime and decremented once per timer tick.
	 */
	private int countdownSeconds = 0;

	/**
	 * Built on the main thread with the activity, so ticks posted from the Timer thread run here,
	 * where views may be touched. With showtime 3, ticks at 0, 1 and 2 s show 3, 2 and 1, and the
	 * third tick reaches 0 and opens the main screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				goToMain();
			} else {
				switch (msg.what) {
				case countdownMessage:
					if (skipText != null) {
						skipText.setText(String.format(LoadingActivity.this.getResources().getString(R.string.skipBtnTip), countdownSeconds));
						
					}
					countdownSeconds--;
					// "<= 0" also covers a showtime of zero or less, which leaves on the very
					// first tick.
					if (countdownSeconds <= 0) {
						goToMain();
						if (finished) {
							finish();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * Runs on its own background thread, so the task only posts a message and does no view work
	 * itself; cancelTimer cancels both and sets both to null.
	 */
	Timer timer = new Timer();
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			Message message = handler.obtainMessage();
			message.what = countdownMessage;
			handler.sendMessage(message);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fullscreen is applied before the content view is attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		// A failed request build skips both registration and login.
		autoRegisterOrLogin();
		setContentView(R.layout.loading);

		scheduleStartup();

		// Eye protection is off unless the preference was saved as true.
		boolean protectEye = MainApplication.getSharePrefer().getBoolean("is_eye_protect", false);
		if (protectEye) {
			EyeProtectManager.getInstance().showOverlays();
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	private void scheduleStartup() {
		// Routing waits 600 ms so the loading layout shows first; the icon switch below runs at
		// once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				routeNextScreen();
			}
		}, 600);
		AppIconUpdateMod.getInstance().setCurrComponentName(getComponentName());
		AppIconUpdateMod.getInstance().switchIcon();
	}

	private void routeNextScreen() {
		// The key includes INNER_VERSION_CODE, so each new inner version reads true once. It is
		// then written false, and resetData runs only once per version.
		Boolean isFirstLaunch = MainApplication.getSharePrefer().getBoolean("is_update" + MainApplication.INNER_VERSION_CODE, true);
		//判断是否是第一次启动程序
		if (isFirstLaunch) {
			MainApplication.resetData();
			MainApplication.getSharePrefer().edit()
					.putBoolean("is_update" + MainApplication.INNER_VERSION_CODE, false)
					.commit();
		}
		// The guide flag is cleared only in completeGuide, so the guide shows on every launch
		// until the experience button is tapped.
		boolean showGuide = MainApplication.getSharePrefer().getBoolean("is_first_guide320", true);
		if (showGuide) {

			// The guide ends in openMainActivity, which does not start the shelf task, so it is
			// started here; the ad path gets it from goToMain.
			com.alretec.reader.util.CommonMethod.startShelfTask(getApplicationContext(), null, 2014016);
			showGuide();
		} else {
			showSplashAd();
		}
		InviteCodeMod.getInstance().createKhaos();
	}

	/**
	 * 展示引导UI
	 */
	private void showGuide() {
		findViewById(R.id.select_tab_root).setVisibility(View.VISIBLE);
		tabLayouts[0] = (LinearLayout) findViewById(R.id.tab_boy_btn);
		tabLayouts[1] = (LinearLayout) findViewById(R.id.tab_girl_btn);
		tabTitles[0] = (TextView)findViewById(R.id.boy_tab_txt);
		tabTitles[1] = (TextView)findViewById(R.id.girl_tab_txt);
		genderHint = (ThumbnailTextView)findViewById(R.id.goToExperienceBtn);
		genderHint.setmColor(Color.LTGRAY);
		tabLayouts[0].setOnClickListener(this);
		tabLayouts[1].setOnClickListener(this);
		genderHint.setOnClickListener(this);

		// Index 0 hits the default branch: neither tab is selected and the hint button is not
		// shown.
		updateTabSelection(0);
	}

	private void autoRegisterOrLogin() {
		int passid = CommonMethod.getPassid();
		// A passid of 0 sends an auto-register request; any other value starts auto-login.
		if (0 == passid) {
			try {
				com.km.easyhttp.RequestSender.post(ApiParamUtils.buildAppUrl("v2", "login", "autoRegister"),
						ApiParamUtils.buildUuidBaseRequest(), new AutoRegisterHandler());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			new AutoLoginHelper().start();
		}
	}

	/**
	 * 展示启动闪屏
	 */
	private void showSplashAd() {
		final Ad splashAd = SplashAdManager.getInstance().getSplashAd();
		Uri splashAdUri = SplashAdManager.getInstance().getSplashAdUri();
		// If either the ad or its image URI is missing, the app goes straight to main and the
		// timer is never scheduled.
		if (splashAd == null || splashAdUri == null) {
			goToMain();
			return;
		} else {
			final RelativeLayout splashAdRoot = (RelativeLayout) findViewById(R.id.splash_ad_root);
			SimpleDraweeView splashAdImage = (SimpleDraweeView) findViewById(R.id.splash_ad_image);
			skipText = (TextView)findViewById(R.id.skip_text);
			
			//Fresco----
			GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(800).build();
			splashAdImage.setHierarchy(hierarchy);
			splashAdImage.setImageURI(splashAdUri);
			splashAdRoot.setVisibility(View.VISIBLE);
			
			// The view is recorded as shown before the animation and the countdown start.
			SplashAdManager.getInstance().onSplashAdShown();
			//启动页动画从上往下移动
			try {
				// This runs from the posted runnable on the main thread, so the pause holds that
				// thread for 600 ms before the animation starts.
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int height = getWindowManager().getDefaultDisplay().getHeight();
			// With a 1920 px screen and 110 dp = 330 px, translateY is 330 − 1920 = −1590. The
			// root starts 1590 px above its place and falls into it.
			int translateY = DensityUtil.dip2px(this, 110.0F) - height;
			TranslateAnimation anim = new TranslateAnimation(0, 0, translateY, 0);
			anim.setDuration(800);
			anim.setFillAfter(true);
			anim.setFillEnabled(false);
			anim.setInterpolator(new ElasticInterpolator());
			splashAdRoot.startAnimation(anim);
			
			//上报启动闪屏广告展现统计
			final String statsTag = splashAd.getStatistics();
			if (!TextUtils.isEmpty(statsTag)) {
				com.alretec.reader.util.CommonMethod.reportEvent(this, statsTag + "_show");
			}
			
			splashAdImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// When checkThrottle returns true, the click is dropped.
					if (com.alretec.reader.util.CommonMethod.checkThrottle(5000)) {
						return;
					}
					String url = splashAd.getLink();
					// If the link is empty, the tap does nothing and the countdown keeps running.
					if (!TextUtils.isEmpty(url)) {
						//点击广告	-> 网页
						cancelTimer();
						finished = true;

						if (!TextUtils.isEmpty(statsTag)) {
							com.alretec.reader.util.CommonMethod.reportEvent(LoadingActivity.this, statsTag);
						}
						com.alretec.reader.util.CommonMethod.openUrlWithOptions(LoadingActivity.this, splashAd.getLink(), true, true);
						LoadingActivity.this.overridePendingTransition(R.anim.splash_shade_in, R.anim.splash_shade_out);
						finish();
					}
				}
			});
			
			skipText.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View view) {
					goToMain();
				}
				
			});
			
			// The delay of 0 makes the first tick show the full showtime at once, then one tick
			// per second.
			countdownSeconds = splashAd.getShowtime();
			timer.schedule(timerTask, 0, 1000);
		}
	}
	
	/**
	 * Both are set to null after cancelling, so a second call, from the skip button and then a
	 * pending tick, does nothing.
	 */
	private void cancelTimer() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// 跳转到主界面
	private void goToMain() {
		// The timer is cancelled before leaving, so no further countdown tick re-enters this
		// method.
		cancelTimer();
		finished = true;
		startActivity(new Intent(this, MainActivity.class));
		finish();
		com.alretec.reader.util.CommonMethod.startShelfTask(getApplicationContext(), null,
				2014016);
	}

	/**
	 * 引导结束
	 */
	private void completeGuide() {
		// commit writes the flag synchronously before MainActivity starts, so the next launch
		// takes the ad path.
		MainApplication.getSharePrefer().edit().putBoolean("is_first_guide320", false).commit();
		openMainActivity();
	}

	
	@Override
	public void onClick(View view) {
		// The tabs only record the choice as 1 or 2; the experience button ends the guide.
		switch(view.getId()) {
		//点击男生
		case R.id.tab_boy_btn:
			updateTabSelection(1);
			selectedGender = 1;
			break;
			
		//点击女生
		case R.id.tab_girl_btn:
			updateTabSelection(2);
			selectedGender = 2;
			break;
			
		//点击及时体验
		case R.id.goToExperienceBtn:
			completeGuide();
			// This still runs after completeGuide calls finish, because finish only requests
			// teardown.
			submitGuideChoice();
			break;
		}
	}
	
	/**
	 * 1 selects the boy title, 2 selects the girl title, and any other value clears both.
	 */
	private void updateTabSelection(int index) {
		switch(index) {
		case 1:
			tabTitles[0].setTextColor(getResources().getColor(R.color.boy_tab_txt_selected));
			tabTitles[1].setTextColor(getResources().getColor(R.color.girl_tab_txt_normal));
			tabTitles[0].setSelected(true);
			tabTitles[1].setSelected(false);
			break;
		case 2:
			tabTitles[1].setTextColor(getResources().getColor(R.color.boy_tab_txt_selected));
			tabTitles[0].setTextColor(getResources().getColor(R.color.girl_tab_txt_normal));
			tabTitles[1].setSelected(true);
			tabTitles[0].setSelected(false);
			break;
		default:
			tabTitles[0].setTextColor(getResources().getColor(R.color.girl_tab_txt_normal));
			tabTitles[1].setTextColor(getResources().getColor(R.color.girl_tab_txt_normal));
			tabTitles[0].setSelected(false);
			tabTitles[1].setSelected(false);
			break;
		}
		
		// Only the first tab choice makes the button visible and animates it. With 200 dp = 400 px
		// at density 2, it rises 400 px into place.
		if (index == 1 || index == 2) {
			if (genderHint.getVisibility() != View.VISIBLE) {
				genderHint.setVisibility(View.VISIBLE);
				//点击男生或者女生之后，"及时体验"按钮从下往上移动
				int translateY = DensityUtil.dip2px(this, 200.0F);
				TranslateAnimation anim = new TranslateAnimation(0, 0, translateY, 0);
				anim.setDuration(600);
				anim.setFillAfter(true);
				anim.setFillEnabled(false);
				// A period of 1.0 makes the bounce oscillate twice as fast as the default 2.0.
				anim.setInterpolator(new ElasticInterpolator(1.0f));
				genderHint.startAnimation(anim);
			}
		}
	}


	
	/**
	 * 提交用户选择的性别
	 */
	private void submitGuideChoice() {
		// Gender 0 reports no gender event, but the type request below is still sent, with no type
		// set.
		if (1 == selectedGender) {
			Logger.info(tag, "guide_man");
			com.alretec.reader.util.CommonMethod.reportEvent(this, "guide_man");
		} else if (2 == selectedGender) {
			Logger.info(tag, "guide_woman");
			com.alretec.reader.util.CommonMethod.reportEvent(this, "guide_woman");
		} else {
			Logger.info(tag, "未选择性别");
		}
		Logger.info(tag, "guide_ImmediateExperience");
		com.alretec.reader.util.CommonMethod.reportEvent(this, "guide_ImmediateExperience");
		
		String actionUrl = ApiParamUtils.buildActionUrl("preference", "apiChooseType");
		String type = "";
		if (selectedGender == 1) {
			type = "boy";
		} else if (selectedGender == 2){
			type = "girl";
		}

		try {
			// The callback is null, so the response is not handled.
			com.km.easyhttp.RequestSender.send(actionUrl, ApiParamUtils.buildTypeOnlyRequest(type), null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 启动主页面
	 */
	private void openMainActivity() {
		// Unlike goToMain, this cancels no timer and starts no shelf task.
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed so it cannot leave the launch screen; repeated key
		// events go on to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * 在终点值上下弹动的效果
     *
     */
	public class ElasticInterpolator implements Interpolator {
        /**
         * The oscillation period, measured in the interpolator's 0–1 input units; it defaults to
         * 2.0.
         */
        private float period;
        
        public ElasticInterpolator() {
        	this.period = 2.0f;
        }
        
        public ElasticInterpolator(float period) {
            this.period = period;
        }
        
        @Override
        public float getInterpolation(float x) {
            // Computes 2^(−10x)·sin((x − p/4)·2π/p) + 1. At x = 0 the sine is −1, giving 0. At x =
            // 1 with p = 2 the result is about 1.001, so the value overshoots and settles near 1
            // as the decay term shrinks.
            return (float)(Math.pow(2, -10 * x) * Math.sin((x - period / 4) * (2 * Math.PI) / period) + 1);
        } 
    }
}

/*
 * Splash screen that holds back app start until storage permissions are granted, a VPN check
 * passes and a remote ad configuration is loaded, then routes to the home or login screen.
 * onCreate reads the ad type saved by the previous run and, if online, loadAds asks for any
 * missing permissions and builds the matching app-open ad object. Once permissions are granted,
 * fetchAppConfig sends a Volley request, and handleAppConfigResponse stores the result in
 * AdConfig. The flow then goes straight to openNextScreen or through showAdsThenNext, whose ad
 * dismiss callbacks also lead to openNextScreen. Denied permissions loop back through dialogs, the
 * system settings screen and onResume.
 */
package com.misano.videodownload._activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.misano.videodownload.AppLovin_Ads.ApplovinAppOpenManager;
import com.misano.videodownload.R;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.AdConfig;
import app.ads.AppOpenAdHelper;
import app.ads.InterstitialAdManager;

import app.ads.AdEventHolder;

import app.util.ApiClient;
import app.util.AppUtils;

import network.NetworkUtil;
import network.NoNetworkDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivitySplash extends AppCompatActivity {

	/**
	 * Request code passed to requestPermissions and checked in onRequestPermissionsResult; results
	 * carrying any other code are only passed to super.
	 */
	public static int PERMISSION_REQUEST_CODE = 1;
	AdConfig adConfig;
	AdEventHolder appOpenAdHolder;
	ApplovinAppOpenManager appOpenManager;
	MyActivitySplash activity;
	Context context;
	/**
	 * privacyUrl and moreAppUrl are filled from the config response and stored in AdConfig; adType
	 * holds the type saved by an earlier run and is read once in onCreate.
	 */
	String privacyUrl, moreAppUrl, adType;
	/**
	 * Both permissions must be granted before the config is fetched.
	 */
	String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
	private WeakReference<Activity> activityRef;
	/**
	 * Set just before the app settings screen opens so onResume knows to recheck permissions;
	 * cleared on the first resume after that.
	 */
	boolean settingsOpened;
	/**
	 * Created lazily on the first fetch and reused when onResume triggers another fetch.
	 */
	RequestQueue requestQueue;

	/**
	 * Parses the config JSON, where the first entry of the "data" array carries ad unit ids, click
	 * counts, ad type and URLs. A missing key or malformed JSON throws JSONException, which is
	 * caught and shown as the error dialog; a null response gets the same dialog.
	 */
	private void handleAppConfigResponse(String response) {
		if (response != null) {
			try {
				JSONObject resJsonObj = new JSONObject(response);
				String responseData = resJsonObj.getString("status");
				String responseMessage = resJsonObj.getString("message");
				// Any status other than "1" turns ads off and moves on with only a toast.
				if (responseData.equals("1")) {
					JSONObject jsonObject = resJsonObj.getJSONArray("data").getJSONObject(0);

					String id = jsonObject.getString("id");
					String Admob_Publisher_Id = jsonObject.getString("Admob_Publisher_Id");
					String Admob_App_Id = jsonObject.getString("Admob_App_Id");
					String Admob_Open_Ad = jsonObject.getString("Admob_Open_Ad");
					String Admob_Banner_Id = jsonObject.getString("Admob_Banner_Id");
					String Admob_Inter_Id = jsonObject.getString("Admob_Inter_Id");
					String Admob_Native_Id = jsonObject.getString("Admob_Native_Id");
					String Admob_Video_Id = jsonObject.getString("Admob_Video_Id");

					String Fb_Banner_Id = jsonObject.getString("Fb_Banner_Id");
					String Fb_Inter_Id = jsonObject.getString("Fb_Inter_Id");
					String Fb_NativeBanner_ID = jsonObject.getString("Fb_NativeBanner_ID");
					String Fb_Native_Id = jsonObject.getString("Fb_Native_Id");

					String Applovin_AppOpen_Id = jsonObject.getString("Applovin_AppOpen_Id");
					String Applovin_Banner_Id = jsonObject.getString("Applovin_Banner_Id");
					String Applovin_Inter_Id = jsonObject.getString("Applovin_Inter_Id");
					String Applovin_Native_Id = jsonObject.getString("Applovin_Native_Id");
					privacyUrl = jsonObject.getString("Privacy_Url");
					String Inter_Ad_Click = jsonObject.getString("Inter_Ad_Click");
					String Video_Ad_Click = jsonObject.getString("Video_Ad_Click");
					String Ad_Type = jsonObject.getString("Ad_Type");
					String Ad_Status = jsonObject.getString("Ad_Status");
					moreAppUrl = jsonObject.getString("More_App");
					// With Ad_Status "1" the real ids are stored and ads enabled; otherwise fixed
					// values with ad type "0" are stored and ads disabled, while the privacy and
					// more-apps URLs from the response are still kept.
					if (Ad_Status.equals("1")) {
						adConfig.saveAdConfig(Admob_Publisher_Id, Admob_App_Id, Admob_Open_Ad, Admob_Banner_Id, Admob_Inter_Id,
								Admob_Native_Id, Admob_Video_Id, Fb_Banner_Id, Fb_Inter_Id, Fb_NativeBanner_ID, Fb_Native_Id,
								Applovin_AppOpen_Id, Applovin_Banner_Id, Applovin_Inter_Id, Applovin_Native_Id, privacyUrl,
								Integer.parseInt(Inter_Ad_Click), Integer.parseInt(Video_Ad_Click), Ad_Type, moreAppUrl);
						adConfig.setAdsStatus(true);
					} else {
						adConfig.saveAdConfig("123", "123", "123", "123", "123",
								"123", "123", "123", "123", "123",
								"123", "123", "123", "123", "123",
								privacyUrl, 123, 123, "0", moreAppUrl);
						adConfig.setAdsStatus(false);
					}
					// Only "0" skips the ad step; "1" and any other value go through
					// showAdsThenNext, which reads the ad type just saved above.
					if (Ad_Status.equals("0")) {
						openNextScreen();
					} else {
						showAdsThenNext();
					}
				} else {
					AppUtils.showToast(MyActivitySplash.this, "Welcome dear", Toast.LENGTH_LONG);
					adConfig.setAdsStatus(false);

					openNextScreen();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				NetworkUtil.showErrorDialog(this, getSupportFragmentManager());
				Log.e("responseData", e.toString());
			}
		} else {
			NetworkUtil.showErrorDialog(this, getSupportFragmentManager());
		}
	}

	/**
	 * Sets the AppLovin mediation provider before initializing the SDK; the init callback only
	 * logs, so nothing in this class waits on it.
	 */
	private void initAppLovinSdk() {
		AppLovinSdk.getInstance(MyActivitySplash.this).setMediationProvider("max");
		AppLovinSdk.initializeSdk(MyActivitySplash.this, new AppLovinSdk.SdkInitializationListener() {
			@Override
			public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
				Log.e("SplashScreen", "onSdkInitialized: " + configuration.toString());
			}
		});
	}

	/**
	 * An active VPN shows the VPN dialog and no request is sent. If the VPN check itself throws,
	 * the error dialog is shown and the request is still sent.
	 */
	public void fetchAppConfig() {
		try {
			if (isVpnActive()) {
				showVpnDialog();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			NetworkUtil.showErrorDialog(this, getSupportFragmentManager());
		}
		StringRequest req = new StringRequest("https://config.example/apps/getapps.php?id=125",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleAppConfigResponse(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				NetworkUtil.showErrorDialog(MyActivitySplash.this, getSupportFragmentManager());
			}
		});
		// 2500 ms timeout with one retry; with multiplier 1.0 Volley adds the current timeout to
		// itself, so the retry waits 5000 ms, about 7.5 s in total before onErrorResponse shows
		// the error dialog.
		req.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1.0F));
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
		requestQueue.add(req);
	}

	/**
	 * Collects only the permissions not yet granted and asks for just those, e.g. if read is
	 * granted but write is not, a one-element array is requested. Returns true only when nothing
	 * is missing; false means the answer arrives later in onRequestPermissionsResult, which starts
	 * the fetch.
	 */
	public boolean requestStoragePermissions() {
		List<String> perToReq = new ArrayList<>();
		for (String permission : PERMISSIONS) {
			// Check if we have storage permission
			int result = ContextCompat.checkSelfPermission(MyActivitySplash.this, permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				perToReq.add(permission);
			}
		}
		if (!perToReq.isEmpty()) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(MyActivitySplash.this, perToReq.toArray(new String[perToReq.size()]), PERMISSION_REQUEST_CODE);
			return false;
		}
		return true;
	}

	/**
	 * Picks the app-open ad by the freshly saved ad type: "0" uses the AdMob holder, "2" the
	 * AppLovin manager, anything else goes straight to openNextScreen. In both ad cases
	 * openNextScreen is handed to the ad object as its dismiss callback and to AppOpenAdHelper.
	 */
	public void showAdsThenNext() {
		InterstitialAdManager.getInstance().init(this);
		InterstitialAdManager.getInstance().init(this);

		// This uses the ad type just saved by the config fetch, and builds its holder when loadAds
		// built the other one from the previous run's type.
		if (adConfig.getString(AdConfig.AD_TYPE_KEY).equalsIgnoreCase("0")) {
			if (appOpenAdHolder == null) appOpenAdHolder = new AdEventHolder(this, this::openNextScreen);
			AppOpenAdHelper.showAppOpenAd(appOpenAdHolder, adConfig, this::openNextScreen);

		} else if (adConfig.getString(AdConfig.AD_TYPE_KEY).equalsIgnoreCase("2")) {
			if (appOpenManager == null) appOpenManager = new ApplovinAppOpenManager(this, this::openNextScreen);
			AppOpenAdHelper.showApplovinAppOpenAd(appOpenManager, this::openNextScreen);

		} else {
			openNextScreen();
		}
	}

	/**
	 * Yes only closes the dialog and does not retry the fetch, so the splash stays on screen; No
	 * closes the activity. Built from the activity field, which onCreate sets.
	 */
	public void showVpnDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(getResources().getString(R.string.vpn));
		alertDialog.show();
	}

	/**
	 * Sets up the fullscreen window, layout, AdConfig and MobileAds before anything reads the
	 * config. When offline, only the no-network dialog is shown and nothing else in this class
	 * starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.my_activity_splash);
		getSupportActionBar().hide();
		activity = this;
		context = this;
		activityRef = new WeakReference<>(this);
		adConfig = new AdConfig(this);
		MobileAds.initialize(this);
		// Read before any fetch can overwrite the stored value, so loadAds builds its ad object
		// for the type stored by the previous run.
		adType = adConfig.getString(AdConfig.AD_TYPE_KEY);
		if (NetworkUtil.isOnline(MyActivitySplash.this)) {
			loadAds();
		} else {
			NoNetworkDialogFragment.newInstance()
					.show(getSupportFragmentManager(), "NoNetworkDialog");
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers when the splash is destroyed.
		if (requestQueue != null) requestQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a return from the app settings screen rechecks; an ordinary resume does nothing
		// here.
		if (settingsOpened) {
			settingsOpened = false;
			checkPermissionsThenFetch();
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// If grantResults is empty, as when the request is interrupted, allPermPermitted stays
		// true and the fetch runs.
		if (requestCode == PERMISSION_REQUEST_CODE) {
			Map<String, Integer> perms = new HashMap<>();
			boolean allPermPermitted = true;
			// Collect the denied permissions from the user's results
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					perms.put(permissions[i], grantResults[i]);
					allPermPermitted = false;
				}
			}
			if (allPermPermitted) {
				// All Permissions Granted
				fetchAppConfig();
			} else {
				// One dialog is shown per denied permission, so denying both stacks two dialogs.
				// shouldShowRequestPermissionRationale returns false once the user chose not to be
				// asked again, which sends that case to the settings dialog instead of asking
				// again.
				for (Map.Entry<String, Integer> entry : perms.entrySet()) {
					String key = entry.getKey();
					if (ActivityCompat.shouldShowRequestPermissionRationale(MyActivitySplash.this, key)) {
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										dialog.dismiss();
										// Asks again only for permissions still missing; the
										// answer comes back into this method.
										requestStoragePermissions();
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										dialog.dismiss();
										finish();
										break;
								}
							}
						};
						new androidx.appcompat.app.AlertDialog.Builder(MyActivitySplash.this)
								.setMessage("App needs Storage permissions for save and share Images")
								.setPositiveButton("Yes, Grant permission", dialogClickListener)
								.setNegativeButton("No, Exit app", dialogClickListener)
								.show();
					} else {
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										dialog.dismiss();
										Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
												Uri.fromParts("package", MyActivitySplash.this.getPackageName(), null));
										// This is required because the settings screen is started
										// from a dialog callback. The splash stays open, and
										// onResume checks the permissions again on the way back.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										settingsOpened = true;
										startActivity(intent);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										dialog.dismiss();
										finish();
										break;
								}
							}
						};
						new androidx.appcompat.app.AlertDialog.Builder(MyActivitySplash.this)
								.setMessage("You have denied some permission. Allow permissions at [Setting] > [Permissions]")
								.setPositiveButton("Go Settings", dialogClickListener)
								.setNegativeButton("No, Exit app", dialogClickListener)
								.show();
					}
				}
			}
		}
	}

	// True when a VPN connection is active or connecting
	public boolean isVpnActive() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
		if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	public void loadAds() {
		// Request permissions and load remote config, then prepare the app-open ad
		checkPermissionsThenFetch();
		// Volley delivers any config response from the call above on the main thread, so it is
		// handled only after this method returns and the ad object below is in place.
		initAppLovinSdk();
		Log.e("adType", "-----" + adType);
		// Builds the app-open object for the previous run's ad type; if the newly fetched type
		// differs, showAdsThenNext builds the object it needs.
		if (adType.equalsIgnoreCase("0")) {
			appOpenAdHolder = new AdEventHolder(MyActivitySplash.this, new AdEventHolder.OnAdDismissListener() {
				@Override
				public void onAdDismissed() {
					openNextScreen();
				}
			});
		} else if (adType.equalsIgnoreCase("2")) {
			appOpenManager = new ApplovinAppOpenManager(MyActivitySplash.this, new AdEventHolder.OnAdDismissListener() {
				@Override
				public void onAdDismissed() {
					openNextScreen();
				}
			});
		} else {
			// For other ad types no holder is built; the config response opens the next screen.
			Log.e("CHECK_ADS", "DIRECT nextScreen(): ");
		}
	}

	/**
	 * Chooses the screen by the stored "userid" preference. A non-empty id also restores the user
	 * and session ids into ApiClient and opens home; otherwise the login page opens. Either way
	 * the splash is finished, so back does not return to it.
	 */
	public void openNextScreen() {
		if (!AppUtils.getPreference(this, "userid").equals("")) {
			ApiClient.setUserId(AppUtils.getPreference(this, "userid"));
			ApiClient.setSessionId(AppUtils.getPreference(this, "sessionid"));
			Intent intent = new Intent(MyActivitySplash.this, MyActivityHome.class);
			finish();
			startActivity(intent);
		} else {
			Intent intent = new Intent(MyActivitySplash.this, MyActivityLoginPage.class);
			finish();
			startActivity(intent);
		}
	}

	/**
	 * Shared by loadAds and onResume. The fetch runs here only when both permissions are already
	 * granted; otherwise the permission result callback starts it.
	 */
	public void checkPermissionsThenFetch() {
		if (requestStoragePermissions()) {
			fetchAppConfig();
		}
	}
}

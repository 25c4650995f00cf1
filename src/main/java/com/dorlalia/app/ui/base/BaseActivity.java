/*
 * Shared base for the app's activities. onCreate locks portrait except for two screens, applies
 * the locale, passes the intent to handleIntent, inflates the subclass layout into a stub inside a
 * common frame, then calls setupViews and registers a connectivity receiver that onDestroy
 * unregisters. Messages of every type end up as a Crouton banner posted through a Handler, and
 * each new banner cancels any banner already showing. The loading, offline and update dialogs are
 * each created lazily and reused afterwards. checkUpdate fetches version info through remote
 * config and shows the update prompt, which stored preferences limit to once a day for a forced
 * update.
 */
package com.dorlalia.app.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlalia.app.R;
import com.dorlalia.app.config.AppPreferences;
import com.dorlalia.app.firebase.AppVersionInfo;
import com.dorlalia.app.firebase.RemoteConfigManager;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.ui.comon.PhotoViewPagerActivity;
import com.dorlalia.app.ui.comon.WebViewActivity;
import com.dorlalia.app.ui.custom.CustomDialog;
import com.dorlalia.app.ui.custom.CustomDialog.ConfirmDialog;
import com.dorlalia.app.ui.custom.LoadingDialog;
import com.dorlalia.app.ui.custom.ToolbarLayout;
import com.dorlalia.app.util2.ViewUtils;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.joda.time.DateTime;
import app.AppConfig;
import x.y.z.ui.ToolbarActivity;

public abstract class BaseActivity extends ToolbarActivity implements View.OnClickListener
{
	protected ToolbarLayout toolbarLayout;
	protected View contentView;
	/**
	 * Simple class name, compared in onCreate to exempt two screens from the portrait lock.
	 */
	public final String className = this.getClass().getSimpleName();
	/**
	 * Null until the first showProgress, which creates it; every later call reuses the same
	 * instance.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Built on the first showOfflineWarning and reused for every later call.
	 */
	private android.app.AlertDialog offlineDialog;
	/**
	 * Optional receiver that connectivityReceiver forwards each connectivity broadcast to; it is
	 * never registered itself, and a new call to setExternalReceiver replaces the previous one.
	 */
	private BroadcastReceiver externalReceiver;
	/**
	 * Created on the first update prompt and reused, so settings made for one prompt carry into
	 * the next.
	 */
	private ConfirmDialog updateDialog;
	protected boolean launching;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Orientation is requested before super.onCreate, and the photo pager and web view
		// screens, matched by simple class name, are left unlocked here.
		if (!className.equals(PhotoViewPagerActivity.class.getSimpleName()) && !className.equals(WebViewActivity.class.getSimpleName()))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		super.onCreate(savedInstanceState);
		
		// The locale is applied before the layout is inflated below, so the strings in that layout
		// resolve in the chosen language.
		LanguageHelper.applyLocale(getResources());
		
		if (getIntent() != null)
		{
			// handleIntent runs before any layout exists, so an override can read extras but
			// cannot reach views yet.
			handleIntent(getIntent());
		}
		
		// A layout id of 0 skips the shared frame: no content view is set here, and contentView
		// and toolbarLayout stay null.
		if (getLayoutId() != 0)
		{
			setContentView(R.layout.activity_base);
			// The subclass layout replaces the stub inside activity_base, and contentView is the
			// root of that inflated layout.
			final ViewStub contentStub = (ViewStub) findViewById(R.id.view_stub);
			contentStub.setLayoutResource(getLayoutId());
			contentView = contentStub.inflate();
			// The lookup searches the whole window, so the toolbar may come from activity_base or
			// from the subclass layout.
			toolbarLayout = (ToolbarLayout) findViewById(R.id.toolbar);
			
			if (toolbarLayout != null)
			{
				onToolbarReady();
			}
		}
		
		setupViews();
		
		// This field is initialised when the object is constructed, so it is non-null by now; the
		// registration is paired with the unregister in onDestroy.
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	/**
	 * Nothing in this class calls this method, so onKeyboardVisibilityChanged fires only after a
	 * subclass calls setupWindowInsets or setupInsetsListener.
	 */
	protected void setupInsetsListener()
	{
		getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) ->
		{
			return applyInsets(v, insets);
		});
	}
	
	protected void setupWindowInsets()
	{
		setupInsetsListener();
	}
	
	private WindowInsets applyInsets(View v, WindowInsets insets)
	{
		// The bottom system inset minus the stable bottom inset isolates the keyboard. For
		// example, a 900 px system inset over a 126 px navigation bar gives 774, reported as
		// visible; with no keyboard both values are 126 and the difference is 0.
		int keyboardInset = insets.getSystemWindowInsetBottom() - insets.getStableInsetBottom();
		
		// This runs on every inset dispatch with no change tracking, so an override can receive
		// the same value several times in a row.
		onKeyboardVisibilityChanged(keyboardInset > 0);
		
		return insets;
	}
	
	protected void onToolbarReady()
	{
	}
	
	@Override
	public void onBackPressed()
	{
		// Only the fragment in fragment_container is asked. If there is none, if it is not a
		// BackPressHandler, or if it returns false, the default back behaviour runs.
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (!(currentFragment instanceof BackPressHandler) || !((BackPressHandler) currentFragment).handleBackPress())
		{
			super.onBackPressed();
		}
	}
	
	protected void setExternalReceiver(BroadcastReceiver receiver)
	{
		externalReceiver = receiver;
	}
	
	/**
	 * Updates the optional offline label from the current network state, then forwards the
	 * broadcast to externalReceiver.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ((intent != null) && (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())))
			{
				// The label is optional, and a layout without tv_status_offline skips the toggle.
				final TextView status = findViewById(R.id.tv_status_offline);
				if (status != null)
				{
					status.setVisibility(AppConfig.companion.isNetworkAvailable(BaseActivity.this) ? View.GONE : View.VISIBLE);
				}
				
				if (externalReceiver != null)
				{
					externalReceiver.onReceive(context, intent);
				}
			}
		}
	};
	
	@Override
	public void onClick(View view)
	{
	}
	
	public FragmentManager fragmentManager()
	{
		return getSupportFragmentManager();
	}
	
	/**
	 * True from the subclass's onCreate until its onStart.
	 */
	public void setLaunching(boolean launching)
	{
		this.launching = launching;
	}
	
	public void showToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	protected void startScreen(Class clz)
	{
		startActivity(new Intent(this, clz));
	}
	
	protected void onKeyboardVisibilityChanged(boolean keyboardVisible)
	{
	}
	
	public void showError(String errorMessage)
	{
		showMessage(1, errorMessage);
	}
	
	public void showErrorRes(final int errorMessageId)
	{
		showMessage(1, getString(errorMessageId));
	}
	
	public void showWarning(final int messageId)
	{
		showMessage(3, getString(messageId));
	}
	
	public void checkUpdate(boolean force)
	{
		new RemoteConfigManager(this).fetchLatestVersion(updateInfo ->
		{
			showUpdatePrompt(force, updateInfo);
		});
	}
	
	public void showMessageRes(final int type, final int messageId)
	{
		showMessage(type, getString(messageId));
	}
	
	/**
	 * Type codes: 1 is error, 2 is success, 3 is warning and 4 is information. Any other value
	 * keeps the empty title and the info icon, and 4 changes only the title.
	 */
	public void showMessage(final int type, final String message)
	{
		String title = "";
		int iconResId = R.drawable.ic_info;
		switch (type)
		{
			case 1:
				title = getString(R.string.error);
				iconResId = R.drawable.ic_error;
				break;
			case 2:
				title = getString(R.string.success);
				iconResId = R.drawable.ic_success;
				break;
			case 3:
				title = getString(R.string.warning);
				iconResId = R.drawable.ic_warning;
				break;
			case 4:
				title = getString(R.string.information);
				break;
		}
		
		showBanner(iconResId, title, message);
	}
	
	private void showBanner(final int iconResourceId, final String title, final String message)
	{
		// new Handler() binds to the calling thread's Looper and throws on a thread without one.
		// The post delays the banner until the current message finishes.
		final Handler handler = new Handler();
		handler.post(() -> showCustomAlert(iconResourceId, title, message));
		
	}
	
	@Override
	protected void onDestroy()
	{
		// Banners queued for this activity are cleared first so none is shown after it is
		// destroyed.
		Crouton.clearCroutonsForActivity(this);
		// Must match the registration in onCreate, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}
	
	/**
	 * Return 0 to skip the shared activity_base frame in onCreate.
	 */
	protected abstract
	@LayoutRes
	int getLayoutId();
	
	protected abstract void setupViews();
	
	protected void handleIntent(Intent intent)
	{
	}
	
	/**
	 * Pops one fragment back-stack entry if there is one and otherwise finishes the activity.
	 * Exceptions, such as popping after the state is saved, are only printed.
	 */
	public void goBack()
	{
		try
		{
			final FragmentManager fmg = getSupportFragmentManager();
			if (fmg.getBackStackEntryCount() > 0)
			{
				fmg.popBackStack();
			}
			else
			{
				finish();
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces progressDialog without dismissing the old one; showProgress calls this only when
	 * none exists yet.
	 */
	public void createProgressDialog()
	{
		progressDialog = new LoadingDialog(this, R.style.ProgressDialogStyle);
		progressDialog.setContentView(R.layout.progress_custom_spinner);
		progressDialog.setTitle(null);
		progressDialog.showMessage(null);
		progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// The gravity set above lives on the same attributes object, so setAttributes applies both
		// the centring and the 0.2 dim.
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		progressDialog.getWindow().setAttributes(lp);
	}
	
	public LoadingDialog showProgress(final CharSequence message, final boolean cancelable,
					final DialogInterface.OnCancelListener cancelListener)
	{
		if (progressDialog == null)
		{
			createProgressDialog();
		}
		
		try
		{
			// Every call overwrites the message, the cancel flag and the listener, even while the
			// dialog is showing, so the latest caller's settings win.
			progressDialog.showMessage(message);
			progressDialog.setCancelable(cancelable);
			progressDialog.setOnCancelListener(cancelListener);
			// The dialog is not shown while the activity is finishing; if it is already visible it
			// is only updated in place.
			if (!this.isFinishing() && (!progressDialog.isShowing()))
			{
				progressDialog.show();
			}
		}
		catch (final Exception ignored)
		{
		}
		
		return progressDialog;
	}
	
	public LoadingDialog showProgressDialog()
	{
		// No message, not cancelable and no cancel listener.
		return showProgress(null, false, null);
	}
	
	public LoadingDialog showProgress()
	{
		return showProgressDialog();
	}
	
	public void hideProgress()
	{
		try
		{
			// Does nothing if the dialog was never created or is already hidden.
			if ((progressDialog != null) && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
		catch (final Exception ignored)
		{
		}
	}
	
	public void dismissAllBars()
	{
		Crouton.cancelAllCroutons();
	}
	
	
	private void showCustomAlert(int iconRes, String title, String message)
	{
		// Only one banner is shown at a time.
		dismissAllBars();
		final LayoutInflater inflater = getLayoutInflater();
		final View banner_layout = inflater.inflate(R.layout.alert_custom_layout, null);
		final ImageView ivAlertIcon = banner_layout.findViewById(R.id.iv_icon);
		final TextView tvIconTitle = banner_layout.findViewById(R.id.tv_title);
		final TextView tvIconMessage = banner_layout.findViewById(R.id.tv_message);
		
		ivAlertIcon.setImageResource(iconRes);
		tvIconTitle.setText(title);
		tvIconMessage.setText(message);
		
		//Push the padding down when show as a fullscreen banner
		ViewUtils.setViewPadding(banner_layout, banner_layout.getPaddingStart(), ViewUtils.getStatusBarHeight(getResources()), banner_layout.getPaddingEnd(), banner_layout.getPaddingBottom());
		
		
		// Each banner shows for 5000 ms, with 200 ms in and out animations set below.
		final Crouton snackbar = Crouton.make(this, banner_layout)
						.setConfiguration(new Configuration.Builder().setDuration(5000).build());
		
		// Tapping the banner hides it before the timeout ends.
		banner_layout.setOnClickListener(view -> dismissBar(snackbar, view));
		
		snackbar.getInAnimation().setDuration(200);
		snackbar.getOutAnimation().setDuration(200);
		snackbar.show();
	}
	
	private static void dismissBar(Crouton snackbar, View view)
	{
		snackbar.hide();
	}
	
	public void showOfflineWarning()
	{
		if (offlineDialog == null)
		{
			// setCancelable(false) stops the back key from closing this dialog, so the confirm
			// button or hideOfflineWarning closes it.
			offlineDialog = new AlertDialog.Builder(this).create();
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialog_layout = inflater.inflate(R.layout.dialog_custom_offline_warning, null);
			dialog_layout.findViewById(R.id.tv_confirm).setOnClickListener(v -> dismissOfflineWarning(v));
			offlineDialog.setCancelable(false);
			offlineDialog.setView(dialog_layout);
		}
		
		if (!offlineDialog.isShowing())
		{
			offlineDialog.show();
		}
	}
	
	private void dismissOfflineWarning(View v)
	{
		offlineDialog.dismiss();
	}
	
	public void hideOfflineWarning()
	{
		if (offlineDialog != null)
		{
			offlineDialog.dismiss();
		}
	}
	
	private void onUpdateClick(CustomDialog dialog)
	{
		AppConfig.companion.openAppStore(this);
	}
	
	
	private void showUpdatePrompt(boolean force, AppVersionInfo appVersionInfo)
	{
		// Option 0, or no info, means no prompt; option 2 is a forced update, and any other
		// non-zero value is optional.
		if (appVersionInfo == null || appVersionInfo.option == 0)
		{
			return;
		}
		
		// Version codes of 60 or below never prompt: 60 returns here, while 61 continues.
		if (appVersionInfo.versionCode <= 60)
		{
			return;
		}
		
		boolean forceUpdate = (appVersionInfo.option == 2);
		
		// The version code recorded at the last prompt, set at the end of this method.
		long lastUpdateVersionCode = AppPreferences.getInstance(this).getUpdateVersionCode();
		
		// A forced update already shown for this same version code is shown again only when
		// today's start is after the stored day's start. Passing force as true skips this check.
		if (forceUpdate && !force && appVersionInfo.versionCode == lastUpdateVersionCode)
		{
			long lastTimeShow = AppPreferences.getInstance(this).getUpdateVersionTime();
			
			// Both times are cut to the start of the day, so the check counts calendar days: a
			// prompt shown at 23:50 can appear again at 00:05 the next day.
			DateTime lastTime = new DateTime(lastTimeShow).withTimeAtStartOfDay();
			DateTime now = new DateTime().withTimeAtStartOfDay();
			
			if (now.getMillis() <= lastTime.getMillis())
			{
				return;
			}
		}
		
		
		if (updateDialog == null)
		{
			updateDialog = new ConfirmDialog(this);
			
		}
		
		// A prompt already on screen is left as it is, and preferences are not touched.
		if (updateDialog.isShowing())
		{
			return;
		}
		
		// The English texts are used for "en", and the Vi fields for any other language code.
		if (LanguageHelper.getLanguageCode().equals("en"))
		{
			updateDialog
							.setTitleText(appVersionInfo.titleEn)
							.setMessageText(appVersionInfo.messageEn);
		}
		else
		{
			updateDialog
							.setTitleText(appVersionInfo.titleVi)
							.setMessageText(appVersionInfo.messageVi);
		}
		
		
		// Optional prompts get a negative button that just dismisses the dialog.
		if (!forceUpdate)
		{
			updateDialog.setNegativeListener(Dialog::dismiss);
		}
		else
		{
			//Hide the negative button: a forced update cannot be dismissed
			updateDialog.getContentView().findViewById(R.id.tv_negative).setVisibility(View.GONE);
		}
		
		// setCancelable(!forceUpdate) means the back key cannot close a forced prompt.
		updateDialog.setPositiveButton(R.string.update, dialog -> onUpdateClick(dialog))
						.setCancelable(!forceUpdate);
		
		TextView tvPositive = updateDialog.getContentView().findViewById(R.id.tv_positive);
		tvPositive.setBackgroundResource(R.drawable.button_gradient_rounded_background);
		tvPositive.setTextColor(Color.WHITE);
		
		TextView tvMessage = updateDialog.getContentView().findViewById(R.id.tv_message);
		tvMessage.setGravity(Gravity.START);
		
		updateDialog.show();
		
		// Recorded after every prompt, forced or optional, so the daily check above measures from
		// the last display of that version.
		AppPreferences.getInstance(this).markUpdateVersionTime();
		AppPreferences.getInstance(this).setUpdateVersionCode(appVersionInfo.versionCode);
	}
}

/*
 * Main screen: holds a commands tab and a chat tab in a ViewPager and runs a chain of startup
 * dialogs. A launch or a new intent first passes through launchAutostart, which may hand off to
 * RecognitionLaunchActivity and finish. Once the EULA is settled, handleIntent either shows a
 * passed error or starts the chain checkStartup, then checkLanguage, then checkVersionConflict.
 * Each step either shows a dialog or calls the next step directly. The dialog listeners and
 * callbacks are handed this activity. While resumed, the activity also listens to the serviceInfo
 * preferences and opens EngineActivity whenever the engine service is running.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.ConfigActivity;
import com.zensadex.android.voicecontrolcommons.activity.EngineActivity;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity_;
import com.zensadex.android.voicecontrolcommons.activity.eula.EulaAcceptedCallback;
import com.zensadex.android.voicecontrolcommons.activity.eula.EulaHelper;
import com.zensadex.android.voicecontrolcommons.activity.support.RecognitionLaunchActivity;
import com.zensadex.android.voicecontrolcommons.activity.update.LanguageChecker;
import com.zensadex.android.voicecontrolcommons.service.EngineService;
import com.zensadex.android.voicecontrolcommons.d.a.TabPagerAdapter;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

public class MainActivity
    extends ActionBarActivity implements SharedPreferences.OnSharedPreferenceChangeListener, EulaAcceptedCallback
{
    private TabPagerAdapter tabAdapter;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
        // The autostart check comes before setContentView, so a redirected launch never builds the
        // tab UI.
        if(launchAutostart(getIntent()))
        {
            finish();
            return;
        }
		setContentView(R.layout.commons_main);
        
        final ActionBar actionBar = getSupportActionBar();
        
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        final ViewPager viewPager = (ViewPager)findViewById(R.id.pager);
        
        // The adapter acts as both the pager's adapter and its page-change listener, which keeps
        // tabs and pages in step.
        this.tabAdapter = new TabPagerAdapter(this, viewPager);
        
        viewPager.setAdapter(this.tabAdapter);
        viewPager.setOnPageChangeListener(this.tabAdapter);
        
        this.tabAdapter.addTab(getString(R.string.label_main_commands_tab), MainFragment.class);
        this.tabAdapter.addTab(getString(R.string.label_main_chat_tab), ChatFragment.class);
        
        // A true return runs the startup path right away. Otherwise the path waits for
        // onEulaAccepted, which calls the same handleIntent with showError true.
        if(EulaHelper.showEulaIfNeeded(this))
        {
            handleIntent(getIntent(), true);
        }
	}

    @Override
    public final void onEulaAccepted()
    {
        handleIntent(getIntent(), true);
    }
    
    @Override
    protected void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);
        if(launchAutostart(newIntent))
        {
            finish();
            return;
        }
        // New intents pass false, so only an error extra gets shown and the startup dialog chain
        // is not run again.
        handleIntent(newIntent, false);
    }

    private boolean launchAutostart(Intent intent)
    {
        boolean doStartService;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        doStartService = sharedPreferences.getBoolean("avvio_automatico_recognizer", false);
        // Autostart needs the preference set and a MAIN-action intent without EXTRA_NO_AUTOSTART.
        // For example, a launcher tap with the preference on gives true, while the same intent
        // carrying EXTRA_NO_AUTOSTART gives false. A null intent or null action short-circuits to
        // false.
        doStartService &= null != intent &&  null != intent.getAction() && Intent.ACTION_MAIN.equals(intent.getAction()) && !intent.hasExtra("EXTRA_NO_AUTOSTART");
        
        if(doStartService)
        {
            final Intent startRecognizerIntent = new Intent(this, RecognitionLaunchActivity.class);
            startRecognizerIntent.setPackage(this.getPackageName());
            startActivity(startRecognizerIntent);
        }
        
        return doStartService;
    }
    
    private void handleIntent(Intent intent, boolean showError)
    {
        String errorMessage;
        
        if(null != intent && intent.hasExtra("ERROR_MESSAGE_EXTRA"))
		{
			errorMessage = intent.getStringExtra("ERROR_MESSAGE_EXTRA");
			// showError goes on to DeferredActivityCallback, which is handed to the alert as the
			// action to run.
			AndroidUtils.showAlertThenRun(this, getString(R.string.error_title), errorMessage, new DeferredActivityCallback(this, showError));
		}
		else if(showError)
		{
			checkStartup();
		}
    }
    
    final void checkStartup()
    {
        final LanguageChecker languageChecker = new LanguageChecker(this);
        boolean needCheckLanguageDialog;
        
        // The language dialog appears only when the current and system languages differ and the
        // checker is not marked dismissed. Otherwise the chain moves straight to checkLanguage.
        needCheckLanguageDialog = !languageChecker.currentLanguage.equals(languageChecker.systemLanguage);
        needCheckLanguageDialog = needCheckLanguageDialog && (!languageChecker.isDismissed());
        
        if(needCheckLanguageDialog)
        {
            final AlertDialog checkLanguageDialog = languageChecker.buildDialog(languageChecker.isDismissed());
            
            // MainDismissListener receives this activity when the dialog is dismissed.
            checkLanguageDialog.setOnDismissListener(new MainDismissListener(this));
            
            checkLanguageDialog.show();
        }
        else
        {
            checkLanguage();
        }
    }
    
    final void checkLanguage()
	{
		boolean showLanguageAlert;
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
        showLanguageAlert = !sharedPreferences.getBoolean("alert_dont_show_unsupported_language", false);
		// The alert is shown only when the user has not suppressed it and the language string
		// resource is something other than the literal current.
		showLanguageAlert = showLanguageAlert && !getString(R.string.language).equals("current");
		
		if(showLanguageAlert)
		{
            final LayoutInflater layoutInflanter = getLayoutInflater();
            final View dialogView = layoutInflanter.inflate(R.layout.commons_checbox_alert, null);
            
            final TextView messageText = (TextView)dialogView.findViewById(R.id.txtMessage);
            
            messageText.setText(getString(R.string.message_language_unsupported));
            
            final DialogInterface.OnClickListener onClickListener = new UnsupportedLanguageClickListener(this, dialogView, sharedPreferences);
            // The dialog cannot be cancelled, so the only way out is the OK listener, which holds
            // the checkbox view and the preferences.
            final AlertDialog unsupportedLanguageDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.title_info)).setView(dialogView).setCancelable(false).setPositiveButton(getString(android.R.string.ok), onClickListener).create();
            
            unsupportedLanguageDialog.show();
		}
		else
		{
		    checkVersionConflict();
		}
	}
    
    final void checkVersionConflict()
    {
		boolean needShowConflictDialog;
        boolean hasMainApp;
        boolean hasTestApp;
        
        hasMainApp = false;
        hasTestApp = false;
        needShowConflictDialog = false;
        
		// The scan stops as soon as both packages have been seen. A conflict means the main and
		// test packages are installed at the same time.
		for(PackageInfo installedPackage : getPackageManager().getInstalledPackages(0))
		{
			hasMainApp |= "com.zensadex.android.voicecontrol".equals(installedPackage.packageName);
			hasTestApp |= "com.zensadex.android.voicecontroltest".equals(installedPackage.packageName);
			
            needShowConflictDialog = hasMainApp && hasTestApp;
            
			if(needShowConflictDialog)
			{
				break;
			}
		}
		
		if(needShowConflictDialog)
		{
            final String titleWarning = getString(R.string.title_warning);
            final String alertMessage = getString(R.string.message_version_conflict);
			// On a conflict the chain stops here and the reboot notice is not shown.
			final UninstallRunnable runnable = new UninstallRunnable(this);
			
			AndroidUtils.showAlertThenRun(this, titleWarning, alertMessage, runnable);
		}
		else
		{
			final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			
			if(!sharedPreferences.getBoolean("rebootAsked", false))
			{
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// The flag is written before the alert is shown, so the reboot notice appears
					// only once, even if the alert is never acknowledged.
					editor.putBoolean("rebootAsked", true);
					AndroidUtils.applyEditor(editor);
					AndroidUtils.showAlert(this, getString(R.string.title_warning), getString(R.string.message_reboot_first_start));
			}
		}
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater menuInflanter = getMenuInflater();
		
		menuInflanter.inflate(R.menu.main_menu, menu);
		
		// The option that opens the main screen is hidden, since this is the main screen.
		menu.findItem(R.id.optOpenMainScreen).setVisible(false);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		
		handled = true;
		
		if(item.getItemId() == R.id.optOpzioni)
		{
			// Request code 1 is not examined. Any result makes onActivityResult rebuild the
			// activity.
			startActivityForResult(new Intent(getApplicationContext(), ConfigActivity.class), 1);
		}
		else if(item.getItemId() == R.id.optHelp)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
    
            intent.setData(Uri.parse("http://docs.example/dwiki/doku.php?id=guida"));
    
            startActivity(intent);
        }
        else if(item.getItemId() == R.id.optQuickHelp)
		{
			final Intent startIntent = new Intent(this, EngineActivity.class);
			startIntent.setPackage(getPackageName());
			// Opens EngineActivity with the fixed action id quickGuide, using the same extra key
			// as command clicks.
			startIntent.putExtra("com.zensadex.android.voicecontrolcommons.EXTRA_ACTION_ID", "quickGuide");
			startActivity(startIntent);
		}
        else if(item.getItemId() == R.id.optCustomize)
        {
            final Intent customizeActivityIntent = new Intent(this, CustomizeActivity_.class);
            customizeActivityIntent.setPackage(getPackageName());
            startActivity(customizeActivityIntent);
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }
		
		return handled;
	}
	
	/**
	 * Has the single View parameter that an XML onClick handler needs, and starts EngineActivity
	 * without an action id.
	 */
	public void handleBtnStartClick(View view)
	{
		final Intent startIntent = new Intent(this, EngineActivity.class);
		startIntent.setPackage(getPackageName());
		startActivity(startIntent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Whatever the request or result code, the activity finishes and starts a fresh instance
		// of the same class, so the screen is rebuilt from scratch.
		finish();
		startActivity(new Intent(getApplicationContext(), this.getClass()));
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Only the EngineService key in the serviceInfo preferences matters, and only while the
		// service reports that it is running.
		if("EngineService".equals(key) && EngineService.isRunning(this))
        {
            startActivity(new Intent(this, EngineActivity.class));
        }
	}
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // The listener is registered only between onResume and onPause. Changes made while paused
        // are missed, so the running state is checked directly here as well.
        getSharedPreferences("serviceInfo", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        if(EngineService.isRunning(this))
        {
            startActivity(new Intent(this, EngineActivity.class));
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        getSharedPreferences("serviceInfo", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }
}

/*
 * Main menu of the game: its four click targets open the level picker, stats, medals and help
 * screens with a slide-up. While resumed, it keeps checking whether GameHelper reports the app's
 * input method as both enabled and default. Three things trigger the check: each resume, each
 * system input-method-changed broadcast, and a timer tick every 500 ms while the main layout has
 * window focus. Each trigger posts a 200 ms delayed check on the handler, and a failed check shows
 * a non-cancelable dialog that leads to setup or to the system keyboard picker. Starting with the
 * "EXIT" extra set finishes the activity at once.
 */
package com.rensatia.android.dextrlite.game.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.install.activity.HomeScreenStepActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Timer;
import java.util.TimerTask;

public class LandingPageActivity extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private final String logTag = this.getClass().getName();

	private static int REQUEST_CODE = 9001;

    private LinearLayout mainLayout;
    private InputMethodReceiver inputMethodReceiver;
	private Handler handler;
	/**
	 * Kept so that a later check can see whether the dialog is already up and avoid stacking a
	 * second copy.
	 */
	private Dialog notDefaultDialog;

	/**
	 * Set in onPause and cleared in onResume. While it is true no dialog is built, though checks
	 * still run.
	 */
	private boolean paused = false;
    private boolean connecting = false;
    private boolean firstRun = true;
    /**
     * Replaced on each startPolling call and cancelled in onDestroy.
     */
    Timer refreshTimer;

	private void openChooseLevel() {
		startActivity(new Intent(this, ChooseLevelActivity.class));
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}
	private void openMyStats() {
		startActivity(new Intent(this, MyStatActivity.class));
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}
	private void openMedals() {
		startActivity(new Intent(this, MedalActivity.class));
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}
	private void openHelp() {
		startActivity(new Intent(this, HelpActivity.class));
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}
	
	/**
	 * The test runs on the UI thread 200 ms after posting. If either condition fails, not enabled
	 * or not default, the dialog is requested.
	 */
	private void checkDefaultKeyboard() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
                if(!GameHelper.isInputMethodEnabled(LandingPageActivity.this) || !GameHelper.isDefaultInputMethod(LandingPageActivity.this)) {
                    showNotDefaultDialog();
                }
			}
		}, 200L);
	}

    private void registerInputMethodReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        inputMethodReceiver = new InputMethodReceiver();
        registerReceiver(inputMethodReceiver, intentFilter);
    }
	
	/**
	 * Nothing is built while paused or while an earlier dialog is still showing. With checks
	 * arriving every half second, this guard keeps only one dialog up at a time. Since it cannot
	 * be cancelled by back or by an outside touch, the go button is the only way to dismiss it.
	 */
	private void showNotDefaultDialog() {
		if(!paused && (notDefaultDialog == null || !notDefaultDialog.isShowing())) {
			notDefaultDialog = new Dialog(LandingPageActivity.this);
			notDefaultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			notDefaultDialog.setContentView(R.layout.popup_dextr_not_default);
			notDefaultDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			notDefaultDialog.setCancelable(false);
			notDefaultDialog.setCanceledOnTouchOutside(false);
			notDefaultDialog.show();

			Button goButton = (Button)notDefaultDialog.findViewById(R.id.bt_dialog_go_to_settings);
			goButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					notDefaultDialog.dismiss();

                    // suggest activating Dextr first, if Dextr keyboard is not activated yet
                    if(!GameHelper.isInputMethodEnabled(LandingPageActivity.this)) {
                        Intent intent = new Intent(LandingPageActivity.this, HomeScreenStepActivity.class);
                        startActivity(intent);
                    } else if(!GameHelper.isDefaultInputMethod(LandingPageActivity.this)) {
				        // The input method is enabled but not default, so the system picker is
				        // shown and the user can switch to it.
				        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imeManager.showInputMethodPicker();
                    }
				}
			});
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing_page);
        mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
        ImageView playButton = (ImageView) findViewById(R.id.play_game);
        Button statsButton = (Button) findViewById(R.id.stats_button);
		Button medalsButton = (Button) findViewById(R.id.medals_button);
		LinearLayout helpLayout = (LinearLayout) findViewById(R.id.ll_help_layout);


		playButton.setOnClickListener(this);
        statsButton.setOnClickListener(this);
		medalsButton.setOnClickListener(this);
		helpLayout.setOnClickListener(this);


        // With "EXIT" true the activity finishes immediately and skips registering the receiver
        // and creating the handler.
        boolean exit = getIntent().getBooleanExtra("EXIT", false);
        if (exit) {
            finish();
        } else {
            registerInputMethodReceiver();
            handler = new Handler();
        }
	}

    @Override
    protected void onDestroy() {
        // The timer and the receiver are released only here. The null checks cover the EXIT path,
        // where the receiver was never registered, and the case where polling never started.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (inputMethodReceiver != null) {
            unregisterReceiver(inputMethodReceiver);
        }
        super.onDestroy();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing paused before the immediate check lets that check show the dialog. startPolling
		// then replaces any timer left from an earlier resume.
		paused = false;
		checkDefaultKeyboard();
        startPolling();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.play_game:
			openChooseLevel();
			break;
		case R.id.stats_button:
			openMyStats();
			break;
		case R.id.medals_button:
			openMedals();
			break;
		case R.id.ll_help_layout:
			openHelp();
			break;
		}
	}

    // Receiver for changes to system-wide input methods
	public class InputMethodReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            // Any input-method change on the device re-runs the delayed check.
            checkDefaultKeyboard();
		}
	}

    /**
     * Cancels any earlier timer before making a new one, so repeated resumes leave a single timer
     * running. The task runs on the timer's own thread, so it moves to the UI thread before
     * touching views. The first tick comes after 100 ms and then every 500 ms.
     */
    public void startPolling() {
        TimerTask workerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Window focus is lost while another activity or the dialog is in front,
                        // so the check is skipped during that time.
                        if (mainLayout.hasWindowFocus()) {
                            checkDefaultKeyboard();
                        }
                    }
                });

            }
        };
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // run the task every half second
        refreshTimer.schedule(workerTask, 100, 500);
    }

}

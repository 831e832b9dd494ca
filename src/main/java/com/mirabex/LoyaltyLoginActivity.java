/*
 * Runs a loyalty sign-in screen. It shows the site named by the incoming intent, prefills saved
 * credentials and sends the login asynchronously. On success it broadcasts the parsed login within
 * this app, records the site name, saves or clears the credentials and closes. Widgets are fetched
 * lazily by getters that cache them in fields and attach click listeners on first use, so onCreate
 * calls the button getters just to wire them. Request callbacks return UI changes through a
 * Handler, and a forgot-password dialog sends an email address and shows any message the server
 * returns.
 */
package com.mirabex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.api.loyalty.LoyaltyLogin;
import com.mirabex.api.loyalty.LoyaltySiteInfo;
import com.mirabex.utils.ActivityTuner;
import com.norvazo.api.IAsyncCallback;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.LayoutUtils;
import com.norvazo.utils.NotificationUtils;
import com.norvazo.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyLoginActivity extends Activity {
	/**
	 * Preference keys shared by savePassword and restorePassword; an empty stored value means
	 * nothing is saved.
	 */
	public static final String LOGIN_PREFERENCE = "login";
	public static final String PASSWORD_PREFERENCE = "password";
	/**
	 * Intent extra key under which the caller must pass a LoyaltySiteInfo.
	 */
	public static final String SITE_INFO_PARAMETER = "loyaltySiteInfoParameter";
	/**
	 * Broadcast action sent by updateMainScreen, carrying the login under LOGIN_INFO_PARAMETER.
	 */
	public static final String LOYALTY_LOGIN = "com.mirabex.LoyaltyLoginActivity.Login";
	public static final String LOGIN_INFO_PARAMETER = "LoginInfo";
	/**
	 * Created in onCreate, so requestFinished posts its UI resets to the thread that ran onCreate.
	 */
	private Handler handler;
	private LoyaltySiteInfo siteInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTuner.Tune(this);
		setContentView(R.layout.loyalty_login);
		handler = new Handler();
		// The extra is dereferenced on the next line and again after login, so the intent must
		// carry it.
		siteInfo = (LoyaltySiteInfo) getIntent().getSerializableExtra(SITE_INFO_PARAMETER);
		getLoyaltySiteName().setText(siteInfo.getSiteName());
		// These three calls are made only to attach their click listeners; the returned views are
		// not used here.
		getOkButton();
		getCancelButton();
		getForgotPasswordTextView();
		Bitmap logoBitmap = Kernel.get().getStationLogo();
		if (logoBitmap != null) {
			getStationLogo().setImageBitmap(logoBitmap);
		}
		closeButton = (ImageView) findViewById(R.id.loyalty_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs last, after the layout is set, so the cached edit fields and checkbox can be found.
		restorePassword();
	}

	public EditText getLoginEdit() {
		if (loginEdit == null) {
			loginEdit = (EditText) findViewById(R.id.loyalty_userId);
		}
		return loginEdit;
	}
	public EditText getPasswordEdit() {
		if (passwordEdit == null) {
			passwordEdit = (EditText) findViewById(R.id.loyalty_password);
		}
		return passwordEdit;
	}
	public TextView getLoyaltySiteName() {
		if (loyaltySiteName == null) {
			loyaltySiteName = (TextView) findViewById(R.id.loyalty_site_name);
		}
		return loyaltySiteName;
	}
	public ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = (ProgressBar) findViewById(R.id.loyalty_progressBar);
		}
		return progressBar;
	}
	public ImageView getStationLogo() {
		if (stationLogo == null) {
			stationLogo = (ImageView) findViewById(R.id.loyalty_stationLogo);
		}
		return stationLogo;
	}
	/**
	 * Cancel just finishes the activity, like the close image wired in onCreate.
	 */
	public Button getCancelButton() {
		if (cancelButton == null) {
			cancelButton = (Button) findViewById(R.id.loyalty_cancelButton);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		return cancelButton;
	}
	public Button getOkButton() {
		if (okButton == null) {
			okButton = (Button) findViewById(R.id.loyalty_loginButton);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doLogin();
				}
			});
		}
		return okButton;
	}
	/**
	 * Reads both fields once, then sends them with the station id; the same fields are read again
	 * by savePassword after success.
	 */
	private void doLogin() {
		String login = getLoginEdit().getText().toString();
		String password = getPasswordEdit().getText().toString();
		// Both buttons stay disabled and the spinner shown until requestFinished, so a second
		// request can't start while one is pending.
		getCancelButton().setEnabled(false);
		getOkButton().setEnabled(false);
		getProgressBar().setVisibility(View.VISIBLE);
		MirabexHttpUtils.getLoyaltyLogin(Kernel.get().getStationId(), login, password, new IAsyncCallback() {
			@Override
			public void onResult(String result) {
				// Called before parsing, so the controls come back even if the response can't be
				// parsed.
				requestFinished();
				try {
					LoyaltyLogin loyaltyLogin = new LoyaltyLogin(result);
					updateMainScreen(loyaltyLogin);
					Kernel.get().setLoyaltySiteName(siteInfo.getSiteName());
					savePassword();
					finish();
				} catch (JSONException e) {
					LogFactory.get().e(LoyaltyLoginActivity.class, "can't parse login info", e);
				}
			}

			@Override
			public void onError(String message, Throwable throwable) {
				LogFactory.get().e(LoyaltyLoginActivity.class, message, throwable);
				// The user is not told of the failure; the form is simply usable again for a
				// retry.
				requestFinished();
			}
		});
	}

	/**
	 * With the box unchecked both keys are overwritten with "", which restorePassword later reads
	 * as nothing saved.
	 */
	protected void savePassword() {
		if (getSavePasswordCheckBox().isChecked()) {
			Kernel.get().setPreference(getApplicationContext(), LOGIN_PREFERENCE, getLoginEdit().getText().toString());
			Kernel.get().setPreference(getApplicationContext(), PASSWORD_PREFERENCE, getPasswordEdit().getText().toString());
		}
		else {
			Kernel.get().setPreference(getApplicationContext(), LOGIN_PREFERENCE, "");
			Kernel.get().setPreference(getApplicationContext(), PASSWORD_PREFERENCE, "");
		}	
	}
	
	protected void restorePassword() {
		String login = Kernel.get().getPreference(getApplicationContext(), LOGIN_PREFERENCE);
		getLoginEdit().setText(login);
		String password = Kernel.get().getPreference(getApplicationContext(), PASSWORD_PREFERENCE);
		getPasswordEdit().setText(password);
		// The box is checked if either value is non-empty, e.g. a saved login "ann" with an empty
		// password still checks it.
		if (StringUtils.isEmpty(login) && StringUtils.isEmpty(password)) {
			getSavePasswordCheckBox().setChecked(false);
		}
		else {
			getSavePasswordCheckBox().setChecked(true);
		}
	}

	private void requestFinished() {
		// Posting through the handler lets this be called from the request callbacks whatever
		// thread they run on.
		handler.post(new Runnable() {
			@Override
			public void run() {
				getCancelButton().setEnabled(true);
				getOkButton().setEnabled(true);
				getProgressBar().setVisibility(View.INVISIBLE);
			}
		});
	}

	protected void updateMainScreen(LoyaltyLogin loyaltyLogin) {
		Intent intent = new Intent(LOYALTY_LOGIN);
		intent.putExtra(LOGIN_INFO_PARAMETER, loyaltyLogin);
		// Only this app's receivers get the login data.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	public TextView getForgotPasswordTextView() {
		if (forgotPasswordTextView == null) {
			forgotPasswordTextView = (TextView) findViewById(R.id.loyalty_forgot_password);
			forgotPasswordTextView.setClickable(true);
			forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forgotPasswordClick();
				}
			});
		}
		return forgotPasswordTextView; 
	}
	
	public CheckBox getSavePasswordCheckBox() {
		if (savePasswordCheckBox == null) {
			savePasswordCheckBox = (CheckBox) findViewById(R.id.loyalty_save_password);
		}
		return savePasswordCheckBox;
	}
	/**
	 * The email field is captured from the inflated layout and read only when OK is pressed;
	 * Cancel has no listener and just dismisses.
	 */
	private void forgotPasswordClick() {
		View view = LayoutUtils.loadLayout(this, R.layout.forgot_password_dialog); 
		EditText emailEditText = (EditText) view.findViewById(R.id.loyalty_forgot_password_email);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.loyalty_forgot_password);
		builder.setView(view);
		
		builder.setNegativeButton(R.string.loyalty_forgot_password_cancel, null);
		builder.setPositiveButton(R.string.loyalty_forgot_password_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String email = emailEditText.getText().toString();
				doRestorePassword(email);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	protected void doRestorePassword(final String email) {
		// This local handler shadows the field and is made on the thread that calls this method,
		// for NotificationUtils to show the message.
		final Handler handler = new Handler();
		MirabexHttpUtils.loyaltyRestorePassword(Kernel.get().getStationId(), email, new IAsyncCallback() {
			@Override
			public void onResult(String result) {
				LogFactory.get().i(LoyaltyLoginActivity.class, result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Expects {"getTrnLtyCred": {"msg": ...}}; if that object is absent a
					// JSONException is thrown and logged.
					JSONObject getTrnLtyCredObject = jsonObject.getJSONObject("getTrnLtyCred");
					// optString returns "" when msg is absent, so no message is shown in that
					// case.
					String message = getTrnLtyCredObject.optString("msg");
					if (StringUtils.isNotEmpty(message)) {
						NotificationUtils.showMessage(LoyaltyLoginActivity.this, handler, message);
					}
					
				} catch (JSONException e) {
					LogFactory.get().e(LoyaltyLoginActivity.class, "can't parse response", e);
				}
			}
			
			@Override
			public void onError(String message, Throwable throwable) {
				LogFactory.get().e(LoyaltyLoginActivity.class, message, throwable);
			}
		});
	}
	
	/**
	 * View caches filled on first call of the matching getter; closeButton is set directly in
	 * onCreate.
	 */
	private EditText loginEdit;
	private EditText passwordEdit;
	private TextView loyaltySiteName;
	private Button cancelButton;
	private Button okButton;
	private ImageView stationLogo;
	private ProgressBar progressBar;
	private TextView forgotPasswordTextView;
	private CheckBox savePasswordCheckBox;
	private ImageView closeButton;
}

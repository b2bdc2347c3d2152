/*
 * Drives login, signup and logout for an Activity through dialogs and server calls, and keeps the
 * session in step with each reply. Every request goes through GetJsonTask with this object as
 * callback: code 1 asks for the login status, 2 posts credentials and 3 logs out. Each reply goes
 * through handleJSON to checkLogin, which updates SessionManager and then tells the LoginListener.
 * The login dialog is built once in the constructor and reused on every loginPage call, and the
 * remember option stores the credentials through RememberManager for pre-filling later.
 */
package ir.synofen.manzoom.auth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.dialog.LoginRequiredDialog;
import ir.synofen.manzoom.dialog.OkDialog;
import ir.synofen.manzoom.dialog.YesNoDialog;
import ir.synofen.manzoom.models.User;
import ir.synofen.manzoom.settings.UserData;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthHandler implements Callback {
	Activity context;

	Dialog dialog;
	/**
	 * Points to this object, so anonymous listeners can pass the handler as the callback.
	 */
	AuthHandler instance;
	public SessionManager session;
	RememberManager rem;
	LoginListener listener;
	/**
	 * Fixed when the handler is built, and passed to the listener on every reply whatever request
	 * produced it.
	 */
	public int requestCode;

	public AuthHandler(Activity context, LoginListener listener,
                       int requestCode) {
		super();
		this.context = context;
		this.listener = listener;
		this.requestCode = requestCode;
		instance = this;
		session = new SessionManager(context);
		// Built eagerly with no title bar; loginPage fills and shows it, and handleJSON and
		// onFailRequest update it.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.login_dialog);

		rem = new RememberManager(context);

	}

	/**
	 * Returns true only when IS_PREMIUM_KEY is true and PREMIUM_PHONE_KEY is non-empty; in that
	 * case it also shows CompleteAuthDialog, so a true result means the user was sent to finish
	 * authentication instead.
	 */
	public boolean checkPremium() {
		boolean check = false;

		boolean isPremium = UserData.getDataBool(App.getContext(),
				"IS_PREMIUM_KEY", false);
		String phone = UserData.getDataString(App.getContext(),
				"PREMIUM_PHONE_KEY", "");
		if (isPremium && (!phone.isEmpty())) {
			check = true;
		}
		if (check) {
			final CompleteAuthDialog lDialog = new CompleteAuthDialog(context, this);
			if (!context.isFinishing())
				lDialog.show();

		}
		return check;
	}

	/**
	 * Offers login or signup unless checkPremium has already sent the user to CompleteAuthDialog;
	 * the dialog is shown before its buttons are wired.
	 */
	public void loginRequired() {
		if (context != null && !checkPremium()) {
			final LoginRequiredDialog lDialog = new LoginRequiredDialog(context);
			if (!context.isFinishing())
				lDialog.show();

			lDialog.findViewById(R.id.login).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							lDialog.dismiss();
							loginPage();
						}
					});

			lDialog.findViewById(R.id.signup).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							lDialog.dismiss();
							// Checked again on click, since the premium state may have changed
							// after the dialog opened.
							if (!checkPremium()) {
								final SignupDialogHandler signupDialog = new SignupDialogHandler(
										context, instance);
								signupDialog
										.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface dialog) {
											}
										});
								if (!context.isFinishing())
									signupDialog.show();

							}

						}
					});

		}
	}

	/**
	 * Starts a status request (code 1) before filling and showing the shared dialog; listeners are
	 * set again on each call, replacing the ones set earlier.
	 */
	public void loginPage() {
		if (context != null) {
			new GetJsonTask(instance, "login", context,
					1, "get").execute();

			if (!rem.getPassword().equals("")) {
				((TextView) dialog.findViewById(R.id.password)).setText(rem
						.getPassword());
				((CheckBox) dialog.findViewById(R.id.remember)).setChecked(true);
			}
			if (!rem.getUsername().equals("")) {
				((TextView) dialog.findViewById(R.id.username)).setText(rem
						.getUsername());
				((CheckBox) dialog.findViewById(R.id.remember)).setChecked(true);
			}

			dialog.findViewById(R.id.forget).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (!context.isFinishing())
								new ForgetHandler(context).show();
						}
					});

			dialog.findViewById(R.id.remembertext).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							CheckBox rem = (CheckBox) dialog
									.findViewById(R.id.remember);
							rem.setChecked(!rem.isChecked());
						}
					});
			dialog.findViewById(R.id.login).setOnClickListener(
					new View.OnClickListener() {

						@TargetApi(Build.VERSION_CODES.GINGERBREAD)
						@Override
						public void onClick(View arg0) {
							// Allows any operation on the calling thread; a failure to change the
							// policy is ignored and the login still goes ahead.
							try {
								StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
										.permitAll().build();
								StrictMode.setThreadPolicy(policy);
							} catch (Exception e) {
							}

							dialog.findViewById(R.id.message).setVisibility(
									View.GONE);

							String username = ((TextView) dialog
									.findViewById(R.id.username)).getText()
									.toString();
							String password = ((TextView) dialog
									.findViewById(R.id.password)).getText()
									.toString();
							// The server gets remember "2" when the box is ticked and "1"
							// otherwise; ticking also saves the typed username and password, while
							// unticking clears what was saved.
							String remember = "1";
							if (((CheckBox) dialog.findViewById(R.id.remember))
									.isChecked()) {
								remember = "2";
								rem.setUsername(username);
								rem.setPassword(password);
							} else {
								rem.clear();
							}

							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("username",
									username));
							params.add(new BasicNameValuePair("password",
									password));
							params.add(new BasicNameValuePair("remember",
									remember));

							// Put into the waiting state before the request; the code-2 reply or
							// failure clears it again.
							WaitingHandler.handleStartWaiting(dialog);

							new GetJsonTask(instance, "login", context, 2,
									"post", params).execute();

						}
					});
			dialog.findViewById(R.id.signup).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (!checkPremium()) {
								if (!context.isFinishing())
									new SignupDialogHandler(context, instance)
											.show();
							}

							dialog.dismiss();
						}
					});

			if (!context.isFinishing())
				dialog.show();
		}
	}

	public void logout() {
		if (context != null) {
			final Dialog dialog = new YesNoDialog(context, "آیا قصد خروج از حساب کاربری را دارید؟") {
				@Override
				public void onYesClick() {
					// Sends only after the user confirms; the reply arrives as code 3, so
					// checkLogin updates the session.
					new GetJsonTask(AuthHandler.this.instance, "logout",
							AuthHandler.this.context, 3).execute();
				}
			};
			if (!context.isFinishing())
				dialog.show();

		}
	}

	@Override
	public void handleJSON(String jsonStr, int requestCode)
			throws JSONException, StringIndexOutOfBoundsException {
		// Keeps only the text from the first { to the last }, so "xx{"login":true}yy" parses as
		// {"login":true}; a reply with no braces throws StringIndexOutOfBoundsException, which the
		// signature declares.
		JSONObject jsonObj = new JSONObject(jsonStr.substring(
				jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));

		// Every reply, whatever its code, updates the session and notifies the listener before any
		// dialog handling.
		checkLogin(jsonObj);
		if (context != null) {
			if (dialog != null) {

				if (requestCode != 1) {

					if (requestCode == 2) {
						WaitingHandler.handleSuccessRequest(dialog);
						String message = jsonObj.optString("m");
						// A non-empty m goes into the dialog's message view and an OkDialog, and
						// the title bar turns RED_HEAD_FOOT with the dialog left open for another
						// try; an empty m closes the dialog.
						if (!message.equals("")) {
							TextView me = (TextView) dialog
									.findViewById(R.id.message);
							me.setText(message);
							if (!context.isFinishing())
								OkDialog.getInstance(context, message).show();
							me.setVisibility(View.VISIBLE);

							dialog.findViewById(R.id.title).setBackgroundResource(
									R.color.RED_HEAD_FOOT);
						} else {
							dialog.dismiss();
						}

					}
				}
			}
		}

	}

	/**
	 * A missing or false login logs the session out; a true login with a user object builds a User
	 * from its u, e and f fields and opens a session, while a true login without one leaves the
	 * session as it was.
	 */
	public boolean checkLogin(JSONObject jsonObj) {
		boolean isLogin = jsonObj.optBoolean("login");

		if (!isLogin) {
			session.setLoggedOut();
		} else {
			if (jsonObj.has("user")) {
				JSONObject userObj = jsonObj.optJSONObject("user");
				User user =new User(userObj.optString("u"),
						userObj.optString("e"), userObj.optString("f"));
				session.createLoginSession(user);
			}
		}
		listener.afterResponse(isLogin, requestCode);

		return isLogin;
	}

	@Override
	public void onFailRequest(int requestCode, GetJsonTask task) {
		// Only the credential POST has a waiting state to undo; failed status or logout requests
		// pass silently.
		if (requestCode == 2) {
			WaitingHandler.handleFailRequest(context, dialog, task);
		}

	}

	/**
	 * Asks for the current status under code 1, and the reply reaches the listener through
	 * checkLogin(JSONObject).
	 */
	public void checkLogin() {
		new GetJsonTask(instance, "login", context,
				1, "get").execute();
	}

}

/*
 * Runs the Twitter settings screen: signing in with the login button, signing out by clearing web
 * cookies, posting a test tweet, following or unfollowing one account, and choosing which game
 * events are tweeted, all stored in the default shared preferences. Network work goes through
 * TwitterHelper inside AsyncTasks that pass this activity as the listener. Each outcome returns
 * through handleResult or handleError with a tag string ("test", "follow", "isfollowing",
 * "authorize"), which picks the UI reaction. updateLoginState switches between the settings panel
 * and the login button, then starts a following check whose result sets the follow checkbox.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cybero.iscore.util.AppGlobals;
import com.cybero.iscore.util.TwitterHelper;
import com.cybero.iscore.util.TwitterResultListener;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Random;

public class Twittercast extends Activity implements TwitterResultListener {
    /**
     * Set by showProgressDialog and cleared by whichever callback arrives first; null means no
     * dialog is showing, so a later callback does not dismiss it twice.
     */
    private ProgressDialog progressDialog;
    TwitterLoginButton loginButton;

    /**
     * Clears the WebView cookie store so the next sign-in does not reuse the old web session, then
     * refreshes which panel is visible.
     */
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            /*
             * Remove all cookies from the global cookie store.
             */
            CookieSyncManager manager
                    = CookieSyncManager.createInstance(getApplicationContext());

            // startSync, stopSync and sync bracket the removal; the final sync writes the cleared
            // store out at once instead of waiting for the next periodic sync.
            manager.startSync();

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();

            manager.stopSync();

            manager.sync();

            ((b.e.a.a.a.g) b.e.a.a.a.s.e().f()).a();

            // Also starts a new following check, so the follow checkbox is refreshed after
            // sign-out.
            updateLoginState();
        }
    };

    /**
     * Posts args[0] as a tweet off the UI thread; the "test" tag sends the outcome to the test
     * branch of the listener callbacks, and the returned value is not used.
     */
    private class TestTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(final String... args) {
            TwitterHelper.postTweet(args[0], "test", Twittercast.this);
            return true;
        }
    }

    /**
     * Asks whether the signed-in user follows screen name args[0]; the "isfollowing" tag makes
     * handleResult set the follow checkbox.
     */
    private class IsFollowingTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(final String... args) {
            TwitterHelper.checkFollowing(args[0], "isfollowing", Twittercast.this);
            return true;
        }
    }

    private class FollowTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(final String... args) {
            // args[1] is read case-insensitively: "TRUE" or "true" means follow, and any other
            // text, including "false", means false.
            TwitterHelper.follow(args[0], (args[1].equalsIgnoreCase("true")) ? true : false, "follow", Twittercast.this);
            return true;
        }
    }

    /**
     * Static, so the activity is passed in explicitly; it hides the keyboard using the hashtag
     * field's window token, then shows the dialog and stores it in run.progressDialog so the
     * callbacks can dismiss it. It must run on the UI thread.
     */
    static void showProgressDialog(final Twittercast run) {
        final TextView hashtagText = (TextView) run.findViewById(R.id.hashtags);
        InputMethodManager imm = (InputMethodManager) run.getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(hashtagText.getWindowToken(), 0);

        run.progressDialog = new ProgressDialog(run);
        run.progressDialog.setMessage("Talking to Twitter...");
        run.progressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays until handleResult or handleError dismisses it.
        run.progressDialog.setCancelable(false);
        run.progressDialog.show();
    }

    /**
     * Dismisses the dialog, then picks a message by tag: tag "follow" with error "timeout" shows
     * "Failed to follow ... on Twitter: timeout". Tags "follow2" and "isfollowing" fail silently.
     */
    @Override
    public void handleError(String test, String error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (test == "test") {
            showToast("Failed to post test message to Twitter: " + error);
        } else if (test == "follow") {
            showToast("Failed to follow @exampleaccount on Twitter: " + error);
        } else if (test == "follow2") {
        } else if (test == "authorize") {
            showToast("Authorization failed: " + error);
        }
    }

    /**
     * Can be called from any thread, because the toast is posted to the UI thread; any exception
     * from posting is swallowed and no toast appears.
     */
    public void showToast(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Twittercast.this, message, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the dialog, then routes by tag: "test" shows the result text, "follow" refreshes
     * the panels and shows the text, "isfollowing" sets the checkbox, and "follow2" and
     * "authorize" do nothing more.
     */
    @Override
    public void handleResult(String test, String result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (test == "test") {
            showToast(result);
        } else if (test == "follow") {
            // updateLoginState starts another following check, so the checkbox is reset from the
            // server's answer after a follow or unfollow.
            updateLoginState();
            showToast(result);
        } else if (test == "follow2") {
        } else if (test == "authorize") {
        } else if (test == "isfollowing") {
            CheckBox followButton = (CheckBox)findViewById(R.id.followButton);
            // "TRUE" or "true" checks the box; any other text, including an error message,
            // unchecks it.
            followButton.setChecked(result.equalsIgnoreCase("true"));
        }
    }

    /**
     * Shows the settings panel and hides the login button in one state and the reverse in the
     * other, then starts a following check in both states, even when signed out.
     */
    protected void updateLoginState() {
        final b.e.a.a.a.g session = (b.e.a.a.a.g) b.e.a.a.a.s.e().f();

        Boolean loggedIn = session.c() != null;
        if (!loggedIn) {
            findViewById(R.id.twitter_settings).setVisibility(View.GONE);
            findViewById(R.id.login_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.twitter_settings).setVisibility(View.VISIBLE);
            findViewById(R.id.login_button).setVisibility(View.GONE);
        }

        IsFollowingTask task = new IsFollowingTask();
        task.execute("exampleaccount");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login button must receive this result, or the callback registered in onCreate never
        // runs and sign-in never completes.
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result to the login button.
        loginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.twittercast_v2);

        // Marks the saved toggle "ON", shows the progress dialog and posts a fixed promotional
        // tweet through TestTask.
        OnClickListener testListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(AppGlobals.getContext()).edit();
                // commit writes synchronously, so the toggle is saved before the network call
                // starts.
                editor.putString("saved.twittercasttoggle", "ON");
                editor.commit();
                showProgressDialog(Twittercast.this);
                Random r = new Random();
                int length = r.nextInt(12);
                String s = "";
                for (int i = 0; i < length; i++) {
                    s += "";
                }

                final String testTweet =
                        "Now scoring Baseball / Softball games from my mobile device "
                                + "using iScore Baseball - you can too @exampleaccount "
                                + s + "#iscore";

                TestTask task = new TestTask();
                task.execute(testTweet);
            }
        };

        findViewById(R.id.deauthorizeButton).setOnClickListener(logoutListener);
        findViewById(R.id.testButton).setOnClickListener(testListener);

        // The checkbox has already toggled when onClick runs, so isChecked gives the wanted new
        // state: tapping an unchecked box sends "true" (follow), and tapping a checked box sends
        // "false".
        OnClickListener followListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showProgressDialog(Twittercast.this);
                FollowTask task = new FollowTask();
                CheckBox followButton = (CheckBox) findViewById(R.id.followButton);
                task.execute(new String[] {"exampleaccount", (followButton.isChecked()) ? "true" : "false"});
            }
        };

        findViewById(R.id.followButton).setOnClickListener(followListener);

        // One editor is shared by every listener below; each change is committed at once, so
        // nothing waits on a later save.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppGlobals.getContext());
        final SharedPreferences.Editor editor = prefs.edit();

        // Handle the outcome of the Twitter login.

        loginButton = (TwitterLoginButton) findViewById(R.id.login_button);
        // c handles a failed sign-in with a log line and a toast; d handles success by logging,
        // switching the panels and turning the saved toggle "ON".
        loginButton.setCallback(new b.e.a.a.a.c_2<b.e.a.a.a.u>() {
            @Override
            public void c(final b.e.a.a.a.t exception) {
                Log.d("Twitter", "Twitter login failed");
                showToast("Twitter login failed");
            }

            @Override
            public void d(final b.e.a.a.a.h<b.e.a.a.a.u> session) {
                Log.d("Twitter", session.a.c());
                updateLoginState();
                editor.putString("saved.twittercasttoggle", "ON");
                editor.commit();
            }
        });

        // Defaults when a key is missing: game start, end of half inning and game over are on; end
        // of full inning, run scored and base hit are off.
        final CheckBox gameStart = (CheckBox) findViewById(R.id.gameStart);
        gameStart.setChecked(prefs.getBoolean("twittercast_game_start", true));
        gameStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                editor.putBoolean("twittercast_game_start", gameStart.isChecked());
                editor.commit();
            }
        });

        final CheckBox endOfHalfInning = (CheckBox) findViewById(R.id.endOfHalfInning);
        endOfHalfInning.setChecked(prefs.getBoolean("twittercast_end_of_half_inning", true));
        endOfHalfInning.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                editor.putBoolean("twittercast_end_of_half_inning", endOfHalfInning.isChecked());
                editor.commit();
            }
        });

        final CheckBox endOfFullInning = (CheckBox) findViewById(R.id.endOfFullInning);
        endOfFullInning.setChecked(prefs.getBoolean("twittercast_end_of_full_inning", false));
        endOfFullInning.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                editor.putBoolean("twittercast_end_of_full_inning", endOfFullInning.isChecked());
                editor.commit();
            }
        });

        final CheckBox runScored = (CheckBox) findViewById(R.id.runScored);
        runScored.setChecked(prefs.getBoolean("twittercast_run_scored", false));
        runScored.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                editor.putBoolean("twittercast_run_scored", runScored.isChecked());
                editor.commit();
            }
        });

        final CheckBox reachedBase = (CheckBox) findViewById(R.id.reachedBase);
        // Stored under "twittercast_base_hit", a key not named after this view.
        reachedBase.setChecked(prefs.getBoolean("twittercast_base_hit", false));
        reachedBase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                editor.putBoolean("twittercast_base_hit", reachedBase.isChecked());
                editor.commit();
            }
        });

        final CheckBox gameOver = (CheckBox) findViewById(R.id.gameOver);
        gameOver.setChecked(prefs.getBoolean("twittercast_game_over", true));
        gameOver.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                editor.putBoolean("twittercast_game_over", gameOver.isChecked());
                editor.commit();
            }
        });

        // Defaults to "#iscore" only when nothing is saved; clearing the field saves an empty
        // string, which then loads as empty.
        EditText hashTagText = (EditText) findViewById(R.id.hashtags);
        hashTagText.setText(prefs.getString("twittercast_hashtags", "#iscore"));
        hashTagText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start,
                                      int before, int count) {
                // Commits on every keystroke, so the saved value always matches the field.
                editor.putString("twittercast_hashtags", s.toString());
                editor.commit();
            }

            @Override
            public void beforeTextChanged(final CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        // Runs last, after the login button and checkboxes are bound, so the first following check
        // can update the follow checkbox.
        updateLoginState();
    }
}

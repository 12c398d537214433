/*
 * Lets a user ask the server for a password reset by email. The address is checked for emptiness
 * and format, then sent through HttpAgent.forgetPasswd. On success, the input and close control
 * give way to a note, the address it was sent to and a blue mail icon. Validation and server
 * errors appear in a banner that slides down from the top and hides itself 1200 ms after the
 * latest message.
 */
package com.garnorex.bluetooth.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseActivity;

import org.apache.http.Header;

/**
 * 忘记密码，需要输入邮箱
 */

public class ForgetAuthActivity extends BaseActivity {

    private View toast_layout;
    private TextView toast_text;

    private EditText edit_email;
    private TextView text_email;
    private View forget_auth_tips, forget_btn;
    /**
     * Created with the activity on the main thread, so tipsRun is posted to and run on that
     * thread's message queue.
     */
    private final Handler handler = new Handler();
    final String TAG = getClass().getSimpleName();
    private ImageView emailIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
    }

    @Override
    public void initWidget() {
        // The layout is set here rather than in onCreate, so initWidget must run before any view
        // lookup.
        setContentView(R.layout.activity_retrive_anth_layout);

        edit_email = (EditText) findViewById(R.id.edit_email);
        toast_layout = findViewById(R.id.toast_layout);
        toast_text = (TextView) findViewById(R.id.login_tips);
        toast_layout.setVisibility(View.GONE);
        // Slides the banner up from its place by its own full height over 500 ms; mShowAction
        // below runs the reverse in 100 ms.
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(100);

        findViewById(R.id.forget_auth_send).setOnClickListener(this);
        forget_auth_tips = findViewById(R.id.forget_auth_tips);

        findViewById(R.id.forget_close).setOnClickListener(this);
        text_email = (TextView) findViewById(R.id.text_email);
        forget_btn = findViewById(R.id.forget_btn);
        forget_btn.setOnClickListener(this);
        emailIcon = (ImageView) findViewById(R.id.imageView1);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.forget_auth_send:
                String username = edit_email.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    showTopTips(getString(R.string.enter_register_email));
                } else {
                    // Non-empty text reaches the server only if XlinkUtils.checkEmail accepts it.
                    if (XlinkUtils.checkEmail(username)) {
                        forgetPasswd(username);
                    } else {
                        showTopTips(getString(R.string.error_email));
                    }

                }
                break;
            case R.id.forget_close:
            // Both ids just close the screen; after a successful request forget_btn is the visible
            // way out, since forget_close is hidden.
            case R.id.forget_btn:
                finish();
                break;
        }
    }

    TranslateAnimation mHiddenAction;
    TranslateAnimation mShowAction;

    private Runnable tipsRun = new Runnable() {
        @Override
        public void run() {
            toast_layout.startAnimation(mHiddenAction);
            toast_layout.setVisibility(View.GONE);
        }
    };

    @Override
    public void showTopTips(String tips) {
        Log.e(TAG, tips);
        // A tip that arrives while the banner is up only swaps the text and restarts the 1200 ms
        // timer, so the banner stays until 1200 ms after the last tip; e.g. tips at 0 and 800 ms
        // hide it at 2000 ms.
        if (toast_layout.getVisibility() == View.VISIBLE) {
            toast_text.setText(tips);
            handler.removeCallbacks(tipsRun);
            handler.postDelayed(tipsRun, 1200);

        } else {
            toast_text.setText(tips);
            toast_layout.setVisibility(View.VISIBLE);
            toast_layout.startAnimation(mShowAction);

            handler.postDelayed(tipsRun, 1200);

        }
    }


    public void forgetPasswd(final String user) {
        HttpAgent.Instance().forgetPasswd(user, new HttpAgent.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                // Only these three codes produce a tip; any other error code leaves the screen
                // unchanged.
                switch (error.getCode()) {
                    case 1001001:
                        showTopTips(getString(R.string.internet_error));
                        break;
                    case 4001008:
                        showTopTips(getString(R.string.error_email));
                        break;
                    case 4041011:
                        showTopTips(getString(R.string.no_register));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(int code, String response) {
                // forget_btn is hidden here and shown again below, so after this callback it ends
                // up visible while the email field and close control stay hidden.
                forget_auth_tips.setVisibility(View.VISIBLE);
                forget_btn.setVisibility(View.GONE);
                edit_email.setVisibility(View.GONE);
                findViewById(R.id.forget_close).setVisibility(View.GONE);

                text_email.setText(user);
                text_email.setVisibility(View.VISIBLE);
                forget_btn.setVisibility(View.VISIBLE);
                emailIcon.setImageResource(R.mipmap.email_blue);
            }
        });

    }
}

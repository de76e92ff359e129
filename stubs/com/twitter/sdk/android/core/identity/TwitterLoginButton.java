// Stand-in for the Twitter Kit sign-in button (com.twitter.sdk.android.core.identity.TwitterLoginButton).
// Sign-in is not available: a click reports failure to the callback, no session is ever made.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import b.e.a.a.a.c_2;
import b.e.a.a.a.t;
import b.e.a.a.a.u;

public class TwitterLoginButton extends Button {
	private c_2<u> m_callback;

	public TwitterLoginButton(Context context) {
		this(context, null);
	}

	public TwitterLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_callback != null) {
					m_callback.c(new t("Twitter sign-in is not available"));
				}
			}
		});
	}

	public void setCallback(c_2<u> callback) {
		m_callback = callback;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

/*
 * A fragment showing the user's name and four entries. onResume refreshes the name line and the
 * guide entry's label from UserData each time the page returns, so a login or guide application
 * made elsewhere shows on return. Every tap other than the "more" entry first requires login and
 * opens the quick login instead when the user is logged out. The guide entry then opens either the
 * edit screen or the application screen, chosen by the same isGuide test that chose its label.
 */
package com.soltalix.aiyou.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltalix.aiyou.R;
import com.soltalix.aiyou.demain.UserData;
import com.soltalix.aiyou.util.Util;

/**
 * 我的: the user's name or the way to log in, and the entries to the user's own screens.
 */
public class MySection extends Fragment implements View.OnClickListener {
	private TextView my_user_name, my_collect, my_guide_application, my_charter_application, my_more;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_section_layout, container, false);
		my_user_name = (TextView) view.findViewById(R.id.my_user_name);
		my_collect = (TextView) view.findViewById(R.id.my_collect);
		my_guide_application = (TextView) view.findViewById(R.id.my_guide_application);
		my_charter_application = (TextView) view.findViewById(R.id.my_charter_application);
		my_more = (TextView) view.findViewById(R.id.my_more);
		my_user_name.setOnClickListener(this);
		my_collect.setOnClickListener(this);
		my_guide_application.setOnClickListener(this);
		my_charter_application.setOnClickListener(this);
		my_more.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		UserData userData = UserData.sharedUserData(getActivity());
		// When logged out the name line shows the login text, and a tap on it reaches login
		// through the check in onClick; when logged in, a tap on it passes the check, matches no
		// entry and opens nothing.
		my_user_name.setText(userData.isLogin() ? userData.getUserName() : getString(R.string.login));
		my_guide_application.setText(isGuide(userData) ? R.string.modified_data : R.string.guide_application);
	}

	/** A user who has sent a guide application edits that profile instead. */
	private static boolean isGuide(UserData userData) {
		// Outer id "1" marks a guide; comparing as "1".equals keeps a null id false.
		return userData.isLogin() && "1".equals(userData.getOuterId());
	}

	@Override
	public void onClick(View v) {
		// The more screen needs no login, so it is tested before the login check.
		if (v == my_more) {
			startActivity(new Intent(getActivity(), UserMoreActivity.class));
			return;
		}
		if (!Util.checkLogin(getActivity())) {
			Util.FastLogin(getActivity());
			return;
		}
		if (v == my_collect) {
			startActivity(new Intent(getActivity(), CollectActivity.class));
		} else if (v == my_guide_application) {
			Class<?> screen = isGuide(UserData.sharedUserData(getActivity())) ? ModifiedDataActivity.class : GuideApplicationActivity.class;
			startActivity(new Intent(getActivity(), screen));
		} else if (v == my_charter_application) {
			startActivity(new Intent(getActivity(), CharterApplicationActivity.class));
		}
	}
}

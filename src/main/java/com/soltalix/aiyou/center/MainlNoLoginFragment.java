/*
 * Shows the not-logged-in placeholder, whose goto_login label opens UserLogin;
 * JourneyManageActivity fills its pager with these when no one is logged in.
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
import com.soltalix.aiyou.UserLogin;

public class MainlNoLoginFragment extends Fragment implements View.OnClickListener {
	private TextView goto_login ;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the pager adds the view itself.
		View view = inflater.inflate(R.layout.no_login_layout, container, false);	
		goto_login = (TextView)view.findViewById(R.id.goto_login);
		goto_login.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if(v == goto_login) {
			gotoLogin();
		}
		
	}

	private void gotoLogin() {
		Intent toLogin = new Intent(getActivity(), UserLogin.class);
		startActivity(toLogin);
	}


}

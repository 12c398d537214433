/*
 * Manages a home that someone else shared with the user: renaming it locally or leaving it. The
 * HomeEntity comes from the EXTRA_POJO argument, or, when a "user" argument is present, from the
 * first stored place owned by that user. The save action is the host activity's tab_tv_setting
 * view. It stores the nickname on the place and in shared preferences under the owner's name, then
 * closes. Leaving asks for confirmation, unsubscribes on the server, and only then removes the
 * place locally.
 */
package com.garnorex.bluetooth.ui.places;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;

/**
 * 他人的家庭管理
 */
public class OtherFamilyFragment extends BaseFragment implements View.OnClickListener {
	private Button quitFamilyBtn;
	private HomeEntity mHomeEntity;
	private EditText editView;
	private Dialog progressDialog;
	private CustomDialog dialog;
	private String user;
	private TextView settingView;
	private Bundle bundle;
	private TextView familyNameTv;
	/**
	 * UTF-8 byte length of the last nickname checked; it starts at 0.
	 */
	private int length;
	private Dialog sureDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_other_family_layout, null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void initView(View view) {
		bundle = getArguments();
		mHomeEntity = (HomeEntity) getArguments().getSerializable("EXTRA_POJO");
		familyNameTv = (TextView) view.findViewById(R.id.zone_name);
		user = bundle.getString("user");
		if(user==null)
		{
			familyNameTv.setText(getString(R.string.other_family, mHomeEntity.getOwner()));
		}
		else
		{
			mHomeEntity = getHomeEntity(user);
			familyNameTv.setText(getString(R.string.other_family, user));
		}
		quitFamilyBtn = (Button) view.findViewById(R.id.quit_family_btn);
		quitFamilyBtn.setOnClickListener(this);
		// The save control lives in the host activity's layout, not the fragment's, and is made
		// visible here.
		settingView = (TextView) getActivity().findViewById(R.id.tab_tv_setting);
		settingView.setVisibility(View.VISIBLE);
		settingView.setOnClickListener(this);
		editView =  (EditText) view.findViewById(R.id.setting_other_edit);
		// When SHARE_OTHER_UESER has no stored value the field is prefilled with the other_family
		// text. In both cases the line after this block then replaces it with the place's
		// nickname.
		if(SharedPreferencesUtil.queryValue(Constant.SHARE_OTHER_UESER)!=null)
		{
			
		}
		else
		{
			editView.setText(getString(R.string.other_family, mHomeEntity.getOwner()));
		}
		editView.setText(mHomeEntity.getNickName());
	}

	@Override
	protected void initData() {
		// Resolves the home again. With a user argument the title uses the found place's owner,
		// which equals user because the lookup matches on owner.
		bundle = getArguments();
		String user = bundle.getString("user");
		if(user==null)
		{
			familyNameTv.setText(getString(R.string.other_family, mHomeEntity.getOwner()));
		}
		else
		{
			mHomeEntity = getHomeEntity(user);
			familyNameTv.setText(getString(R.string.other_family, mHomeEntity.getOwner()));
		}

	}
	/**
	 * Scans the stored places in order and returns the first one whose owner equals user, or null
	 * when none match or the list is empty.
	 */
	private HomeEntity getHomeEntity(String user)
	{
		List<HomeEntity> lists = PlaceManage.getPlaceManage().getPlaces();
		HomeEntity entity=null;
		for (HomeEntity homeEntity : lists) {
			if(homeEntity.getOwner().equals(user))
			{
				entity = homeEntity;
				break;
			}

		}
		return entity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quit_family_btn:
			// Without a resolved home the leave button does nothing.
			if(mHomeEntity != null){
				sureDialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.tips), getString(R.string.sure_unbind, mHomeEntity.getOwner()), getString(R.string.canel_text), null, getString(R.string.definite_text), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sureDialog.dismiss();
						unSubscribeDevice();
					}
				});
				sureDialog.show();
			}
			break;
		case R.id.tab_tv_setting:
			// Trims the text and drops every space, so " my home " becomes "myhome".
			String nickName = editView.getText().toString().trim().replace(" ", "");
			// An empty name ends with the nickname set to null on the stored place, while the
			// current title text is saved under the owner's key.
			if(nickName.length() == 0)
			{
				if(user!=null)
				{
					mHomeEntity.setNickName(user);
				}
				else
				{
					mHomeEntity.setNickName(mHomeEntity.getOwner());
				}
				mHomeEntity.setNickName(null);
				PlaceManage.getPlaceManage().updatePlace(mHomeEntity);
				PlaceManage.getPlaceManage().getPlaces();
				SharedPreferencesUtil.keepShared(mHomeEntity.getOwner(), familyNameTv.getText().toString().trim());
				getActivity().finish();
				break;
			}
			try {
				// UTF-8 always exists on the Java platform, so the catch does not change length in
				// practice.
				length = nickName.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The limit is under 30 bytes, not characters. Up to 29 ASCII characters pass, nine
			// 3-byte CJK characters (27 bytes) pass, and ten (30 bytes) show the too-long dialog.
			if(length<30){
				mHomeEntity.setNickName(nickName);
				PlaceManage.getPlaceManage().updatePlace(mHomeEntity);
				PlaceManage.getPlaceManage().getPlaces();
				SharedPreferencesUtil.keepShared(mHomeEntity.getOwner(), nickName);
				getActivity().finish();
				break;
			}else{
				dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.tips), getString(R.string.that_name_too_long), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		}

	}

	private void unSubscribeDevice() {
		// Dismissed in both callbacks, but only while the fragment is still added.
		progressDialog = CustomDialog.createProgressDialog(getActivity(), getString(R.string.loading));
		HttpAgent.Instance().unsubscribe(MyApplication.getApp().getAppid(), mHomeEntity.getDeviceId(), new HttpAgent.ResultCallback<String>() {
			@Override
			public void onError(Header[] headers, HttpAgent.Error error) {
				if(OtherFamilyFragment.this.isAdded()) {
					progressDialog.dismiss();
					if (error != null) {
						if(error.getCode() == 1001001) {
							XlinkUtils.shortTips(OtherFamilyFragment.this.getString(R.string.internet_check));
						} else {
							// Errors other than 1001001 show unbind_host_error filled with the
							// numeric error code.
							XlinkUtils.shortTips(OtherFamilyFragment.this.getString(R.string.unbind_host_error, ""+error.getCode()));
						}
					}
				}
			}

			@Override
			public void onSuccess(int code, String response) {
				if(OtherFamilyFragment.this.isAdded()) {
					progressDialog.dismiss();
					// The local place is removed only after the server confirms the unsubscribe,
					// and then the screen closes.
					PlaceManage.getPlaceManage().removePlace(mHomeEntity);
					getActivity().finish();
				}
			}
		});
	}
	@Override
	public boolean back() {
		return super.back();
	}
}

/*
 * Lists the members the owner has invited into their home and lets the owner cancel an invitation.
 * The initial list comes from the EXTRA_POJO argument and is reloaded from the server on every
 * resume. Only shares sent from this app id that are accepted, or pending with a recipient, are
 * kept, with one entry per recipient. Tapping the last row opens CreateShareQRCodeActivity.
 * Tapping any other row records its position and opens a bottom dialog whose button cancels that
 * share.
 */
package com.garnorex.bluetooth.ui.places;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnorex.ble.library.bean.Share;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.ShareListAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的家庭主人
 */
public class MyFamilyFragment extends BaseFragment implements View.OnClickListener {
	//邀請成員的列表
	private ArrayList<Share> myShareList;
	private ShareListAdapter shareListAdapter;
	private ListView shareListView;
	/**
	 * Stays -1 until a row is tapped. It is read both when the cancel button is clicked and when
	 * the cancel request succeeds.
	 */
	private int positionSelected = -1;
	private Dialog progressDialog;
	AlertDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_myfamily_layout, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each resume, including after returning from the QR invite screen.
		getShareList();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void initView(View view) {
		// The same list is given to the adapter and later cleared, refilled or shrunk here, then
		// passed back through setData.
		myShareList = (ArrayList<Share>) getArguments().getSerializable("EXTRA_POJO");
		shareListView = (ListView) findViewById(R.id.share_listView);
		shareListAdapter = new ShareListAdapter(getActivity(), myShareList);
		shareListView.setAdapter(shareListAdapter);
		shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last position is treated as the invite entry, so it opens the QR screen with
				// request code 1000 instead of the cancel dialog.
				if(position == shareListAdapter.getCount()-1)
				{
					openActivityForResult(CreateShareQRCodeActivity.class, 1000);
				}
				else
				{
					positionSelected = position;
					setCancelDialog();
				}
			}
			
		});
	}


	@Override
	protected void initData() {
		
	}

	private void setCancelDialog()
	{
		// The layout is set after show(), because AlertDialog installs its own content when it is
		// first shown.
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		dialog.setContentView(R.layout.cancel_share_layout);
		dialog.findViewById(R.id.cancel_share_view).setOnClickListener(this);
		dialog.getWindow().setGravity(Gravity.BOTTOM);  //設置顯示在Dialog底部
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Uses the full display width, so the dialog spans the screen along the bottom.
		lp.width = display.getWidth(); //設置寬度全屏
		dialog.getWindow().setAttributes(lp);
	}
	
	private void cancelShare(Share share)
	{
		progressDialog = CustomDialog.createProgressDialog(getActivity(), getString(R.string.loading));
		progressDialog.show();
		HttpAgent.Instance().cancelShare(share.getInvite_code(), new HttpAgent.ResultCallback<String>() {
			@Override
			public void onError(Header[] headers, HttpAgent.Error error) {
				// isAdded guards getString and the dialog work, because a detached fragment cannot
				// resolve resources.
				if(MyFamilyFragment.this.isAdded()) {
					progressDialog.dismiss();
					if (error != null) {
						if(error.getCode() == 1001001) {
							XlinkUtils.shortTips(MyFamilyFragment.this.getString(R.string.internet_check));
						} else {
							XlinkUtils.shortTips(error.getMsg());
						}
					}
				}
			}

			@Override
			public void onSuccess(int code, String response) {
				if(MyFamilyFragment.this.isAdded()) {
					progressDialog.dismiss();
					// Removes the entry at positionSelected as it is when the response arrives,
					// not when the request was sent.
					myShareList.remove(positionSelected);
					shareListAdapter.setData(myShareList);
				}
			}
		});		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cancel_share_view:
			// The dialog closes right after the request is sent, without waiting for the result.
			cancelShare(myShareList.get(positionSelected));
			dialog.dismiss();
			break;
		}

	}

	@Override
	public boolean back() {
		return super.back();
	}
	
	private void getShareList()
	{
		HttpAgent.Instance().getShareList(new HttpAgent.ResultCallback<List<Share>>() {

			@Override
			public void onError(Header[] headers, HttpAgent.Error error) {
				if(MyFamilyFragment.this.isAdded() && error != null) {
					if(error.getCode() == 1001001) {
						XlinkUtils.shortTips(MyFamilyFragment.this.getString(R.string.internet_check));
					} else {
						XlinkUtils.shortTips(error.getMsg());
					}
				}
			}

			@Override
			public void onSuccess(int code, List<Share> response) {
				if(MyFamilyFragment.this.isAdded()) {
					// The list is cleared only on success, so after an error the previous rows
					// stay visible.
					myShareList.clear();
					if(response != null){
						for (int i=0;i<response.size();i++)
						{
							Share share = response.get(i);
							// Keeps only shares whose from_id equals the app id, compared with ==.
							if(share.getFrom_id() == MyApplication.getApp().getAppid())
							{
								// Accepted shares are always kept, pending ones only when to_user
								// is non-empty, and any other state is dropped. Because each kept
								// share first removes earlier entries for the same recipient, the
								// last one wins. For example, a pending then an accepted share to
								// the same user leaves only the accepted one.
								if(TextUtils.equals("pending", share.getState()) || TextUtils.equals("accept", share.getState())) {
									if (TextUtils.equals("accept", share.getState())) {
										removeSameUser(share);
										myShareList.add(share);
									} else if (TextUtils.equals("pending", share.getState())) {
										if (!TextUtils.isEmpty(share.getTo_user())) {    //不为空
											removeSameUser(share);
											myShareList.add(share);
										}
									}
								}
							}
						}
					}
					shareListAdapter.setData(myShareList);
				}
			}
		});
	}
	/**
	 * Removes the first entry with the same to_user and then recurses, starting again from index
	 * 0, so every match goes. The recursion depth is one more than the number of matches.
	 */
	private void removeSameUser(Share share)   //刪除列表中所有與該分享同一用戶的元素
	{
		for(int j=0;j<myShareList.size();j++)
		{
			if(myShareList.get(j).getTo_user().equals(share.getTo_user()))
			{
				myShareList.remove(myShareList.get(j));
				removeSameUser(share);
				break;
			}
		}
	}
}

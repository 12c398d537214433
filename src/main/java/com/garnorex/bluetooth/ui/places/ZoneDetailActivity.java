package com.garnorex.bluetooth.ui.places;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.BaseFragmentActivity;

/**
 * Detail of one home. EXTRA_DATA true: my own home, with the list of my shares (EXTRA_POJO) in
 * MyFamilyFragment. False: a home shared with me, given as a HomeEntity (EXTRA_POJO) or by its
 * owner ("user", from the QR scan), in OtherFamilyFragment, which uses tab_tv_setting as "save".
 */
public class ZoneDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_detail);
        findViewById(R.id.back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title);

        Bundle bundle = new Bundle();
        // Passed on in both branches; it may be null when the home comes from a QR scan.
        bundle.putSerializable("EXTRA_POJO", getIntent().getSerializableExtra("EXTRA_POJO"));
        BaseFragment fragment;
        if (getIntent().getBooleanExtra("EXTRA_DATA", false)) {
            titleView.setText(R.string.my_family);
            fragment = new MyFamilyFragment();
        } else {
            String user = getIntent().getStringExtra("user");
            // Put even when null, so OtherFamilyFragment can tell a QR-scanned owner from a
            // HomeEntity.
            bundle.putString("user", user);
            if (user == null) {
                // Without "user", EXTRA_POJO must hold a HomeEntity, or the title cannot be built.
                user = ((HomeEntity) getIntent().getSerializableExtra("EXTRA_POJO")).getOwner();
            }
            titleView.setText(getString(R.string.other_family, user));
            fragment = new OtherFamilyFragment();
        }
        fragment.setArguments(bundle);
        // The class name serves as the tag, one page per class.
        replaceViewFragment(fragment, fragment.getClass().getName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}

/*
 * Shows a rating page with only one active control: the title reads the rating string, and tapping
 * the left icon calls goBack, which the host subclass must implement.
 */
package com.bratevel.phone.fragment.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseFragment;

/**
 * 评分
 */
public abstract class MarksUsFragment extends BaseFragment implements View.OnClickListener {
    private ImageView titleLeftIv;
    private TextView titleMiddleTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_marksus, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initRootView() {
        super.initRootView();
        titleLeftIv=(ImageView)findViewById(R.id.title_left_iv);
        titleMiddleTv=(TextView)findViewById(R.id.title_middle_tv);
        titleMiddleTv.setText(R.string.pingfen);
        titleLeftIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.title_left_iv){
            goBack();
        }
    }

    /**
     * Leaving the page is up to the subclass, because this fragment holds no navigation of its
     * own.
     */
    public  abstract void  goBack();
}

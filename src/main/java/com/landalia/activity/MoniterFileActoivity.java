/*
 * Shows a two-tab screen for images and video. Each tab is a fragment in a ViewPager, and each tab
 * header is a clickable layout with a label and an underline. Header clicks and page swipes both
 * end in showImage or showVideo, which recolor the headers and set the pager page, so the two stay
 * in step. On creation it posts the screen size and call id as a sticky event. On destroy,
 * depending on the launch "type" extra, it may relaunch MonitorActivity with the same intent.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.MonitorActivity;
import com.landalia.entity.wandh;
import com.landalia.fragment.ImageScreenFragment;
import com.landalia.fragment.VideoRecodeFragment;
import com.landalia.listener.MainFragmentAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MoniterFileActoivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
    /**
     * Set to this activity in onCreate, so destroyExsist can use it as the Context for the
     * relaunch.
     */
    Context mContext;

    private TextView tvImage;
    private TextView tvVideo;
    private LinearLayout ImageLinearLayout;
    private LinearLayout videoLinearlayout;
    private View viewImageLine;
    private View viewVideoLine;

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private ImageScreenFragment ImageFragment;
    private VideoRecodeFragment videoFragment;
    private FragmentManager fragmentManager;

    private int pagerState;

    private ImageView imgBack;
    private Intent intent;
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moniter_file);
        mContext = this;
        intent = getIntent();
        // Raw display size in pixels, sent along with the call id in the event below.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        int h = getWindowManager().getDefaultDisplay().getHeight();
        String callId = getIntent().getStringExtra("callId");
        // -1 marks a launch with no type extra, and the device list in PlayBackLocalDeviceActivity
        // passes 1111; both values make onDestroy skip relaunching MonitorActivity.
        type = getIntent().getIntExtra("type", -1);
        // Posted as sticky, so a subscriber that registers after this post still receives the
        // latest wandh event.
        EventBus.getDefault().postSticky(new wandh(w, h,callId ,  2));
        // Order matters: initData calls showImage, which needs the views from initUI and the
        // fragment list from initViewPager.
        initUI();
        initViewPager();
        initData();

    }

    private void initUI() {
        ImageLinearLayout = (LinearLayout) findViewById(R.id.ll_image);
        videoLinearlayout = (LinearLayout) findViewById(R.id.ll_video);
        tvImage = (TextView) findViewById(R.id.tv_image);
        tvVideo = (TextView) findViewById(R.id.tv_video);
        viewImageLine = findViewById(R.id.v_image_line);
        viewVideoLine = findViewById(R.id.v_video_line);

        // Both headers and the back arrow share this activity as their listener, and onClick tells
        // them apart by view id.
        ImageLinearLayout.setOnClickListener(this);
        videoLinearlayout.setOnClickListener(this);

        imgBack = (ImageView) findViewById(R.id.iv_back);
        imgBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_image:
                showImage();
                break;
            case R.id.ll_video:
                showVideo();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only launches with no type extra (-1) or from the playback device list (1111) stop here;
        // any other type relaunches MonitorActivity through destroyExsist before the superclass
        // teardown.
        if (type == 1111) {
            super.onDestroy();
            return;
        }
        if (type == -1) {
            super.onDestroy();
            return;

        }
        destroyExsist();
        super.onDestroy();
    }

    // Returns to the live monitor screen when this was opened from it
    void destroyExsist() {
        // Reuses the launch intent, so its extras, such as callId and type, go along to
        // MonitorActivity; setFlags replaces any flags the intent arrived with.
        intent.setClass(mContext, MonitorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);

        // The order of adding sets the page indexes: 0 is images and 1 is video, which showImage,
        // showVideo and showBtn rely on.
        fragments = new ArrayList<Fragment>();
        ImageFragment = new ImageScreenFragment();
        videoFragment = new VideoRecodeFragment();
        fragments.add(ImageFragment);
        fragments.add(videoFragment);
    }

    private void initData() {
        fragmentManager = getSupportFragmentManager();
        MainFragmentAdapter adpter = new MainFragmentAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adpter);
        // Once the adapter is in place, this selects page 0 and styles the image header as active,
        // so the screen always opens on images.
        showImage();
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        pagerState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Fires for swipes and for setCurrentItem changes, so it routes to the same helpers the
        // header clicks use.
        showBtn(position);
    }


    private void showBtn(int position) {

        // Positions other than 0 and 1 are ignored, since the adapter holds only two fragments.
        switch (position) {
            case 0:
                showImage();

                break;
            case 1:
                showVideo();
                break;
        }

    }

    private void showVideo() {
        // Header colors change first, then the pager moves to page 1; showImage mirrors this for
        // page 0.
        imageChangeHui();
        videoChangeBlue();
        viewPager.setCurrentItem(1);
    }

    private void showImage() {
        videoChangeHui();
        imageChangeBlue();
        viewPager.setCurrentItem(0);

    }


    /**
     * Active style: radar_blue on both the label and its underline.
     */
    void videoChangeBlue() {
        tvVideo.setTextColor(getResources().getColor(R.color.radar_blue));
        viewVideoLine.setBackgroundColor(getResources().getColor(R.color.radar_blue));
    }

    /**
     * Inactive style: a radar_hui label with a white underline.
     */
    void videoChangeHui() {
        tvVideo.setTextColor(getResources().getColor(R.color.radar_hui));
        viewVideoLine.setBackgroundColor(getResources().getColor(R.color.white));


    }

    void imageChangeBlue() {
        tvImage.setTextColor(getResources().getColor(R.color.radar_blue));
        viewImageLine.setBackgroundColor(getResources().getColor(R.color.radar_blue));

    }

    void imageChangeHui() {
        tvImage.setTextColor(getResources().getColor(R.color.radar_hui));
        viewImageLine.setBackgroundColor(getResources().getColor(R.color.white));


    }


    @Override
    public int getActivityInfo_2() {
        return 63;
    }
}

/*
 * Shows a swipeable run of guide images in a ViewPager, with a focus dot that slides along an
 * indicator row as the pages scroll. onCreate calls readIntentExtras, bindViews, loadGuidePages
 * and setListeners in that order, because the adapter and listeners are attached to views that
 * bindViews looks up. The inner adapter shows the bitmaps decoded into guidePages and reuses image
 * views the pager has removed. On the last page the OK button appears, and tapping it reveals the
 * home button. The home button either records that the guide was seen and opens the splash screen,
 * or just closes the guide, depending on the launch extra.
 */
package com.pelmebex.moment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmebex.moment.R;
import com.pelmebex.moment.STDroidPlannerApp;
import com.pelmebex.moment.util.PrefUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class GuidActivity extends Activity {
	/**
	 * Set from the locale check and used to choose the branch in loadGuidePages.
	 */
	private boolean showExtraGuide;

	/**
	 * True only when the launching intent carries "isfromlogoactivity" set to true, and it decides
	 * what the home button does.
	 */
	private boolean fromLogoActivity;

	private ViewPager pager;
	private LinearLayout guideContainer;
	private ImageView focusPoint;
	private Button okButton;
	private ImageButton homeButton;

	
	/**
	 * The distance in pixels between the left edges of the first two indicator children, measured
	 * once after layout. It stays 0 until then, so the dot does not move on scrolls before the
	 * first layout pass.
	 */
	private int focusStepWidth;
	/**
	 * A raw list that holds Bitmap items. The adapter casts each entry back, and the list's size
	 * is the page count.
	 */
	private ArrayList guidePages;
	private int okImageRes;

	private void readIntentExtras() {
		// Defaults to false when the extra is absent, which is the case when the guide is opened
		// from anywhere but the logo screen.
		fromLogoActivity = getIntent().getBooleanExtra("isfromlogoactivity", false);
		showExtraGuide = STDroidPlannerApp.getApp().isChineseLocale(this);
	}

	private void bindViews() {
		setContentView(R.layout.activity_guid);
		pager = (ViewPager) findViewById(R.id.guid_viewpager);
		guideContainer = (LinearLayout) findViewById(R.id.ll_guid_container);
		focusPoint = (ImageView) findViewById(R.id.iv_guid_focus_point);
		okButton = (Button) findViewById(R.id.btn_guid_ok);
		homeButton=(ImageButton)findViewById(R.id.ib_guidhome);		

	}

	/**
	 * Decodes all five drawables into memory up front, and they stay held for as long as the
	 * activity lives. This must run after bindViews, because it sets the adapter on the pager.
	 */
	private void loadGuidePages() {
		guidePages = new ArrayList<Bitmap>();
		if (showExtraGuide) {
			Bitmap bp01 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_01);
			Bitmap bp02 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_02);
			Bitmap bp03 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_03);
			Bitmap bp04 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_04);
			Bitmap bp05 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_05);
			guidePages.add(bp01);
			guidePages.add(bp02);
			guidePages.add(bp03);
			guidePages.add(bp04);
			guidePages.add(bp05);
			okImageRes = R.mipmap.guid_ok2;
		} else {
			Bitmap bp01 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_01);
			Bitmap bp02 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_02);
			Bitmap bp03 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_03);
			Bitmap bp04 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_04);
			Bitmap bp05 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_05);
			guidePages.add(bp01);
			guidePages.add(bp02);
			guidePages.add(bp03);
			guidePages.add(bp04);
			guidePages.add(bp05);
			okImageRes = R.mipmap.guid_ok2;
		}
		// Attached only after guidePages is filled, since getCount reads its size.
		pager.setAdapter(new GuidPagerAdapter());
	}
	

	private void setListeners() {
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Index 4 is the last of the five pages loaded, so the OK button shows only on the
				// final page.
				if (position == 4) {
					okButton.setBackgroundResource(okImageRes);
					okButton.setVisibility(View.VISIBLE);
				} else {
					okButton.setBackgroundResource(okImageRes);
					okButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) focusPoint.getLayoutParams();
				// Dot offset = step × (page + fraction scrolled), rounded by adding 0.5 before the
				// int cast. For example, step 40, position 1 and offset 0.25 give 40 + 10 + 0.5 =
				// 50.5, which becomes 50 px.
				lp.leftMargin = (int) (focusStepWidth * position + focusStepWidth * positionOffset + 0.5f);
				focusPoint.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int value) {

			}
		});

		// Child positions are known only after layout, so the step width is measured in a one-shot
		// global layout callback.
		focusPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (focusStepWidth == 0) {
					// This needs the container to have at least two indicator children.
					focusStepWidth = guideContainer.getChildAt(1).getLeft() - guideContainer.getChildAt(0).getLeft();
				}
				// Removed after the first call, so later layouts do not repeat the measurement.
				focusPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				homeButton.setVisibility(View.VISIBLE);
								
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fromLogoActivity) {
					// Saves the flag that SimTooLogoActivity reads to skip the guide on later
					// launches.
					PrefUtils.putBoolean(GuidActivity.this, "hasguid", true);
					Intent intent = new Intent(GuidActivity.this, com.pelmebex.moment.activity.SplashActivity.class);
					startActivity(intent);
					finish();
					homeButton.setVisibility(View.GONE);
				} else {
					// When the guide was not opened from the logo screen, this only closes it.
					finish();
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();
		bindViews();
		loadGuidePages();
		setListeners();
	}

	/**
	 * Serves one ImageView per guide bitmap and reuses views the pager has destroyed instead of
	 * always creating new ones.
	 */
	class GuidPagerAdapter extends PagerAdapter {
		// Pages removed in destroyItem, reused by instantiateItem
		private LinkedList<View> recycledViews = new LinkedList<View>();
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView;
			// Reused views are taken from the front of the queue, and destroyItem appends them at
			// the back.
			if(recycledViews!=null && recycledViews.size()>0){
	            imageView = (ImageView)recycledViews.getFirst();
	            recycledViews.removeFirst();
	        }else{
	            imageView = new ImageView(GuidActivity.this);
	        }
			// The bitmap is set again on every reuse, so a recycled view never keeps the previous
			// page's image.
			imageView.setImageBitmap((Bitmap)guidePages.get(position));
			container.addView(imageView);
			return imageView;
			
		
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
	        if(object != null){
	            recycledViews.addLast((View)object);
	        }
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity check is
			// enough.
			return view == object;
		}
		@Override
		public int getCount() {

			// Returns 0 until loadGuidePages has filled the list.
			return guidePages != null ? guidePages.size() : 0;
		}
	}
}

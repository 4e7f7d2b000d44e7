/*
 * Shows the first-run guide: a ViewPager filled by GuidePagerAdapter, with a circle indicator
 * tracking the page. The two static arrays are read by index by the adapter and by each page
 * fragment.
 */
package com.dralerio.androidwallpaper;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

public class UserGuideActivity extends FragmentActivity{
	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	private GuidePagerAdapter guideAdapter;


	
	/**
	 * Eight image resources, one per guide page; this length sets the page count and the modulo
	 * every page applies to its position.
	 */
	static final int[] guideIcons= new int[]{
		R.drawable.guide_1,R.drawable.guide_2,R.drawable.guide_3,R.drawable.guide_4,
		R.drawable.guide_5,R.drawable.guide_6,R.drawable.guide_7,R.drawable.guide_8
	};
	
	/**
	 * Caption resources parallel to guideIcons. Pages index this array modulo guideIcons.length,
	 * so both arrays must stay the same length.
	 */
	static final int[] guideTexts= new int[]{
		R.string.app_guide_text_1,R.string.app_guide_text_2,R.string.app_guide_text_3,R.string.app_guide_text_4,
		R.string.app_guide_text_5,R.string.app_guide_text_6,R.string.app_guide_text_7,R.string.app_guide_text_8,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		viewPager = (ViewPager)findViewById(android.R.id.list);
		guideAdapter = new GuidePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(guideAdapter);
		//设置页面之间的间距
		viewPager.setPageMargin(40);
		//设置左右预加载页面的个数
		viewPager.setOffscreenPageLimit(1);
		pageIndicator = (CirclePageIndicator)findViewById(R.id.iconPageIndicator);
		pageIndicator.setViewPager(viewPager);
		// With snapping off, the indicator moves continuously while the user drags instead of
		// jumping when the page settles.
		pageIndicator.setSnap(false);
	}


}

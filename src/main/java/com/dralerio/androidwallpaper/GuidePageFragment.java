/*
 * Builds one page of the first-run guide: an image and a caption chosen by page position. On the
 * final page the caption becomes a button that opens the image viewer and closes the guide.
 * GuidePagerAdapter creates each page through the package-private constructor, which stores the
 * position in the fragment's arguments.
 */
package com.dralerio.androidwallpaper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

public class GuidePageFragment extends Fragment implements OnClickListener {
	private int position = 0;

	/**
	 * Kept empty so the system can recreate the fragment; the page then comes from the saved
	 * arguments rather than from the field.
	 */
	public GuidePageFragment() {
	}

	GuidePageFragment(int position) {
		this.position = position;
		Bundle args = new Bundle();
		args.putInt("Position", position);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reading the argument instead of the field makes a restored fragment show its own page.
		position = getArguments().getInt("Position");
		View v = inflater.inflate(R.layout.fragment_guidepages, container,
				false);
		ImageView ivImg = (ImageView) v.findViewById(android.R.id.content);
		ivImg.setImageResource(UserGuideActivity.guideIcons[position % UserGuideActivity.guideIcons.length]);
		TextView tvText = (TextView) v.findViewById(android.R.id.text1);
		tvText.setText(UserGuideActivity.guideTexts[position % UserGuideActivity.guideIcons.length]);
		// With 8 icons, only positions like 7 or 15 match, so only the last page gets the button
		// styling and click handling.
		if (((position % UserGuideActivity.guideIcons.length) == UserGuideActivity.guideIcons.length - 1)) {
			tvText.setOnClickListener(this);
			tvText.setClickable(true);
			tvText.setFocusable(true);
			tvText.setBackgroundResource(R.drawable.guide_button);
			tvText.setTextColor(Color.WHITE);
			LayoutParams lp = tvText.getLayoutParams();
			lp.height = getResources().getDimensionPixelSize(R.dimen.guide_button_height);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// Finishing the host activity removes the guide from the back stack, so Back from the
		// viewer does not return here.
		startActivity(new Intent(getActivity(), ImageViewActivity.class));
		getActivity().finish();
	}

}

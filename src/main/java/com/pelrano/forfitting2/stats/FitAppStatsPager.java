/*
 * Hosts a three-page swipeable stats screen. Once the view exists, an adapter on the child
 * fragment manager feeds a ViewPager with diet, routine and measure stats fragments, and a title
 * indicator tied to the pager shows each page's localized title. When certain child activities
 * return RESULT_OK, the adapter is told its data changed. Because every page reports
 * POSITION_NONE, all pages are then rebuilt.
 */
package com.pelrano.forfitting2.stats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.util.view.FitAppFragment;
import com.viewpagerindicator.TitlePageIndicator;

public class FitAppStatsPager extends FitAppFragment {
	private StatsPagerAdapter statsPagerAdapter;
	private ViewPager pager;
	private TitlePageIndicator indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// pager and indicator are assigned in onCreateView, which the fragment lifecycle runs
		// before this method. The child fragment manager makes the page fragments owned by this
		// fragment.
		this.statsPagerAdapter = new StatsPagerAdapter(
				getChildFragmentManager());
		pager.setAdapter(statsPagerAdapter);

		// The indicator is attached only after the pager has its adapter, because it reads the
		// count and titles from that adapter.
		indicator.setViewPager(pager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pager_activity, container,
				false);

		pager = (ViewPager) rootView.findViewById(R.id.viewPager);
		indicator = (TitlePageIndicator) rootView
				.findViewById(R.id.titleIndicator);

		indicator.setSelectedColor(getResources().getColor(R.color.white));
		indicator.setSelectedBold(false);
		indicator.setTextColor(getResources().getColor(R.color.yellow_solid));
		indicator.setFooterColor(getResources()
				.getColor(R.color.yellow_solid));

		indicator.setBackgroundResource(R.drawable.bgnd_pattern_dark);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request codes 8, 9, 10 and 5 combined with RESULT_OK refresh the pages; every other
		// result is ignored.
		if (requestCode == 8
				|| requestCode == 9
				|| requestCode == 10
				|| requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				this.statsPagerAdapter.notifyDataSetChanged();
			}
		}
	}

	public class StatsPagerAdapter extends FragmentStatePagerAdapter {

		public StatsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return Fragment.instantiate(getActivity(),
						FitAppDietStatsFragment.class.getName());
			case 1:
				return Fragment.instantiate(getActivity(),
						FitAppRoutineStatsFragment.class.getName());
			case 2:
				return Fragment.instantiate(getActivity(),
						FitAppMeasureStatsFragment.class.getName());

			}
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE for every object makes notifyDataSetChanged discard and
			// recreate all pages rather than keep the current fragments.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Must match the cases in getItem and getPageTitle, which return null for any position
			// past 2.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getString(R.string.diet);
			case 1:
				return getString(R.string.workout);
			case 2:
				return getString(R.string.measures);
			}
			return null;
		}
	}

	@Override
	public void onDayClicked(int year, int month, int day) {
	}

	@Override
	public void onDeleteLogClicked(ExerciseOnRoutine exercise,
			MealsOnMenu meal) {
	}

}

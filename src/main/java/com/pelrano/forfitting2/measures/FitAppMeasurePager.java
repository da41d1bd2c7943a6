/*
 * Hosts three pages in a ViewPager with a title strip: the measures table, the body-fat calculator
 * and a body view. onCreateView finds the pager and indicator, and onActivityCreated then builds
 * the adapter on the child fragment manager and links both, so it relies on onCreateView having
 * run first. The adapter records each live page fragment by position so that activity results and
 * the body-fat-saved callback can be forwarded to the right page.
 */
package com.pelrano.forfitting2.measures;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.util.view.FitAppFragment;
import com.viewpagerindicator.TitlePageIndicator;

public class FitAppMeasurePager extends FitAppFragment implements BodyFatCalculatorView.OnBmcSavedListener {

	private MeasuresPagerAdapter measuresPagerAdapter;
	private ViewPager pager;
	private TitlePageIndicator indicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The child fragment manager makes the pages nested fragments owned by this fragment.
		measuresPagerAdapter = new MeasuresPagerAdapter(getChildFragmentManager());
		pager.setAdapter(measuresPagerAdapter);
		indicator.setViewPager(pager);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.pager_activity, container, false);
		
		pager = (ViewPager) view.findViewById(R.id.viewPager);
		indicator = (TitlePageIndicator) view.findViewById(R.id.titleIndicator);
		
		indicator.setSelectedColor(getResources().getColor(R.color.white));
		indicator.setSelectedBold(false);
		indicator.setTextColor(getResources().getColor(R.color.red_solid));
		indicator.setFooterColor(getResources().getColor(R.color.red_solid));
		indicator.setBackgroundResource(R.drawable.bgnd_pattern_dark);
		
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 8 goes to the current page and its neighbours.
		if (requestCode == 8) {
			// getRegisteredFragment returns null for a position whose fragment is not currently
			// instantiated.
			if (measuresPagerAdapter.getRegisteredFragment(pager.getCurrentItem()) != null) {
				measuresPagerAdapter.getRegisteredFragment(pager.getCurrentItem())
					.onActivityResult(requestCode, resultCode, data);
			}
			// The bounds keep neighbours inside 0..2: current page 0 forwards only to page 1, page
			// 1 to pages 0 and 2, and page 2 only to page 1.
			if (pager.getCurrentItem() > 0) {
				measuresPagerAdapter.getRegisteredFragment(pager.getCurrentItem() - 1)
					.onActivityResult(requestCode, resultCode, data);
			}
			if (pager.getCurrentItem() < measuresPagerAdapter.getCount() - 1) {
				measuresPagerAdapter.getRegisteredFragment(pager.getCurrentItem() + 1)
					.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			// Any other request code goes only to the visible page, and only if it is registered.
			Fragment f = measuresPagerAdapter.getRegisteredFragment(pager.getCurrentItem());
			if (f != null) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Overrides with no action; none of these pages reacts to day clicks or log deletion here.
	 */
	@Override
	public void onDayClicked(int newYear, int newMonth, int newDay) { }
	
	@Override
	public void onDeleteLogClicked(ExerciseOnRoutine exercise, MealsOnMenu meal) { }
	
	@Override
	public void onBmcSaved() {
		// The cast relies on position 0 being the FitAppMeasuresFragment created in getItem; the
		// result is null while that page is not instantiated.
		FitAppMeasuresFragment measuresFrag = (FitAppMeasuresFragment) 
			measuresPagerAdapter.getRegisteredFragment(0);
		if (measuresFrag != null) {
			measuresFrag.updateBmcOnTable();
		}
	}
	
	/*****************************************************************************************
	 * CLASSES
	 *****************************************************************************************/
	
	public class MeasuresPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Maps each position to its live fragment; it is filled in instantiateItem and cleared in
		 * destroyItem, so it holds only attached pages.
		 */
		private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
		
		public MeasuresPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0..2 leave this null; getCount keeps the pager within that range.
			Fragment fragment = null;
			
			switch (position) {
			case 0:
				// Each page is created by class name through its no-argument constructor.
				fragment = Fragment.instantiate(getActivity(), FitAppMeasuresFragment.class.getName());
				break;
			case 1:
				fragment = Fragment.instantiate(getActivity(), BodyFatCalculatorView.class.getName());
				break;
			case 2:
				fragment = Fragment.instantiate(getActivity(), FitAppMeasureViewFragment.class.getName());
				break;
			}
			return fragment;
		}
		
		@Override
		public int getCount() {
			// Must match the cases handled in getItem and getPageTitle.
			return 3;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super also returns fragments the state adapter re-created or restored, so restored
			// pages are registered too.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, fragment);
			return fragment;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Unregistered before the superclass removes it, so lookups never return a destroyed
			// page.
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}
		
		public Fragment getRegisteredFragment(int position) {
			return registeredFragments.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			
			switch (position) {
			case 0:
				title = getString(R.string.measures);
				break;
			case 1:
				title = getString(R.string.fat_percent);
				break;
			case 2:
				title = getString(R.string.my_body);
				break;
			}
			return title;
		}
	}
	
}

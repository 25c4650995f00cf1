/*
 * Delays inflating a fragment's real layout until the fragment is visible to the user, as with
 * pages in a ViewPager. onCreateView inflates a frame holding a ViewStub and runs
 * setupFragmentViews, then inflates the stub at once if the visible hint is already true;
 * otherwise setUserVisibleHint(true) inflates it later. Both paths run the same steps: inflate the
 * stub, set ready in onStubInflated, pass the arguments to restoreState, call onToolbarReady if
 * there is a toolbar, then call initFragmentViews. onDestroyView clears ready and the stub, so a
 * recreated view inflates again.
 */
package com.dorlalia.app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.custom.ToolbarLayout;

public abstract class ViewStubFragment extends Fragment implements View.OnClickListener
{
	public final String tag = this.getClass().getSimpleName();
	protected BaseActivity activity;
	protected ToolbarLayout toolbarLayout;
	protected FragmentManager fragmentManager;
	/**
	 * True once the stub has been inflated for the current view.
	 */
	public boolean ready = false;
	protected View rootView;
	private ViewStub viewStub;
	private Bundle savedState;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_base_viewstub, container, false);
		viewStub = rootView.findViewById(R.id.fragmentViewStub);
		viewStub.setLayoutResource(getLayoutId());
		// The fragment's own inflater, so <fragment> tags in the stub's layout join the child FragmentManager.
		viewStub.setLayoutInflater(inflater);
		// Kept so that a later inflation from setUserVisibleHint(true) gets the same bundle.
		savedState = savedInstanceState;
		
		setupFragmentViews(rootView, savedState);
		
		// When getUserVisibleHint() is false the stub waits for setUserVisibleHint(true) instead.
		if (getUserVisibleHint() && !ready)
		{
			View view = viewStub.inflate();
			onStubInflated(rootView);
			if (getArguments() != null)
			{
				restoreState(getArguments());
			}
			
			toolbarLayout = rootView.findViewById(R.id.toolbar);
			if (toolbarLayout != null)
			{
				onToolbarReady();
			}
			
			initFragmentViews(view, savedState);
		}
		return rootView;
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Unlike BaseFragment, a host that is not a BaseActivity throws ClassCastException here.
		this.activity = (BaseActivity) context;
		this.fragmentManager = activity.getSupportFragmentManager();
	}
	
	/**
	 * Overrides must call super. ready guards against inflating twice, and ViewStub.inflate
	 * throws once the stub has been replaced.
	 */
	protected void onStubInflated(View rootView)
	{
		ready = true;
	}
	
	protected void restoreState(Bundle savedState)
	{
	
	}
	
	protected abstract void setupFragmentViews(View fragmentView, Bundle savedInstanceState);
	
	protected abstract void initFragmentViews(View stubView, Bundle savedInstanceState);
	
	protected void onToolbarReady()
	{
	}
	
	@Override
	public void onClick(View v)
	{
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		ready = false;
		viewStub = null;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		
		// viewStub is null before onCreateView and after onDestroyView, so a hint that arrives
		// then is ignored until the next view exists.
		if (isVisibleToUser && viewStub != null && !ready)
		{
			View view = viewStub.inflate();
			// getView() returns the rootView that onCreateView gave back, so both paths pass the
			// same view.
			onStubInflated(getView());
			if (getArguments() != null)
			{
				restoreState(getArguments());
			}
			
			toolbarLayout = rootView.findViewById(R.id.toolbar);
			if (toolbarLayout != null)
			{
				onToolbarReady();
			}
			
			initFragmentViews(view, savedState);
		}
	}
	
	protected abstract
	@LayoutRes
	int getLayoutId();
}

/*
 * Base for fragments hosted by a BaseActivity. onAttach caches the activity, the application and
 * the support FragmentManager. onCreateView then inflates getLayoutId, passes the arguments to
 * restoreState, calls onToolbarReady when the layout has a toolbar and runs initViews. It posts
 * onViewReady to the view's queue, so that call runs after onCreateView has returned.
 * createBackListener builds a click listener that hides the keyboard and then goes back.
 */
package com.dorlalia.app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlalia.app.MyApplication;
import com.dorlalia.app.R;
import com.dorlalia.app.ui.custom.ToolbarLayout;
import com.dorlalia.app.util2.KeyboardUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Simple class name, used as the log tag.
	 */
	public final String tag = this.getClass().getSimpleName();
	protected BaseActivity activity;
	protected ToolbarLayout toolbarLayout;
	protected FragmentManager fragmentManager;
	protected MyApplication application;
	public View rootView;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		Log.d(tag, "onCreateView: ");
		// The view is not attached to the container here, because the FragmentManager adds it.
		rootView = inflater.inflate(getLayoutId(), container, false);
		
		if (getArguments() != null)
		{
			// Only the arguments bundle is restored; savedInstanceState is not passed to
			// restoreState.
			restoreState(getArguments());
		}
		
		toolbarLayout = rootView.findViewById(R.id.toolbar);
		if (toolbarLayout != null)
		{
			onToolbarReady();
		}
		
		initViews();
		rootView.post(() ->
		{
			onViewReady();
		});
		
		
		return rootView;
	}
	
	protected void onViewReady()
	{
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			// A failed cast is swallowed and leaves activity, application and fragmentManager
			// null, so goBack then only prints the resulting exception.
			this.activity = (BaseActivity) context;
			this.application = (MyApplication) activity.getApplication();
			this.fragmentManager = activity.getSupportFragmentManager();
		}
		catch (Exception e)
		{
		
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	protected void restoreState(Bundle savedState)
	{
	
	}
	
	protected abstract
	@LayoutRes
	int getLayoutId();
	
	protected void onToolbarReady()
	{
	}
	
	protected abstract void initViews();
	
	@Override
	public void onClick(View v)
	{
	}
	
	protected View.OnClickListener createBackListener()
	{
		return v -> onBackClick(v);
	}
	
	private void onBackClick(View v)
	{
		KeyboardUtils.hideKeyboard(activity);
		goBack();
	}
	
	/**
	 * Same back-stack rule as BaseActivity.goBack, applied through the host activity.
	 */
	protected void goBack()
	{
		try
		{
			final FragmentManager fmg = activity.getSupportFragmentManager();
			if (fmg.getBackStackEntryCount() > 0)
			{
				fmg.popBackStack();
			}
			else
			{
				activity.finish();
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}
}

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

/**
 * Fragment whose real layout sits in a ViewStub and is inflated lazily, at most once per created
 * view.
 */
public abstract class ViewStubFragment extends Fragment implements View.OnClickListener
{
	public final String tag = this.getClass().getSimpleName();
	protected BaseActivity activity;
	protected ToolbarLayout toolbarLayout;
	protected FragmentManager fragmentManager;
	public boolean viewInflated = false;
	protected View rootView;
	private ViewStub viewStub;
	private Bundle savedState;
	
	@Nullable
	@Override
	public View a(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_base_viewstub, container, false);
		viewStub = rootView.findViewById(R.id.fragmentViewStub);
		viewStub.setLayoutResource(getLayoutId());
		// Kept so that a later inflation from f(true) gets the same bundle.
		savedState = savedInstanceState;
		
		setupFragmentViews(rootView, savedState);
		
		// When z() is false the stub waits for f(true) instead.
		if (z() && !viewInflated)
		{
			View view = viewStub.inflate();
			onStubInflated(rootView);
			if (k() != null)
			{
				restoreState(k());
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
	public void a(Context context)
	{
		super.a(context);
		// A host that is not a BaseActivity throws here.
		this.activity = (BaseActivity) context;
		this.fragmentManager = activity.f();
	}
	
	/**
	 * Overrides must call super. viewInflated guards against inflating twice, and ViewStub.inflate
	 * throws once the stub has been replaced.
	 */
	protected void onStubInflated(View rootView)
	{
		viewInflated = true;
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
	public void e()
	{
		super.e();
		// Reset so the stub in the next created view gets inflated again.
		viewInflated = false;
	}
	
	@Override
	public void f(boolean isVisibleToUser)
	{
		super.f(isVisibleToUser);
		
		if (isVisibleToUser && viewStub != null && !viewInflated)
		{
			View view = viewStub.inflate();
			onStubInflated(A());
			if (k() != null)
			{
				restoreState(k());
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

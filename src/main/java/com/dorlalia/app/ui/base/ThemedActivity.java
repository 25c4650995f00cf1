/*
 * Chooses the activity theme from a service type id before BaseActivity builds the layout. The id
 * comes from a Session or Studio in the MODEL extra, or else from the SERVICE_TYPE_ID extra. A
 * non-zero id is stored in the static ProductTypes.DEFAULT_TYPE_ID, so a later screen opened
 * without one reuses it.
 */
package com.dorlalia.app.ui.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.helper.StudioHelper;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.model.Studio;

public abstract class ThemedActivity extends BaseActivity implements View.OnClickListener
{
	protected int serviceTypeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Parcelable data = getIntent().getParcelableExtra("MODEL");
		if (data != null)
		{
			// A parcelable of any other type leaves the id at 0, so it falls back to the shared
			// default below.
			if (data instanceof Session)
			{
				serviceTypeId = SessionHelper.getServiceTypeId(((Session) data));
			}
			
			if (data instanceof Studio)
			{
				serviceTypeId = StudioHelper.getStudioType(((Studio) data));
			}
		}
		else
		{
			serviceTypeId = getIntent().getIntExtra("SERVICE_TYPE_ID", 0);
		}
		
		// The shared type id is updated before the theme is chosen
		if (serviceTypeId != 0)
		{
			ProductTypes.DEFAULT_TYPE_ID = serviceTypeId;
		}
		else
		{
			serviceTypeId = ProductTypes.DEFAULT_TYPE_ID;
		}
		
		// setTheme must run before super.onCreate so the views inflated there use this style.
		setTheme(getThemeResId(serviceTypeId));
		
		super.onCreate(savedInstanceState);
	}
	
	protected int getThemeResId(int serviceTypeId)
	{
		switch (serviceTypeId)
		{
			case 1:
				return R.style.AppThemeDorlaLia;
			case 2:
				return R.style.AppThemeWeJoy;
			default:
				return R.style.AppTheme;
		}
	}
}

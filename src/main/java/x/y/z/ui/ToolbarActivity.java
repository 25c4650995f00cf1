/*
 * Base activity that initializes app config and caches theme and navigation colors when created,
 * installs an optional toolbar as the action bar, turns the home item into a back press, and
 * forwards permission results to PermissionManager.
 */
package x.y.z.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import app.AppBootstrap;
import app.AppConfig;
import app.AppResources;
import app.permission.PermissionManager;

public class ToolbarActivity extends AppCompatActivity {
    /**
     * Theme and navigation colors fetched from AppBootstrap in onCreate.
     */
    private int themeColor;
    private int navColor;


    /**
     * Returns quietly for a null view or one without the toolbar id; call it after the layout is
     * inflated so findViewById can find the toolbar.
     */
    public final void checkToolbar( View view){
        if( view == null)
            return;
        Toolbar toolbar = (Toolbar) view.findViewById(AppResources.Views.toolbar);
        if( toolbar != null){
            setSupportActionBar( toolbar);
            if( getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled( true);
                getSupportActionBar().setDisplayShowTitleEnabled( false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.companion.init(this);
        themeColor = AppBootstrap.instance.getThemeColor(this);
        navColor = AppBootstrap.instance.getNavColor(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected( item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code and grant results are passed on; the permission names are dropped
        // and super is not called.
        PermissionManager.companion.onRequestPermissionsResult(requestCode, grantResults);
    }
}

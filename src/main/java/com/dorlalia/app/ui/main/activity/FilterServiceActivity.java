/*
 * Lets the user pick a service category, check service types within it, and return both to the
 * caller as an activity result. It starts from a single all-services entry, asks ServiceCache for
 * the categories and swaps them into the type list when they arrive. selectedType and the checked
 * types come in from the intent, change through the type dialog and the clear button, and go back
 * out in submitResult. A null selectedType means all services and hides the detail grid.
 */
package com.dorlalia.app.ui.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.ServiceCache;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.model2.Category;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.comon.adapter.CategoryAdapter;
import com.dorlalia.app.ui.comon.adapter.TextAdapter;
import com.dorlalia.app.ui.custom.SpacingItemDecoration;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.util2.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterServiceActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CategoryAdapter categoryAdapter;

    private TextAdapter typeAdapter;

    private TextButtonCustom serviceButton;
    private AlertDialog typeDialog;

    /**
     * Null means all services. It is set from the intent, by onTypeSelected and by the clear
     * button.
     */
    private Category selectedType;

    /**
     * onTypeSelected treats index 0 as all services, and its title labels the button when nothing
     * is selected.
     */
    private List<Category> categories=new ArrayList<>();


    /**
     * Keeps one title per category in the same order, so a dialog position indexes categories
     * directly; a null list gives no titles.
     */
    private List<String> getTitles(List<Category> categories){
        List<String> titles=new ArrayList<>();
        if(categories!=null){
            for (Category c:categories){
                titles.add(c.title);
            }
        }
        return titles;
    }

    private void onBackClick(View v){
        this.finish();
    }
    private void onServicesLoaded(List list, String error){
        // On failure the current categories stay in place.
        if(error!=null){
            hideProgress();
            showError(error);
            return;
        }
        // Replaces the list outright; the dialog titles are rebuilt from it so positions keep
        // matching.
        categories=list;
        typeAdapter.setItems(getTitles(categories));
    }

    private void updateSelection(boolean clear){
            // With no selection the detail label and grid are hidden, the button shows the first
            // entry's title, and the grid is emptied.
            if(selectedType==null){
                findViewById(R.id.tv_detail).setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                serviceButton.setText(categories.get(0).title);
                categoryAdapter.setItems((List<ServiceType>) null);
            }else {
                findViewById(R.id.tv_detail).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                serviceButton.setText(selectedType.title);
                categoryAdapter.setItems(selectedType.items);
            }
            // clear also drops checked types; it is used on a type change and on the clear button,
            // while setup passes false to keep the types from the intent.
            if(clear){
                categoryAdapter.setCheckedItems(null);
            }
    }
    private void onTypeSelected(int position){
        typeDialog.dismiss();
        // The first entry stands for all services
        selectedType=position==0?null:categories.get(position);
        updateSelection(true);
    }
    private void submitResult(){
        List<ServiceType> selectedItems = categoryAdapter.getCheckedItems();

        Intent intent=new Intent();
        // A null selectedType is returned as is, meaning all services.
        intent.putExtra("DATA_TYPE_SERVICE",selectedType);
        intent.putParcelableArrayListExtra("DATA_CATEGORIES",(ArrayList<? extends Parcelable>)selectedItems);
        setResult(Activity.RESULT_OK,intent);
        Log.d(className, "filterResult: "+selectedType);
        finish();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Reads the category passed in by the caller under the same key that submitResult returns
        // it with.
        selectedType=getIntent().getParcelableExtra("DATA_TYPE_SERVICE");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_service;
    }

    @Override
    protected void setupViews() {
        serviceButton=findViewById(R.id.twi_filter_service);
        serviceButton.setOnClickListener(this);

        // Seed list holding only the all-services entry with null items, so the dialog has
        // something to show before services load.
        categories=Arrays.asList(new Category[]{new Category(0,getResources().getString(R.string.service_all),null)});

        typeAdapter=new TextAdapter(this,getTitles(categories),this::onTypeSelected);
        typeDialog= DialogHelper.createListDialog(this,typeAdapter,null,new LinearLayoutManager(this),null);

        recyclerView =findViewById(R.id.recycler_view);
        int spacing=getResources().getDimensionPixelSize(R.dimen.margin_with_view_small);
        SpacingItemDecoration spacingItemDecoration=new SpacingItemDecoration(2,spacing,false);
        recyclerView.addItemDecoration(spacingItemDecoration);
        // Two-column grid; the decoration is given the same column count as the layout manager's
        // span count.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        List<ServiceType> items=getIntent().getParcelableArrayListExtra("DATA_CATEGORIES");
        // Starts with the selected category's types, or the seed entry's null items when none is
        // selected; the checked types from the intent are passed alongside.
        categoryAdapter=new CategoryAdapter(this,selectedType==null?categories.get(0).items:selectedType.items,items,null);
        // The callback may replace categories later; updateSelection reads whichever list is
        // current.
        ServiceCache.getServices(this::onServicesLoaded);
        recyclerView.setAdapter(categoryAdapter);

        // false keeps the checked types that came with the intent.
        updateSelection(false);


        findViewById(R.id.tv_filter_result).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.tv_filter_result:
                submitResult();
                break;
            case R.id.tv_clear:
                // Clearing returns to all services and unchecks every type.
                selectedType=null;
                updateSelection(true);
                break;
            case R.id.twi_filter_service:
                DialogHelper.positionDialogBelow(this,typeDialog,v);
                break;
        }
    }
}

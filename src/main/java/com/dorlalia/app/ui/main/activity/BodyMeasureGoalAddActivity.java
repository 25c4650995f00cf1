/*
 * Form for a body measurement goal, where the measure type is picked from a list dialog placed
 * below the type button. Picking a type sets the type button's text and switches the unit on the
 * current and goal value buttons between kg and cm.
 */
package com.dorlalia.app.ui.main.activity;

import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.comon.adapter.TextAdapter;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.util2.DialogHelper;

import java.util.Arrays;
import java.util.List;

public class BodyMeasureGoalAddActivity extends BaseActivity {
    private TextButtonCustom typeButton;
    private TextButtonCustom currentButton;
    private TextButtonCustom goalButton;
    private TextAdapter adapter;
    /**
     * Created at the end of setupViews; the adapter's click handler reads it when an item is
     * tapped.
     */
    private AlertDialog typeDialog;

    private void onBackClick(View v){
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_body_measure_goal_add;
    }

    @Override
    protected void setupViews() {
        typeButton = findViewById(R.id.tbc_type_of_measure);
        typeButton.setOnClickListener(this);

        currentButton = findViewById(R.id.tbc_current_measure);
        goalButton = findViewById(R.id.tbc_goal_measure);
        // Options come from a string array resource, and their order decides the unit.
        List<String> types = Arrays.asList(getResources().getStringArray(R.array.option_measure));
        adapter = new TextAdapter(this, types, new TextAdapter.TextClickListener() {
            @Override
            public void onClickItem(int position) {
                // typeDialog is read at tap time, after it has been assigned below, so it is set
                // by then.
                typeDialog.dismiss();
                // Example: position 1 gives kg on both buttons; position 0 or any other position
                // gives cm.
                if(position==1){
                    currentButton.setUnit("kg");
                    goalButton.setUnit("kg");
                }else {
                    currentButton.setUnit("cm");
                    goalButton.setUnit("cm");
                }

                typeButton.setText(adapter.getItem(position));
            }
        });

        typeDialog = DialogHelper.createListDialog(this,adapter,null,new LinearLayoutManager(this),null);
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
            case R.id.tbc_type_of_measure:
                // Shows the type list placed under the tapped button.
                DialogHelper.positionDialogBelow(this,typeDialog,v);
                break;
        }
    }
}

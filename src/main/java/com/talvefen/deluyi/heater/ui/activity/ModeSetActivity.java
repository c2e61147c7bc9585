/*
 * List picker that shows a string array and returns the tapped row's index to its caller, then
 * finishes. Subclasses swap the array and the result key by overriding items and resultKey, which
 * initView and onItemClick call at run time.
 */
package com.talvefen.deluyi.heater.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvefen.deluyi.heater.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_list)
public class ModeSetActivity extends Activity {

    @ViewById
    ListView list;

    @StringArrayRes
    String[] modes;

    String[] items() {
        return modes;
    }

    String resultKey() {
        return "MODE";
    }

    @AfterViews
    void initView() {
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items()));
    }

    @ItemClick(R.id.list)
    void onItemClick(int position) {
        // The extra is the zero-based position, not the label; for example, tapping the sixth of
        // six modes returns 5.
        setResult(RESULT_OK, new Intent().putExtra(resultKey(), position));
        finish();
    }
}

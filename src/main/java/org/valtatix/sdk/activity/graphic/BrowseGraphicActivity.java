/*
 * Shows the list left in the static instances field, labelling each row by GraphicConfig.toString,
 * which is its name. A tap stores the chosen config in MainActivity.gInstance, sets the selected
 * flag and returns RESULT_OK with no data, so the caller reads the pick from those statics.
 * instances must be set before this screen is created.
 */
package org.valtatix.sdk.activity.graphic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import org.valtatix.sdk.activity.LibreActivity;
import org.valtatix.sdk.activity.MainActivity;
import org.valtatix.sdk.config.GraphicConfig;

/** Lists the fetched graphics by name; a pick becomes MainActivity.gInstance and is returned. */
public class BrowseGraphicActivity extends LibreActivity {

    public static List<GraphicConfig> instances;
    public static boolean selected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<GraphicConfig>(this, android.R.layout.simple_list_item_1, instances));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.gInstance = instances.get(position);
                selected = true;
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(list);
    }
}

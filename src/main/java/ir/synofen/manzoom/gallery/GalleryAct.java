/*
 * Shows one picture model's small pictures in a grid. It reads the model from the intent under
 * "pic_obj_key" and hands its small-picture and full-picture lists to GalleryViewAdapter. It also
 * shows the model's title. The back key and the back press both simply finish the activity.
 */
package ir.synofen.manzoom.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BasePicModel;

public class GalleryAct extends Activity {


    private GridView gridView;
    private GalleryViewAdapter customGridAdapter;
    private BasePicModel obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_act);
            // The intent must carry extras, or getExtras() returns null and this line throws. A
            // missing model leaves the grid and the title unset.
            obj = (BasePicModel) getIntent().getExtras().getSerializable("pic_obj_key");
            if (obj != null) {
                gridView = (GridView) findViewById(R.id.gridView);
                customGridAdapter = new GalleryViewAdapter(this, obj.getSmallPics(), obj.getPics());
                gridView.setAdapter(customGridAdapter);
                TextView title = (TextView) findViewById(R.id.title);
                title.setText(obj.getTitle());
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;

        // The back key is consumed here by returning true, and every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            res = true;
        } else
            res = super.onKeyDown(keyCode, event);

        return res;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }
}

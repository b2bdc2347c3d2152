/*
 * Opens a full-screen, swipeable photo viewer. It reads the photo list under "pics" and the start
 * index under "position" from the intent. It then builds a JazzyViewPager with a zoom-in
 * transition, attaches the adapter and jumps to that index.
 */
package ir.synofen.manzoom.gallery;

import android.app.Activity;
import android.os.Bundle;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.Photo;
import ir.synofen.manzoom.pager.JazzyViewPager;
import ir.synofen.manzoom.premium.PremiumHandler;

import java.util.ArrayList;

public class FullScreenGalleryAct extends Activity {

    public JazzyViewPager viewPager;
    private FullScreenImageAdapter adapter;
    private int position = 0;
    public ArrayList<Photo> pics = new ArrayList<Photo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);
        PremiumHandler.handlePremiumPage(this);
        // Without extras the layout and premium page handling still run, but the pager gets no
        // adapter.
        if (getIntent() == null || getIntent().getExtras() == null)
            return;
        pics = (ArrayList<Photo>) getIntent().getSerializableExtra("pics");
        position = getIntent().getIntExtra("position", 0);
        viewPager = (JazzyViewPager) findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
        adapter = new FullScreenImageAdapter(FullScreenGalleryAct.this, pics, viewPager);
        viewPager.setAdapter(adapter);
        // Called after setAdapter, because the pager needs an adapter to know its page count
        // before it can move to a page.
        viewPager.setCurrentItem(position);
    }
}

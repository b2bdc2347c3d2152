/*
 * Shows a two-page pager of photo and video lists for one object named by intent extras, with two
 * text tabs above it. The extras type, id and code pass through MediaFragAdapter to each list
 * fragment, and an optional serializable "obj" supplies the counts written into the tab labels.
 * Tapping a tab moves the pager, and the pager's page-selected callback re-highlights the tabs, so
 * the highlight follows both taps and swipes. Page 0 is photos, page 1 is videos, and the activity
 * opens on videos.
 */
package ir.synofen.manzoom.media;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BasePicModel;

public class MediaAct extends AppCompatActivity implements View.OnClickListener{

    MediaFragAdapter fragAdapter;
    ViewPager fragPager;
    TextView video , photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_frag);

        // Without extras the method stops right after setting the layout, so no view is wired and
        // the fields stay null.
        if(getIntent() == null || getIntent().getExtras() == null ) return;
        // id falls back to 0 when absent, while type and code come back null when absent.
        long id = getIntent().getExtras().getLong("id" , 0);
        String type = getIntent().getExtras().getString("type");
        String objCode = getIntent().getExtras().getString("code");

        video       = (TextView) findViewById(R.id.video);
        photo       = (TextView) findViewById(R.id.photo);
        
        // Counts are written only when "obj" is present; otherwise the tab text stays as the
        // layout defines it.
        if(getIntent().getExtras().containsKey("obj")){
            BasePicModel obj = (BasePicModel)getIntent().getExtras().getSerializable("obj");
            video.setText("ویدئو (" + obj.videosCount + ")");
            photo.setText("عکس (" + obj.imagesCount + ")");
        }

        video.setOnClickListener(this);
        photo.setOnClickListener(this);

        fragAdapter = new MediaFragAdapter(getSupportFragmentManager(),type,id,objCode);
        fragPager = (ViewPager) findViewById(R.id.pager);
        fragPager.setAdapter(fragAdapter);
        // A limit of 2 covers both pages, so neither list is destroyed when switching tabs.
        fragPager.setOffscreenPageLimit(2);
        fragPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                prepareActivePage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is registered first, so this move from page 0 to page 1 fires
        // onPageSelected and sets the starting highlight.
        fragPager.setCurrentItem(1, true);
    }

    /**
     * Each tab gets the highlighted drawable only when its own page is current; any other index
     * leaves both tabs plain.
     */
    public void prepareActivePage(int currentPage) {
        if (currentPage == 1) {
            video.setBackgroundResource(R.drawable.top_menu_item_h);
        } else {
            video.setBackgroundResource(R.drawable.top_menu_item);
        }
        if(currentPage == 0){
            photo.setBackgroundResource(R.drawable.top_menu_item_h);
        }else{
            photo.setBackgroundResource(R.drawable.top_menu_item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo:
                fragPager.setCurrentItem(0, true);
                break;

            case R.id.video:
                fragPager.setCurrentItem(1, true);
                break;
        }
    }

    /**
     * Moves to the photo page with animation, exactly as tapping the photo tab does.
     */
    public void goToPhotos(){
        fragPager.setCurrentItem(0, true);
    }
}

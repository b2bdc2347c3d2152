/*
 * Shows a ShowtimesFrag for the movie passed as the "movie" serializable extra, placing it in
 * main_content_layout. Starting the activity without extras makes getExtras() return null, so the
 * lookup throws.
 */
package ir.synofen.manzoom.movie_detail;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;

public class ShowtimesAct extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) { // اجرای برنامه زمانی موجود برای یک فیلم
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showtimes_act);

        BaseMovie movie = (BaseMovie) getIntent().getExtras().getSerializable("movie");

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.main_content_layout, ShowtimesFrag.newInstance(movie)).commit();
    }
}

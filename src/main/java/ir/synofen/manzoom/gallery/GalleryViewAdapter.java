/*
 * Fills a grid with small pictures from their URLs through ImageLoader. A tap turns the two
 * parallel URL lists into Photo objects and opens FullScreenGalleryAct at the tapped index.
 */
package ir.synofen.manzoom.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.synofen.manzoom.media.GridViewItem;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.models.Photo;

import java.util.ArrayList;

/**
 * Grid of small pictures. A tap opens the full-screen gallery of the large ones at that picture.
 */
public class GalleryViewAdapter extends ArrayAdapter<String> {

    private Activity context;
    private ArrayList<String> pics;

    public GalleryViewAdapter(Activity context, ArrayList<String> smallPics, ArrayList<String> pics) {
        // The adapter's items are the small URLs, and pics holds the large ones at the same
        // indexes, so both lists must line up.
        super(context, 0, smallPics);
        this.context = context;
        this.pics = pics;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        // Recycled cells are reused, so only new cells are created; every cell is a GridViewItem,
        // which is why the cast below holds.
        if (row == null)
            row = new GridViewItem(context);
        ImageView img = (ImageView) row;
        img.setPadding(1, 1, 1, 1);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loads asynchronously, using the caches configured in App.
        ImageLoader.getInstance().displayImage(getItem(position), img);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Photo> photos = new ArrayList<>();
                // Walks the large list and pairs each entry with the small URL at the same index.
                // If smallPics is shorter than pics, getItem throws here.
                for (int i = 0; i < pics.size(); i++)
                    photos.add(new Photo("", getItem(i), 0, pics.get(i), "", "", "", 0, new ArrayList<Person>(), ""));
                Intent intent = new Intent(context, FullScreenGalleryAct.class);
                intent.putExtra("pics", photos);
                // position is the tapped cell's index, captured as a final parameter, so the
                // gallery opens at that picture.
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
        return row;
    }
}

/*
 * Supplies the media pager's two pages: a PhotoListFrag at position 0 and a VideoListFrag at
 * position 1, each built from the adapter's type, id and code. These stay an empty string, 0 and
 * an empty string when the one-argument constructor is used. Every fragment created is also
 * appended to the public frags list.
 */
package ir.synofen.manzoom.media;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MediaFragAdapter extends FragmentStatePagerAdapter {
    public ArrayList<Fragment> frags = new ArrayList<>();
    String type = "" , objCode = "";
    long dbId = 0;

    public MediaFragAdapter(FragmentManager fm) {
        super(fm);
    }

    public MediaFragAdapter(FragmentManager fm,String type,long id,String code) {
        super(fm);
        this.type = type;
        this.dbId = id;
        this.objCode = code;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment _result = null;
        switch (position) {
            case 0:
                _result = PhotoListFrag.newInstance(type,dbId,objCode);
                break;

            case 1:
                _result = VideoListFrag.newInstance(type,dbId,objCode);
                break;
        }
        frags.add(_result);
        return _result;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as stale on notifyDataSetChanged, so the pager recreates
        // them through getItem.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 2;
    }
}

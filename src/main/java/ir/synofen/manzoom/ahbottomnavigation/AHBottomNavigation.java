/*
 * Builds a row of equal-width tab cells from a list of items and tracks which one is current. Each
 * cell is a FrameLayout whose child 0 is a vertical column (icon, then title) and whose child 1 is
 * a badge. setNotification and updateItems reach views by these fixed child indexes, so the build
 * order in addItems must stay as it is. A tap on a cell goes through setCurrentItem, which asks
 * the listener first and, if allowed, recolours every tab in updateItems. Each colour and title
 * setter re-runs updateItems at once.
 */
package ir.synofen.manzoom.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom bar of tabs, each an icon and a title with a notification badge. The current tab is
 * drawn in the accent colour, the others in the inactive colour.
 */
public class AHBottomNavigation extends LinearLayout {

    public interface OnTabSelectedListener {
        /**
         * Returns false to keep the previous tab selected.
         */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    /**
     * Grows with each addItems call and is never cleared, so a second call rebuilds the bar with
     * the earlier items followed by the new ones.
     */
    private final ArrayList<AHBottomNavigationItem> items = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    private int accentColor = Color.WHITE;
    private int inactiveColor = Color.GRAY;
    private boolean forceTitlesDisplay;
    /**
     * Index of the highlighted tab. It starts at 0, so the first tab is accented until something
     * else is chosen.
     */
    private int currentItem = 0;

    public AHBottomNavigation(Context context) {
        super(context);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItems(List<AHBottomNavigationItem> items) {
        this.items.addAll(items);
        removeAllViews();
        // Converts dp to pixels: at density 2.0 the 24 dp icon becomes 48 px and the 56 dp bar 112
        // px.
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < this.items.size(); i++) {
            // Copied into a final local so each click listener keeps its own tab index rather than
            // the loop's last value.
            final int position = i;
            AHBottomNavigationItem item = this.items.get(i);

            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(item.getDrawable(getContext()));
            column.addView(icon, new LayoutParams((int) (24 * d), (int) (24 * d)));
            TextView title = new TextView(getContext());
            title.setTextSize(12);
            title.setSingleLine(true);
            title.setText(item.getTitle(getContext()));
            column.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // The badge is hidden until setNotification gives it non-empty text.
            TextView badge = new TextView(getContext());
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setColor(0xFFF44336);
            badgeBg.setCornerRadius(8 * d);
            badge.setBackgroundDrawable(badgeBg);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth((int) (16 * d));
            badge.setPadding((int) (4 * d), 0, (int) (4 * d), 0);
            badge.setVisibility(GONE);

            FrameLayout cell = new FrameLayout(getContext());
            cell.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeLp.leftMargin = (int) (20 * d);
            badgeLp.topMargin = (int) (4 * d);
            cell.addView(badge, badgeLp);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position, true);
                }
            });
            // Zero width with weight 1 splits the bar's width evenly: with four tabs, each takes a
            // quarter.
            addView(cell, new LayoutParams(0, (int) (56 * d), 1));
        }
        // Applies the current colours and title visibility to the new cells.
        updateItems();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        updateItems();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        updateItems();
    }

    public void setForceTitlesDisplay(boolean forceTitlesDisplay) {
        this.forceTitlesDisplay = forceTitlesDisplay;
        updateItems();
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    /**
     * Shows title on the badge of the tab at position; an empty title hides the badge.
     */
    public void setNotification(String title, int position) {
        // position must be the index of an existing tab; otherwise getChildAt returns null and the
        // cast chain throws. A null title would throw at isEmpty.
        TextView badge = (TextView) ((FrameLayout) getChildAt(position)).getChildAt(1);
        badge.setText(title);
        badge.setVisibility(title.isEmpty() ? GONE : VISIBLE);
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    public void setCurrentItem(int position, boolean useCallback) {
        // The listener can veto the change by returning false, and the old tab then stays lit.
        // wasSelected is true when the current tab is tapped again. With useCallback false, the
        // listener is skipped entirely.
        if (useCallback && tabSelectedListener != null
                && !tabSelectedListener.onTabSelected(position, position == currentItem))
            return;
        // No range check: an index with no tab leaves every cell in the inactive colour.
        currentItem = position;
        updateItems();
    }

    private void updateItems() {
        for (int i = 0; i < getChildCount(); i++) {
            // Example: with currentItem 2, cell 2 gets accentColor and the others inactiveColor.
            // The icon is tinted with a colour filter, and the title text takes the same colour.
            int color = i == currentItem ? accentColor : inactiveColor;
            LinearLayout column = (LinearLayout) ((FrameLayout) getChildAt(i)).getChildAt(0);
            ((ImageView) column.getChildAt(0)).setColorFilter(color);
            TextView title = (TextView) column.getChildAt(1);
            title.setTextColor(color);
            // Titles of other tabs are hidden unless forceTitlesDisplay is set; the current tab's
            // title always shows.
            title.setVisibility(forceTitlesDisplay || i == currentItem ? VISIBLE : GONE);
        }
    }
}

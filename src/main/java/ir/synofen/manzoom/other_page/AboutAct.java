/*
 * Shows the about page: a white custom action bar whose back control closes the activity, a view
 * that opens a website, and a text whose tail is turned into a link to the contact screen. All
 * wiring happens once in onCreate, which also reports the screen view to the app's tracker.
 */
package ir.synofen.manzoom.other_page;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.MainActivity;
import ir.synofen.manzoom.R;

public class AboutAct extends MainActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// Tapping this view hands the address to whatever app handles ACTION_VIEW for it, normally
		// a browser.
		findViewById(R.id.prk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example"));
				startActivity(browserIntent);
			}
		});

		actionBar = getSupportActionBar();
		actionBar.setTitle("درباره ما");
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		
        actionBarLayout = LayoutInflater.from(this).inflate(R.layout.white_action_bar, null);
        
        
        actionBarLayout.findViewById(R.id.get_back).setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
            	finish();
			}
        	
        });
        
        
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(actionBarLayout);
        // A transparent icon keeps DISPLAY_SHOW_HOME from drawing a visible logo next to the
        // custom bar.
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        
		
		// The custom view has a Toolbar parent only after setCustomView, so this must follow it;
		// zero insets let the layout use the full bar width.
		Toolbar parent =(Toolbar) actionBarLayout.getParent();
		parent.setContentInsetsAbsolute(0,0);

		TextView title = (TextView) (actionBarLayout.findViewById(R.id.action_bar_title));
		title.setText("درباره ما");

        setActionEvents();
        
        
		TextView tv = (TextView) findViewById(R.id.span_click);
		String text = ((String) tv.getText());
		SpannableString ss = new SpannableString(text);
		ClickableSpan span1 = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				Intent i = new Intent(AboutAct.this, ContactAct.class);
				startActivity(i);
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};
		// Links the characters from 54 before the end up to, but not including, the last one; for
		// a 100-character text that is indices 46 to 98, so the text needs at least 54 characters.
		ss.setSpan(span1, (text.length() - 54), (text.length() - 1),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
		// LinkMovementMethod lets the span receive taps, and the transparent highlight hides the
		// tap flash.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setHighlightColor(Color.TRANSPARENT);
	
		
		App.getInstance().trackScreenView("درباره ما");
	}

}

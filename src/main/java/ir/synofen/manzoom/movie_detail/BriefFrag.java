/*
 * Builds a movie's summary page inside MovieDetail's pager. The page holds rows of titled text or
 * tappable person names, a list of side notes, and up to five banners above them. Loading starts
 * in onSelectFrag, which requests brief/ plus the movie's dbId with request code 0. handleJSON
 * stores the response fields, turns the d array into ItemEntry rows and calls rebuildFrag, which
 * clears mainLayout and fills it again. afterLoad then sets the pager's height from the laid-out
 * content.
 */
package ir.synofen.manzoom.movie_detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.models.BaseMovie;
import ir.synofen.manzoom.models.Person;
import ir.synofen.manzoom.models.Video;
import ir.synofen.manzoom.person.PersonDetail;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;
import ir.synofen.manzoom.utils.BaseFrag;
import ir.synofen.manzoom.utils.ForHeightChange;
import ir.synofen.manzoom.utils.FullWidthImageLoadingListener;
import ir.synofen.manzoom.widgets.SansLightText;
import ir.synofen.manzoom.writing_act.WritingRelatedAct;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BriefFrag extends BaseFrag implements Callback, ForHeightChange {

	LayoutInflater inflater;
	LinearLayout mainLayout;
	
	ArrayList<ItemEntry> items = new ArrayList<BriefFrag.ItemEntry>();
	JSONArray marginArr;
	/**
	 * Set only by newInstance and not stored in the arguments; while it is null, onSelectFrag
	 * sends no request and rebuildFrag draws nothing.
	 */
	BaseMovie movie;
	Video video;
	/**
	 * Filled from fiu and fii; a non-empty image adds a tappable banner that opens filimoUrl.
	 */
	String filimoUrl = "", filimoImage = "";
	String downloadUrl = "", downloadImage = "";
	/**
	 * Filled from hs, which defaults to false when absent; true adds a banner that opens
	 * ShowtimesAct.
	 */
	boolean hasShowTime = false;
	int newsCount = 0, reviewCount = 0;

	public static BriefFrag newInstance(BaseMovie movie){
		BriefFrag frag = new BriefFrag();
		frag.movie = movie;
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.brief_page, container, false);
		this.inflater = inflater;
		fragmentManager = getFragmentManager();
		// Kept so that later rebuilds and afterLoad use the same container; no request is sent
		// here, because loading waits for onSelectFrag.
		this.mainLayout = (LinearLayout) findViewById(R.id.main_lay);
		return rootView;
	}

	@Override
	public void handleJSON(String jsonStr, int requestCode)
			throws JSONException, StringIndexOutOfBoundsException {

		JSONObject jsonObj = new JSONObject(jsonStr.substring(
				jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1));

		// d, m, v, fiu, fii, dou and doi are required: getJSONArray, getJSONObject or getString
		// throws JSONException if any is missing. hs, nc and rc are optional and default to false
		// or 0.
		JSONArray dataArr = jsonObj.getJSONArray("d");
		this.marginArr = jsonObj.getJSONArray("m");// margin
		this.video = Video.getFromJson(jsonObj.getJSONObject("v")); // video
		this.filimoUrl = jsonObj.getString("fiu");
		this.filimoImage = jsonObj.getString("fii");
		this.downloadUrl = jsonObj.getString("dou");
		this.downloadImage = jsonObj.getString("doi");
		this.hasShowTime = jsonObj.optBoolean("hs");
		// The counts are stored on the movie itself because rebuildFrag decides on the news box
		// through movie.getNewsCount and getReviewCount.
		this.movie.setNewsCount(jsonObj.optInt("nc"));
		this.movie.setReviewCount(jsonObj.optInt("rc"));
		if (dataArr != null && dataArr.length() > 0) {
			// Each entry needs k, v, p and ps. The ps array is kept unparsed and only read in
			// rebuildFrag.
			this.items = new ArrayList<ItemEntry>();
			for (int i = 0; i < dataArr.length(); i++) {
				final JSONObject itemObj = dataArr.getJSONObject(i);
				final String key = itemObj.getString("k");
				final String value = itemObj.getString("v");
				final boolean isPerson = itemObj.getBoolean("p");
				final JSONArray persons = itemObj.getJSONArray("ps");
				items.add(new ItemEntry(key, value, isPerson, persons));
			}
			rebuildFrag();
			WaitingHandler.handleSuccessRequest(rootView);
			
			// Resize the pager to the content once laid out, if this page is showing
			if(getActivity() != null && ((MovieDetail)getActivity()).fragPager!=null && 
							((MovieDetail)getActivity()).fragPager.getCurrentItem() == 2){
				// Resizes once right away and once more on the next global layout pass, when
				// mainLayout has its new size. The listener removes itself after its single run,
				// using the older method name below API 16.
				this.afterLoad(((MovieDetail)getActivity()).fragPager);
				ViewTreeObserver vto = this.mainLayout.getViewTreeObserver(); 
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				    @SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					@Override 
				    public void onGlobalLayout() { 
					    	try{
								afterLoad(((MovieDetail)getActivity()).fragPager);
							}catch(Exception ex){}
				        if(Build.VERSION.SDK_INT >= 16) { 
				            mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
				        } else { 
				            mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				        } 
				    } 
				});
			}
			
		}else{
			// With an empty d only the wait view is cleared; rebuildFrag is not called, so the
			// page keeps whatever it drew before.
			WaitingHandler.handleSuccessRequest(rootView);
		}
		
	}

	/**
	 * Rows and side notes are appended in order, while each banner is inserted at index 0, so the
	 * last one added ends on top. With all five present, the order from the top is showtimes,
	 * download, video, news box and the filimoImage banner, then the rows and the notes.
	 */
	public void rebuildFrag() throws JSONException {
		
		// marginArr must already be set by handleJSON, since it is read below without a null
		// check.
		if (this.movie == null || getActivity()==null)
			return;
		this.mainLayout.removeAllViews();
		for (final ItemEntry item : this.items) {
			// A person row lists each entry of ps as a tappable bold name that opens PersonDetail
			// with that Person as the person extra. A text row shows key as a bold title and value
			// as a bold HTML body with tappable links. The one exception is the key matched by the
			// fixed string below, whose title is hidden.
			if (item.isPerson) {
				// If PersonItem:
				final View row = inflater.inflate(R.layout.page_person_item,
						this.mainLayout, false);
				// title
				((TextView) row.findViewById(R.id.title_text)).setText(Html
						.fromHtml("<b>" + item.key + "</b>"));
				this.mainLayout.addView(row);
				final LinearLayout personsLay = ((LinearLayout) row
						.findViewById(R.id.body_text));
				// body
				for (int i = 0; i < item.persons.length(); i++) {
					// Persons are parsed only here, from the raw ps array, and a malformed entry
					// throws JSONException out of rebuildFrag.
					final Person person = Person.getFromJson(item.persons
							.getJSONObject(i));
					final SansLightText personText = (SansLightText) inflater
							.inflate(R.layout.page_person_text_item,
									this.mainLayout, false);
					personText.setText(Html.fromHtml("<b>" + person.name
							+ "</b>"));
					personText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent intent = new Intent(getActivity(),
									PersonDetail.class);
							intent.putExtra("person", person);
							startActivity(intent);
						}
					});
					personsLay.addView(personText);
				}
				
			} else {
				// If TextItem:
				final View row = inflater.inflate(R.layout.page_text_item,
						this.mainLayout, false);
				// title
				if (item.key.equals("خلاصه داستان")) {
					(row.findViewById(R.id.title_text)).setVisibility(View.GONE);
				} else {
					((TextView) row.findViewById(R.id.title_text))
							.setText(Html.fromHtml("<b>" + item.key + "</b>"));
				}
				// body
				((TextView) row.findViewById(R.id.body_text)).setText(Html
						.fromHtml("<b>" + item.value + "</b>"));
				((TextView) row.findViewById(R.id.body_text))
						.setMovementMethod(LinkMovementMethod.getInstance());
				((TextView) row.findViewById(R.id.body_text))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
				this.mainLayout.addView(row);
			}
		}

		// Margin:
		if (this.marginArr.length() > 0) {
			// title
			View marginTitleLay = inflater.inflate(R.layout.page_text_item,
					this.mainLayout, false);
			final TextView marginTitle = ((TextView) marginTitleLay
					.findViewById(R.id.title_text));
			marginTitle.setText(Html.fromHtml("<b> حواشی </b>"));
			((TextView) marginTitleLay.findViewById(R.id.body_text))
					.setVisibility(View.GONE);

			// The cast relies on title_text having a RelativeLayout parent in page_text_item; its
			// width is set to match that parent.
			final RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) marginTitle
					.getLayoutParams());
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			marginTitle.setLayoutParams(lp);

			this.mainLayout.addView(marginTitleLay);
			// body
			for (int i = 0; i < this.marginArr.length(); i++) {
				// Each side note is an HTML string shown bold, with tappable links and no title.
				final String margin = this.marginArr.getString(i);
				View row = inflater.inflate(R.layout.page_text_item,
						this.mainLayout, false);
				((TextView) row.findViewById(R.id.title_text))
						.setVisibility(View.GONE);
				((TextView) row.findViewById(R.id.body_text)).setText(Html
						.fromHtml("<b>" + margin + "</b>"));
				((TextView) row.findViewById(R.id.body_text))
						.setMovementMethod(LinkMovementMethod.getInstance());
				this.mainLayout.addView(row);
			}

		}

		// Filimo Image
		if (filimoImage != null && !filimoImage.isEmpty()) {
			// Shown only for a non-null, non-empty filimoImage, and ImageLoader loads the picture
			// from that url into the inserted view.
			final ImageView filimoView = (ImageView) inflater.inflate(
					R.layout.movie_filimo_image, mainLayout, false);
			mainLayout.addView(filimoView, 0);
			ImageLoader.getInstance().displayImage(filimoImage, filimoView,
					new FullWidthImageLoadingListener());
			filimoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link opens 300 ms after the tap, and filimoUrl is read at that moment,
					// so a reload in between uses the new value. A page left by then opens nothing.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null)
								return;
							Uri uri = Uri.parse(filimoUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}, 300);
				}
			});
		}

		// GoNews image
		if (this.movie != null) {
			// Either count above 0 is enough; for example, 0 news and 2 reviews still show the
			// box.
			if (this.movie.getNewsCount() > 0
					|| this.movie.getReviewCount() > 0) {
				final View goNews = inflater.inflate(
						R.layout.movie_gonews_box, mainLayout, false);
				goNews.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens WritingRelatedAct with the movie, its dbId and type m, then
						// reports a screen view built from metaType and name.
						Intent intent = new Intent(getActivity(),
								WritingRelatedAct.class);
						intent.putExtra("obj", movie);
						intent.putExtra("id", movie.dbId);
						intent.putExtra("type", "m");
						startActivity(intent);
						App.getInstance().trackScreenView(
								"محصول ~ " + movie.metaType + " "
										+ movie.name + " ~ تحریریه");
					}
				});
				mainLayout.addView(goNews, 0);
			}
		}

		// Video
		if (this.video != null) {
			final View videoLay = inflater.inflate(R.layout.media_video_item,
					mainLayout, false);
			// The Video object fills the inflated view itself, and later banners inserted at index
			// 0 push it down.
			this.video.handleItemView(videoLay, getActivity());
			mainLayout.addView(videoLay, 0);
		}

		// Download Image
		if (downloadImage != null && !downloadImage.isEmpty()) {
			final ImageView downloadView = (ImageView) inflater.inflate(
					R.layout.movie_filimo_image, mainLayout, false);
			// Inflating with mainLayout as root gives LinearLayout params even without attaching,
			// which is why this cast holds; the bottom margin is 5 pixels.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) downloadView
					.getLayoutParams();
			params.setMargins(0, 0, 0, 5);
			downloadView.setLayoutParams(params);
			mainLayout.addView(downloadView, 0);
			downloadView.setImageResource(R.drawable.download_box);
			downloadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// As with the filimoImage banner, downloadUrl is read when the runnable runs
					// 300 ms after the tap, and nothing opens if the activity is gone by then.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null)
								return;
							Uri uri = Uri.parse(downloadUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}, 300);
				}
			});
		}

		// Cinema sans
		if (this.hasShowTime) {
			final ImageView sansView = (ImageView) inflater.inflate(
					R.layout.movie_filimo_image, mainLayout, false);
			sansView.setImageResource(R.drawable.cinema_sans);
			sansView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),ShowtimesAct.class);
					intent.putExtra("movie", movie);
					startActivity(intent);
				}
			});
			// Added last at index 0, so the showtimes banner ends at the very top.
			mainLayout.addView(sansView, 0);
		}
		
	}

	@Override
	public void onSelectFrag(final ViewPager viewPager) {
		// A new request goes out each time the page is selected. afterLoad also runs at once,
		// sizing the pager to the current content before any answer arrives.
		if (getActivity() != null && movie!=null){
			WaitingHandler.handleStartWaiting(rootView);
			new GetJsonTask(BriefFrag.this, "brief/" + movie.dbId,
					getActivity().getApplicationContext(), 0, "get").execute();
		}
		afterLoad(viewPager);
	}
	
	/**
	 * Sets the pager height to mainLayout's measured height plus 40, with a floor of 700. A
	 * measured 500 gives 540, which is raised to 700, while 900 gives 940.
	 */
	public void afterLoad(final ViewPager viewPager) {
		if(mainLayout==null) return;
		if(viewPager==null) return;
		try{
			// Posting runs the measurement later on the UI thread instead of inside the caller;
			// the try covers only the post call itself.
			mainLayout.post(new Runnable() {
			    @Override
		    	public void run() {
					if(mainLayout==null) return;
					if(viewPager==null) return;
			        int height = mainLayout.getMeasuredHeight();
					height += 40;
					if(height < 700) height = 700;
					// The cast requires the pager's parent to be a RelativeLayout.
					final RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewPager.getLayoutParams();
					params.height = height;
					viewPager.setLayoutParams(params);
			    }
			});
		}catch(Exception ex){}
	}

	@Override
	public void onFailRequest(int requestCode, GetJsonTask task) {
		// The failure is reported only while an activity is attached, and for any request code.
		if (getActivity() != null)
			WaitingHandler.handleFailRequest(getActivity()
					.getApplicationContext(), rootView, task);
	}

	@Override
	public void onScrollChanged(int scrollY, int diffFromBottom) {
		
	}
	
	/**
	 * One row of the summary. key is the title and value the HTML body of a text row, isPerson
	 * selects the person layout, and persons holds the raw ps array read in rebuildFrag.
	 */
	public class ItemEntry implements Serializable {
		String key, value;
		boolean isPerson;
		JSONArray persons;

		public ItemEntry(String key, String value, boolean isPerson,
				JSONArray persons) {
			this.key = key;
			this.value = value;
			this.isPerson = isPerson;
			this.persons = persons;
		}
	}

}

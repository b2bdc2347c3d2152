/*
 * Models a video that Sugar can persist and that can travel between activities as a Serializable
 * extra, and it also binds the video's list row. JSON parsing fills the fields, and handleItemView
 * then binds a row. Clicks on the picture or the play button go through startIndent, and the
 * download button goes through download. Whether a download link is present decides both which
 * player activity opens and whether the download controls are shown.
 */
package ir.synofen.manzoom.models;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orm.SugarRecord;

import ir.synofen.manzoom.R;
import ir.synofen.manzoom.dialog.DownloadDialog;
import ir.synofen.manzoom.media.NewVideoShowAct;
import ir.synofen.manzoom.media.VideoShowAct;
import ir.synofen.manzoom.utils.FullWidthImageLoadingListener;
import ir.synofen.manzoom.utils.HoverAnimation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video extends SugarRecord implements Serializable {

    public String name;

    public String image;

    public String embed;

    public long dbId;
    /**
     * Starts empty. An empty value hides the download layout in handleItemView and sends
     * startIndent to VideoShowAct.
     */
    public String downloadLink = "";

    // Sugar builds the rows it reads back with this constructor.
    public Video() {
    }

    public Video(String name, String image, long dbId, String embed, String downloadLink) {


        this.name = name;
        this.image = image;
        this.embed = embed;

        this.dbId = dbId;
        this.downloadLink = downloadLink;

    }


    /**
     * An object with no keys yields null rather than throwing. Any other object must carry all of
     * "n", "l", "i", "e" and "d", or getString or getLong throws JSONException.
     */
    public static Video getFromJson(JSONObject jsonObj) throws JSONException {
        Video video;
        if (jsonObj.length() == 0)
            video = null;
        else {
            String name = jsonObj.getString("n");
            String downloadLink = jsonObj.getString("l");

            String image = jsonObj.getString("i");
            String embed = jsonObj.getString("e");
            long dbId = jsonObj.getLong("d");

            video = new Video(name, image, dbId, embed, downloadLink);

        }

        return video;
    }

    /**
     * Because an empty object maps to null, the list can hold null, and the contains check lets in
     * at most one null. For example, three empty objects give a single null entry.
     */
    public static ArrayList<Video> parseArrayFromJson(JSONArray jsonArr) throws JSONException {
        ArrayList<Video> items = new ArrayList<Video>();
        for (int i = 0; i < jsonArr.length(); i++) {

            Video obj = getFromJson(jsonArr.getJSONObject(i));
            if (!items.contains(obj))
                items.add(obj);
        }
        return items;

    }

    /**
     * A non-empty downloadLink opens NewVideoShowAct, and a null or empty one opens VideoShowAct.
     * The whole Video goes along as the "video" extra, which works because the class is
     * Serializable.
     */
    public void startIndent(Activity fragmentActivity) {
        Intent intent;
        if (downloadLink != null && !downloadLink.isEmpty())
            intent = new Intent(fragmentActivity, NewVideoShowAct.class);
        else
            intent = new Intent(fragmentActivity, VideoShowAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("video", Video.this);
        fragmentActivity.startActivity(intent);
    }

    public void handleItemView(View row, final Activity fragmentActivity) {
        TextView desc = (TextView) row.findViewById(R.id.description);
        // The name is parsed as HTML, so tags and entities in it are rendered rather than shown
        // literally.
        desc.setText(Html.fromHtml(name));
        ImageView v = (ImageView) row.findViewById(R.id.image);

        ImageLoader.getInstance().displayImage(image, v, new FullWidthImageLoadingListener());

        // One listener is shared by the image and the play button so both open the same player.
        // The activity starts only in afterAnimate, once the hover animation has run.
        View.OnClickListener videoClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new HoverAnimation(view) {

                    @Override
                    public void afterAnimate() {


                        startIndent(fragmentActivity);
                    }
                };
            }
        };
        v.setOnClickListener(videoClick);
        row.findViewById(R.id.play).setOnClickListener(videoClick);
        // With no link the whole download layout is set to GONE, so no download listener is
        // attached at all.
        if (downloadLink.equals("")) {
            row.findViewById(R.id.downloadLay).setVisibility(View.GONE);
        } else {
            row.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    download(fragmentActivity);
                }
            });
        }


    }

    public void download(final Activity act) {

        // Nothing is queued until the user confirms the dialog, because onOkClick does all the
        // work.
        new DownloadDialog(act, "دانلود " + name, "") {


            @Override
            public void onOkClick() {

                // Creates the public Downloads folder first so that the destination set on the
                // request below exists.
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                DownloadManager dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
                String path = downloadLink;
                // The file name is the text after the last slash, for example "a/b/clip.mp4" gives
                // "clip.mp4". A link with no slash gives index -1 + 1 = 0, which is the whole
                // link.
                String fileName = downloadLink.substring(downloadLink.lastIndexOf("/") + 1);
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path))
                            .setTitle(name)
                            .setDescription(name)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);


                    dm.enqueue(request);

                    //start download manager
                    Intent i = new Intent();
                    // After queueing, the system downloads screen opens so the user can follow the
                    // transfer.
                    i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    act.startActivity(i);

                } catch (Exception e) {
                    // Any failure while parsing the link, building or queueing the request, or
                    // opening the downloads screen lands here and only shows a short toast.
                    Toast.makeText(act, "دانلود با اشکال مواجه شد", Toast.LENGTH_SHORT).show();
                }
                // Runs after both success and failure, so the dialog always closes.
                dismiss();
            }

        }.show();
    }


}

/*
 * Turns a link string of the form "Type:value" into navigation from the home activity. Ads and
 * other home items pass their link here. Detail types start an activity carrying a model that has
 * only the id. Package, multi-package and tab links call methods on HomeActivity directly.
 */
package ir.synofen.manzoom.models;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.movie_detail.MovieDetail;
import ir.synofen.manzoom.news.NewsDetailAct;
import ir.synofen.manzoom.other_page.AboutAct;
import ir.synofen.manzoom.other_page.ContactAct;
import ir.synofen.manzoom.person.PersonDetail;
import ir.synofen.manzoom.review.ReviewDetailAct;

public class LinkableModel {
    public static void startIndent(HomeActivity act, String link) {
        startIndent(act, link, null);
    }
    /**
     * A null act does nothing. The extras are added only when an Intent was built, so they are
     * dropped for PackageList, MultiPackage and INT 1 to 5.
     */
    public static void startIndent(HomeActivity act, String link, Bundle extras) {
        if (act != null) {
            Intent intent = null;
            // Everything before the first colon picks the case, an unknown type does nothing, and
            // a null link throws.
            String[] linkParts = link.split(":");
            String typeName = linkParts[0];
            switch (typeName) {
                case "BaseMovie": {
                    // The part after the colon must be a number, and a missing or non-numeric id
                    // throws. For example, "BaseMovie:42" opens MovieDetail with new
                    // BaseMovie(42).
                    long dbId = Long.valueOf(linkParts[1]);
                    intent = new Intent(act, MovieDetail.class);
                    intent.putExtra("movie", new BaseMovie(dbId));
                    break;
                }
                case "Person": {
                    long dbId = Long.valueOf(linkParts[1]);
                    intent = new Intent(act, PersonDetail.class);
                    intent.putExtra("person", new Person(dbId));
                    break;
                }
                case "News": {
                    long dbId = Long.valueOf(linkParts[1]);
                    intent = new Intent(act, NewsDetailAct.class);
                    intent.putExtra("news", new News(dbId));
                    break;
                }
                case "Review": {
                    long dbId = Long.valueOf(linkParts[1]);
                    intent = new Intent(act, ReviewDetailAct.class);
                    intent.putExtra("review", new Review(dbId));
                    break;
                }
                case "EXT": {
                    // Takes everything after the first colon rather than linkParts[1], so the URL
                    // keeps its own colons; split would keep only the scheme.
                    String url = link.substring(link.indexOf(":") + 1);
                    Uri uri = Uri.parse(url);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    break;
                }
                case "PackageList": {
                    long dbId = Long.valueOf(linkParts[1]);
                    act.goToPackageListPage(new PackageList(dbId));
                    break;
                }
                case "MultiPackage": {
                    long dbId = Long.valueOf(linkParts[1]);
                    // The id becomes a path of the form "multi_package/<id>".
                    act.goToMultiPackagePage("multi_package/" + dbId);
                    break;
                }
                case "INT": {
                    // Values 1 to 5 switch HomeActivity sections, 6 and 7 open the about and
                    // contact screens, and any other number does nothing.
                    int pos = Integer.valueOf(linkParts[1]);
                    switch (pos) {
                        case 1:
                            act.goToHome();
                            break;
                        case 2:
                            act.goToWriting();
                            break;
                        case 3:
                            act.goToMovies();
                            break;
                        case 4:
                            act.goToMedia();
                            break;
                        case 5:
                            act.goToSearch();
                            break;
                        case 6:
                            intent = new Intent(act, AboutAct.class);
                            break;
                        case 7:
                            intent = new Intent(act, ContactAct.class);
                            break;
                    }
                    break;
                }
            }
            if (intent != null) {
                if (extras != null)
                    intent.putExtras(extras);
                act.startActivity(intent);
            }
        }
    }

}

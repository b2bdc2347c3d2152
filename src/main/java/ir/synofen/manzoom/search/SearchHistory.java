/*
 * Stores distinct search terms as SugarRecord rows: addSearchHistory counts rows whose title
 * equals the term and saves a new row only when none exists.
 */
package ir.synofen.manzoom.search;

import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.Serializable;

public class SearchHistory extends SugarRecord implements Serializable {

    public String title;

    public static void addSearchHistory(String term) {

        if (Select.from(SearchHistory.class).where(Condition.prop("title").eq(term)).count() == 0)
            new SearchHistory(term).save();

    }

    public SearchHistory(String title) {
        super();
        this.title = title;
    }
}

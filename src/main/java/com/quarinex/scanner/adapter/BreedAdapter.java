package com.quarinex.scanner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.breed.BreedAlias;
import app.breed.BreedRepository;
import app.breed.ExtendedBreed;

import com.quarinex.scanner.R;
import com.quarinex.scanner.activities.BreedListActivity;
import com.quarinex.scanner.gui.BreedCard;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.Preconditions;

import config.AppConstants;

import de.halfbit.pinnedsection.PinnedSectionListView;

import search.StringMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The adapter which populates the breed list in the BreedListActivity.<br>
 * This adapter also provides a filter for the list.
 */
public class BreedAdapter extends ArrayAdapter<BreedAdapter.ListEntry> implements Filterable, PinnedSectionListView.PinnedSectionListAdapter {

    private static final String TAG = "a";


    /**
     * This is the base class of each entry in the breed list.<br>
     * Currently, there are only two entries possible. One for section headers and one for breed entries.
     */
    public abstract static class ListEntry {
        /**
         * The type/id of the view which is used for this item in {@link #getView(int, View, ViewGroup)}
         */
        public final int viewType;

        public ListEntry(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * An entry which represents a section header.
     * @see BreedItem
     */
    protected static class SectionHeaderItem extends ListEntry {
        /**
         * The text which should be shown for the section header. This text is already localized.
         */
        public final String text;

        SectionHeaderItem(String text) {
            // View type 1 marks headers, and isItemViewTypePinned pins exactly that type.
            super(1);
            this.text = text;
        }
    }


    public static class BreedItem extends ListEntry {

        /**
         * The breed this item is showing in a card view.
         */
        private final ExtendedBreed breed;

        /**
         * The score of this entry to indicate how good the breed matched the search query.
         */
        private double score;

        /**
         * The caption this item might show when displaying the breed (card) view.
         */
        private String searchCaption;

        BreedItem(ExtendedBreed breed) {
            // View type 0 marks breed cards.
            super(0);
            this.breed = breed;
            this.score = 0;
            this.searchCaption = null;
        }

        public ExtendedBreed getBreed() {
            return breed;
        }

        String getSearchCaption() {
            return searchCaption;
        }

        void setSearchCaption(String searchCaption) {
            this.searchCaption = searchCaption;
        }
    }

    /**
     * The query which was used to filter the breeds shown in the list.
     */
    private String query = null;

    /**
     * The filter which is used to filter the breeds shown in the list.
     */
    private BreedFilter filter;

    /**
     * The activity which holds the list which is represented by this adapter.
     */
    private final BreedListActivity activity;

    /**
     * The list of all items of this adapter.
     */
    private final ArrayList allBreeds;

    /**
     * The section header above the breeds which are unsupported by the model.
     */
    private final SectionHeaderItem firstHeader;

    /**
     * The section header above the breeds which are supported by the model.
     */
    private final SectionHeaderItem secondHeader;

    /**
     * The list of items which are currently shown by the list. The items are visible and
     * should be displayed in {@link #getView(int, View, ViewGroup)}.
     */
    private ArrayList visibleItems;

    /**
     * Builds allBreeds in this order: the first header, the unsupported breeds, the second header,
     * the supported breeds, then the unknown breed. The input is walked twice, so each group keeps
     * the input order, and every element must be an ExtendedBreed.
     */
    public BreedAdapter(BreedListActivity activity, ArrayList breeds) {
        super(activity, R.layout.item_gridview_breed);

        Logger.log(TAG, "Init BreedAdapter", false);
        this.activity = (BreedListActivity) Preconditions.checkNotNull(activity, "The context of a BreedAdapter must not be null!");
        Preconditions.checkNotNull(breeds, "The breeds given to the BreedAdapter must not be null!");

        this.allBreeds = new ArrayList();
        this.firstHeader = new SectionHeaderItem(activity.getString(R.string.idt_unsupported_breeds_category_name_caps));
        allBreeds.add(firstHeader);
        for (Object obj : breeds) {
            ExtendedBreed breed = (ExtendedBreed) obj;
            if (breed.isUnsupportedByModel()) {
                addBreed(breed);
            }
        }
        this.secondHeader = new SectionHeaderItem(activity.getString(AppConstants.current().getTitleRes()));
        allBreeds.add(secondHeader);
        for (Object obj : breeds) {
            ExtendedBreed breed = (ExtendedBreed) obj;
            if (!breed.isUnsupportedByModel()) {
                addBreed(breed);
            }
        }

        addBreed(BreedRepository.getInstance().getBreedByKey("unknown"));

        // Now, all breeds are shown!
        this.visibleItems = allBreeds;
    }

    private String captionOf(BreedItem item) {
        String caption = item.getSearchCaption();
        // Blank captions are treated as no caption, for example "  " becomes null.
        if(caption != null && caption.trim().length() == 0) {
            caption = null;
        }
        return caption;
    }

    @Override
    public ListEntry getItem(int position) {
        return (ListEntry) visibleItems.get(position);
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            Logger.log(TAG, "Creating the BreedFilter", false);
            filter = new BreedFilter();
        }
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Preconditions.checkNotNull(parent, "The parent ViewGroup must not be null!");

        ListEntry item = getItem(position);

        if (item instanceof SectionHeaderItem) {
            final String txt = ((SectionHeaderItem)item).text;

            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.item_listview_more_section_header, parent, false);
            TextView tv = v.findViewById(R.id.viewMoreListSectionTitle);
            tv.setText(txt);
            return v;
        } else {
            final BreedItem breedItem = (BreedItem) item;
            final ExtendedBreed breed = breedItem.getBreed();
            // A new card is built on every call, and convertView is not reused.
            BreedCard breedCard = new BreedCard(activity, breed, parent, false, false);
            breedCard.bind();
            breedCard.setSearchCaption(captionOf(breedItem));

            if(breed.getKey().equals("unknown")) {
                if (breedItem.getSearchCaption() != null) {
                    // The quote of the unknown breed is hidden while a search caption is shown.
                    TextView unknownBreedQuote = breedCard.findViewById(R.id.breedlist_card_quote);
                    unknownBreedQuote.setVisibility(View.GONE);
                }
            }

            return breedCard;
        }
    }

    private void addBreed(ExtendedBreed breed) {
        BreedItem breedItem = new BreedItem(breed);
        allBreeds.add(breedItem);
    }

    /**
     * This class is used to search the breeds of this adapter for some query and display only
     * the results in the list.
     */
    private class BreedFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Logger.log(TAG, "performFiltering: " + constraint, false);
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.toString().trim().length() > 0) {
                final ArrayList filtered = new ArrayList();
                // The query is trimmed and lowercased before matching, for example " Pug " becomes
                // "pug". It is also stored in the adapter so getQuery can return it.
                final String query = constraint.toString().trim().toLowerCase();
                BreedAdapter.this.query = query;

                // One threshold decides both whether a breed matches and which aliases are listed
                // in its caption.
                final double minSimilarityForBreed = 0.7;

                StringMatcher matcher = new StringMatcher(query, minSimilarityForBreed);

                // Now we check for all breeds whether they match the query or not
                for (Object obj : allBreeds) {
                    final ListEntry item = (ListEntry) obj;
                    if (item instanceof BreedItem) {
                        final BreedItem breedItem = new BreedItem(((BreedItem) item).getBreed());
                        final ExtendedBreed b = breedItem.breed;

                        double maxSim = 0;
                        // The unknown breed starts at the threshold so it always passes the match
                        // test below, unless the matcher ignores the query.
                        if(!b.isKnown() && !matcher.isIgnored()) {  // a breed which isn't known always matches and gets a caption
                            maxSim = minSimilarityForBreed;  // This way we always display it
                            final String caption = String.format(activity.getString(R.string.breedlist_search_caption_unknown_screening), query);
                            breedItem.setSearchCaption(caption);
                        }

                        // Does the name match?
                        maxSim = Math.max(maxSim, matcher.similarityTo(b.getDisplayName()));

                        // Does the fife code match the query?
                        if (b.isOfficial()) {
                            // The code is only meant for official breeds
                            maxSim = Math.max(maxSim, matcher.similarityTo(b.requireFifeCode()));
                        }

                        List<BreedAlias> matchedAliases = new LinkedList<BreedAlias>();

                        // lets see if an alias of the breed matches
                        for (Object aliasObj : b.getAliases()) {
                            final BreedAlias breedAlias = (BreedAlias) aliasObj;
                            final double aliasSim = matcher.similarityTo(breedAlias.getAliasName());
                            maxSim = Math.max(maxSim, aliasSim);
                            if (aliasSim >= minSimilarityForBreed) {
                                matchedAliases.add(breedAlias);
                            }
                        }

                        // An alias caption replaces the caption set for the unknown breed.
                        // Example: two matching aliases give "<aka>: A, B".
                        if (!matchedAliases.isEmpty()) {
                            String aliasesTxt = "";
                            for (BreedAlias alias : matchedAliases) {
                                if (!aliasesTxt.equals("")) {
                                    // One more entry, so append the comma
                                    aliasesTxt = aliasesTxt + ", ";
                                }
                                aliasesTxt = aliasesTxt + alias.getAliasName();
                            }
                            final String caption = getContext().getString(R.string.aka) + ": " + aliasesTxt;
                            breedItem.setSearchCaption(caption);
                        }

                        // A breed matches when the best similarity among its name, its FIFE code
                        // for official breeds, and its aliases reaches the threshold.
                        boolean match = maxSim >= minSimilarityForBreed;

                        // The score is kept on the item so the sort below can use it.
                        breedItem.score = maxSim;

                        if (match) {
                            filtered.add(breedItem);
                        }
                    }
                }
                // Sort by score in descending order; the unknown breed goes last.
                Collections.sort(filtered, new Comparator<BreedItem>() {
                    // The unknown breed always sorts last, and all other items sort by score,
                    // highest first. Collections.sort is stable, so items with equal scores keep
                    // their order from allBreeds, with unsupported breeds first.
                    private int compareBreeds(BreedItem item1, BreedItem item2) {
                        if(item1.getBreed().getKey().equals("unknown")) {
                            return 1;
                        } else if(item2.getBreed().getKey().equals("unknown")) {
                            return -1;
                        }
                        return Double.compare(item2.score, item1.score); // descending order
                    }

                    @Override
                    public int compare(BreedItem item1, BreedItem item2) {
                        return compareBreeds(item1, item2);
                    }
                });

                // The filtered list contains breed items only, without section headers.
                results.count = filtered.size();
                results.values = filtered;
            } else {
                BreedAdapter.this.query = null;
                // Without a query, all items are shown without search captions.
                for (Object entry : allBreeds) {
                    ListEntry item = (ListEntry) entry;
                    if (item instanceof BreedItem) {
                        ((BreedItem) item).setSearchCaption(null);
                    }
                }
                // The values are allBreeds itself rather than a copy, so visibleItems becomes that
                // same list again.
                results.count = allBreeds.size();
                results.values = allBreeds;
            }

            // Filtered results never contain the two headers, so any non-blank query longer than
            // two characters is tracked, even when every breed matches. A query of only spaces,
            // such as "   ", takes the branch that shows everything and is not tracked. The length
            // check uses the untrimmed text.
            if(constraint != null && constraint.length() > 2 && results.count < allBreeds.size()) {
                // Track searches with more than two characters which filtered out some items.
                activity.getAnalyzer().logSearch("" + constraint, results.count, Locale.getDefault());
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Logger.log(TAG, "publishResults", false);
            Preconditions.checkNotNull(results, "Search results must not be null!");
            Preconditions.checkNotNull(results.values, "Search results' values must not be null!");
            // Swaps the visible list, then refreshes the list view and the empty view.
            visibleItems = (ArrayList) results.values;
            notifyDataSetChanged();
            activity.updateEmptyView();
        }
    }
}

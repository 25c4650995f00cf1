/*
 * Renders a search result as one text row and reports taps to a listener with the item's data and
 * key. bindViewHolder passes the stored fields to the holder's bind, which picks a colouring rule
 * by key. A "show_detail" row with no phrase takes a highlight colour. Otherwise each
 * space-separated word of the normalized phrase is searched for in the normalized text, and every
 * hit is coloured with R.color.pink.
 */
package com.dorlalia.app.ui.module.dorlalia.items2;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class SearchTextItem extends KeyedItem<SearchTextItem.SearchTextViewHolder, IHeader> {
    private Object data;
    private String subtitle;
    private String text;

    /**
     * type becomes the key, which both selects the colouring rule in bind and is passed back to
     * the listener on tap.
     */
    public SearchTextItem(Object data, String type, String subtitle, String text, String keywords, OnItemActionListener listener) {
        super(type);

        this.data = data;
        this.subtitle = subtitle;
        this.text = text;
        this.keywords = keywords;
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_search_text;
    }

    private String keywords;
    private OnItemActionListener listener;

    @Override
    public SearchTextViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SearchTextViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, SearchTextViewHolder holder, int position, List<Object> payloads) {
        holder.bind(this.data, this.key, this.subtitle, this.text, keywords);
        // Gives the holder its own adapter position together with the last index in the adapter,
        // getItemCount() - 1, for its divider handling.
        holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), adapter.getItemCount() - 1);
    }

    public class SearchTextViewHolder extends SectionViewHolder {
        TextView titleView;

        public SearchTextViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);

            titleView = (TextView) view.findViewById(R.id.tv_title);
        }

        private void onItemClick(Object data, String key, View view) {
            // Taps are dropped when no listener was given; the position is read from the adapter
            // at tap time, not at bind time.
            if (listener != null) {
                listener.onItemAction(data, key, getFlexibleAdapterPosition());
            }
        }

        public void bind(Object data, String key, String title, String content, String matchText) {
            // The lambda captures this bind's data and key, so a rebound holder reports the item
            // it currently shows.
            itemView.setOnClickListener(view -> onItemClick(data, key, view));

            //Highlight name
            if ("show_detail".equals(key)) {
                // With no phrase, the whole title takes the highlight colour selector instead of
                // per-word spans.
                titleView.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.text_high_light_color_selector));
                //Highlight name contanins search text
                if (!TextUtils.isEmpty(matchText)) {
                    final SpannableString spannableString = new SpannableString(content);
                    titleView.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.black_text_color_selector));

                    // Positions found in this normalized copy are used as span offsets on
                    // spannableString, which wraps the original content.
                    content = StringUtils.normalize(content);
                    String[] keys = StringUtils.normalize(matchText).split(" ");

                    List<Integer> indexes = new ArrayList<Integer>();
                    for (int i = 0; i < keys.length; i++) {
                        int index = -1;
                        do {
                            // Starting from -1, the pre-increment makes the first search begin at
                            // 0; after a hit at i, index++ and the next ++index resume at i + 2.
                            // For key "ab" in "abab" this marks 0–2 and 2–4.
                            index = content.indexOf(keys[i], ++index);
                            // An empty key, which a doubled space produces, matches at 0 and is
                            // dropped here before any span is set.
                            if (index == -1 || keys[i].isEmpty()) {
                                break;
                            }
                            spannableString.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.pink)), index, index + keys[i].length(), 18);
                            index++;
                        } while (true);
                    }
                    titleView.setText(spannableString);
                } else {
                    titleView.setText(content);
                }
            } else {
                try {
                    // All other types highlight whatever matchText holds. An empty matchText gives
                    // one empty key, which adds no span.
                    final SpannableString spannableString = new SpannableString(content);
                    titleView.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.black_text_color_selector));

                    String normalizedContent = StringUtils.normalize(content);
                    String[] keys = StringUtils.normalize(matchText).split(" ");

                    List<Integer> indexes = new ArrayList<Integer>();
                    for (int i = 0; i < keys.length; i++) {
                        int index = -1;
                        do {
                            index = normalizedContent.indexOf(keys[i], ++index);
                            if (index == -1 || keys[i].isEmpty()) {
                                break;
                            }
                            spannableString.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.pink)), index, index + keys[i].length(), 18);
                            index++;
                        } while (true);
                    }
                    titleView.setText(spannableString);
                } catch (Exception ex) {
                    // Any exception from normalizing or setting spans leaves the unformatted
                    // content as the title.
                    titleView.setText(content);
                }
            }
        }

    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SearchTextItem) {
            SearchTextItem other = (SearchTextItem) o;

            // Equality joins key and subtitle, so two results of the same type with the same
            // subtitle count as the same row whatever their data or text.
            return other.key.concat(other.subtitle).equals(this.key.concat(this.subtitle));
        }

        return false;
    }
}

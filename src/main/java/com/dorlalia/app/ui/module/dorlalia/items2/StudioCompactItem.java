/*
 * Renders a studio search result as a compact row with logo, short address and a name whose
 * keyword matches are coloured with R.color.pink, and reports taps to a listener with the studio
 * and the item key. bind fills the views and then calls highlightTitle, which splits the
 * normalized keywords on spaces and marks every hit in the normalized name. Rows are equal when
 * key and studio id match.
 */
package com.dorlalia.app.ui.module.dorlalia.items2;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.StringUtils;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

/**
 * Studio row. Its key is fixed to "session"; the keyword argument is used only as highlight
 * keywords.
 */
public class StudioCompactItem extends KeyedItem<StudioCompactItem.StudioCompactViewHolder, IHeader> {
    private Studio studio;

    /**
     * keyword may be null or empty; highlightTitle then shows the plain name.
     */
    public StudioCompactItem(Studio studio, String keyword, OnItemActionListener listener) {
        super("session");
        this.studio = studio;
        this.keyword = keyword;
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_studio_compact;
    }

    private String keyword;
    private OnItemActionListener listener;

    @Override
    public StudioCompactViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new StudioCompactViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, StudioCompactViewHolder holder, int position, List<Object> payloads) {
        // this.key goes to the click callback and keyword to title highlighting.
        holder.bind(studio, this.key, this.keyword);
    }

    public class StudioCompactViewHolder extends SectionViewHolder {
        TextView titleView;
        ImageView logoView;
        TextView addressView;
        TextView descriptionView;


        public StudioCompactViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);

            titleView = (TextView) view.findViewById(R.id.tv_title);
            logoView = (ImageView) itemView.findViewById(R.id.iv_logo);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
        }

        private void onStudioClick(Studio studio, String key, View view) {
            // With no listener the tap is ignored; the position is read from the adapter at tap
            // time.
            if (listener != null) {
                listener.onItemAction(studio, key, getFlexibleAdapterPosition());
            }
        }

        private void highlightTitle(String title, String name) {
            //Highlight name
            try {
                // An empty keyword skips span building and leaves the text colour unchanged.
                if (TextUtils.isEmpty(name)) {
                    titleView.setText(title);
                    return;
                }

                //Highlight name contanins search text
                final SpannableString spannableString = new SpannableString(title);
                //init normal title color
                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black_text_color_selector));

                // Match positions come from this normalized copy but are applied to
                // spannableString, which wraps the original title.
                String normalizedTitle = StringUtils.normalize(title);
                String[] keys = StringUtils.normalize(name).split(" ");

                for (int i = 0; i < keys.length; i++) {
                    if (keys[i].isEmpty()) {
                        continue;
                    }
                    int index = -1;
                    do {
                        // The pre-increment starts the first search at 0; after a hit at i the
                        // next search starts at i + 2, so key "oo" in "oooo" marks 0–2 and 2–4.
                        index = normalizedTitle.indexOf(keys[i], ++index);
                        if (index == -1) {
                            break;
                        }
                        spannableString.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.pink)), index, index + keys[i].length(), 18);
                        index++;
                    } while (true);
                }
                titleView.setText(spannableString);
            } catch (Exception ex) {
                // Any exception in this pass falls back to the plain title.
                titleView.setText(title);
            }
        }

        public void bind(Studio studio, String key, String name) {

            addressView.setText(studio.shortAddress);
            // Hidden on every bind, since this compact row shows no description.
            descriptionView.setVisibility(View.GONE);
            ImageUtils.loadImage(itemView.getContext(), studio.logoLink, logoView);
            // The lambda captures this bind's studio and key, so a reused holder reports the item
            // it last showed.
            itemView.setOnClickListener(view -> onStudioClick(studio, key, view));
            highlightTitle(studio.name, name);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StudioCompactItem) {
            StudioCompactItem other = (StudioCompactItem) o;

            // Studios are compared by studio id after the shared key, so the keyword has no effect
            // on equality.
            return other.key.concat(other.studio.studioId).equals(this.key.concat(this.studio.studioId));
        }

        return false;
    }
}

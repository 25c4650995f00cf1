/*
 * Shows one titled text block of a studio, chosen by noteType: the pro tips, the description or
 * the rules. getTitle and getContent derive both strings from noteType, variant and the model.
 * bindViewHolder shows the section only when both are non-empty, and equals compares the same
 * derived strings.
 */
package com.dorlalia.app.ui.module.dorlalia.sessiondetail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class NoteItem extends DetailItem<NoteItem.NoteViewHolder, IHeader> {

    // 1: pro tip, 2: description, 3: rule
    int noteType;
    // 2 selects the spa rule title
    int variant;

    public NoteItem(Activity activity, int variant, Studio model, int noteType) {
        super(activity, model);
        this.noteType = noteType;
        this.variant = variant;
    }

    @Override
    public int getLayoutRes() {
        // Both layouts must contain tv_title and tv_content, since NoteViewHolder looks up both
        // and bind writes to them.
        return noteType == 1 ? R.layout.item_session_detail_note_special : R.layout.item_session_detail_note;
    }

    @Override
    public NoteViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new NoteViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, NoteViewHolder holder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);

        String title = getTitle();
        String content = getContent();

        // An unknown noteType gives a null title, and a null model gives empty or null content, so
        // both cases end up hidden.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            holder.setItemVisibility(View.VISIBLE);
            holder.titleView.setText(title);
            holder.contentView.setText(content);
        } else {
            holder.setItemVisibility(View.GONE);
        }
        holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);
    }

    @Override
    public boolean equals(Object object) {

        if (object instanceof NoteItem) {
            NoteItem other = (NoteItem) object;
            // Notes built from different studios are equal when their type, title and content text
            // match; variant matters only through the title.
            return other.noteType == noteType && TextUtils.equals(other.getTitle(), getTitle()) && TextUtils.equals(other.getContent(), getContent());
        }
        return false;
    }

    public String getTitle() {
        switch (noteType) {
            case 3: return variant == 2 ? activity.getResources().getString(R.string.detail_rule_spa) : activity.getResources().getString(R.string.detail_rule_studio);
            case 2:
                return activity.getResources().getString(R.string.detail_description);
            case 1:
                return activity.getResources().getString(R.string.detail_pro_tip);
            // Any other type has no title, which hides the section on bind.
            default: return null;
        }
    }

    public String getContent() {
        // With a null model the rule and description cases throw; the exception is printed and ""
        // is returned.
        try {
            switch (noteType) {
                case 3:
                    return !TextUtils.isEmpty(model.rule) ? model.rule : null;
                case 2:
                    return model.description;
                case 1:
                    List<String> proTips = new ArrayList<>();
                    if (model != null && !ListUtils.isEmpty(model.proTips)) {
                        proTips.addAll(model.proTips);
                    }

                    // Example: tips ["a", "b"] are joined by ListUtils.join into one string, while
                    // no tips gives null, which hides the section.
                    return !ListUtils.isEmpty(proTips) ? ListUtils.join(proTips) : null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Also reached for any noteType other than 1, 2 or 3.
        return "";
    }

    public class NoteViewHolder extends SectionViewHolder {

        TextView titleView;
        TextView contentView;

        public NoteViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }
}

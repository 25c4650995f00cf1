/*
 * Builds one titled text block on the session-detail screen, selected by the type code. getTitle
 * maps the type to a string resource. getContent gathers the matching text from the course and,
 * for some types, the studio as well. bindViewHolder shows the block only when both title and
 * content are non-empty. equals compares type, title and content, so an unchanged block counts as
 * the same item when the list is rebuilt.
 */
package com.dorlalia.app.ui.module.dorlalia.session2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.SessionHelper;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class NoteItem extends SessionDetailItem<NoteItem.NoteViewHolder, IHeader> {

    // 1 pro tips, 2 requirements, 3 description, 4 show-up policy, 5 process, 6 cosmetics, 7 rules
    int type;

    public NoteItem(Activity activity, Session session, int type) {
        super(activity, session);
        this.type = type;
    }

    @Override
    public int getLayoutRes() {
        // Type 1 (pro tips) uses its own layout, and every other type uses the standard note
        // layout.
        return type == 1 ? R.layout.item_session_detail_note_special : R.layout.item_session_detail_note;
    }

    @Override
    public NoteViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexAdapter) {
        return new NoteViewHolder(view, flexAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, NoteViewHolder holder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);

        String title = getTitle();
        String content = getContent();

        // A type outside 1 to 7 gives a null title, and failed lookups give an empty content, so
        // both cases hide the block.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)){
            holder.setItemVisibility(View.GONE);
        }else{
            holder.setItemVisibility(View.VISIBLE);
            holder.titleView.setText(title);
            holder.contentView.setText(content);
        }
        holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);
    }

    public String getTitle(){
        switch (type){
            case 1:
                return activity.getResources().getString(R.string.detail_pro_tip);
            case 2:
                return activity.getResources().getString(R.string.detail_requirement);
            case 3:
                return activity.getResources().getString(R.string.detail_description);
            case 4:
                return activity.getResources().getString(R.string.detail_show_up_policy);
            case 5:
                return activity.getResources().getString(R.string.detail_process);
            case 6:
                return activity.getResources().getString(R.string.detail_cosmetics);
            case 7:
                // A serviceTypeId of exactly 2 picks the spa rules title. Every other serviceTypeId,
                // including 0, picks the studio title.
                int serviceTypeId = SessionHelper.getServiceTypeId(session);
                return serviceTypeId == 2
                        ? activity.getResources().getString(R.string.detail_rule_spa)
                        : activity.getResources().getString(R.string.detail_rule_studio);
        }
        // Any type outside 1 to 7 returns null here.
        return null;
    }

    /**
     * Returns null when there is nothing to show and "" when the type is unknown or a lookup
     * throws. bindViewHolder treats both as empty.
     */
    public String getContent(){
        try {
            switch (type){
                case 1: {
                    // Course tips come before studio tips. For example, one course tip plus two
                    // studio tips are joined into a single string of three entries.
                    List<String> proTips = new ArrayList<>();
                    if (session.course != null && !ListUtils.isEmpty(session.course.proTips))
                        proTips.addAll(session.course.proTips);
                    if (session.studio != null && !ListUtils.isEmpty(session.studio.proTips))
                        proTips.addAll(session.studio.proTips);
                    return !ListUtils.isEmpty(proTips) ? ListUtils.join(proTips) : null;
                }
                case 2:
                    return session.course != null && !ListUtils.isEmpty(session.course.requirements)
                            ? ListUtils.join(session.course.requirements) : null;
                case 3:
                    // The description is passed through as is, so a null or empty description
                    // hides the block.
                    return session.course != null ? session.course.description : null;
                case 4: {
                    List<String> showUpPolicies = new ArrayList<>();
                    if (session.course != null && !ListUtils.isEmpty(session.course.showUpPolicies))
                        showUpPolicies.addAll(session.course.showUpPolicies);
                    if (session.studio != null && !ListUtils.isEmpty(session.studio.showUpPolicies))
                        showUpPolicies.addAll(session.studio.showUpPolicies);
                    return !ListUtils.isEmpty(showUpPolicies) ? ListUtils.join(showUpPolicies) : null;
                }
                case 5:
                    return session.course != null && !ListUtils.isEmpty(session.course.processes)
                            ? ListUtils.join(session.course.processes) : null;
                case 6:
                    return session.course != null && !ListUtils.isEmpty(session.course.cosmetics)
                            ? ListUtils.join(session.course.cosmetics) : null;
                case 7: {
                    // Each rule is a single string rather than a list. The course rule comes
                    // first, then the studio rule.
                    List<String> rules = new ArrayList<>();
                    if (session.course != null && !TextUtils.isEmpty(session.course.rule))
                        rules.add(session.course.rule);

                    if (session.studio != null && !TextUtils.isEmpty(session.studio.rule))
                        rules.add(session.studio.rule);

                    return !ListUtils.isEmpty(rules) ? ListUtils.join(rules) : null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof NoteItem){
            NoteItem other = (NoteItem) o;
            // Title and content are recomputed on each comparison from the session each item
            // currently holds.
            return other.type == type
                    && TextUtils.equals(other.getTitle(), getTitle())
                    && TextUtils.equals(other.getContent(), getContent());
        }
        return false;
    }

    public class NoteViewHolder extends SectionViewHolder {

        TextView titleView;
        TextView contentView;

        public NoteViewHolder(View view, FlexibleAdapter flexAdapter) {
            super(view, flexAdapter);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}

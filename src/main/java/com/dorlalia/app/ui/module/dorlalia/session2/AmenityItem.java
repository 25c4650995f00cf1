/*
 * Builds the session-detail row that shows the course level, the instructor, any gender
 * restriction and the amenities as one two-column grid of icon-and-text entries. bindViewHolder
 * hides the whole row unless the course has at least one amenity. Otherwise it passes the course
 * fields to the holder's updateItems. That method builds SessionItem entries in a fixed order
 * (level, instructor, gender, then amenities) and replaces the contents of the nested
 * AmenityAdapter. equals compares the two amenity lists, so the flexible adapter can tell whether
 * this row's content changed.
 */
package com.dorlalia.app.ui.module.dorlalia.session2;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dorlalia.amenity.AmenityTextBuilder;
import com.dorlalia.app.R;
import com.dorlalia.app.model.Amenity;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.ui.module.dorlalia.session.AmenityAdapter;
import com.dorlalia.app.ui.module.dorlalia.session.SessionItem;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class AmenityItem extends SessionDetailItem<AmenityItem.AmenityViewHolder, IHeader> {

    public AmenityItem(Activity activity, Session session) {
        super(activity, session);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_session_detail_amenity;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof AmenityItem){
            AmenityItem other = (AmenityItem) o;
            // When either course is null, the two items are equal only if both courses are null.
            if(session.course == null || other.session.course == null){
                return session.course == other.session.course;
            }
            // Compares the amenities element by element and in order, using each Amenity's own
            // equals. The same amenities in a different order count as different.
            return java.util.Arrays.equals(session.course.amenities.toArray(), other.session.course.amenities.toArray());
        }
        return false;
    }

    @Override
    public AmenityViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexAdapter) {
        return new AmenityViewHolder(view, flexAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, AmenityViewHolder holder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        try {
            // Level, instructor and gender are shown only alongside amenities. A course that has a
            // level but an empty amenity list hides the whole row.
            if(session.course != null && !ListUtils.isEmpty(session.course.amenities)){
                holder.setItemVisibility(View.VISIBLE);
                holder.updateItems(
                        session.course.amenities,
                        session.course.level,
                        session.instructorName,
                        session.course.serveForGender
                );
            } else {
                holder.setItemVisibility(View.GONE);
            }
            // The divider is refreshed on both branches, after visibility has been set.
            holder.updateDividerVisibility(holder.getFlexibleAdapterPosition(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class AmenityViewHolder extends SectionViewHolder {

        AmenityAdapter adapter;

        public AmenityViewHolder(View view, FlexibleAdapter flexAdapter) {
            super(view, flexAdapter);

            RecyclerView recyclerView = (RecyclerView) itemView
                    .findViewById(R.id.recycler_view);
            // Two columns, so the entries lay out in pairs.
            recyclerView.setLayoutManager(
                    new GridLayoutManager(itemView.getContext(), 2));

            // Starts empty and is refilled by updateItems on every bind.
            adapter = new AmenityAdapter(itemView.getContext(), new ArrayList<>());

            recyclerView.setAdapter(adapter);
        }

        /**
         * Matches both Vietnamese and English labels without regard to case. For example, "BASIC"
         * gives ic_level_basic, while "Beginner", null or an empty string fall through to
         * ic_level_free.
         */
        private int getLevelIcon(String level){
            if(!TextUtils.isEmpty(level)){
                level = level.toLowerCase();
                if(level.equalsIgnoreCase("Mọi trình độ")
                    || level.equalsIgnoreCase("All level")){
                    return R.drawable.ic_level_free;
                }else if(level.equalsIgnoreCase("Trình độ cơ bản")
                        || level.equalsIgnoreCase("Cơ bản")
                        || level.equalsIgnoreCase("Basic")){
                    return R.drawable.ic_level_basic;
                }else if(level.equalsIgnoreCase("Trình độ trung cấp")
                        || level.equalsIgnoreCase("Trung cấp")
                        || level.equalsIgnoreCase("Intermediate")){
                    return R.drawable.ic_level_intermediate;
                }else if(level.equalsIgnoreCase("Trình độ nâng cao")
                        || level.equalsIgnoreCase("Nâng cao")
                        || level.equalsIgnoreCase("Advance")){
                    return R.drawable.ic_level_advanced;
                }
            }
            return R.drawable.ic_level_free;
        }

        // 0 means no gender restriction, so nothing is shown
        private int getGenderIcon(String gender){
            // The switch throws on a null string, so callers check for emptiness first. The cases
            // are case-sensitive: "Male" or any unknown value falls through to ic_level_free,
            // which is non-zero and therefore still shown.
            switch (gender) {
                case "everyone":
                    return 0;
                case "male":
                    return R.drawable.ic_gender_male_only;
                case "female":
                    return R.drawable.ic_gender_female_only;
            }
            return R.drawable.ic_level_free;
        }

        public void updateItems(List<Amenity> amenities,
                                String level,
                                String instructorName,
                                String serveForGender)  {
            List<SessionItem> items = new ArrayList<>();
            // Every entry is built as SessionItem(id, text, icon, 0). Here the level string serves
            // as both the id and the visible text.
            if(!TextUtils.isEmpty(level)){
                items.add(new SessionItem(level, level, getLevelIcon(level), 0));
            }

            if(!TextUtils.isEmpty(instructorName)){
                String instructorId = instructorName;
                // The shown text is the string resource with the instructor name appended, while
                // the bare name is used as the id.
                String instructorErrorText = activity.getResources().getString(R.string.instructor_no_2_dots_mark) + instructorName;
                items.add(new SessionItem(instructorId, instructorErrorText, R.drawable.ic_instructor, 0));
            }

            if(!TextUtils.isEmpty(serveForGender)){
                int genderIcon = getGenderIcon(serveForGender);
                // "everyone" maps to 0, so no gender entry is added for unrestricted sessions.
                if(genderIcon != 0){
                    items.add(new SessionItem(serveForGender, serveForGender, getGenderIcon(serveForGender), 0));
                }
            }

            if(amenities != null){
                for(Amenity amenity : amenities){
                    // The icon comes from AmenityTextBuilder, keyed by the amenity code.
                    AmenityTextBuilder txtBuilder = new AmenityTextBuilder(
                            activity,
                            amenity.code
                    );
                    String amenityName = amenity.name;
                    // Prefers the first translation's name and falls back to amenity.name when
                    // there are no translations. If the lookup throws, amenityName keeps the value
                    // set just above.
                    try {
                        amenityName = ListUtils.isEmpty(amenity.translations)
                                ? amenity.name
                                : amenity.translations.get(0).name;
                    } catch (Exception e) {
                    }
                    items.add(new SessionItem(
                            amenity.code,
                            amenityName,
                            txtBuilder.getIconRes(),
                            0));
                }
            }
            // Replaces the nested adapter's contents with the list just built.
            adapter.updateItems(items);
        }

    }
}

/*
 * Shows a fixed two-row list of service packages, row 0 for fitness and row 1 for beauty, each
 * with a logo, a name, a status text and an action button. onBindViewHolder picks the row's brand
 * and the matching plan from the current Plans. bindStatus then hands the plan to one bind method
 * per status string. Those methods fill the text and point the button either at the buy screen,
 * through buyClickListener and onBuyClick, or at a confirm dialog that dials the hotline.
 * setMembership swaps the Plans and rebinds both rows; a null Plans shows both rows as not
 * registered.
 */
package com.dorlalia.app.ui.main.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.BeautyQuota;
import com.dorlalia.app.model.FitnessPlan;
import com.dorlalia.app.model.Plans;
import com.dorlalia.app.model.base.BaseModel;
import com.dorlalia.app.model2.CategoryMapper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.custom.CustomDialog;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.ui.main.buymembership.BuyMembershipActivity;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.StringUtils;

import org.joda.time.DateTime;

import app.AppConfig;

public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Plans membership;
    private OnPackageActionListener listener;
    /**
     * Joda pattern used for every date this adapter shows: two-digit day, two-digit month,
     * four-digit year.
     */
    private String dateFormat = "dd/MM/yyyy";

    public PackageAdapter(Context context, Plans membership, OnPackageActionListener listener) {
        this.context = context;
        this.membership = membership;
        this.listener = listener;
    }

    /**
     * A FitnessPlan or BeautyQuota is dispatched on its status field. Any other object keeps the
     * status empty and falls to the default branch, so its holder is not rebound. A null plan
     * always goes to the not-registered view.
     */
    private void bindStatus(PackageHolder holder, Object packageInfo) {
        if (packageInfo != null) {
            String status = "";
            if (packageInfo instanceof FitnessPlan) {
                status = ((FitnessPlan) packageInfo).status;
            } else if (packageInfo instanceof BeautyQuota) {
                status = ((BeautyQuota) packageInfo).status;
            }
            // A switch on a String compares with equals, so status values must match these labels
            // exactly, case included.
            switch (status) {
                case "expired":
                    bindExpired(holder, packageInfo);
                    break;
                case "active":
                    bindActive(holder, packageInfo);
                    break;
                case "on_hold":
                    bindOnHold(holder, packageInfo);
                    break;
                case "locked":
                    bindLocked(holder, packageInfo);
                    break;
                case "init":
                    bindNotRegistered(holder, packageInfo);
                    break;
                default:
                    // Unknown status: leave the holder as it is
                    break;
            }
        } else {
            bindNotRegistered(holder, packageInfo);
        }
    }

    /**
     * Dials the hotline for the locked-row dialog; the dialog argument is not used here.
     */
    private void callHotline(CustomDialog dialog) {
        AppConfig.companion.dial(context, "+840000000000");
    }

    /**
     * Asks for confirmation first: only the positive button dials, and the negative one just
     * dismisses the dialog.
     */
    private void onCallHotlineClick(View v) {
        new CustomDialog.ConfirmDialog(context)
                .setNegativeButton(R.string.cancel, dialog -> dialog.dismiss())
                .setPositiveButton(R.string.call, dialog -> callHotline(dialog))
                .setTitleText("+840000000000")
                .show();
    }

    /**
     * Dials the hotline for the on-hold dialog; the dialog argument is not used here.
     */
    private void callHotlineDialog(CustomDialog dialog) {
        AppConfig.companion.dial(context, "+840000000000");
    }

    /**
     * Same confirm flow as onCallHotlineClick, reached from on-hold rows instead of locked ones.
     */
    private void onCallHotlineDialogClick(View v) {
        new CustomDialog.ConfirmDialog(context)
                .setNegativeButton(R.string.cancel, dialog -> dialog.dismiss())
                .setPositiveButton(R.string.call, dialog -> callHotlineDialog(dialog))
                .setTitleText("+840000000000")
                .show();
    }

    /**
     * category becomes SERVICE_TYPE_ID for the buy screen: 1 for fitness, 2 for beauty; with a null
     * plan it follows the row (row 0 fitness, row 1 beauty).
     */
    private void bindNotRegistered(PackageHolder holder, Object packageInfo) {
        holder.content.setText(R.string.not_register_membership);
        holder.action.setVisibility(View.VISIBLE);
        holder.action.setText(R.string.buy_now);
        int category = holder.getAdapterPosition() + 1;
        if (packageInfo instanceof FitnessPlan) {
            category = 1;
        } else if (packageInfo instanceof BeautyQuota) {
            category = 2;
        }
        holder.action.setOnClickListener(buyClickListener(category));
    }

    /**
     * bindStatus only sends a FitnessPlan or BeautyQuota here, so category becomes 1 or 2. Fitness
     * rows split into a Pago subscription view that shows the balance and a dated view that shows
     * when the plan runs out. Beauty rows show the remaining quota and its end date.
     */
    private void bindActive(PackageHolder holder, Object packageInfo) {
        int category = 0;
        if (packageInfo instanceof FitnessPlan) {
            category = 1;
            FitnessPlan fitness = (FitnessPlan) packageInfo;
            if (fitness.isPagoSubscription()) {
                holder.action.setText(R.string.buy_more);
                StyledTextBuilder builder = new StyledTextBuilder();
                builder.append(context.getResources().getString(R.string.you_have));
                // The balance is followed by a space and drawn bold in the pago color; a balance
                // of 5, for example, renders as "5 " right after the you_have text.
                builder.append(fitness.balance + " ",
                        new ForegroundColorSpan(context.getResources().getColor(R.color.pago_color)),
                        new StyleSpan(Typeface.BOLD));
                // applyTo is given the builder and the content view. The builder it returns is the
                // one that takes the rest of the text and is finally set on the view.
                StyledTextBuilder splitBuilder = StringUtils.applyTo(builder, holder.content, true);
                splitBuilder.append(context.getResources().getString(R.string.pago_round_brackets));

                // The until part is added only when an expiry string is present, so a Pago plan
                // without one shows just its balance.
                if (!TextUtils.isEmpty(fitness.expiresAt)) {
                    splitBuilder.append(context.getResources().getString(R.string.until));
                    DateTime dateTime = new DateTime(fitness.expiresAt);
                    splitBuilder.append(dateTime.toString(dateFormat),
                            new ForegroundColorSpan(context.getResources().getColor(R.color.black_text)),
                            new StyleSpan(Typeface.BOLD));
                }

                holder.content.setText(splitBuilder.build());
                // The button is hidden for Pago plans, but the buy listener is still attached at
                // the end of this method.
                holder.action.setVisibility(View.GONE);
            } else {
                // Joda parses the string as an ISO date-time. A null value gives the current time,
                // so the text would then show today's date.
                DateTime dateTime = new DateTime(fitness.expiresAt);
                // Html.fromHtml lets the string resource carry markup around the formatted date.
                holder.content.setText(Html.fromHtml(
                        context.getResources().getString(R.string.service_use_to,
                                dateTime.toString(dateFormat))));
                holder.action.setText(R.string.renew);
                holder.action.setVisibility(View.VISIBLE);
            }
        } else if (packageInfo instanceof BeautyQuota) {
            // The beauty branch sets the button text but not its visibility, so the button keeps
            // whatever visibility it last had.
            holder.action.setText(R.string.buy_more);
            category = 2;
            BeautyQuota beauty = (BeautyQuota) packageInfo;
            DateTime dateTime = new DateTime(beauty.expiresAt);
            holder.content
                    .setText(Html.fromHtml(context.getResources()
                            .getString(R.string.service_quota_number_to_time,
                                    beauty.quota,
                                    dateTime.toString(dateFormat))));
        }

        holder.action.setOnClickListener(buyClickListener(category));
    }

    /**
     * Both plan types build the same expired text from expiresAt. category selects the service
     * type the buy screen opens with.
     */
    private void bindExpired(PackageHolder holder, Object packageInfo) {
        int category = 0;
        if (packageInfo instanceof FitnessPlan) {
            category = 1;
            FitnessPlan fitness = (FitnessPlan) packageInfo;
            DateTime dateTime = new DateTime(fitness.expiresAt);
            holder.content
                    .setText(Html.fromHtml(context.getResources()
                            .getString(R.string.service_expired_from,
                                    dateTime.toString(dateFormat))));
        } else if (packageInfo instanceof BeautyQuota) {
            category = 2;
            BeautyQuota beauty = (BeautyQuota) packageInfo;
            DateTime dateTime = new DateTime(beauty.expiresAt);
            holder.content
                    .setText(Html.fromHtml(context.getResources()
                            .getString(R.string.service_expired_from,
                                    dateTime.toString(dateFormat))));
        }

        holder.action.setText(R.string.buy_now);
        holder.action.setVisibility(View.VISIBLE);
        holder.action.setOnClickListener(buyClickListener(category));
    }

    /**
     * Only FitnessPlan is handled: a BeautyQuota marked on_hold leaves the row as it was last
     * bound. The date shown comes from resumeAt, not expiresAt.
     */
    private void bindOnHold(PackageHolder holder, Object packageInfo) {
        if (packageInfo instanceof FitnessPlan) {
            FitnessPlan fitness = (FitnessPlan) packageInfo;
            DateTime dateTime = new DateTime(fitness.resumeAt);
            holder.content.setText(
                    Html.fromHtml(context.getResources()
                            .getString(R.string.service_on_hold_to,
                                    dateTime.toString(dateFormat))));
            holder.action.setText(R.string.call_hotline);
            holder.action.setOnClickListener(v -> onCallHotlineDialogClick(v));
            holder.action.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call creates a new listener that captures category, so the two rows never share a
     * listener.
     */
    private View.OnClickListener buyClickListener(int category) {
        return v -> onBuyClick(category, v);
    }

    /**
     * Locked rows show a fixed message whatever the plan holds, and their button opens the hotline
     * dialog.
     */
    private void bindLocked(PackageHolder holder, Object packageInfo) {
        holder.content.setText(R.string.service_temporarily_closed);
        holder.action.setVisibility(View.VISIBLE);
        holder.action.setText(R.string.call_hotline);
        holder.action.setOnClickListener(v -> onCallHotlineClick(v));
    }

    @Override
    public int getItemCount() {
        // Always two rows, fitness then beauty, even when membership is null.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row has its own view type, so RecyclerView never reuses the fitness holder for the
        // beauty row or the beauty holder for the fitness row.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackageHolder(LayoutInflater.from(context).inflate(R.layout.item_package, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PackageHolder packageHolder = (PackageHolder) holder;
        // The adapter position decides the row; any position other than 0 or 1 returns without
        // binding.
        int type = holder.getAdapterPosition();
        BaseModel package2 = null;
        switch (type) {
            case 0:
                // Brand 1 supplies the fitness logo and name; row 1 uses brand 2 for beauty.
                CategoryMapper mapper = new CategoryMapper(context).setBrand(1);
                ImageUtils.loadImage(context, mapper.getLogoRes(), packageHolder.logo);
                packageHolder.packageName.setText(mapper.getName());
                // package2 stays null when there is no Plans, and bindStatus shows that as not
                // registered.
                if (membership != null) package2 = membership.fitness;
                break;
            case 1:
                mapper = new CategoryMapper(context).setBrand(2);
                ImageUtils.loadImage(context, mapper.getLogoRes(), packageHolder.logo);

                packageHolder.packageName.setText(mapper.getName());
                if (membership != null) package2 = membership.beauty;
                break;
            default:
                return;
        }
        bindStatus(packageHolder, package2);
    }

    /**
     * notifyDataSetChanged rebinds both rows from the new Plans; passing null resets both to the
     * buy view.
     */
    public void setMembership(Plans membership) {
        this.membership = membership;
        notifyDataSetChanged();
    }

    public interface OnPackageActionListener {
    }

    /**
     * Signed-in users open BuyMembershipActivity with the category as SERVICE_TYPE_ID. Everyone
     * else gets a sign-in message, which requires context to be a BaseActivity or the cast throws.
     */
    private void onBuyClick(int category, View view) {
        if (UserSession.getCurrentUser() != null) {
            Intent intent = new Intent(context, BuyMembershipActivity.class);
            intent.putExtra("SERVICE_TYPE_ID", category);
            context.startActivity(intent);
        } else {
            ((BaseActivity) context).showMessageRes(4, R.string.you_need_log_in);
        }
    }

    /**
     * Holds the four views of item_package, looked up once for each inflated row.
     */
    class PackageHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView packageName;
        TextView content;
        TextView action;

        public PackageHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.iv_logo);
            packageName = itemView.findViewById(R.id.tv_package_name);
            content = itemView.findViewById(R.id.tv_content);
            action = itemView.findViewById(R.id.tv_action);
        }
    }
}

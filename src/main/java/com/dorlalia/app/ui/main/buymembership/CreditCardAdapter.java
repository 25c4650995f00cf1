/*
 * Shows a list of saved payment cards in a RecyclerView and reports taps back through
 * CreditCardListener. Each row is inflated from one layout into CreditCardViewHolder, which fills
 * in the holder name, expiry and last four digits, then restyles the logo, background and text
 * colour from the card brand. A row tap becomes onSelect, and a delete tap becomes onDelete with
 * the row's adapter position as read at click time. removeCard takes such a position to drop a row
 * and animate its removal, while setCards swaps the whole list and redraws every row.
 */
package com.dorlalia.app.ui.main.buymembership;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.CreditCard;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class CreditCardAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<CreditCard> cards;
    private CreditCardListener listener;

    /**
     * Looks up every row view once, when the holder is created, so binding a recycled row needs no
     * findViewById calls.
     */
    static class CreditCardViewHolder extends RecyclerView.ViewHolder {
        TextView tvHolderName;
        TextView tvDelete;
        TextView tvExpiration;
        TextView tvCardNumber4;
        ImageView ivLogo;
        TextView tvLogo;
        TextView tvCardNumber1;
        TextView tvCardNumber2;
        TextView tvCardNumber3;
        View container;

        public CreditCardViewHolder(View view) {
            super(view);
            tvHolderName = (TextView) view.findViewById(R.id.tv_card_holder_name);
            tvDelete = (TextView) view.findViewById(R.id.tv_delete);
            tvExpiration = (TextView) view.findViewById(R.id.tv_expiration);
            tvCardNumber4 = (TextView) view.findViewById(R.id.tv_card_number4);
            ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
            tvLogo = (TextView) view.findViewById(R.id.tv_logo);
            container = view.findViewById(R.id.ctl_container);
            tvCardNumber1 = (TextView) view.findViewById(R.id.tv_card_number1);
            tvCardNumber2 = (TextView) view.findViewById(R.id.tv_card_number2);
            tvCardNumber3 = (TextView) view.findViewById(R.id.tv_card_number3);
        }

        private void bindVisa() {
            applyStyle(R.drawable.visa_pay_logo, R.drawable.credit_card_visa_background, R.color.white);
        }

        private void bindMastercard() {
            applyStyle(R.drawable.master_card_pay_logo, R.drawable.credit_card_master_card_background, R.color.black_text);
        }

        /**
         * Passing 0 as the logo tells applyStyle to hide the image and show the text logo instead.
         */
        private void bindAtm() {
            applyStyle(0, R.drawable.credit_card_atm_background, R.color.white);
        }

        /**
         * Holders are recycled, so every call sets both logo views' visibility, the background and
         * all six text colours; no style from a previously bound brand can remain on the row.
         */
        private void applyStyle(int logo, int background, int color) {
            if (logo != 0) {
                ivLogo.setImageResource(logo);
                ivLogo.setVisibility(View.VISIBLE);
                tvLogo.setVisibility(View.GONE);
            } else {
                ivLogo.setVisibility(View.GONE);
                tvLogo.setVisibility(View.VISIBLE);
            }
            container.setBackgroundResource(background);

            // The colour resource is resolved through the row's own context, and the same colour
            // goes to the four number groups, the expiry and the holder name.
            tvCardNumber1.setTextColor(itemView.getContext().getResources().getColor(color));
            tvCardNumber2.setTextColor(itemView.getContext().getResources().getColor(color));
            tvCardNumber3.setTextColor(itemView.getContext().getResources().getColor(color));
            tvCardNumber4.setTextColor(itemView.getContext().getResources().getColor(color));
            tvExpiration.setTextColor(itemView.getContext().getResources().getColor(color));
            tvHolderName.setTextColor(itemView.getContext().getResources().getColor(color));
        }

        /**
         * Only the last four characters of the card number are shown; a number shorter than four
         * is shown whole because the start index is clamped to 0. Expiry month and year are joined
         * with a slash. Any exception, such as from a null card number, is caught and ignored, so
         * the row keeps whatever was set before it.
         */
        public void bind(CreditCard card) {
            try {
                tvHolderName.setText(card.holderName);
                tvExpiration.setText(card.expiryMonth + "/" + card.expiryYear);
                tvCardNumber4.setText(card.cardNumber.substring(Math.max(0, card.cardNumber.length() - 4)));

                // A null brand is mapped to an empty string because a switch on a null String
                // throws. Matching is exact and case-sensitive, so "visa" falls to the default
                // style.
                switch (card.brand == null ? "" : card.brand) {
                    case "VISA":
                        bindVisa();
                        break;
                    case "MASTERCARD":
                        bindMastercard();
                        break;
                    default:
                        bindAtm();
                        break;
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Callbacks for the screen hosting the list; the listener may be left null, since both click
     * handlers check it first.
     */
    public interface CreditCardListener {
        void onDelete(CreditCard creditCard, int position);

        void onSelect(CreditCard creditCard);
    }


    public CreditCardAdapter(Activity activity, List<CreditCard> cards, CreditCardAdapter.CreditCardListener listener) {
        this.activity = activity;
        this.cards = cards;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(cards);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CreditCardViewHolder) holder, position);
    }


    /**
     * Reads the card by the holder's adapter position rather than the passed position. The click
     * lambdas capture this card, so a recycled holder gets fresh listeners on every bind.
     */
    public void bindCard(CreditCardViewHolder holder, int position) {
        CreditCard card = cards.get(holder.getAdapterPosition());
        holder.bind(card);
        holder.tvDelete.setOnClickListener(view -> onDeleteClick(card, holder, view));
        holder.itemView.setOnClickListener(view -> onCardClick(card, view));
    }

    private void onCardClick(CreditCard card, View view) {
        if (listener != null) {
            listener.onSelect(card);
        }
    }

    /**
     * The position is read when the tap happens, not at bind time, so it stays correct after
     * earlier rows have been removed.
     */
    private void onDeleteClick(CreditCard card, CreditCardAdapter.CreditCardViewHolder holder, View view) {
        if (listener != null) {
            listener.onDelete(card, holder.getAdapterPosition());
        }
    }

    /**
     * Keeps the caller's list reference, so removeCard later removes from that same list.
     */
    public void setCards(List<CreditCard> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    public CreditCardAdapter.CreditCardViewHolder newCardViewHolder(ViewGroup parent, int viewType) {
        return new CreditCardViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_credit_card, parent, false));
    }

    /**
     * Drops the list reference instead of emptying it; the row count then comes from
     * ListUtils.size of null.
     */
    public void clearCards() {
        setCards(null);
    }

    /**
     * Out-of-range indices are ignored, including -1, which getAdapterPosition returns for a
     * holder no longer in the adapter. notifyItemRemoved shifts only the following rows instead of
     * redrawing the whole list.
     */
    public void removeCard(int index) {
        if (index < 0 || index >= getItemCount()) {
            return;
        }
        cards.remove(index);
        notifyItemRemoved(index);
    }
}

/*
 * Lists the user's saved cards so one can be picked for the caller or deleted. Cards are fetched
 * when the screen is set up and on each pull-to-refresh. The adapter reports taps through onSelect
 * and onDelete, and each is confirmed in a dialog showing a masked number. Picking returns the
 * card id with result code -111. Deleting calls the server and removes the row once a success
 * message comes back.
 */
package com.dorlalia.app.ui.main.buymembership;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.model.CreditCard;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.custom.CustomDialog;
import com.dorlalia.app.ui.custom.NoDataLayout;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class CreditCardSavedActivity extends BaseActivity implements CreditCardAdapter.CreditCardListener {

    private SwipeRefreshLayout refreshLayout;
    private NoDataLayout noDataLayout;
    private CreditCardAdapter cardAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_credit_card_saved;
    }

    @Override
    protected void setupViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        noDataLayout = findViewById(R.id.no_data_layout);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        cardAdapter = new CreditCardAdapter(this, null, this);
        recyclerView.setAdapter(cardAdapter);
        refreshLayout.setOnRefreshListener(this::reloadCards);
        reloadCards();
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(this::onLeftActionClick);
    }

    private void onLeftActionClick(View view) {
        finish();
    }

    /**
     * Clears the rows and hides the empty view before fetching, so stale cards are not shown
     * during a refresh.
     */
    private void reloadCards() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        noDataLayout.setVisibility(View.GONE);
        cardAdapter.clearCards();

        ApiRequests.fetchCreditCards(this, this::onCardsLoaded);
    }

    private void onCardsLoaded(List<CreditCard> cards, String message) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // On error the list stays empty and the empty view stays hidden. On success, a non-empty
        // list fills the adapter and an empty one shows the no-data layout.
        if (message != null) {
            showError(message);
        } else {
            if (ListUtils.hasItems(cards)) {
                cardAdapter.setCards(cards);
            }
            noDataLayout.setVisibility(ListUtils.isNotEmpty(cards) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onSelect(CreditCard item) {
        // Assumes cardNumber has at least four characters. For example, "1234567812345678" is
        // shown as "**** **** **** 5678".
        new CustomDialog.ConfirmDialog(this)
                .setNegativeButton(R.string.cancel, Dialog::dismiss)
                .setPositiveButton(R.string.ok, (dialog) -> useCardConfirmed(item, dialog))
                .setTitleResource(R.string.payment_use_credit_card_save)
                .setMessageText("**** **** **** " + item.cardNumber.substring(item.cardNumber.length() - 4))
                .show();
    }

    @Override
    public void onDelete(CreditCard cardModel, int position) {
        new CustomDialog.ConfirmDialog(this)
                .setNegativeButton(R.string.cancel, Dialog::dismiss)
                .setPositiveButton(R.string.ok, (dialog) -> deleteCardConfirmed(cardModel, position, dialog))
                .setTitleResource(R.string.delete_credit_card_title)
                .setMessageText("**** **** **** " + cardModel.cardNumber.substring(cardModel.cardNumber.length() - 4))
                .show();
    }

    private void useCardConfirmed(CreditCard card, CustomDialog customDialog) {
        customDialog.dismiss();
        finishWithCard(card);
    }

    private void deleteCardConfirmed(CreditCard card, int position, CustomDialog customDialog) {
        customDialog.dismiss();
        deleteCard(card, position);
    }

    private void finishWithCard(CreditCard cardItem) {
        Intent intent = new Intent();
        // Returns the card id under "ID" with result code -111, then closes.
        intent.putExtra("ID", cardItem.id);
        setResult(-111, intent);
        finish();
    }

    private void deleteCard(CreditCard card, int position) {
        showProgressDialog();

        ApiRequests.deleteCreditCard(this, card.id, (message, error) -> onCardDeleted(position, message, error));
    }

    /**
     * The position comes from the moment delete was tapped. The row is removed only when the
     * server returns a message and no error; when both are null, only the progress is hidden.
     */
    private void onCardDeleted(int position, String message, String errorMessage) {
        hideProgress();
        if (errorMessage != null) {
            showError(errorMessage);
        } else if (message != null) {
            showMessage(2, message);
            cardAdapter.removeCard(position);
        }
    }


}

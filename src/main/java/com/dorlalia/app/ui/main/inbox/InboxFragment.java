/*
 * Shows the signed-in user's inbox as a paged, filterable list and keeps it in step with the
 * server. loadMessages is the single entry point for fetching: pull-to-refresh, filter changes,
 * notification broadcasts and mark-all-read reload from page 1, while the adapter's onLoadMore
 * callback asks for the next page after appending a loading row. Every reply comes back through
 * onMessagesLoaded, which uses requestCount and responseCount to act only on the newest request.
 * Clicking a message routes its deep link and, if unread, marks it read on the server, then
 * reports the count to InboxListener. onViewReady must run before any load, since it fills
 * messageTypes, which each request indexes by selectedFilter.
 */
package com.dorlalia.app.ui.main.inbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.MessageTypes;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Message;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.util.DeepLinkRouter;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.ui.comon.adapter.TextAdapter;
import com.dorlalia.app.ui.custom.CustomDialog;
import com.dorlalia.app.ui.custom.NoDataLayout;
import com.dorlalia.app.ui.custom.TextButtonCustom;
import com.dorlalia.app.ui.main.MainActivity;
import com.dorlalia.app.util2.DialogHelper;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class InboxFragment extends BaseFragment implements MessageAdapter.MessageListener {

    private InboxListener listener;
    private MessageAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Next page to request, counted from 1; reset to 1 on every full reload and stepped back when
     * a load-more returns nothing.
     */
    private int page = 1;
    private List<MessageTypes.MessageType> messageTypes;
    private TextAdapter filterAdapter;
    private AlertDialog filterDialog;
    /**
     * Index into both messageTypes and filterAdapter's items, which are built in the same order,
     * so one index names the same filter in both; starts at 0, the first type.
     */
    private int selectedFilter;
    private TextButtonCustom filterButton;
    private NoDataLayout emptyView;
    /**
     * Number of fetches sent since the last handled reply; together with responseCount it lets
     * onMessagesLoaded drop every answer but the newest.
     */
    private int requestCount;
    private int responseCount;

    /**
     * Reloads from page 1 when a notification broadcast arrives; any exception thrown by the
     * reload is swallowed here.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && AppBroadcastManager.receiveNotification.equals(intent.getAction())) {
                    loadMessages(false);
                }
            } catch (Exception ignored) {
            }
        }
    };

    public static InboxFragment newInstance() {
        InboxFragment fragment = new InboxFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void showMarkAllReadDialog() {
        new CustomDialog.ConfirmDialog(activity)
                .setNegativeListener(Dialog::dismiss)
                .setPositiveButton(R.string.agree, this::markAllRead)
                .setMessageResource(R.string.confirm_mark_all_read_message)
                .show();
    }

    /**
     * Closes the confirm dialog before sending the request; the result goes to onAllMarkedRead.
     */
    private void markAllRead(CustomDialog dialog) {
        dialog.dismiss();
        ApiRequests.markAllMessagesRead(activity, this::onAllMarkedRead);
    }

    /**
     * Null error means success. The list is then reloaded from page 1 and the listener is told the
     * data changed.
     */
    private void onAllMarkedRead(List list, String error) {
        if (error != null) {
            activity.showError(error);
        } else {
            loadMessages(false);
            if (listener != null) {
                listener.onAllMessagesRead();
            }
        }
    }

    /**
     * With loadMore false this is a full reload: it shows the spinner, hides the empty view,
     * empties the adapter and resets page to 1 before fetching. With loadMore true it fetches the
     * current page, which onLoadMore has already advanced. Without a signed-in user nothing is
     * fetched and only the empty view is shown.
     */
    private void loadMessages(boolean loadMore) {
        if (UserSession.getCurrentUser() != null) {
            if (!loadMore) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                emptyView.setVisibility(View.GONE);
                adapter.clearMessages();
                page = 1;
            }
            requestCount++;
            // The selected type's value, the page and AppConfig.pageSize go to the server;
            // loadMore is captured so the callback knows whether to append or replace.
            ApiRequests.fetchUserMessages(activity, messageTypes.get(selectedFilter).getValue(), page, AppConfig.pageSize, (list, error) -> onMessagesLoaded(loadMore, list, error));
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void onMessagesLoaded(boolean loadMore, List list, String error) {
        responseCount++;

        //Only take into account the last response
        if (responseCount < requestCount) {
            if (loadMore) {
                adapter.removeLoadingItem();
            }
            return;
        }
        requestCount = 0;
        responseCount = 0;

        if (!TextUtils.isEmpty(error)) {
            activity.showError(error);
        }
        if (loadMore) {
            adapter.removeLoadingItem();
        }
        if (ListUtils.size(list) > 0) {
            if (loadMore) {
                adapter.appendMessages(list);
            } else {
                adapter.setMessages(list);
            }
        } else {
            if (loadMore) {
                // The page was advanced in onLoadMore before the request, so an empty page is
                // undone and the next scroll asks for the same page again; for example page 3
                // returning nothing puts page back to 2. The floor keeps it at least 1.
                page--;
                if (page <= 0) {
                    page = 1;
                }
            }
        }
        // Decided from the adapter after the update, so an empty load-more page keeps the existing
        // list visible instead of showing the empty view.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView(), which keeps the receiver's lifetime tied to
        // this view.
        AppBroadcastManager.getInstance(activity).registerIfSignedIn(this, receiver, new IntentFilter(AppBroadcastManager.receiveNotification));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The server returns the updated message as the first list item. The listener is told one
     * message was read as soon as that list is non-empty, but the row at position is only replaced
     * when the returned id matches the clicked message.
     */
    private void onMessageUpdated(Message message, int position, List list, String error) {
        if (error != null) {
            activity.showError(error);
        } else {
            if (!ListUtils.isEmpty(list)) {
                if (listener != null) {
                    listener.onMessagesRead(1);
                }
                Message updatedMessage = (Message) list.get(0);
                if (updatedMessage.id.equals(message.id)) {
                    adapter.updateMessage(updatedMessage, position);
                }
            }
        }
    }

    @Override
    public void onMessageClick(Message message, int position) {
        if (message != null) {
            try {
                // The deep link is routed before the read request is sent, so navigation does not
                // wait for the server; activity must be a MainActivity for the cast, and any
                // exception is printed rather than thrown.
                if (!TextUtils.isEmpty(message.deepLink)) {
                    DeepLinkRouter.route((MainActivity) activity, message.deepLink);
                }
                if (MessageTypes.UNREAD.equals(message.status)) {
                    ApiRequests.markMessageRead(activity, message.id, (list, error) -> onMessageUpdated(message, position, list, error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(InboxListener listener) {
        this.listener = listener;
    }


    @Override
    protected void initViews() {
        View headerView = rootView.findViewById(R.id.icl_header);
        // Adds the status bar height to the header's top padding and keeps its other paddings, so
        // the header content starts below the status bar.
        ViewUtils.setViewPadding(headerView, headerView.getPaddingStart(), ViewUtils.getStatusBarHeight(getResources()) + headerView.getPaddingTop(), headerView.getPaddingEnd(), headerView.getPaddingBottom());

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MessageAdapter(activity, new ArrayList<>(),this);
        recyclerView.setAdapter(adapter);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        emptyView = (NoDataLayout) rootView.findViewById(R.id.no_data_layout);
        emptyView.setTitle(R.string.inbox_no_data_title);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Lowers the refresh spinner's start position by the header corner radius, measured from
        // its current start offset, while keeping the end offset.
        int endTarget = getResources().getDimensionPixelSize(R.dimen.corners_radius_header) + refreshLayout.getProgressViewStartOffset();
        refreshLayout.setProgressViewOffset(false, endTarget, refreshLayout.getProgressViewEndOffset());
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void onRefresh() {
        loadMessages(false);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        ViewStub headerStub = (ViewStub) rootView.findViewById(R.id.view_stub_header);
        headerStub.setLayoutResource(R.layout.view_extend_header_tab_inbox_layout);
        View headerContainer = headerStub.inflate();

        filterButton = (TextButtonCustom) headerContainer.findViewById(R.id.tbc_filter_inbox);
        filterButton.setOnClickListener(this);
        // Fills messageTypes before any load; loadMessages indexes it, so the first fetch at the
        // end of this method comes after this assignment.
        messageTypes = MessageTypes.TYPES;
        List<String> filters = new ArrayList<>();
        // Labels follow TYPES order, so a position picked in the dialog is also a valid index into
        // messageTypes.
        for (MessageTypes.MessageType type : messageTypes) {
            filters.add(getResources().getString(type.getResName()));
        }
        filterAdapter = new TextAdapter(activity, filters, this::onFilterSelected);
        filterButton.setText(filterAdapter.getItem(selectedFilter));

        filterDialog = DialogHelper.createListDialog(activity, filterAdapter, null, new LinearLayoutManager(activity),null);
        loadMessages(false);
    }

    /**
     * Updates the label and selectedFilter before reloading, since loadMessages reads
     * selectedFilter to choose the type it requests.
     */
    private void onFilterSelected(int filter) {
        filterDialog.dismiss();
        filterButton.setText(filterAdapter.getItem(filter));
        selectedFilter = filter;
        loadMessages(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tbc_filter_inbox) {
            DialogHelper.positionDialogBelow(activity, filterDialog, v);
        }
    }

    @Override
    public void onLoadMore() {
        // A null entry is the adapter's loading row; onMessagesLoaded removes it whether or not
        // the page brings data.
        adapter.addMessage(null);
        // page is advanced before the request; onMessagesLoaded undoes this if the page comes back
        // empty.
        page++;
        loadMessages(true);
    }

    /**
     * Callbacks to the host about read counts: onMessagesRead gets the number newly read, which is
     * 1 for each single click here, and onAllMessagesRead follows a successful mark-all.
     */
    public interface InboxListener {
        void onMessagesRead(int count);

        void onAllMessagesRead();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inbox_fragment;
    }

    @Override
    protected void onToolbarReady() {
        // Adds the check-list action to the toolbar; tapping it asks for confirmation before all
        // messages are marked read.
        super.onToolbarReady();
        toolbarLayout.setTitle(R.string.tab_inbox_toolbar_title);
        toolbarLayout.setRightAction(R.drawable.ic_check_list);
        toolbarLayout.setRightActionClickListener(this::onMarkAllReadClick);
    }

    private void onMarkAllReadClick(View view) {
        showMarkAllReadDialog();
    }

    @Override
    public void onDestroyView() {
        AppBroadcastManager.getInstance(activity).unregister(receiver);
        super.onDestroyView();
    }
}

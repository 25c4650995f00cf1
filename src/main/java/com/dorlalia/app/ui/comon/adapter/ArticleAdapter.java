/*
 * Backs a RecyclerView of articles in which a null entry stands for the loading footer and every
 * other entry is drawn with the layout chosen by articleType: 1 partner, 2 blog, 3 announcement.
 * When attached it registers a scroll listener that calls OnLoadMoreListener.onLoadMore once the
 * list nears its end; the loadingMore flag then blocks further calls until removeLoadingFooter
 * clears it. The host changes the data through addArticle, setArticles, appendArticles, clear and
 * removeLoadingFooter, and the list may start as null, being created by the first setArticles or
 * clear.
 */
package com.dorlalia.app.ui.comon.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.helper.TermsLauncher;
import com.dorlalia.app.ui.comon.holder.LoadingViewHolder;
import com.dorlalia.app.ui.main.home.adapter.TagAdapter;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both view types are constant variables, which lets them serve as case labels in
     * onCreateViewHolder.
     */
    private final int articleViewType = 0;
    private final int loadingViewType = 1;
    private AppCompatActivity context;
    private List<MediaItem> articles;
    private int articleType;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Set in onAttachedToRecyclerView; addArticle and appendArticles call scheduleLayoutAnimation
     * on it, so they need the adapter attached first.
     */
    private RecyclerView recyclerView;
    /**
     * Stays true from the moment a page is requested until removeLoadingFooter runs, so a stream
     * of scroll events near the end yields a single request.
     */
    private boolean loadingMore;

    public ArticleAdapter(AppCompatActivity context, List<MediaItem> articles, int articleType, OnLoadMoreListener loadMoreListener) {
        this.context = context;
        this.articles = articles;
        this.articleType = articleType;
        this.loadMoreListener = loadMoreListener;
    }

    private void onArticleClick(MediaItem article, View view) {
        TermsLauncher.openArticle(context, article);
    }

    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While the list scrolls down, the check below fires once the last visible position
                // reaches getItemCount() minus half of pageSize; after a layout, only on an exact
                // match. For example, if pageSize were 10 with 20 rows, the value must be at
                // least 15, or exactly 15 after a layout.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Ask for the next page once the list scrolls near its end
                if (!loadingMore
                        && layoutManager != null && ListUtils.reachesLoadMore(layoutManager.findLastVisibleItemPosition(), getItemCount() - AppConfig.pageSize / 2, dy)) {
                    // Set before calling the listener, because onLoadMore adds the footer row and
                    // more onScrolled calls can arrive before the reply.
                    loadingMore = true;
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(articles);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries, which addArticle(null) puts at the end, become the loading row.
        return articles.get(position) == null ? loadingViewType : articleViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case loadingViewType:
                return new LoadingViewHolder(context, parent);

            case articleViewType:
                // Each articleType has its own holder class; any type outside 1 to 3 falls back to
                // a LoadingViewHolder.
                switch (articleType) {
                    case 1:
                        return new PartnerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_all_article_partner, parent, false));
                    case 2:
                        return new BlogViewHolder(LayoutInflater.from(context).inflate(R.layout.item_all_article_blog, parent, false));
                    case 3:
                        return new AnnouncementViewHolder(LayoutInflater.from(context).inflate(R.layout.item_all_article_announcement, parent, false));
                }
                return new LoadingViewHolder(context, parent);
            default:
                return new PartnerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_all_article_partner, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Only article rows are bound, since the loading row needs no data. The row is read at
            // getAdapterPosition, and a holder cast that does not match articleType or a position
            // outside the list throws and is printed, leaving the row unbound.
            if (holder.getItemViewType() == articleViewType) {
                MediaItem article = articles.get(holder.getAdapterPosition());
                switch (articleType) {
                    case 1:
                        PartnerViewHolder partnerViewHolder = (PartnerViewHolder) holder;
                        partnerViewHolder.bind(article);
                        break;
                    case 2:
                        BlogViewHolder blogViewHolder = (BlogViewHolder) holder;
                        blogViewHolder.bind(article);
                        break;
                    case 3:
                        AnnouncementViewHolder amenityViewHolder = (AnnouncementViewHolder) holder;
                        amenityViewHolder.bind(article);
                        break;
                }
                // Tapping a row opens that article through TermsLauncher.
                holder.itemView.setOnClickListener(view -> onArticleClick(article, view));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        attachScrollListener();
    }

    /**
     * Needs the list to exist, which setArticles or clear ensures. A null article is the loading
     * footer and is inserted without the layout animation.
     */
    public void addArticle(MediaItem article) {
        articles.add(article);
        notifyItemInserted(getItemCount() - 1);
        if (article != null) {
            recyclerView.scheduleLayoutAnimation();
        }
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's list, and a
     * null argument leaves it empty; the whole list is then redrawn.
     */
    public void setArticles(List<MediaItem> articles) {
        if (this.articles != null) {
            this.articles.clear();
        } else {
            this.articles = new ArrayList<>();
        }
        if (articles != null) {
            this.articles.addAll(articles);
        }
        notifyDataSetChanged();
    }

    public void appendArticles(List<MediaItem> articles) {
        // New rows are announced as a range starting at the old size; e.g. 10 rows plus 10
        // articles gives notifyItemRangeInserted(10, 10).
        int lastSize = getItemCount();
        this.articles.addAll(articles);
        notifyItemRangeInserted(lastSize, getItemCount() - lastSize);
        if (articles != null) {
            recyclerView.scheduleLayoutAnimation();
        }
    }

    public void clear() {
        setArticles(null);
    }

    public void removeLoadingFooter() {
        // The flag is cleared even when no footer is present, so a fresh load also re-enables
        // paging.
        loadingMore = false;
        try {
            int lastIndex = getItemCount() - 1;
            // Only a trailing null row is removed, so calling this when the last row is an article
            // leaves the list unchanged; any exception is swallowed.
            if (ListUtils.hasIndex(articles, lastIndex) && articles.get(lastIndex) == null) {
                removeItem(getItemCount() - 1);
            }
        } catch (Exception ex) {
        }
    }

    public void removeItem(int position) {
        articles.remove(position);
        notifyItemRemoved(position);
    }


    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Shared binding for all article layouts: the title view is null-checked because a layout may
     * lack it, while the thumbnail view is passed to ImageUtils as found.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView thumbnailView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_article_title);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_article_thumbnail);

        }

        public void bind(MediaItem article) {
            if (titleView != null) {
                titleView.setText(article.title);
            }
            ImageUtils.loadImage(context, article.thumbnail, thumbnailView);
        }
    }

    class PartnerViewHolder extends ArticleViewHolder {


        public PartnerViewHolder(View itemView) {
            super(itemView);
        }

    }

    class AnnouncementViewHolder extends ArticleViewHolder {
        public AnnouncementViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Shows the blog's tags in a three-column grid whose adapter starts empty and receives the
     * tags on every bind, so a recycled holder shows the current blog's tags.
     */
    class BlogViewHolder extends ArticleViewHolder {
        TagAdapter tagAdapter;

        public BlogViewHolder(View itemView) {
            super(itemView);
            RecyclerView tagView = (RecyclerView) itemView.findViewById(R.id.rc_tag);
            tagView.setLayoutManager(new GridLayoutManager(context, 3));
            tagAdapter = new TagAdapter(context, null);
            tagView.setAdapter(tagAdapter);
        }

        @Override
        public void bind(MediaItem blog) {
            super.bind(blog);
            tagAdapter.setTags(blog.tags);
        }
    }
}

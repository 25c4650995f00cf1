/*
 * Callback that receives the media item a user tapped.
 */
package com.dorlalia.app.ui.main.home.adapter;

import com.dorlalia.app.model.MediaItem;

public interface OnArticleClickListener {
    void onClickItem(MediaItem homeItem);
}

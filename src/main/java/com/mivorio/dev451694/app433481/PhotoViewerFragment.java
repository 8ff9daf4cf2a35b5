/*
 * Builds one viewer page from its arguments bundle. newInstance stores the path, title, caption
 * and caption visibility there, and onCreateView reads them back to fill the views and asks
 * ImageCache for the photo. setCaptionsVisible updates both the bundle and the caption area on
 * screen. The photo's tag holds the asset path until an image is set, so a late decode callback
 * can tell whether the view still wants that image.
 */
package com.mivorio.dev451694.app433481;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a viewer: the photo, and a caption area with its title and caption. Everything but
 * the ImageCache is kept in the arguments, so the pager can recreate the fragment.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private ImageCache imageCache;
    private View captionArea;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageCache imageCache) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // Kept only in a field, so it is lost when the pager recreates the fragment from its
        // arguments; onCreateView then falls back to the shared instance.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionArea = view.findViewById(R.id.caption_area);
        captionArea.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        // A fragment the pager recreated has no ImageCache yet.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String path = args.getString(ARG_ASSET_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // Tagged before loading so that ImageLoadCallback applies the decoded image only while the
        // tag still equals this path.
        photo.setTag(path);
        BitmapDrawable drawable = imageCache.loadDrawable(path, new ImageLoadCallback(photo, path));
        // On a cache hit the image comes back at once and no callback runs, so it is set here and
        // the tag is cleared, as the callback would do.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        // A long-press on the photo opens the activity's context menu.
        registerForContextMenu(photo);
        return view;
    }

    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Written to the arguments first, so a view built later or after recreation starts with
        // the new visibility.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        // Null until onCreateView has run; in that case the stored argument takes effect when the
        // view is built.
        if (captionArea != null) {
            if (animate) {
                captionArea.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            captionArea.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

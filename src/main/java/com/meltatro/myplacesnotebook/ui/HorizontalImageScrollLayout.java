/*
 * A horizontal strip of photo thumbnails, where each call to add records a file path and appends
 * one ImageView for it. Each thumbnail is decoded at reduced resolution to fit the size set in the
 * dimension resources. A tap opens the full image in a viewer app. A long press offers to remove
 * the thumbnail and delete the place's link to that photo in the database. Each thumbnail's
 * listeners keep the index of its path in the shared path list, and removal requires the context
 * to be a PlaceDetailsActivity.
 */
package com.meltatro.myplacesnotebook.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltatro.myplacesnotebook.PlaceDetailsActivity;
import com.meltatro.myplacesnotebook.PlacesDatabaseHelper;
import com.meltatro.myplacesnotebook.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements scrollable image list.
 */
public class HorizontalImageScrollLayout extends LinearLayout {

    /**
     * The context passed to whichever constructor ran. It supplies resources, creates the views
     * and starts the viewer, and it is cast to PlaceDetailsActivity on removal.
     */
    Context myContext;

    /**
     * Photo paths in the order add received them. No entry is ever removed, even when a thumbnail
     * is deleted or fails to decode, so each captured index keeps pointing at its own path.
     */
    ArrayList<String> itemList = new ArrayList<String>();

    public HorizontalImageScrollLayout(Context context) {
        super(context);
        myContext = context;
    }

    public HorizontalImageScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        myContext = context;
    }

    public HorizontalImageScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        myContext = context;
    }

    public final void add(String photoPath) {
        // The index the path gets from the add below. Both listeners capture it to look up this
        // thumbnail's path later.
        final int newIdx = itemList.size();
        itemList.add(photoPath);

        final int height = Math.round(myContext.getResources().getDimension(R.dimen.place_details_thumbnail_height));
        final int width = Math.round(myContext.getResources().getDimension(R.dimen.place_details_thumbnail_width));
        final ImageView iv = new ImageView(myContext);
        LayoutParams params = new LinearLayout.LayoutParams(
                width,
                height);
        params.setMargins(0, 0, Math.round(myContext.getResources().getDimension(R.dimen.place_details_thumbnail_right_margin)), 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Prepare image thumbnail.
        Bitmap bitmap = null;
        if (newIdx < itemList.size()) {
            final String path = itemList.get(newIdx);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight, without allocating pixels, so
            // the sample size can be picked before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            final int bitmapHeight = options.outHeight;
            final int bitmapWidth = options.outWidth;
            // The downsampling factor is the shorter image side divided by the matching thumbnail
            // side, or 1 when the image already fits. Example: a 4000x3000 photo with a 200x150
            // thumbnail is wider than tall, so the factor is round(3000 / 150) = 20.
            options.inSampleSize = (bitmapHeight > height || bitmapWidth > width) ?
                    (bitmapWidth > bitmapHeight) ?
                            Math.round((float) bitmapHeight / (float) height) :
                            Math.round((float) bitmapWidth / (float) width)
                    :
                    1;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            // An unreadable file gets no thumbnail, but its path stays in itemList.
            if (bitmap == null) {
                return;
            }
        }

        iv.setImageBitmap(bitmap);

        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The full-size image
                Intent photoIntent = new Intent();
                photoIntent.setAction(android.content.Intent.ACTION_VIEW);
                Uri data = Uri.fromFile(new File(itemList.get(newIdx)));
                photoIntent.setDataAndType(data, "image/*");
                myContext.startActivity(photoIntent);
            }
        });

        iv.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the tap that opens the viewer does not
            // also fire.
            @Override
            public boolean onLongClick(View v) {
                CharSequence[] items = new CharSequence[1];
                items[0] = myContext.getText(R.string.activity_place_details_photo_remove);

                new AlertDialog.Builder(myContext)
                        .setTitle(R.string.activity_place_details_photo_choose_action)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int action) {
                                switch (action) {
                                    case 0:
                                        // Delete the thumbnail from the horizontal scroll view
                                        removeView(v);

                                        // and delete the image path relation from the database
                                        PlaceDetailsActivity placeDetailsActivity = (PlaceDetailsActivity) myContext;
                                        // The cast above throws ClassCastException unless this
                                        // layout was built with a PlaceDetailsActivity. Only the
                                        // database link for this path is deleted, and itemList
                                        // keeps the entry.
                                        String path = itemList.get(newIdx);
                                        // The toast appears only when at least one row was
                                        // deleted. The thumbnail has already been removed in
                                        // either case.
                                        if (PlacesDatabaseHelper.deletePlaceToPhoto(placeDetailsActivity.mPlace.id, path) > 0) {
                                            Toast.makeText(placeDetailsActivity, R.string.activity_place_details_photo_removed, Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                }
                            }
                        }).show();
                return true;
            }
        });

        if (null != iv) {
            addView(iv);
        }
    }
}

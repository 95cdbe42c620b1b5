package com.ralnetix.mall.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnetix.mall.R;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Nine slots filled with files in order, with the add button in the slot after the last file.
 */
public class ImageViewForSecletShow extends LinearLayout {

    private LinearLayout[] lin_cons = new LinearLayout[9];

    private Runnable run;
    private View addView;
    private List mFiles = new ArrayList();

    public List getmFiles() {
        return mFiles;
    }

    public void addOne(File mFile) {
        mFiles.add(mFile);
        // The new file takes the slot the add button occupied, and the add button moves to the
        // next slot; with all nine slots filled it has none.
        lin_cons[mFiles.size()-1].removeAllViews();
        View view = getItemView(mFile);
        view.setOnLongClickListener(mOnLongClickListener);
        lin_cons[mFiles.size()-1].addView(view);
        if (mFiles.size() < lin_cons.length) {
            lin_cons[mFiles.size()].addView(addView);
        }
    }

    private View getItemView(File mFile) {
        ImageView imageView = new ImageView(getContext());
        imageView.setPadding(5, 5, 5, 5);
        int width = ViewUtils.getWidth()/4;
        imageView.setMaxHeight(width);
        imageView.setMaxWidth(width);
        ImageLoaderUtils.getInstance().displayFileImageView(getContext() , mFile.getAbsolutePath() ,imageView);
        // The tag is the file's index, kept up to date by reShow; the long-click handler passes it
        // to reShow.
        imageView.setTag((mFiles.size()-1));
        return imageView;
    }

    View.OnLongClickListener mOnLongClickListener =new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int index = (int) view.getTag();
            reShow(index);
            return true;
        }
    };

    // Removes the file at index and shifts the following views one slot back
    private void reShow(int index) {
        mFiles.remove(index);
        // Each later slot's view, including the add button at the end, moves back one slot and an
        // image takes its new index as tag. With all nine slots filled, the add button comes back
        // into the last one.
        for (int k=index;k<=mFiles.size();k++){
            View v = k+1 < lin_cons.length ? lin_cons[k+1].getChildAt(0) : addView;
            if (v != addView) {
                v.setTag(k);
            }
            if (k+1 < lin_cons.length) {
                lin_cons[k+1].removeAllViews();
            }
            lin_cons[k].removeAllViews();
            lin_cons[k].addView(v);
        }
    }

    public ImageViewForSecletShow(Context context, Runnable run) {
        super(context);
        this.run = run;
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.image_view_for_add, this);
        // Inflated without a parent so it can be moved from slot to slot.
        addView = View.inflate(getContext() , R.layout.image_add_view ,null);
        int i = 0;

        // This order sets the fill order: four slots in the first row, then five in the second.
        lin_cons[i++] = (LinearLayout) findViewById(R.id.lin_con_1_1);
        lin_cons[i++] = (LinearLayout) findViewById(R.id.lin_con_1_2);
        lin_cons[i++] = (LinearLayout) findViewById(R.id.lin_con_1_3);
        lin_cons[i++] = (LinearLayout) findViewById(R.id.lin_con_1_4);
        lin_cons[i++] = (LinearLayout) findViewById(R.id.lin_con_2_1);
        lin_cons[i++] = (LinearLayout) findViewById(R.id.lin_con_2_2);
        lin_cons[i++] = (LinearLayout) findViewById(R.id.lin_con_2_3);
        lin_cons[i++] = (LinearLayout) findViewById(R.id.lin_con_2_4);
        lin_cons[i++] = (LinearLayout) findViewById(R.id.lin_con_2_5);

        lin_cons[0].addView(addView);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking only runs the supplied callback; files are added through addOne.
                run.run();
            }
        });
        addView.setTag("test");
    }
}

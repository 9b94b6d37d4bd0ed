/*
 * Builds a grid from the pictures found when the view is created, keeps the picks in chosen, and
 * returns them when 完成 is tapped. pictures and chosen are shared by onItemClick and
 * PictureAdapter; each tap changes chosen and refreshes the grid so the frames follow the
 * selection.
 */
package com.telralor.game.ui.user.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.wakuang.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片: the pictures in the device's pictures folder. A tap chooses or drops a picture, up to
 * the limit in the extra SelectPicLimitKey; 完成 returns the chosen paths joined by ';' in the
 * extra SelectPicKey.
 */
public class PictureSelectFragment extends FragmentRoot implements AdapterView.OnItemClickListener {
    private final ArrayList<String> pictures = new ArrayList<String>();
    /**
     * Holds paths in the order they were tapped, which is also the order they are returned in.
     */
    private final ArrayList<String> chosen = new ArrayList<String>();
    private BaseAdapter adapter;
    private int limit;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defaults to one picture when the caller sets no limit.
        limit = getActivity().getIntent().getIntExtra("SelectPicLimitKey", 1);
        // Only files directly in the folder are listed, in whatever order listFiles gives.
        // listFiles returns null when the folder is missing or unreadable.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                // A case-insensitive match on the end of the name, so png, jpg and jpeg files
                // count and PHOTO.JPG is taken.
                if (file.getName().matches("(?i).*\\.(png|jpe?g)")) {
                    pictures.add(file.getPath());
                }
            }
        }
        initTitleBar();
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_picture_select, null);
        adapter = new PictureAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        return grid;
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("选择图片");
        titleBar.showBackButton();
        titleBar.setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder paths = new StringBuilder();
                for (String path : chosen) {
                    // A separator goes before every path except the first: a.png and b.jpg give
                    // a.png;b.jpg. With nothing chosen, the extra is an empty string and the
                    // result is still RESULT_OK.
                    paths.append(paths.length() > 0 ? ";" : "").append(path);
                }
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("SelectPicKey", paths.toString()));
                getActivity().finish();
            }
        });
    }

    @Override
    public void onReload(int type) {
        initTitleBar();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = pictures.get(position);
        // A chosen picture is dropped. An unchosen one is added only while under the limit;
        // otherwise a toast names the limit.
        if (chosen.contains(path)) {
            chosen.remove(path);
        } else if (chosen.size() < limit) {
            chosen.add(path);
        } else {
            ToastUtil.show(getContext(), "最多选择" + limit + "张图片");
        }
        // Refreshes every cell so that the frames match chosen.
        adapter.notifyDataSetChanged();
    }

    class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since paths carry no id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any convertView is a cell made below, so the cast holds.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(getActivity());
                // The height is in dp so cells look the same across densities: 110 dp at density 2
                // is 220 px.
                image.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dp2px(getActivity(), 110)));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The padding is in raw pixels; the background shows only in this border, which
                // forms the frame.
                image.setPadding(6, 6, 6, 6);
            }
            String path = pictures.get(position);
            // A chosen picture is framed in the title bar's colour.
            image.setBackgroundColor(chosen.contains(path) ? getResources().getColor(R.color.title_bar) : Color.TRANSPARENT);
            // Loads on a worker thread; the tag check in ImageLoader keeps a recycled cell from
            // showing an older picture.
            ImageLoader.load(path, image);
            return image;
        }
    }
}
